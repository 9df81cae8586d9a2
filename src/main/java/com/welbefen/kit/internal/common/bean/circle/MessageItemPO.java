/*
 * Holds one message to be shown, filled through setters that accept either raw fastjson values or
 * ready beans. Most object-valued setters take Object: a JSONObject is turned into the target bean
 * by mapToBean, an instance of that bean is stored as is, and anything else, null included, leaves
 * the field untouched. The reply target's type and id are derived from the first replied-to object
 * when that array is set. updateAttachments and parseAttach split attachments into a list of
 * uploaded files plus one typed field per embedded module, chosen by app_type, so app_type and
 * sender_id must already be set for them to take effect.
 */
package com.welbefen.kit.internal.common.bean.circle;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.common.bean.AbstractPO;

import java.util.ArrayList;

/**
 * 要展示的一条信息
 */
public class MessageItemPO extends AbstractPO {

    private static final long serialVersionUID = -2221991854675714998L;
    
    private int id;
    private int sender_id;
    private int group_id;
    private int thread_id;
    private String type;
    private String replied_to_id;
    /**
     * The replied-to array is kept as received, and its first element is the only source of
     * repliedToType and repliedToId.
     */
    private JSONArray replied_to_objects;
    /**
     * These two are derived only in setReplied_to_objects and have no setters, so they keep their
     * defaults, null and 0, until a non-empty array is set.
     */
    private String repliedToType;
    private int repliedToId;
    private String app_type;
    private String conversation_id;
    private boolean system;
    private boolean direct;
    private String created_at;
    private boolean deleted;
    private String shared_message_id;
    private WBTextBodyPO body;
    private MessageAttributePO bookmarked_by;
    private MessageAttributePO liked_by;
    /**
     * attachments holds uploaded-file attachments, while attac receives any value passed to
     * setAttachments that is not an ArrayList, so each call writes exactly one of the two.
     */
    private ArrayList<WBNormalMessageAttachmentPO> attachments;
    private Object attac;
    /**
     * There is one slot per embedded module kind; parseAttach fills at most one of them per
     * attachment object, and a later attachment of the same kind overwrites an earlier one.
     */
    private WBTaskAttachmentPO taskVO;
    private ActivityAttachmentPO activityVO;
    private WBQuestionAttachmentPO questionVO;
    private AnnouceAttachmentPO annouceVO;
    private WBVoteAttachmentPO voteVO;
    private WBWebAttachmentPO webVO;
    private GraphAttachmentPO graphVO;
    private JSONObject from_app;
    private String formatedUpdateTime;
    private int state;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSender_id() {
        return sender_id;
    }

    public void setSender_id(int sender_id) {
        this.sender_id = sender_id;
    }

    public int getGroup_id() {
        return group_id;
    }

    public void setGroup_id(int group_id) {
        this.group_id = group_id;
    }

    public String getConversation_id() {
        return conversation_id;
    }

    public void setConversation_id(String conversation_id) {
        this.conversation_id = conversation_id;
    }

    public String getReplied_to_id() {
        return replied_to_id;
    }

    public void setReplied_to_id(String replied_to_id) {
        this.replied_to_id = replied_to_id;
    }

    public JSONArray getReplied_to_objects() {
        return replied_to_objects;
    }

    /**
     * The array must be non-null, since size() is called on it. Example:
     * [{"type":"message","id":42}] gives repliedToType "message" and repliedToId 42, and a missing
     * id reads as 0 through getIntValue. An empty array is stored but keeps the previous derived
     * values.
     */
    public void setReplied_to_objects(JSONArray replied_to_objects) {
        this.replied_to_objects = replied_to_objects;
        if (replied_to_objects.size() > 0) {
            JSONObject jo = replied_to_objects.getJSONObject(0);
            this.repliedToType = jo.getString("type");
            this.repliedToId = jo.getIntValue("id");
        }
    }

    public String getRepliedToType() {
        return repliedToType;
    }

    public int getRepliedToId() {
        return repliedToId;
    }

    public String getApp_type() {
        return app_type;
    }

    public void setApp_type(String app_type) {
        this.app_type = app_type;
    }

    public boolean isSystem() {
        return system;
    }

    public void setSystem(boolean system) {
        this.system = system;
    }

    public boolean isDirect() {
        return direct;
    }

    public void setDirect(boolean direct) {
        this.direct = direct;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getShared_message_id() {
        return shared_message_id;
    }

    public void setShared_message_id(String shared_message_id) {
        this.shared_message_id = shared_message_id;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getThread_id() {
        return thread_id;
    }

    public void setThread_id(int thread_id) {
        this.thread_id = thread_id;
    }

    public WBTextBodyPO getBody() {
        return body;
    }

    /**
     * A JSONObject is mapped into a new WBTextBodyPO and a WBTextBodyPO is stored as is. Null or
     * any other type is ignored, so a previous body survives. The other Object setters below
     * follow the same rule for their own bean types.
     */
    public void setBody(Object body) {
        if (body != null && body instanceof JSONObject) {
            this.body = (WBTextBodyPO) new WBTextBodyPO().mapToBean(body);
        } else if (body != null && body instanceof WBTextBodyPO) {
            this.body = (WBTextBodyPO) body;
        }
    }

    public MessageAttributePO getBookmarked_by() {
        return bookmarked_by;
    }

    public void setBookmarked_by(Object bookmarked_by) {
        if (bookmarked_by != null && bookmarked_by instanceof JSONObject) {
            this.bookmarked_by = (MessageAttributePO) new MessageAttributePO().mapToBean(bookmarked_by);
        } else if (bookmarked_by != null && bookmarked_by instanceof MessageAttributePO) {
            this.bookmarked_by = (MessageAttributePO) bookmarked_by;
        }
    }

    public MessageAttributePO getLiked_by() {
        return liked_by;
    }

    public void setLiked_by(Object liked_by) {
        if (liked_by != null && liked_by instanceof JSONObject) {
            this.liked_by = (MessageAttributePO) new MessageAttributePO().mapToBean(liked_by);
        } else if (liked_by != null && liked_by instanceof MessageAttributePO) {
            this.liked_by = (MessageAttributePO) liked_by;
        }

    }

    public ArrayList<WBNormalMessageAttachmentPO> getAttachments() {
        return attachments;
    }

    public Object getAttac() {
        return attac;
    }

    /**
     * Only an ArrayList reaches attachments, and the cast does not check its element type. Any
     * other value, null or a fastjson JSONArray included, goes to attac and leaves attachments as
     * it was. Parsing JSON into the list is done by updateAttachments instead.
     */
    public void setAttachments(Object attach) {
        if (attach != null && attach instanceof ArrayList<?>) {
            this.attachments = (ArrayList<WBNormalMessageAttachmentPO>) attach;
        } else {
            this.attac = attach;
        }
    }

    public String getFormatedUpdateTime() {
        return formatedUpdateTime;
    }

    public void setFormatedUpdateTime(String formatedUpdateTime) {
        this.formatedUpdateTime = formatedUpdateTime;
    }

    public WBTaskAttachmentPO getTaskVO() {
        return taskVO;
    }

    public void setTaskVO(Object taskVO) {
        if (taskVO != null && taskVO instanceof JSONObject) {
            this.taskVO = (WBTaskAttachmentPO) new WBTaskAttachmentPO().mapToBean(taskVO);
        } else if (taskVO != null && taskVO instanceof WBTaskAttachmentPO) {
            this.taskVO = (WBTaskAttachmentPO) taskVO;
        }
    }

    public GraphAttachmentPO getGraphVO() {
        return graphVO;
    }

    public void setGraphVO(Object graphVO) {
        if (graphVO != null && graphVO instanceof JSONObject) {
            this.graphVO = (GraphAttachmentPO) new GraphAttachmentPO().mapToBean(graphVO);
        } else if (graphVO != null && graphVO instanceof GraphAttachmentPO) {
            this.graphVO = (GraphAttachmentPO) graphVO;
        }
    }

    public ActivityAttachmentPO getActivityVO() {
        return activityVO;
    }

    public void setActivityVO(Object activityVO) {
        if (activityVO != null && activityVO instanceof JSONObject) {
            this.activityVO = (ActivityAttachmentPO) new ActivityAttachmentPO().mapToBean(activityVO);
        } else if (activityVO != null && activityVO instanceof ActivityAttachmentPO) {
            this.activityVO = (ActivityAttachmentPO) activityVO;
        }
    }

    public WBQuestionAttachmentPO getQuestionVO() {
        return questionVO;
    }

    public void setQuestionVO(Object questionVO) {
        if (questionVO != null && questionVO instanceof JSONObject) {
            this.questionVO = (WBQuestionAttachmentPO) new WBQuestionAttachmentPO().mapToBean(questionVO);
        } else if (questionVO != null && questionVO instanceof WBQuestionAttachmentPO) {
            this.questionVO = (WBQuestionAttachmentPO) questionVO;
        }
    }

    public WBVoteAttachmentPO getVoteVO() {
        return voteVO;
    }

    public void setVoteVO(Object voteVO) {
        if (voteVO != null && voteVO instanceof JSONObject) {
            this.voteVO = (WBVoteAttachmentPO) new WBVoteAttachmentPO().mapToBean(voteVO);
        } else if (voteVO != null && voteVO instanceof WBVoteAttachmentPO) {
            this.voteVO = (WBVoteAttachmentPO) voteVO;
        }
    }

    public WBWebAttachmentPO getWebVO() {
        return webVO;
    }

    public void setWebVO(Object webVO) {
        if (webVO != null && webVO instanceof JSONObject) {
            this.webVO = (WBWebAttachmentPO) new WBWebAttachmentPO().mapToBean(webVO);
        } else if (webVO != null && webVO instanceof WBWebAttachmentPO) {
            this.webVO = (WBWebAttachmentPO) webVO;
        }
    }

    public AnnouceAttachmentPO getAnnouceVO() {
        return annouceVO;
    }

    public void setAnnouceVO(Object annouceVO) {
        if (annouceVO != null && annouceVO instanceof JSONObject) {
            this.annouceVO = (AnnouceAttachmentPO) new AnnouceAttachmentPO().mapToBean(annouceVO);
        } else if (annouceVO != null && annouceVO instanceof AnnouceAttachmentPO) {
            this.annouceVO = (AnnouceAttachmentPO) annouceVO;
        }
    }

    /**
     * Null does nothing. Otherwise the attachments list is replaced by a fresh empty one before
     * parsing, so earlier uploaded files are dropped, while typed module fields keep any value
     * that is not overwritten. A JSONObject is parsed as one attachment. Each element of a
     * JSONArray is cast to JSONObject, so a non-object element throws ClassCastException. Any
     * other type leaves the list empty.
     */
    public void updateAttachments(Object attach) {
        if (attach != null) {
            this.attachments = new ArrayList<WBNormalMessageAttachmentPO>();
            if (attach instanceof JSONObject) {
                JSONObject jo = (JSONObject) attach;
                parseAttach(jo);
            } else if (attach instanceof JSONArray) {
                JSONArray ja = (JSONArray) attach;
                for (Object item : ja) {
                    parseAttach((JSONObject) item);
                }
            }
        }
    }

    /**
     * When the type is uploaded_file, attachments must be non-null, and updateAttachments sees to
     * that. An mmodule is routed by app_type, and any unmatched app_type, null included, lands in
     * webVO: for example, app_type "poll" fills voteVO. A share_link fills graphVO, and any other
     * or missing type is ignored.
     */
    public void parseAttach(JSONObject jo) {
        if ("uploaded_file".equals(jo.get("type"))) {
            WBNormalMessageAttachmentPO normalMessageAttachmentVO = (WBNormalMessageAttachmentPO) new WBNormalMessageAttachmentPO()
                    .mapToBean(jo);
            // sender_id is read at parse time, so it must be set before updateAttachments for the
            // file to carry the right sender.
            normalMessageAttachmentVO.setSender_id(this.getSender_id());
            attachments.add(normalMessageAttachmentVO);
        } else if ("mmodule".equals(jo.get("type"))) {
            if ("mini_task".equals(app_type)) {
                taskVO = (WBTaskAttachmentPO) new WBTaskAttachmentPO().mapToBean(jo);
            } else if ("event".equals(app_type)) {
                activityVO = (ActivityAttachmentPO) new ActivityAttachmentPO().mapToBean(jo);
            } else if ("question".equals(app_type)) {
                questionVO = (WBQuestionAttachmentPO) new WBQuestionAttachmentPO().mapToBean(jo);
            } else if ("poll".equals(app_type)) {
                voteVO = (WBVoteAttachmentPO) new WBVoteAttachmentPO().mapToBean(jo);
            } else if ("announcement".equals(app_type)) {
                annouceVO = (AnnouceAttachmentPO) new AnnouceAttachmentPO().mapToBean(jo);
            } else {
                webVO = (WBWebAttachmentPO) new WBWebAttachmentPO().mapToBean(jo);
            }
        } else if ("share_link".equals(jo.get("type"))) {
            graphVO = (GraphAttachmentPO) new GraphAttachmentPO().mapToBean(jo);
        }
    }

    public JSONObject getFrom_app() {
        return from_app;
    }

    public void setFrom_app(JSONObject from_app) {
        this.from_app = from_app;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
