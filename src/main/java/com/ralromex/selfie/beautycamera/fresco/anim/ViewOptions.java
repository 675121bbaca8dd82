/*
 * Carries a tile's path, four flags and a rectangle between activities as a Parcelable. The parcel
 * holds the string, then the flags as one boolean array of four, then the four rectangle ints. The
 * Parcel constructor reads them in exactly the order writeToParcel writes them. A new field must
 * be added to both methods at the same position.
 */
package com.ralromex.selfie.beautycamera.fresco.anim;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where a grid tile sits on screen when the photo browser opens from it, so the browser can grow
 * the photo out of that tile. Built by ScaleUpAnimations, handed on in the browser's extras.
 */
public class ViewOptions implements Parcelable {
    public String localPath;
    public boolean isActivityFullscreen;
    public boolean hasDefinedOrientation;
    public boolean isSharedElementSufficientlyVisible;
    public boolean hasCustomRect;
    public int rectX, rectY, rectWidth, rectHeight;

    public ViewOptions() {
    }

    /**
     * Takes edges and stores origin and size: left 10, top 20, right 110, bottom 80 give rectX 10,
     * rectY 20, width 100, height 60; nothing checks that right is not less than left.
     */
    public void setHasCustomRect(boolean hasCustomRect, int left, int top, int right, int bottom) {
        this.hasCustomRect = hasCustomRect;
        rectX = left;
        rectY = top;
        rectWidth = right - left;
        rectHeight = bottom - top;
    }

    protected ViewOptions(Parcel in) {
        localPath = in.readString();
        // Its length must match the four flags writeToParcel writes.
        boolean[] flags = new boolean[4];
        in.readBooleanArray(flags);
        isActivityFullscreen = flags[0];
        hasDefinedOrientation = flags[1];
        isSharedElementSufficientlyVisible = flags[2];
        hasCustomRect = flags[3];
        rectX = in.readInt();
        rectY = in.readInt();
        rectWidth = in.readInt();
        rectHeight = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(localPath);
        dest.writeBooleanArray(new boolean[]{isActivityFullscreen, hasDefinedOrientation,
                isSharedElementSufficientlyVisible, hasCustomRect});
        dest.writeInt(rectX);
        dest.writeInt(rectY);
        dest.writeInt(rectWidth);
        dest.writeInt(rectHeight);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by the framework to rebuild the object when it is read back out of a parcel, for
     * example from intent extras.
     */
    public static final Creator<ViewOptions> CREATOR = new Creator<ViewOptions>() {
        @Override
        public ViewOptions createFromParcel(Parcel in) {
            return new ViewOptions(in);
        }

        @Override
        public ViewOptions[] newArray(int size) {
            return new ViewOptions[size];
        }
    };
}
