/*
 * Describes one media item with its id, name, URLs, size, date, folder, type and style. It travels
 * between components as a Parcelable, where writeToParcel and the Parcel constructor must keep the
 * same field order. Sorting through compareTo puts newer dates first. equals and hashCode use only
 * name, so items with the same name count as duplicates in sets and maps. resolveType sets type to
 * 1003 or 1004 from the extension of originalUrl.
 */
package com.ralromex.selfie.beautycamera.fresco.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.Arrays;

public class PhotoInfo implements Parcelable, Comparable {
    public int photoId;
    public String name;
    public String originalUrl;
    public String thumbnailUrl;
    public int width, height;
    public long date;
    public String folder;
    public int type;
    public int style;
    public int orientation;
    /**
     * Both extension lists are per-instance lookup tables for resolveType; they are not parcelled,
     * only printed by toString.
     */
    private String[] pictureExtensions = {"jpg", "jpeg", "gif", "png", "bmp", "wmbp"};
    private String[] videoExtensions = {"mp4", "wav", "amr", "ogg", "3gp"};

    @Override
    public int compareTo(@NonNull Object another) {
        return compareByDate((PhotoInfo) another);
    }

    /**
     * Takes the text after the last dot and lowercases it. "/a/b.MP4" gives "mp4" and sets 1004.
     * With no dot, lastIndexOf is -1 and the whole URL is tested. Unknown extensions fall back to
     * 1003, and a null URL leaves type unchanged.
     */
    public void resolveType() {
        if (originalUrl != null) {
            int dotPos = originalUrl.lastIndexOf(".");
            String type = originalUrl.substring(dotPos + 1, originalUrl.length()).toLowerCase();
            // 1003: picture, 1004: video
            if (Arrays.asList(pictureExtensions).contains(type)) {
                this.type = 1003;
            } else if (Arrays.asList(videoExtensions).contains(type)) {
                this.type = 1004;
            } else {
                this.type = 1003;
            }
        }
    }

    /*
    降序
     */
    public int compareByDate(@NonNull PhotoInfo another) {
        // Comparing another's date to this one reverses the natural order. With this.date=100 and
        // another.date=200 the result is 1, so this item sorts after the newer one.
        return new Long(another.date).compareTo(new Long(this.date));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof PhotoInfo)) {
            return false;
        } else {
            PhotoInfo p = (PhotoInfo) obj;
            if (name != null) {
                return name.equals(p.name);
            } else if (p.name != null) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        if (name != null) {
            return name.hashCode();
        }
        return 0;
    }

    public PhotoInfo() {
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them; orientation is not
     * parcelled and comes back as 0.
     */
    protected PhotoInfo(Parcel in) {
        photoId = in.readInt();
        name = in.readString();
        originalUrl = in.readString();
        thumbnailUrl = in.readString();
        width = in.readInt();
        height = in.readInt();
        date = in.readLong();
        folder = in.readString();
        type = in.readInt();
        style = in.readInt();
    }

    public static final Creator<PhotoInfo> CREATOR = new Creator<PhotoInfo>() {
        @Override
        public PhotoInfo createFromParcel(Parcel source) {
            return new PhotoInfo(source);
        }

        @Override
        public PhotoInfo[] newArray(int size) {
            return new PhotoInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The date is written as a long and read back with readLong; changing one side alone
        // breaks every later field.
        dest.writeInt(this.photoId);
        dest.writeString(this.name);
        dest.writeString(this.originalUrl);
        dest.writeString(this.thumbnailUrl);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeLong(date);
        dest.writeString(this.folder);
        dest.writeInt(this.type);
        dest.writeInt(this.style);
    }

    @Override
    public String toString() {
        return "PhotoInfo{" +
                "photoId='" + photoId + '\'' +
                ", name='" + name + '\'' +
                ", originalUrl='" + originalUrl + '\'' +
                ", thumbnailUrl='" + thumbnailUrl + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", date='" + date + '\'' +
                ", folder='" + folder + '\'' +
                ", type=" + type +
                ", style=" + style +
                ", picture=" + Arrays.toString(pictureExtensions) +
                ", video=" + Arrays.toString(videoExtensions) +
                '}';
    }
}
