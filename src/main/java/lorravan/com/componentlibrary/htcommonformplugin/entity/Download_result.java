/*
 * Public fields only; download_url and file_name apply once finished is true.
 */
package lorravan.com.componentlibrary.htcommonformplugin.entity;

/**
 * 通用表单附件是否已在服务器就绪，就绪时的下载地址与文件名
 */
public class Download_result {
    public boolean finished;
    public String download_url;
    public String file_name;
}
