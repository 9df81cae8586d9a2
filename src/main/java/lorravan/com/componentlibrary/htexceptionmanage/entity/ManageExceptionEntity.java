/*
 * Wraps the alert-list response, where result is the list of alert entries, exposed through a
 * getter only.
 */
package lorravan.com.componentlibrary.htexceptionmanage.entity;

import java.util.List;

/**
 * 提醒列表的返回：{code, message, result}
 */
public class ManageExceptionEntity {
    private List<ManageExcInfo> result;

    public List<ManageExcInfo> getResult() {
        return result;
    }
}
