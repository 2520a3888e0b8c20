package com.zalrotor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.orm.SugarRecord;

/**
 * An image file on the device, as the gallery picker lists it and hands it on.
 */
public class ImageFileModel extends SugarRecord implements Parcelable {
    private String path;
    private boolean selected;

    // Sugar builds records it reads back through this constructor.
    public ImageFileModel() {
    }

    /**
     * Reads in the order writeToParcel writes, path then selected; changing one side alone shifts
     * every later value.
     */
    public ImageFileModel(Parcel in) {
        path = in.readString();
        // Any nonzero byte reads as true, though 1 and 0 are the only bytes written.
        selected = in.readByte() != 0;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    /**
     * Parcelable needs this static CREATOR field to rebuild the object on the receiving side.
     */
    public static final Creator<ImageFileModel> CREATOR = new Creator<ImageFileModel>() {
        @Override
        public ImageFileModel createFromParcel(Parcel in) {
            return new ImageFileModel(in);
        }

        @Override
        public ImageFileModel[] newArray(int size) {
            return new ImageFileModel[size];
        }
    };
}
