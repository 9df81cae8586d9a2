package lorravan.com.componentlibrary.htworkflowformpluginnew.entity;

import lorravan.com.componentlibrary.entity.EditSubForm;
import lorravan.com.componentlibrary.htcommonformplugin.entity.OtherValues;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 事件接口参数
 */
public class EventApiParameters implements Serializable {


    /**
     * 流程ID
     */

    public String flowId;
    /**
     * DataId
     */

    public String dataId;

    /**
     * AppId
     */

    public String appId;

    /**
     * User
     */

    public String userId;
    /**
     * AppVersionId
     */

    public String appVersionId;

    /**
     * FormId
     */

    public String formId;
    /**
     * FormKey
     */

    public String formKey;
    /**
     * EventType
     */

    public String eventType;
    /**
     * FieldKey
     */

    public String fieldKey;
    /**
     * FieldValue
     */

    public String fieldValue;
    /**
     * SubForms
     */
    public List<EditSubForm> EditSubForms = new ArrayList<>();
    /**
     * OtherValues
     */

    public List<OtherValues> otherValues;


}
