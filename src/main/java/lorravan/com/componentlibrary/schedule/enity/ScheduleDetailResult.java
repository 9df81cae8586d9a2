/*
 * Bundles one Schedule with the lists of users and actions that belong to it, plus a PublicScope.
 * Each setter stores the reference it receives and each getter returns that same reference, so
 * lists are shared with the caller, not copied. Any field that was never set reads null.
 */
package lorravan.com.componentlibrary.schedule.enity;

import java.util.List;

public class ScheduleDetailResult {
    /**
     * This list and confirmUsers share the element type ConfirmUsers and are kept in two separate
     * lists.
     */
    private List<ConfirmUsers> cancelUsers;

    public List<ConfirmUsers> getCancelUsers() {
        return cancelUsers;
    }

    /**
     * Keeps the caller's list object, so later changes to that list show through getCancelUsers.
     */
    public void setCancelUsers(List<ConfirmUsers> cancelUsers) {
        this.cancelUsers = cancelUsers;
    }

    public List<ConfirmUsers> getConfirmUsers() {
        return confirmUsers;
    }

    public void setConfirmUsers(List<ConfirmUsers> confirmUsers) {
        this.confirmUsers = confirmUsers;
    }

    public List<Actions> getActions() {
        return actions;
    }

    public void setActions(List<Actions> actions) {
        this.actions = actions;
    }

    /**
     * Declared among the accessors, but it is an ordinary field like the others and stays null
     * until set.
     */
    private List<ConfirmUsers> confirmUsers;

    public void setSchedule(Schedule schedule) {
        this.schedule = schedule;
    }

    public Schedule getSchedule() {
        return schedule;
    }


    /**
     * Holds a list of a separate element type, NeedConfirmUsers, distinct from the ConfirmUsers
     * lists above.
     */
    public void setNeedConfirmUsers(List<NeedConfirmUsers> needConfirmUsers) {
        this.needConfirmUsers = needConfirmUsers;
    }

    public List<NeedConfirmUsers> getNeedConfirmUsers() {
        return needConfirmUsers;
    }


    public void setScheduleUsers(List<ScheduleUsers> scheduleUsers) {
        this.scheduleUsers = scheduleUsers;
    }

    public List<ScheduleUsers> getScheduleUsers() {
        return scheduleUsers;
    }


    public void setPublicScope(PublicScope publicScope) {
        this.publicScope = publicScope;
    }

    public PublicScope getPublicScope() {
        return publicScope;
    }


    /**
     * These five fields back the accessor pairs declared above them in this class.
     */
    private Schedule schedule;
    private List<NeedConfirmUsers> needConfirmUsers;
    private List<ScheduleUsers> scheduleUsers;
    private PublicScope publicScope;
    private List<Actions> actions;


}
