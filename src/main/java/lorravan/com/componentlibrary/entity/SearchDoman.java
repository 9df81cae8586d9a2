/*
 * Collects the app, user, flow, form field and keyword of a search for a field's values. It has
 * setters only, so its private values leave the object only through code that reads fields
 * directly.
 */
package lorravan.com.componentlibrary.entity;

/**
 * Body of a search for a form field's values.
 */
public class SearchDoman {

    private String appId;
    private String userId;
    private String flowid;
    private String fieldName;
    private String keyWord;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setFlowid(String flowid) {
        this.flowid = flowid;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }
}
