package com.welbefen.kit.internal.common.bean.circle;

import com.alibaba.fastjson.JSONArray;
import com.welbefen.kit.internal.common.bean.AbstractPO;

import java.util.ArrayList;
import java.util.List;

public class MessageAttributePO extends AbstractPO {


    private static final long serialVersionUID = 1802888616517184202L;
    private int count;
    private List<String> ids = new ArrayList<String>();

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<String> getIds() {
        return ids;
    }

    public void setIds(Object obj) {
        if (obj != null && obj instanceof JSONArray) {
            ids = new ArrayList<String>();
            JSONArray arrIds = (JSONArray) obj;
            for (Object id : arrIds) {
                ids.add(String.valueOf(id));
            }
        } else if (obj != null && obj instanceof ArrayList) {
            this.ids = (List<String>) obj;
        }
    }

}
