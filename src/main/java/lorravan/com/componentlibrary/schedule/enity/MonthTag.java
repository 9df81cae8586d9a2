/*
 * Pairs a date string with a tag string and stores both as given, without parsing.
 * ScheduleTagResult keeps a list of these.
 */
package lorravan.com.componentlibrary.schedule.enity;

public class MonthTag {

    private String schDate;
    private String schTag;

    public void setSchDate(String schDate) {
        this.schDate = schDate;
    }

    public String getSchDate() {
        return schDate;
    }


    public void setSchTag(String schTag) {
        this.schTag = schTag;
    }

    public String getSchTag() {
        return schTag;
    }
}
