/*
 * Serializable holder for one form action, with its id and display name exposed through getters.
 */
package lorravan.com.componentlibrary.htcommonformplugin.entity;

import java.io.Serializable;

/**
 * 通用表单可执行的一个动作
 */
public class Actions implements Serializable {
    public String action_id;
    public String action_name;

    public String getAction_id() {
        return action_id;
    }

    public String getAction_name() {
        return action_name;
    }
}
