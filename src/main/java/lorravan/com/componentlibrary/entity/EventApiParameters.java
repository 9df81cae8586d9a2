/*
 * Serializable holder for an event call. It carries flow, form, app, user and data ids, the
 * triggering field key and value, an event type, and a list of OtherValues. All fields are public
 * and null until set.
 */
package lorravan.com.componentlibrary.entity;

import lorravan.com.componentlibrary.htcommonformplugin.entity.OtherValues;

import java.io.Serializable;
import java.util.List;

public class EventApiParameters implements Serializable {
    public String flowId;
    public String fieldKey;
    public List<OtherValues> otherValues;
    public String formId;
    public String appId;
    public String appVersionId;
    public String userId;
    public String dataId;
    public String fieldValue;

    public String eventType;
    public String formKey;
}
