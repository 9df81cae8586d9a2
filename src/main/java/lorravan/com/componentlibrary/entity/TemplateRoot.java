/*
 * Holds a template-list answer: a status code and a list of TemplateResult items. Both are
 * read-only, and nothing in the class sets them.
 */
package lorravan.com.componentlibrary.entity;

import java.util.List;

/**
 * Answer of the portal template list.
 */
public class TemplateRoot {

    private int code;
    private List<TemplateResult> result;

    public int getCode() {
        return code;
    }

    public List<TemplateResult> getResult() {
        return result;
    }
}
