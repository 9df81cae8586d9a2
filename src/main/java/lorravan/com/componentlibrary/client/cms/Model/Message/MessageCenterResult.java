/*
 * Wraps a list of MessageCenterData entries; the public field and its accessors share one
 * reference, which may be null.
 */
package lorravan.com.componentlibrary.client.cms.Model.Message;

import java.io.Serializable;
import java.util.List;

public class MessageCenterResult implements Serializable {
    public List<MessageCenterData> data;

    public List<MessageCenterData> getData() {
        return data;
    }

    public void setData(List<MessageCenterData> data) {
        this.data = data;
    }
}
