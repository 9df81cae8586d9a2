/*
 * Field holder for one picture record: its id, a numeric status flag, creator and updater stamps,
 * code and description, file name, size and extension, class code, width and height as text, path
 * and group id.
 */
package lorravan.com.componentlibrary.proxy.pop;

class picResult {
    public String pictureId;
    public int statusFlag;
    public String createBy;
    public String createTime;
    public String updateBy;
    public String updateTime;
    public String pictureCode;
    public String pictureDesc;
    public String pictureDate;
    public String sourcename;
    public String filesize;
    public String extname;
    public String filename;
    public String pictureClassCode;
    public String width;
    public String height;
    public String picPath;
    public String groupCorpId;
}
