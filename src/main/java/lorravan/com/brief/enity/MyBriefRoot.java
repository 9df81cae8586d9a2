/*
 * Holds the parsed reply of briefing/mylist: a status code, a message and the list of results; the
 * class only stores what its setters are given.
 */
package lorravan.com.brief.enity;

import java.util.List;

/**
 * briefing/mylist 的返回：我的简报
 */
public class MyBriefRoot {
    private int code;
    private String message;
    /**
     * Null until setResult is called; getResult hands back this same list.
     */
    private List<MyBriefResult> result;

    public void setCode(int code) {
        this.code = code;
    }
    public int getCode() {
        return code;
    }

    public void setMessage(String message) {
        this.message = message;
    }
    public String getMessage() {
        return message;
    }

    public void setResult(List<MyBriefResult> result) {
        this.result = result;
    }
    public List<MyBriefResult> getResult() {
        return result;
    }
}
