/*
 * Stand-in for the beauty filter that was bundled with GPUImage in the app (no GPUImage release
 * holds it, so it is named here by what it does), written from its caller (BeautyActivity): skin
 * smoothing, setSmoothing(0..20), mixes each pixel with the average of its neighbours that are
 * close to it in colour, so edges stay sharp; and whitening, setWhitening(0..100), lifts the
 * colours along a log curve.
 */
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

public class GPUImageBeautyFilter extends GPUImageFilter {
    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform vec2 step;\n"
            + "uniform float smoothing;\n"
            + "uniform float whitening;\n"
            + "void main() {\n"
            + "  vec4 center = texture2D(inputImageTexture, textureCoordinate);\n"
            + "  vec3 sum = center.rgb;\n"
            + "  float weights = 1.0;\n"
            + "  for (int i = -2; i <= 2; i++) {\n"
            + "    for (int j = -2; j <= 2; j++) {\n"
            + "      vec3 c = texture2D(inputImageTexture, textureCoordinate + vec2(float(i), float(j)) * step).rgb;\n"
            + "      float w = 1.0 - clamp(distance(c, center.rgb) * 4.0, 0.0, 1.0);\n"
            + "      sum += c * w;\n"
            + "      weights += w;\n"
            + "    }\n"
            + "  }\n"
            + "  vec3 color = mix(center.rgb, sum / weights, smoothing / 20.0);\n"
            + "  float beta = 1.0 + whitening / 10.0;\n"
            + "  if (beta > 1.0) {\n"
            + "    color = log(color * (beta - 1.0) + 1.0) / log(beta);\n"
            + "  }\n"
            + "  gl_FragColor = vec4(color, center.a);\n"
            + "}";

    private float smoothing;
    private float whitening;
    private int stepLocation;
    private int smoothingLocation;
    private int whiteningLocation;

    public GPUImageBeautyFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    public void onInit() {
        super.onInit();
        stepLocation = GLES20.glGetUniformLocation(getProgram(), "step");
        smoothingLocation = GLES20.glGetUniformLocation(getProgram(), "smoothing");
        whiteningLocation = GLES20.glGetUniformLocation(getProgram(), "whitening");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setSmoothing(smoothing);
        setWhitening(whitening);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        setFloatVec2(stepLocation, new float[]{1.0f / width, 1.0f / height});
    }

    /** Skin smoothing, 0 (none) to 20 (full). */
    public void setSmoothing(float smoothing) {
        this.smoothing = smoothing;
        if (isInitialized()) {
            setFloat(smoothingLocation, smoothing);
        }
    }

    /** Whitening, 0 (none) to 100. */
    public void setWhitening(float whitening) {
        this.whitening = whitening;
        if (isInitialized()) {
            setFloat(whiteningLocation, whitening);
        }
    }
}
