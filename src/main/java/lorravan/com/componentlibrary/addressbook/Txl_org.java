/*
 * Holds one row of the txl_org table as built by MyAddressBookDao.query_all_txl_org; values are
 * set only through the constructor and read through getters, with no setters.
 */
package lorravan.com.componentlibrary.addressbook;

/**
 * 通讯录组织信息副本表
 * */
public class Txl_org {

    private int to_id; //（主键）

    private int templet_id; //（模板ID）

    private int org_id; //(组织ID)

    private int parent_org_id; //（父组织ID）

    private int group_corp_id; //（集团企业ID）

    private int status_flag; //（状态标志）

    private int create_by; //（创建人）

    /**
     * Kept as the raw text the cursor returned; no date parsing is done.
     */
    private String create_time; //（创建时间）

    private int update_by; //（更新人）

    /**
     * Like create_time, kept as raw cursor text.
     */
    private String update_time; //（更新时间）

    public int getTo_id() {
        return to_id;
    }

    public int getTemplet_id() {
        return templet_id;
    }

    public int getOrg_id() {
        return org_id;
    }

    public int getParent_org_id() {
        return parent_org_id;
    }

    public int getGroup_corp_id() {
        return group_corp_id;
    }

    public int getStatus_flag() {
        return status_flag;
    }

    public int getCreate_by() {
        return create_by;
    }

    public String getCreate_time() {
        return create_time;
    }

    public int getUpdate_by() {
        return update_by;
    }

    public String getUpdate_time() {
        return update_time;
    }


    /**
     * Parameter order must match the call in MyAddressBookDao; most parameters are ints, so
     * swapped arguments compile without error.
     */
    public Txl_org(int to_id,int templet_id,int org_id,int parent_org_id,int group_corp_id,int status_flag,int create_by,
                   String create_time,int update_by,String update_time){

        this.to_id=to_id;

        this.templet_id=templet_id;

        this.org_id=org_id;

        this.parent_org_id=parent_org_id;

        this.group_corp_id=group_corp_id;

        this.status_flag=status_flag;

        this.create_by=create_by;

        this.create_time=create_time;

        this.update_by=update_by;

        this.update_time=update_time;

    }

}
