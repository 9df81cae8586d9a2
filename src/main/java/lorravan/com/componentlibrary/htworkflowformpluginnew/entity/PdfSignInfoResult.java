/*
 * Serializable holder of a PDF to sign: its file name and the URL to fetch it from, both public.
 */
package lorravan.com.componentlibrary.htworkflowformpluginnew.entity;

import java.io.Serializable;

/**
 * 公文待签 PDF 的信息：文件名与下载地址
 */
public class PdfSignInfoResult implements Serializable {
    public String fileName;
    public String fileUrl;
}
