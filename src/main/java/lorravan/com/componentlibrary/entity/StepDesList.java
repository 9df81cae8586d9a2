package lorravan.com.componentlibrary.entity;

/**
 * The steps of a workflow (FlowProcessInfo.Result).
 */
public class StepDesList {
}
