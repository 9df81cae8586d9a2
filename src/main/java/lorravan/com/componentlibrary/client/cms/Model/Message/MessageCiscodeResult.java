/*
 * Holds the MessageCiscodeData groups inside MessageCiscodeForm.result.
 */
package lorravan.com.componentlibrary.client.cms.Model.Message;

import java.io.Serializable;
import java.util.List;

public class MessageCiscodeResult implements Serializable {
    public List<MessageCiscodeData> data;
}
