package lorravan.com.componentlibrary.entity;

/**
 * Answer of the current portal template request.
 */
public class CurrentPortalTemplateRoot {

    private int code;
    private CurrentTemplate result;

    public int getCode() {
        return code;
    }

    public CurrentTemplate getResult() {
        return result;
    }

    /** The result part of the answer. */
    public static class CurrentTemplate {
        private Template template;

        public Template getTemplate() {
            return template;
        }
    }
}
