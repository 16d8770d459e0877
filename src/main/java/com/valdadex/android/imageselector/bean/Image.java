/*
 * Holds one selectable picture's path, added time and display name, or a camera entry with empty
 * values when built through the no-argument constructor. It implements Parcelable, so it can be
 * written into a Parcel; CREATOR rebuilds an instance from the fields writeToParcel writes.
 */
package com.valdadex.android.imageselector.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 图片
 */
public class Image implements Parcelable {

    private String path;
    private long   dateAdded;
    private String displayName;

    private boolean isCamera;

    /**
     * The no-argument form marks a camera entry: empty path and name, zero time, isCamera true.
     */
    public Image() {
        path = "";
        dateAdded = 0;
        displayName = "";
        isCamera = true;
    }

    public String getPath() {
        return path;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public boolean isCamera() {
        return isCamera;
    }

    public Image(String path, long dateAdded, String displayName) {

        this.path = path;
        this.dateAdded = dateAdded;
        this.displayName = displayName;

        // Real pictures are never camera entries.
        this.isCamera = false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.path);
        dest.writeLong(this.dateAdded);
        dest.writeString(this.displayName);
    }

    /**
     * isCamera is not in the parcel, so a rebuilt Image keeps the field default of false.
     */
    protected Image(Parcel in) {
        this.path = in.readString();
        this.dateAdded = in.readLong();
        this.displayName = in.readString();
    }

    public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel source) {
            return new Image(source);
        }

        @Override
        public Image[] newArray(int size) { return new Image[size]; }
    };
}
