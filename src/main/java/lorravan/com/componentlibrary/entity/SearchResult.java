package lorravan.com.componentlibrary.entity;

import java.util.List;

/**
 * Answer of a search for a form field's values.
 */
public class SearchResult {

    public int code;
    public List<Dics> result;

    public List<Dics> getResult() {
        return result;
    }
}
