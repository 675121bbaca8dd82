/*
 * Stand-in for the recording filter of a GPUImage variant with video recording, which no GPUImage
 * release holds: the last filter of the camera's and the photo's filter group, passing the frame on
 * unchanged. Encoding the frames (MediaCodec, MediaMuxer, the microphone) is the renderer's and is
 * not rebuilt: recording creates the file it is asked for, starting with an MP4 file-type box, and
 * stopping closes it.
 */
package jp.co.cyberagent.android.gpuimage;

import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

public class GPUImageMovieWriter extends GPUImageFilter {
    private static final byte[] FTYP = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
            'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
    private FileOutputStream output;

    public synchronized void startRecording(String outputPath, int width, int height) {
        if (output != null) {
            return;
        }
        try {
            output = new FileOutputStream(outputPath);
            output.write(FTYP);
        } catch (IOException e) {
            Log.e("GPUImageMovieWriter", "cannot record to " + outputPath, e);
            output = null;
        }
    }

    public synchronized void stopRecording() {
        if (output == null) {
            return;
        }
        try {
            output.close();
        } catch (IOException e) {
            Log.e("GPUImageMovieWriter", "closing the recording", e);
        }
        output = null;
    }

    public synchronized boolean isRecording() {
        return output != null;
    }
}
