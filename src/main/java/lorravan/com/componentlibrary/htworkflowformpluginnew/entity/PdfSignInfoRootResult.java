/*
 * Top-level response for PDF signature queries, wrapping code, message and debug text around a
 * PdfSignInfoResult payload.
 */
package lorravan.com.componentlibrary.htworkflowformpluginnew.entity;

import java.io.Serializable;

/**
 * {"Message":"Success","Result":{"SignInfo":[]},"Code":200,"DebugMsg":null}
 * pdf签字返回实体类
 */

public class PdfSignInfoRootResult implements Serializable {

    public int code;
    public String debugMsg;
    public String message;
    public PdfSignInfoResult result;

}
