/*
 * Keeps an id, a name and a value, and getValue picks one of them.
 */
package lorravan.com.componentlibrary.entity;

public class CheckForm {


    /**
     * id
     */
    public String id;

    /**
     * name
     */
    public String name;

    /**
     * value
     */
    public String value;

    public CheckForm(String id, String name, String value) {
        this.name = name;
        this.value = value;
        this.id = id;
    }

    public String getValue() {
        // Returns whichever of id or value is the only non-empty one, name when both are empty,
        // and "" when both are set. So ("a", "n", "") gives "a", and a null id or value throws.
        if (id.equals("") && !value.equals("")) {
            return value;
        }
        if (value.equals("") && !id.equals("")) {
            return id;
        }

        if (id.equals("") && value.equals("")) {
            return name;
        }

        return "";
    }
}
