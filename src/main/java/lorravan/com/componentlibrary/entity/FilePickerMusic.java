/*
 * Holds one picked audio or video file so it can be passed between Android components, either as a
 * Serializable or as a Parcelable. writeToParcel and the Parcel constructor must keep their fields
 * in the same order; CREATOR rebuilds an instance through that constructor. The FieldItem in
 * item_workflow ties the file to its form field and goes through the parcel as a serialized
 * object.
 */
package lorravan.com.componentlibrary.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * An audio or video file picked for a form field.
 */
public class FilePickerMusic implements Serializable, Parcelable {

    public String name;
    public String path;
    public String album;
    public String artist;
    public long duration;
    public long size;
    /**
     * Only set and parcelled in this class; no getter reads it back here.
     */
    private int type;
    private String file_id;
    /**
     * No setter here, so it stays false unless a parcel that carries a true flag rebuilds the
     * object.
     */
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

    /**
     * Leaves the strings and the item null, the numbers 0 and isNet false.
     */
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

    /**
     * Reads in exactly the order writeToParcel writes; a field added to one method must go in the
     * same place in the other, or every later value is read from the wrong slot.
     */
    protected FilePickerMusic(Parcel in) {
        name = in.readString();
        path = in.readString();
        album = in.readString();
        artist = in.readString();
        duration = in.readLong();
        size = in.readLong();
        type = in.readInt();
        file_id = in.readString();
        // The flag travels as one byte, written 1 or 0; any non-zero byte reads back as true.
        isNet = in.readByte() != 0;
        // FieldItem and its nested lists are Serializable, so the whole field object is copied
        // into the parcel.
        item_workflow = (FieldItem) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(album);
        dest.writeString(artist);
        dest.writeLong(duration);
        dest.writeLong(size);
        dest.writeInt(type);
        dest.writeString(file_id);
        dest.writeByte((byte) (isNet ? 1 : 0));
        dest.writeSerializable(item_workflow);
    }

    @Override
    public int describeContents() {
        // 0 because the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Android looks up this static CREATOR field to rebuild the object from a parcel.
     */
    public static final Creator<FilePickerMusic> CREATOR = new Creator<FilePickerMusic>() {
        @Override
        public FilePickerMusic createFromParcel(Parcel in) {
            return new FilePickerMusic(in);
        }

        @Override
        public FilePickerMusic[] newArray(int size) {
            return new FilePickerMusic[size];
        }
    };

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
