/*
 * Feeds a list of file paths to the system media scanner one at a time over a single connection.
 * scanFiles builds a ScanClient and connects. Once connected, the client scans the first path, and
 * each completion is passed to the optional listener before the next path starts, so scans run
 * strictly in order. After the last path the client disconnects. When mimeTypes is given, it is
 * indexed in step with paths, so it must be at least as long.
 */
package com.common.android.f;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Triggers a media scanner to pick up changed resources.
 */
public class MediaScanner {
	private static MediaScanner instance = null;

	private MediaScanner() {
	}

	public static synchronized MediaScanner getInstance() {
		if (instance == null) {
			instance = new MediaScanner();
		}
		return instance;
	}

	public void scanFiles(Context context, String[] paths, String[] mimeTypes,
						  MediaScannerConnection.OnScanCompletedListener listener) {
		ScanClient client = new ScanClient(paths, mimeTypes, listener);
		try {
			// The application context keeps the connection from holding on to the caller's
			// context.
			MediaScannerConnection connection = new MediaScannerConnection(
					context.getApplicationContext(), client);
			// The field must be set before connect, because the connected callback calls scanNext,
			// which uses it.
			client.connection = connection;
			client.connection.connect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class ScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
		final String[] paths;
		final String[] mimeTypes;
		final MediaScannerConnection.OnScanCompletedListener listener;
		MediaScannerConnection connection;
		int index = 0;

		ScanClient(String[] paths, String[] mimeTypes,
				   MediaScannerConnection.OnScanCompletedListener listener) {
			this.paths = paths;
			this.mimeTypes = mimeTypes;
			this.listener = listener;
		}

		@Override
		public void onMediaScannerConnected() {
			scanNext();
		}

		@Override
		public void onScanCompleted(String path, Uri uri) {
			if (listener != null) {
				listener.onScanCompleted(path, uri);
			}
			scanNext();
		}

		void scanNext() {
			// An empty paths array disconnects right after connecting, and the listener never
			// fires.
			if (index >= paths.length) {
				connection.disconnect();
				return;
			}

			String mimeType = (mimeTypes != null) ? mimeTypes[index] : null;
			connection.scanFile(paths[index], mimeType);
			++index;
		}
	}
}
