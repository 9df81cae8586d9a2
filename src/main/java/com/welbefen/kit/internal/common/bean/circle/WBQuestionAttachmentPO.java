package com.welbefen.kit.internal.common.bean.circle;

import com.welbefen.kit.internal.common.bean.AbstractPO;

/**
 * A question attached to a circle message ("mmodule" of app_type "question").
 */
public class WBQuestionAttachmentPO extends AbstractPO {

    private static final long serialVersionUID = 1L;

}
