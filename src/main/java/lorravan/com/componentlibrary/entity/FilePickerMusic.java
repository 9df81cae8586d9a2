package lorravan.com.componentlibrary.entity;

import java.io.Serializable;

/**
 * An audio or video file picked for a form field.
 */
public class FilePickerMusic implements Serializable {

    public String name;
    public String path;
    public String album;
    public String artist;
    public long duration;
    public long size;
    private int type;
    private String file_id;
    private boolean isNet;
    private FieldItem item_workflow;

    public void setType(int type) {
        this.type = type;
    }

    public String getFile_id() {
        return file_id;
    }

    public void setFile_id(String file_id) {
        this.file_id = file_id;
    }

    public boolean isNet() {
        return isNet;
    }

    public void setItem_workflow(FieldItem item_workflow) {
        this.item_workflow = item_workflow;
    }

    public FilePickerMusic() {
    }

    public FilePickerMusic(String name, String path, String album, String artist, long duration, long size) {
        this.name = name;
        this.path = path;
        this.album = album;
        this.artist = artist;
        this.duration = duration;
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
