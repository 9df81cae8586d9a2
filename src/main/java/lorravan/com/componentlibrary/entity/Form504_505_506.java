package lorravan.com.componentlibrary.entity;

import java.util.List;

/**
 * Answer of the value search of form inputs 504–506: one page of entries in result.dics.
 */
public class Form504_505_506 {

    private int code;
    private FormResult result;

    /** The result part of the answer. */
    public static class FormResult {
        private List<Dics> dics;

        public List<Dics> getDics() {
            return dics;
        }
    }

    public int getCode() {
        return code;
    }

    public FormResult getResult() {
        return result;
    }
}
