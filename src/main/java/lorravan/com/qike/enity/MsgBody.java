/*
 * Holds string details of one message or call event, all null until set, behind getters and
 * setters that do no checks. In the shown code RecordDTO fills only state and posts the object on
 * the default EventBus, and QKWebSocketRoot carries one as msgEntity. Any reader must therefore
 * cope with every other field being null.
 */
package lorravan.com.qike.enity;

public class MsgBody {
    /**
     * Takes the application's phoneState; RecordDTO sets "UserConflict" here after an upload fails
     * with a 401.
     */
    private String state;
    private String callJobId;
    private String phone;
    private String errorMsg;
    private String callId;
    private String stage;
    /**
     * Separate from QKWebSocketRoot's own requestNo; neither class copies one into the other.
     */
    private String requestNo;
    private String detailId;
    private String companyName;
    private String contactName;
    private String sourceType;
    /**
     * Stored exactly as given; the brace stripping RecordDTO applies to its upload bean's
     * sourceBusId does not happen here.
     */
    private String sourceBusId;
    private String jobStage;

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public String getCallJobId() {
        return callJobId;
    }

    public void setCallJobId(String callJobId) {
        this.callJobId = callJobId;
    }

    public String getDetailId() {
        return detailId;
    }

    public void setDetailId(String detailId) {
        this.detailId = detailId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getSourceBusId() {
        return sourceBusId;
    }

    public void setSourceBusId(String sourceBusId) {
        this.sourceBusId = sourceBusId;
    }

    public String getJobStage() {
        return jobStage;
    }

    public void setJobStage(String jobStage) {
        this.jobStage = jobStage;
    }

    public String getStage() {
        return stage;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }

    public String getRequestNo() {
        return requestNo;
    }

    public void setRequestNo(String requestNo) {
        this.requestNo = requestNo;
    }
}
