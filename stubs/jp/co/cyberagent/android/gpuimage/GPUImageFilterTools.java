/*
 * Stand-in for the filter factory that GPUImage's sample app has and no GPUImage release holds:
 * builds the GPUImage filter of a type from its argument. Written from its callers (LvJingView's
 * entries, FilterAdapter, MediaHelper); only the tone curve type is used.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class GPUImageFilterTools {

    public enum FilterType {
        TONE_CURVE
    }

    /** TONE_CURVE: a tone curve read from the asset .acv file named by the argument. */
    public static GPUImageFilter createFilterForType(Context context, FilterType type, String argument) {
        switch (type) {
            case TONE_CURVE:
                GPUImageToneCurveFilter filter = new GPUImageToneCurveFilter();
                try (InputStream in = context.getAssets().open(argument)) {
                    filter.setFromCurveFileInputStream(in);
                } catch (IOException e) {
                    throw new IllegalArgumentException("no curve file " + argument, e);
                }
                return filter;
            default:
                throw new IllegalArgumentException("no filter of type " + type);
        }
    }
}
