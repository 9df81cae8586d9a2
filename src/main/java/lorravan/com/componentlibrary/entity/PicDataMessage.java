package lorravan.com.componentlibrary.entity;

/**
 * The pie data of a chart (PicDataResult.pieData).
 */
public class PicDataMessage {
}
