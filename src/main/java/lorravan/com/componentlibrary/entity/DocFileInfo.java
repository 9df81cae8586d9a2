package lorravan.com.componentlibrary.entity;

import java.io.Serializable;

/**
 * Where the text (body file) of a document can be downloaded.
 */
public class DocFileInfo implements Serializable {

    public String downloadURL;
    public long byteLength;
    public String fielName;

    public String getDownloadURL() {
        return downloadURL;
    }

    public long getByteLength() {
        return byteLength;
    }

    public String getFielName() {
        return fielName;
    }
}
