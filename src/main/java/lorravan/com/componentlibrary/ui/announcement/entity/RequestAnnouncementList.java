/*
 * Plain holder for a paged list query that is not Serializable; every field, page size and page
 * number included, is kept as a String.
 */
package lorravan.com.componentlibrary.ui.announcement.entity;

public class RequestAnnouncementList {

	public String user_id;
	public String page_size;
	public String page_num;
	public String app_id;
	public String days;
	public String has_read;
	public String modename;
	public String title_keyword;
	public String start_time;
	public String end_time;
	public String flag;

}
