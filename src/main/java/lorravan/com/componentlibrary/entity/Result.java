/*
 * Serializable holder for a current key, a next key, an alias name and a list of Dics entries. Its
 * getters and setters assign and return each reference directly.
 */
package lorravan.com.componentlibrary.entity;

import java.io.Serializable;
import java.util.List;

public class Result implements Serializable {
    private String currentKey;
    private String nextKey;
    private String aliasName;
    private List<Dics> dics;

    public void setCurrentKey(String currentKey) {
        this.currentKey = currentKey;
    }

    public String getCurrentKey() {
        return currentKey;
    }

    public void setNextKey(String nextKey) {
        this.nextKey = nextKey;
    }

    public String getNextKey() {
        return nextKey;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public String getAliasName() {
        return aliasName;
    }

    /**
     * Keeps the caller's list itself, so later edits to that list show through getDics.
     */
    public void setDics(List<Dics> dics) {
        this.dics = dics;
    }

    public List<Dics> getDics() {
        return dics;
    }

}
