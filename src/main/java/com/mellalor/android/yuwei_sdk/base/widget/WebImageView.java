/*
 * Images load on a shared pool of three threads, and each result is applied by a post to the main
 * thread. mSource names the load in flight. A result is applied only if it still matches, so a
 * view reused for another URL never shows the older picture. mInternal marks the view's own image
 * changes, so the overridden setters can tell them apart from outside calls.
 */
package com.mellalor.android.yuwei_sdk.base.widget;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.mellalor.android.yuwei_sdk.base.utils.FileUtils;
import com.mellalor.android.yuwei_sdk.base.utils.ImageUtils;

/**
 * An ImageView that loads an http URL or a local file on a worker thread and shows it when it
 * arrives. The default bitmap is shown while loading and when loading fails. With a ratio
 * (width / height) set, the height follows the measured width.
 */
public class WebImageView extends ImageView {

	/**
	 * Static, so all instances share three threads; daemon threads don't keep the process alive.
	 */
	private static final ExecutorService LOADER = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "WebImageView");
			t.setDaemon(true);
			return t;
		}
	});
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	/** What is being loaded or shown; null once the image was set some other way. */
	private String mSource;
	/**
	 * True once a loaded or outside image is shown; setDefaultBitmap then leaves it in place.
	 */
	private boolean mLoaded;
	private boolean mInternal;
	private int mDefaultRes;
	private boolean mNeedFadeIn;
	private float mRatio;

	public WebImageView(Context context) {
		super(context);
	}

	public WebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WebImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setImageUrl(String url) {
		load(url, 0);
	}

	/** Loads a local picture sampled down to about size x size pixels. */
	public void setImageFile(String path, int size) {
		load(path, size);
	}

	public void setDefaultBitmap(int resId) {
		mDefaultRes = resId;
		if (!mLoaded)
			showDefault();
	}

	public void setNeedFadeIn(boolean needFadeIn) {
		mNeedFadeIn = needFadeIn;
	}

	public void setRatio(float ratio) {
		mRatio = ratio;
		requestLayout();
	}

	/**
	 * Text that fails to parse, and null, set 0, which turns the ratio off.
	 */
	public void setRatio(String ratio) {
		try {
			setRatio(Float.parseFloat(ratio));
		} catch (Exception e) {
			setRatio(0f);
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		// An outside call detaches the view from its load, so a pending result is dropped.
		if (!mInternal) {
			mSource = null;
			mLoaded = drawable != null;
		}
		super.setImageDrawable(drawable);
	}

	@Override
	public void setImageResource(int resId) {
		if (!mInternal) {
			mSource = null;
			mLoaded = resId != 0;
		}
		super.setImageResource(resId);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mRatio > 0) {
			int w = getMeasuredWidth();
			// Height follows width: 720 px at ratio 1.5 gives 480; the cast truncates.
			setMeasuredDimension(w, (int) (w / mRatio));
		}
	}

	private void load(final String source, final int size) {
		// A repeat request for the current source does nothing. After a failure mSource is null,
		// so the same source is tried again.
		if (source != null && source.equals(mSource))
			return;
		mSource = source;
		mLoaded = false;
		showDefault();
		if (source == null || source.length() == 0)
			return;
		LOADER.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bmp = decode(source, size);
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						// Drops the result if the view has moved to another source meanwhile.
						if (!source.equals(mSource))
							return;
						if (bmp == null) {
							mSource = null;
							return;
						}
						mLoaded = true;
						show(bmp);
						if (mNeedFadeIn) {
							AlphaAnimation fade = new AlphaAnimation(0f, 1f);
							fade.setDuration(300);
							startAnimation(fade);
						}
					}
				});
			}
		});
	}

	private static Bitmap decode(String source, int size) {
		try {
			if (!source.startsWith("http://") && !source.startsWith("https://")) {
				if (!new File(source).isFile())
					return null;
				// Local files default to a 640 target and are sampled to stay at least that size.
				int s = size > 0 ? size : 640;
				return ImageUtils.decodeSampledBitmap565FromFile(source, s, s, true);
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(source).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			try {
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
					return null;
				byte[] data = FileUtils.readBytes(conn.getInputStream());
				// An empty body or undecodable bytes give null, and the default stays shown.
				return data.length == 0 ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}

	/** Shows the default bitmap, or nothing when none is set. */
	private void showDefault() {
		// setImageBitmap goes through setImageDrawable, so the flag must surround both calls to
		// keep mSource and mLoaded intact.
		mInternal = true;
		if (mDefaultRes != 0)
			setImageResource(mDefaultRes);
		else
			setImageBitmap(null);
		mInternal = false;
	}

	private void show(Bitmap bmp) {
		mInternal = true;
		setImageBitmap(bmp);
		mInternal = false;
	}
}
