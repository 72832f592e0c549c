/*
 * Each batch runs on its own new thread, sending files by POST in list order and stopping at the
 * first failure. A counter shared by the worker and the main thread tags each batch. Starting a
 * batch or calling cancel() advances the counter, so an older worker stops before its next file
 * and its posted reports are dropped.
 */
package com.mellalor.android.upload;

import android.os.Handler;
import android.os.Looper;

import com.mellalor.android.common.Common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;

/**
 * Uploads local pictures one after another on a worker thread, each under the key of its file.
 * The listener hears on the main thread: onProgress per finished file (cur zero-based), onSuccess
 * after all, or onFail at the first error. cancel() stops the run and silences it.
 */
public class UploadController {

	public interface UploadListener {
		void onProgress(String key, int cur, int count, UploadController controller);

		void onSuccess(UploadController controller);

		void onFail(UploadController controller);
	}

	/**
	 * Listener calls are posted here, so they always run on the main thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private UploadListener listener;
	/** Each run has its number; a cancelled or replaced run no longer reports. */
	private volatile int run;

	public void setUploadListener(UploadListener listener) {
		this.listener = listener;
	}

	public void cancel() {
		// The running worker's me no longer matches, which ends its loop and mutes its pending
		// reports; a file already being sent still completes.
		run++;
	}

	public void upload(final ArrayList<String> paths) {
		final int me = ++run;
		// The copy keeps the worker's list fixed if the caller later changes paths.
		final ArrayList<String> files = new ArrayList<String>(paths);
		new Thread() {
			@Override
			public void run() {
				try {
					for (int i = 0; i < files.size() && me == run; i++) {
						String key = getKeyofFile(files.get(i));
						send(files.get(i), key);
						report(me, key, i, files.size());
					}
					// Also reached when the loop ended by cancel; that success report is then
					// dropped because me no longer matches run.
					report(me, null, -1, 0);
				} catch (IOException e) {
					e.printStackTrace();
					report(me, null, -2, 0);
				}
			}
		}.start();
	}

	/** cur -1: all done, -2: failed. */
	private void report(final int me, final String key, final int cur, final int count) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Checked again on the main thread, since cancel may come after the post.
				if (me != run || listener == null) {
					return;
				}
				if (cur == -1) {
					listener.onSuccess(UploadController.this);
				} else if (cur == -2) {
					listener.onFail(UploadController.this);
				} else {
					listener.onProgress(key, cur, count, UploadController.this);
				}
			}
		});
	}

	private static void send(String path, String key) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(Common.SERVER_URL + "/upload?key=" + key).openConnection();
		try {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			InputStream in = new FileInputStream(path);
			OutputStream out = conn.getOutputStream();
			try {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
				out.close();
			}
			// Any status other than 200 throws, which ends the batch through the onFail path.
			if (conn.getResponseCode() != 200) {
				throw new IOException("upload failed: " + conn.getResponseCode());
			}
		} finally {
			conn.disconnect();
		}
	}

	/** The upload key of a local file: a hash of its path with the file's extension. */
	public static String getKeyofFile(String path) {
		try {
			StringBuilder key = new StringBuilder();
			// Two hex digits per MD5 byte give a 32-character hash, and the same path always gives
			// the same key.
			for (byte b : MessageDigest.getInstance("MD5").digest(path.getBytes("UTF-8"))) {
				key.append(String.format("%02x", b));
			}
			String name = new File(path).getName();
			int dot = name.lastIndexOf('.');
			// Only the text from the last dot of the file name is kept, lower-cased: photo.JPG
			// ends in .jpg, and a name without a dot gets no suffix.
			return key.append(dot < 0 ? "" : name.substring(dot).toLowerCase()).toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
