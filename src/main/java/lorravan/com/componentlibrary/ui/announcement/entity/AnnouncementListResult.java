/*
 * One list entry filled by the fastjson parse in ResponseAnnouncementList, which maps JSON keys
 * onto these snake_case fields; has_read is the only boolean.
 */
package lorravan.com.componentlibrary.ui.announcement.entity;

import java.io.Serializable;

public class AnnouncementListResult implements Serializable {
	public String id;
    public String title;
    public String time;
    public String image_url;
    public String left_info;
    public String right_info;
    public String form_id;
    public String url;
    public String summary_desc;
    public boolean has_read;
}
