/*
 * Holds one message envelope: routing ids, type labels, display and notification flags, and an
 * embedded MsgBody carrying the details. Every accessor reads or writes its field directly and
 * none validates. Booleans default to false and msgType to 0 when unset, and the embedded MsgBody
 * is shared by reference.
 */
package lorravan.com.qike.enity;

public class QKWebSocketRoot {

    /**
     * msgType (an int) and the strings type and messageType are three separate fields; setting one
     * never updates the others.
     */
    private int msgType;
    /**
     * Separate from the requestNo inside msgEntity; nothing here copies one to the other.
     */
    private String requestNo;
    /**
     * notify, showButton, display and wecomMsgFlag are independent flags; none of them is derived
     * from the others.
     */
    private boolean notify;
    private boolean showButton;
    private String bussinessType;
    private boolean display;
    private String receiverId;
    private String senderId;
    private String type;
    private String messageType;
    private String messageLevel;
    private boolean wecomMsgFlag;
    /**
     * Null until set. getMsgEntity returns the stored instance, so changes made through it affect
     * this envelope.
     */
    private MsgBody msgEntity;

    public void setRequestNo(String requestNo) {
        this.requestNo = requestNo;
    }

    public String getRequestNo() {
        return requestNo;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setMessageLevel(String messageLevel) {
        this.messageLevel = messageLevel;
    }

    public String getMessageLevel() {
        return messageLevel;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setBussinessType(String bussinessType) {
        this.bussinessType = bussinessType;
    }

    public String getBussinessType() {
        return bussinessType;
    }

    public void setDisplay(boolean display) {
        this.display = display;
    }

    public boolean getDisplay() {
        return display;
    }

    public void setShowButton(boolean showButton) {
        this.showButton = showButton;
    }

    public boolean getShowButton() {
        return showButton;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    public boolean getNotify() {
        return notify;
    }

    public void setWecomMsgFlag(boolean wecomMsgFlag) {
        this.wecomMsgFlag = wecomMsgFlag;
    }

    public boolean getWecomMsgFlag() {
        return wecomMsgFlag;
    }

    public MsgBody getMsgEntity() {
        return msgEntity;
    }

    public void setMsgEntity(MsgBody msgEntity) {
        this.msgEntity = msgEntity;
    }
}
