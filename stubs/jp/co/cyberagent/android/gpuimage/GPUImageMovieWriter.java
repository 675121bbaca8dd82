/*
 * Stand-in for the recording filter of a GPUImage variant with video recording, which no GPUImage
 * release holds: the last filter of the camera's and the photo's filter group, passing the frame on
 * unchanged. Its recording members join with the camera's video recording.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageMovieWriter extends GPUImageFilter {
}
