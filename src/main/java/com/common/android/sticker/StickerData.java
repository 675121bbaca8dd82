/*
 * Data holder for a sticker group: an icon string plus a list of StickerItem entries, each with a
 * thumbnail string and a big string.
 */
package com.common.android.sticker;

import java.util.ArrayList;

public class StickerData {
    public String icon;
    public ArrayList<StickerItem> item;

    @Override
    public String toString() {
        // The printed label reads TieZhiData, not the class name.
        return "TieZhiData{" +
                "icon='" + icon + '\'' +
                ", item=" + item +
                '}';
    }

    public static class StickerItem {
        public String thumbnail;
        public String big;

        @Override
        public String toString() {
            return "Item{" +
                    "thumbnail='" + thumbnail + '\'' +
                    ", big='" + big + '\'' +
                    '}';
        }
    }

}
