/*
 * Groups six lists of entry objects, one list per entry class: Confirm_flag, Renew_flag, Classfy,
 * Public_flag, Priority and First_remind. Each list is stored and returned by reference through
 * plain accessors, and each reads null until set.
 */
package lorravan.com.componentlibrary.schedule.enity;

import java.util.List;

public class ScheduleDicResult {


    /**
     * Field and accessor names keep the underscore spelling of the entry classes they hold.
     */
    private List<Confirm_flag> confirm_flag;
    private List<Renew_flag> renew_flag;
    private List<Classfy> classfy;
    private List<Public_flag> public_flag;
    private List<Priority> priority;
    private List<First_remind> first_remind;


    /**
     * Stores the given list as is; passing null clears it, and an empty list stays empty.
     */
    public void setConfirm_flag(List<Confirm_flag> confirm_flag) {
        this.confirm_flag = confirm_flag;
    }

    public List<Confirm_flag> getConfirm_flag() {
        return confirm_flag;
    }


    public void setRenew_flag(List<Renew_flag> renew_flag) {
        this.renew_flag = renew_flag;
    }

    public List<Renew_flag> getRenew_flag() {
        return renew_flag;
    }


    /**
     * The element type is Classfy, the same shape as the other entry classes.
     */
    public void setClassfy(List<Classfy> classfy) {
        this.classfy = classfy;
    }

    public List<Classfy> getClassfy() {
        return classfy;
    }


    public void setPublic_flag(List<Public_flag> public_flag) {
        this.public_flag = public_flag;
    }

    public List<Public_flag> getPublic_flag() {
        return public_flag;
    }


    public void setPriority(List<Priority> priority) {
        this.priority = priority;
    }

    public List<Priority> getPriority() {
        return priority;
    }


    public void setFirst_remind(List<First_remind> first_remind) {
        this.first_remind = first_remind;
    }

    public List<First_remind> getFirst_remind() {
        return first_remind;
    }


}
