/*
 * Turns a JSON object into a list of sticker groups. Its "data" array holds groups, and each group
 * has an icon string and an "item" array of big and thumbnail URLs. A null or empty input returns
 * an empty list without parsing.
 */
package com.common.android.f;

import android.text.TextUtils;

import com.common.android.sticker.StickerData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IconJsonParser {

    /**
     * 解析图片列表
     */
    public static ArrayList<StickerData> parseIconList(String json) {
        ArrayList<StickerData> dataList = new ArrayList<>();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject root = new JSONObject(json);
                // getJSONArray throws when "data" is missing or is not an array, so the catch
                // returns the empty list.
                JSONArray iconList = root.getJSONArray("data");
                for (int i = 0; i < iconList.length(); i++) {
                    StickerData data = new StickerData();
                    JSONObject groupObj = iconList.getJSONObject(i);
                    // optString gives an empty string for a missing key instead of throwing, so a
                    // group with no icon is still added.
                    data.icon = groupObj.optString("icon");
                    data.item = new ArrayList<>();
                    // A group without an "item" array keeps an empty item list.
                    JSONArray items = groupObj.optJSONArray("item");
                    for (int j = 0; items != null && j < items.length(); j++) {
                        StickerData.StickerItem item = new StickerData.StickerItem();
                        // getJSONObject throws if an entry is not an object, which ends parsing at
                        // that point.
                        JSONObject itemObj = items.getJSONObject(j);
                        item.big = itemObj.optString("big");
                        item.thumbnail = itemObj.optString("thumbnail");
                        data.item.add(item);
                    }
                    dataList.add(data);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return dataList;
    }
}
