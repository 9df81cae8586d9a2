package com.welbefen.kit.internal.common.bean.circle;

import com.welbefen.kit.internal.common.bean.AbstractPO;

/**
 * A web mini app attached to a circle message; m_url is the page to open.
 */
public class WBWebAttachmentPO extends AbstractPO {

    private static final long serialVersionUID = 1L;

    private String m_url;

    public String getM_url() {
        return m_url;
    }

    public void setM_url(String m_url) {
        this.m_url = m_url;
    }

}
