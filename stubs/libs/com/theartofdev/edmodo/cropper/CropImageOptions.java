/*
 * Stand-in for the Android-Image-Cropper library (com.theartofdev.edmodo.cropper), written for this
 * project, which cannot get that library from a registry. It has only the members the app uses.
 */
package com.theartofdev.edmodo.cropper;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The settings of a crop screen: how the {@link CropImageView} looks and behaves, and how the
 * cropped image is written. It travels to the crop screen in its Intent.
 */
public class CropImageOptions implements Parcelable {

    /** How the image is fitted into the view. */
    public CropImageView.ScaleType scaleType;
    /** The shape of the crop window. */
    public CropImageView.CropShape cropShape;
    /** When the guidelines are drawn in the crop window. */
    public CropImageView.Guidelines guidelines;
    /** The aspect ratio X:Y of the crop window when fixAspectRatio is set. */
    public int aspectRatioX;
    public int aspectRatioY;
    /** Whether the crop window keeps aspectRatioX:aspectRatioY. */
    public boolean fixAspectRatio;
    public boolean multiTouchEnabled;
    public boolean showCropOverlay;
    public boolean showProgressBar;
    public boolean autoZoomEnabled;
    public int maxZoom;
    /** The degrees the rotate action turns the image by. */
    public int rotationDegrees;
    /** The format and quality (0-100) the cropped image is written in. */
    public Bitmap.CompressFormat outputCompressFormat;
    public int outputCompressQuality;
    /** The size the cropped image is fitted to, as outputRequestSizeOptions says; 0 for none. */
    public int outputRequestWidth;
    public int outputRequestHeight;
    public CropImageView.RequestSizeOptions outputRequestSizeOptions;
    /** When set, the crop screen writes no image and returns no uri. */
    public boolean noOutputImage;

    public CropImageOptions() {
        scaleType = CropImageView.ScaleType.FIT_CENTER;
        cropShape = CropImageView.CropShape.RECTANGLE;
        guidelines = CropImageView.Guidelines.ON_TOUCH;
        aspectRatioX = 1;
        aspectRatioY = 1;
        fixAspectRatio = false;
        multiTouchEnabled = false;
        showCropOverlay = true;
        showProgressBar = true;
        autoZoomEnabled = true;
        maxZoom = 4;
        rotationDegrees = 90;
        outputCompressFormat = Bitmap.CompressFormat.JPEG;
        outputCompressQuality = 90;
        outputRequestWidth = 0;
        outputRequestHeight = 0;
        outputRequestSizeOptions = CropImageView.RequestSizeOptions.NONE;
        noOutputImage = false;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected CropImageOptions(Parcel in) {
        scaleType = CropImageView.ScaleType.values()[in.readInt()];
        cropShape = CropImageView.CropShape.values()[in.readInt()];
        guidelines = CropImageView.Guidelines.values()[in.readInt()];
        aspectRatioX = in.readInt();
        aspectRatioY = in.readInt();
        fixAspectRatio = in.readByte() != 0;
        multiTouchEnabled = in.readByte() != 0;
        showCropOverlay = in.readByte() != 0;
        showProgressBar = in.readByte() != 0;
        autoZoomEnabled = in.readByte() != 0;
        maxZoom = in.readInt();
        rotationDegrees = in.readInt();
        outputCompressFormat = Bitmap.CompressFormat.valueOf(in.readString());
        outputCompressQuality = in.readInt();
        outputRequestWidth = in.readInt();
        outputRequestHeight = in.readInt();
        outputRequestSizeOptions = CropImageView.RequestSizeOptions.values()[in.readInt()];
        noOutputImage = in.readByte() != 0;
    }

    public static final Creator<CropImageOptions> CREATOR = new Creator<CropImageOptions>() {
        @Override
        public CropImageOptions createFromParcel(Parcel in) {
            return new CropImageOptions(in);
        }

        @Override
        public CropImageOptions[] newArray(int size) {
            return new CropImageOptions[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(scaleType.ordinal());
        dest.writeInt(cropShape.ordinal());
        dest.writeInt(guidelines.ordinal());
        dest.writeInt(aspectRatioX);
        dest.writeInt(aspectRatioY);
        dest.writeByte((byte) (fixAspectRatio ? 1 : 0));
        dest.writeByte((byte) (multiTouchEnabled ? 1 : 0));
        dest.writeByte((byte) (showCropOverlay ? 1 : 0));
        dest.writeByte((byte) (showProgressBar ? 1 : 0));
        dest.writeByte((byte) (autoZoomEnabled ? 1 : 0));
        dest.writeInt(maxZoom);
        dest.writeInt(rotationDegrees);
        dest.writeString(outputCompressFormat.name());
        dest.writeInt(outputCompressQuality);
        dest.writeInt(outputRequestWidth);
        dest.writeInt(outputRequestHeight);
        dest.writeInt(outputRequestSizeOptions.ordinal());
        dest.writeByte((byte) (noOutputImage ? 1 : 0));
    }
}
