/*
 * Holds the images of one capture; TakePhoto fills it with a single image.
 */
package com.welbefen.kit.internal.takephoto.model;

import java.util.ArrayList;

/**
 * The photos of one take.
 */
public class TResult {

    private ArrayList<TImage> images;

    public TResult(ArrayList<TImage> images) {
        this.images = images;
    }

    public ArrayList<TImage> getImages() {
        return images;
    }
}
