/*
 * Holds the parsed reply of briefing/viewlist: a status code, a message and the list of results;
 * the class only stores what its setters are given.
 */
package lorravan.com.brief.enity;

import java.util.List;

/**
 * briefing/viewlist 的返回：部门成员的简报
 */
public class BriefViewListRoot {
    private int code;
    private String message;
    /**
     * Null until setResult is called; getResult hands back this same list, not a copy.
     */
    private List<BriefViewListResult> result;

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

    public void setResult(List<BriefViewListResult> result) {
        this.result = result;
    }
    public List<BriefViewListResult> getResult() {
        return result;
    }
}
