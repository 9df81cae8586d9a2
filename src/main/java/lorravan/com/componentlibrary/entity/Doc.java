/*
 * Holds one row of a to-do or done document list, with public fields and read-only getters.
 * Identity is the docID alone, so a row fetched twice across pages compares equal and hashes
 * alike.
 */
package lorravan.com.componentlibrary.entity;

import java.io.Serializable;

/**
 * One row of a to-do / done document list.
 */
public class Doc implements Serializable {

    public String docID;
    public String docTitle;
    public String docType;
    public String iconId;
    public String kind;
    public String sendDate;
    public String sendFrom;
    public String todoFlag;

    public String getDocID() {
        return docID;
    }

    public String getDocTitle() {
        return docTitle;
    }

    public String getDocType() {
        return docType;
    }

    public String getIconId() {
        return iconId;
    }

    public String getKind() {
        return kind;
    }

    public String getSendDate() {
        return sendDate;
    }

    public String getSendFrom() {
        return sendFrom;
    }

    public String getTodoFlag() {
        return todoFlag;
    }

    /** Two rows are the same document when their ids are equal (pages may overlap). */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof gives false for null, and it lets an instance of a subclass match a Doc with
        // the same id.
        if (!(o instanceof Doc)) return false;
        String other = ((Doc) o).docID;
        // Null-safe: two rows whose docID is null are equal, while a null id and a non-null id are
        // not.
        return docID == null ? other == null : docID.equals(other);
    }

    @Override
    public int hashCode() {
        // Kept in step with equals: equal ids give equal codes, and every row with a null id
        // hashes to 0.
        return docID == null ? 0 : docID.hashCode();
    }
}
