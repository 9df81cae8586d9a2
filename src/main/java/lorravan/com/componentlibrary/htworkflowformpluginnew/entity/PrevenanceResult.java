package lorravan.com.componentlibrary.htworkflowformpluginnew.entity;

import lorravan.com.componentlibrary.ui.daiban.minewidget.ui.SlideView;

import java.io.Serializable;

/**
 * 动态
 */

public class PrevenanceResult implements Serializable {
    /**
     * DocId
     */

    public String docId;
    /**
     * SystemCode
     */

    public String systemCode;
    /**
     * DocTitle
     */

    public String docTitle;
    /**
     * SendDate
     */

    public String sendDate;
    /**
     * FlowName
     */

    public String flowName;
    /**
     * IconUrl
     */

    public String iconUrl;
    /**
     * SendFrom
     */

    public String sendFrom;
    /**
     * AllowPush
     */

    public String AllowPush;
    /**
     * AttentionFlag
     */

    public String AttentionFlag;
    /**
     * TodoFlag
     */

    public String todoFlag;
    /**
     * SlideView
     */
    public SlideView slideView;


}
