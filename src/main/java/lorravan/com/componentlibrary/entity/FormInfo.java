package lorravan.com.componentlibrary.entity;

/**
 * One edited field sent by an H5 form with its action (H5DoActionParameter.EditFields).
 */
public class FormInfo {
}
