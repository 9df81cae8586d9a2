package lorravan.com.componentlibrary.entity;

/**
 * One filter condition of a bar chart request (BarRequsetnBean.conditions).
 */
public class Conditions {
}
