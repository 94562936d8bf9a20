/*
 * Loads Drawables from URLs on background threads and keeps soft references to them in a
 * per-instance map keyed by URL. Each of the four Load methods first checks the map and, on a live
 * hit, calls its callback synchronously on the caller's thread. Otherwise it builds a Handler on
 * the caller's thread and passes it to doLoadImage. doLoadImage downloads in a new thread, stores
 * the result and posts it, so the callback runs later on the handler's thread, with a null
 * drawable if the load failed.
 */
package com.zentetec.utils.general.ext;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.zentetec.UI.ext.CMyViewHolder;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AsyncImageLoader {
	
	/**
	 * Synchronized because worker threads put entries while callers read them. Soft references may
	 * be cleared under memory pressure, after which the URL is downloaded again.
	 */
	private Map<String, SoftReference<Drawable>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());

	/**
	 * Static, so it is shared by all instances and reset to 0 whenever any instance is built; it
	 * only feeds the source name given to createFromStream.
	 */
	private static int _index = 0;
	
	public AsyncImageLoader() {
		_index = 0;
	}

	
	
	public interface ImageViewCallback {
		public void ImageLoaded(Drawable imageDrawable, ImageView imageView,final Handler mHandler);
	}
	
	public interface ImageViewHolderCallback {
		public void ImageLoaded(Drawable imageDrawable, CMyViewHolder _holder);
	}
	
	public interface RelativeLayoutHolderCallback {
		public void ImageLoaded(Drawable imageDrawable, CMyViewHolder _holder);
	}
	
	public interface ImageButtonCallback {
		public void ImageLoaded(Drawable imageDrawable, ImageButton imageButton);
	}

	
	public void LoadImageViewDrawable(final String imageUrl, final ImageViewCallback imageViewCallback, final ImageView imageView,final Handler mHandler) {
		try 
		{
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			if (softReference != null) {
				Drawable drawable = softReference.get();
				// A cleared reference, or a cached failed load (a reference to null), falls
				// through to a fresh download.
				if (drawable != null) {
					imageViewCallback.ImageLoaded(drawable, imageView, mHandler);
					return;
				}
			}
		} catch (Exception e) {
			// An exception during the lookup ends the call with no callback at all.
			return;
		}
		// Bound to the caller's Looper, so the callback runs back on the thread that requested the
		// image.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				imageViewCallback.ImageLoaded((Drawable) message.obj, imageView, mHandler);
			}
		};
		doLoadImage(imageUrl, handler);
	}
	
	
	public void LoadImageViewHolderDrawable(final String imageUrl, final ImageViewHolderCallback imageViewHolderCallback, final CMyViewHolder _holder) {
		try 
		{
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			if (softReference != null) {
				Drawable drawable = softReference.get();
				if (drawable != null) {
					imageViewHolderCallback.ImageLoaded(drawable, _holder);
					return;
				}
			}
		} catch (Exception e) {
			return;
		}
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				imageViewHolderCallback.ImageLoaded((Drawable) message.obj, _holder);
			}
		};
		doLoadImage(imageUrl, handler);
	}
	
	
	public void LoadRelativeLayoutHolderDrawable(final String imageUrl, final RelativeLayoutHolderCallback relativeLayoutHolderCallback, final CMyViewHolder _holder) {
		try 
		{
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			if (softReference != null) {
				Drawable drawable = softReference.get();
				if (drawable != null) {
					relativeLayoutHolderCallback.ImageLoaded(drawable, _holder);
					return;
				}
			}
		} catch (Exception e) {
			return;
		}
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				relativeLayoutHolderCallback.ImageLoaded((Drawable) message.obj, _holder);
			}
		};
		doLoadImage(imageUrl, handler);
	}
	
	
	public void LoadImageButtonDrawable(final String imageUrl, final ImageButtonCallback imageButtonCallback, final ImageButton imageButton) {
		try 
		{
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			if (softReference != null) {
				Drawable drawable = softReference.get();
				if (drawable != null) {
					imageButtonCallback.ImageLoaded(drawable, imageButton);
					return;
				}
			}
		} catch (Exception e) {
			return;
		}
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				imageButtonCallback.ImageLoaded((Drawable) message.obj, imageButton);
			}
		};
		doLoadImage(imageUrl, handler);
	}
	
	/**
	 * Starts one new thread per request; two requests for the same URL before either finishes both
	 * download it.
	 */
	private void doLoadImage(final String imageUrl, final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				try
				{

					Drawable drawable = loadImageFromUrl(imageUrl);
					// A failed load is stored as a reference to null, which the next lookup treats
					// as a miss.
					imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
					Message message = handler.obtainMessage(0, drawable);
					handler.sendMessage(message);

				}
				catch (Exception e)
				{
					// Posts null so the callback still runs once when the load throws.
					Message message = handler.obtainMessage(0, null);
					handler.sendMessage(message);
				}
			}
		}.start();
	}

	
	
	/**
	 * Opens the URL stream, decodes it with Drawable.createFromStream and closes the stream in the
	 * finally block. It returns null when any step fails, including a malformed URL or an I/O
	 * error, so callers only need to check for null.
	 */
	public static Drawable  loadImageFromUrl(String sRedirectedUrl) {
		Drawable drawable = null;

		try 
		{

			InputStream is = null;
			URL _mUrl = new URL(sRedirectedUrl);
			is = _mUrl.openStream();
			_index++;


			try
			{
				// The name becomes "src" plus the counter, for example "src3" after three loads.
				drawable = Drawable.createFromStream(is, "src" + String.valueOf(_index));
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				try
				{
					is.close();
				}
				catch (IOException e)
				{
				}
			}
			
			return drawable;
		}
		catch (MalformedURLException e) {

			return drawable;

		} catch (IOException e) {

			return drawable;
		}
		catch ( Exception e)
		{
			return drawable;
		}
	}
}
