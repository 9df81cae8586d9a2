/*
 * Public-field holder that pairs a result code with its info text.
 */
package lorravan.com.componentlibrary.htcommonformplugin.entity;

/**
 * 通用表单动作的执行结果
 */
public class DoAction_result {
    public String result_code;
    public String result_info;
}
