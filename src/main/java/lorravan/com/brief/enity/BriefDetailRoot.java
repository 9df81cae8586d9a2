/*
 * Holds the parsed reply of briefing/detail: a status code, a message and a BriefDetail that pairs
 * the briefing with its form fields; every member only stores what its setter is given.
 */
package lorravan.com.brief.enity;

import lorravan.com.componentlibrary.entity.EditField;

import java.util.List;

/**
 * briefing/detail 的返回：简报和它的表单字段
 */
public class BriefDetailRoot {
    private int code;
    private String message;
    private BriefDetail result;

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

    public void setResult(BriefDetail result) {
        this.result = result;
    }
    public BriefDetail getResult() {
        return result;
    }

    /**
     * The result payload: the briefing and the EditField entries that describe its form; each
     * stays null until its setter runs.
     */
    public static class BriefDetail {
        private Briefing briefing;
        private List<EditField> editFields;

        public void setBriefing(Briefing briefing) {
            this.briefing = briefing;
        }
        public Briefing getBriefing() {
            return briefing;
        }

        public void setEditFields(List<EditField> editFields) {
            this.editFields = editFields;
        }
        /**
         * Returns the list held here, not a copy, so changes made through it are seen by later
         * callers.
         */
        public List<EditField> getEditFields() {
            return editFields;
        }
    }
}
