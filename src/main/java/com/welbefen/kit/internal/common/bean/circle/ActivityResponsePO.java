package com.welbefen.kit.internal.common.bean.circle;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.common.bean.AbstractPO;

public class ActivityResponsePO extends AbstractPO {

    private static final long serialVersionUID = -3685387037258102622L;
    private MessageAttributePO yes;
    private MessageAttributePO no;
    private MessageAttributePO maybe;

    public MessageAttributePO getYes() {
        return yes;
    }

    public void setYes(Object yes) {
        if (yes != null && yes instanceof JSONObject) {
            this.yes = (MessageAttributePO) new MessageAttributePO().mapToBean(yes);
        } else if (yes != null && yes instanceof MessageAttributePO) {
            this.yes = (MessageAttributePO) yes;
        }
    }

    public MessageAttributePO getNo() {
        return no;
    }

    public void setNo(Object no) {
        if (no != null && no instanceof JSONObject) {
            this.no = (MessageAttributePO) new MessageAttributePO().mapToBean(no);
        } else if (no != null && no instanceof MessageAttributePO) {
            this.no = (MessageAttributePO) no;
        }
    }

    public MessageAttributePO getMaybe() {
        return maybe;
    }

    public void setMaybe(Object maybe) {
        if (maybe != null && maybe instanceof JSONObject) {
            this.maybe = (MessageAttributePO) new MessageAttributePO().mapToBean(maybe);
        } else if (maybe != null && maybe instanceof MessageAttributePO) {
            this.maybe = (MessageAttributePO) maybe;
        }
    }

}
