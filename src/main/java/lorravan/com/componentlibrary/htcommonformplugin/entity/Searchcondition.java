/*
 * Query parameters for a paged list search. The String fields start as empty strings and the
 * numbers as zero, while TimeoutValue and otherconditions start as null.
 */
package lorravan.com.componentlibrary.htcommonformplugin.entity;

import java.util.List;

public class Searchcondition {
    public String app_id = "";
    public String user_id = "";
    public int page_num;
    public int page_size;
    public String starttime = "";
    public String endtime = "";
    public String title_keyword = "";
    public String todoflag = "";
    public String mystartflag = "";
    public String myfavflag = "";
    public String otherfavflag = "";
    public String modulename = "";
    public String flag = "";
    public int days;//在线的时候几天内
    public String TimeoutValue;//超时时间

    public List<Conidtionfiled> otherconditions;
}
