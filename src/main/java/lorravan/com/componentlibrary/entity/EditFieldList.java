package lorravan.com.componentlibrary.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields edited on the form now open, shared by its controls.
 */
public class EditFieldList {

    private static EditFieldList instance;

    private final List<EditField> list = new ArrayList<>();

    public static synchronized EditFieldList getInstance() {
        if (instance == null) {
            instance = new EditFieldList();
        }
        return instance;
    }

    public List<EditField> getList() {
        return list;
    }

    /** Forgets every edited field, for a newly opened form. */
    public void Clear() {
        list.clear();
    }
}
