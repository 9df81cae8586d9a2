package com.welbefen.kit.internal.takephoto.model;

import java.io.Serializable;

/**
 * A photo that was taken, by the path of its file.
 */
public class TImage implements Serializable {

    private String originalPath;

    public TImage(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }
}
