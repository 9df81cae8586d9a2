/*
 * Holds the parsed reply of briefing/orglist: a status code, a message and the departments; it
 * only stores what its setters are given and returns the same objects back.
 */
package lorravan.com.brief.enity;

import java.util.List;

/**
 * briefing/orglist 的返回：可查看的部门
 */
public class BriefDepartListRoot {
    private int code;
    private String message;
    /**
     * Null until setResult is called; getResult hands back this same list, not a copy.
     */
    private List<BriefDepartListResult> result;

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

    public void setResult(List<BriefDepartListResult> result) {
        this.result = result;
    }
    public List<BriefDepartListResult> getResult() {
        return result;
    }
}
