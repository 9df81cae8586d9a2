/*
 * Carries the picker's selection between activities as four index-aligned string lists (paths,
 * names, original types, download URLs), a count, and per-file image and video flags.
 */
package com.welbefen.kit.internal.filepicker;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class FilePickerParcelObject implements Parcelable{
	public List<String> filePaths = new ArrayList<String>();
	public List<String> fileNames = new ArrayList<String>();
	public List<String> fileOriginalTypes = new ArrayList<String>();
	public List<String> fileDownLoadUrls = new ArrayList<String>();

	public int count = 0;
	public boolean[] image = null;
	public boolean[] video = null;

	/**
	 * Fields must be read in exactly the order writeToParcel writes them. readStringList fills the
	 * lists already created by the field initializers.
	 */
	private FilePickerParcelObject(Parcel in) {
		in.readStringList(filePaths);
		in.readStringList(fileNames);
		in.readStringList(fileOriginalTypes);
		in.readStringList(fileDownLoadUrls);
		count = in.readInt();
		image = in.createBooleanArray();
		video = in.createBooleanArray();
	}

	public static final Creator<FilePickerParcelObject> CREATOR = new Creator<FilePickerParcelObject>() {
		@Override
		public FilePickerParcelObject createFromParcel(Parcel in) {
			return new FilePickerParcelObject(in);
		}

		@Override
		public FilePickerParcelObject[] newArray(int size) {
			return new FilePickerParcelObject[size];
		}
	};
	/**
	 * The given lists and arrays are stored by reference, not copied. The picker passes count as
	 * the number of names.
	 */
	public FilePickerParcelObject(List<String> filePaths, List<String> fileNames, List<String> fileOriginalTypes, List<String> fileDownLoadUrls, boolean image[], boolean[] video,  int count) {
		this.filePaths = filePaths;
		this.fileNames = fileNames;
		this.fileOriginalTypes = fileOriginalTypes;
		this.fileDownLoadUrls = fileDownLoadUrls;
		this.image = image;
		this.video = video;
		this.count = count;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeStringList(filePaths);
		dest.writeStringList(fileNames);
		dest.writeStringList(fileOriginalTypes);
		dest.writeStringList(fileDownLoadUrls);
		dest.writeInt(count);
		dest.writeBooleanArray(image);
		dest.writeBooleanArray(video);
	}
}
