package com.zentetec.on.basicSDK;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.LruCache;
import android.widget.ImageView;

import com.zentetec.utils.general.ext.AsyncImageLoader;

/**
 * Loads a list image on a worker thread and hands it back on the caller's thread, keeping the
 * images in a shared cache. The download is AsyncImageLoader's.
 */
public class cAsynLoaderSoftRefLrcachebk {

	private static final LruCache<String, Drawable> imageCache = new LruCache<String, Drawable>(64);

	public interface ImageViewCallback {
		void ImageLoaded(Drawable imageDrawable, ImageView imageView, Handler mHandler);

		/** Called with the target passed to LoadImageViewDrawable. */
		void ImageLoaded(Drawable imageDrawable, Object target, Handler mHandler);
	}

	/** Shows _preloadImage in _imageView until the image of imageUrl is loaded; the callback gets it with _target. */
	public void LoadImageViewDrawable(final String imageUrl, final ImageViewCallback callback, final Object _target,
			final Handler mHandler, Rect _size, int _preloadImage, ImageView _imageView, Activity _activity) {
		Drawable cached = imageCache.get(imageUrl);
		if (cached != null) {
			callback.ImageLoaded(cached, _target, mHandler);
			return;
		}
		_imageView.setImageResource(_preloadImage);
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				callback.ImageLoaded((Drawable) message.obj, _target, mHandler);
			}
		};
		new Thread() {
			@Override
			public void run() {
				Drawable drawable = AsyncImageLoader.loadImageFromUrl(imageUrl);
				if (drawable != null) imageCache.put(imageUrl, drawable);
				handler.sendMessage(handler.obtainMessage(0, drawable));
			}
		}.start();
	}
}
