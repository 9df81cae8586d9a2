/*
 * Reports the fetched to-do documents together with whether the check request succeeded.
 */
package lorravan.com.componentlibrary.listener;

import lorravan.com.componentlibrary.htworkflowformpluginnew.entity.Doc;

import java.util.ArrayList;

public interface IWorkFlowCheckCountBack {

    /**
     * 返回是否有待办
     * */
    void workFlowCheckCount(ArrayList<Doc> mDoc, boolean isSuccess);


}
