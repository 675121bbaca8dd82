/*
 * Plain data holder that pairs a display title with a GPUImageFilterTools.FilterType and a
 * free-form argument string; toString prints all three.
 */
package com.common.android.sticker;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterTools;

public class FilterEntity {
    public String title;
    public GPUImageFilterTools.FilterType type;
    public String filterArgs;//参数

    /**
     * Leaves all three fields null, so callers fill the public fields afterwards.
     */
    public FilterEntity() {

    }

    public FilterEntity(String title, GPUImageFilterTools.FilterType type, String filterArgs) {
        this.title = title;
        this.type = type;
        this.filterArgs = filterArgs;
    }

    @Override
    public String toString() {
        return "FilterEntity{" +
                "title='" + title + '\'' +
                ", type=" + type +
                ", filterArgs='" + filterArgs + '\'' +
                '}';
    }
}
