/*
 * Downloads images over HTTP on background threads and caches the decoded Drawables in an
 * application-wide LRU cache taken from globalApp. Each Load method checks that cache first and
 * calls its callback at once on a hit. On a miss it creates a Handler on the calling thread and
 * hands it to doLoadImage, which downloads in a new thread, caches the result and posts it back
 * for the callback. Started threads are recorded in m_DownloadThread, which KillAllThread drops by
 * setting it to null. The activity passed in is used both for the cache lookup and for building
 * BitmapDrawables.
 */
package com.zentetec.utils.general.ext;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.http.AndroidHttpClient;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.zentetec.on.cCustomView.cListViewHolder;
import com.zentetec.on.pubs.globalApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public class AsyncImageLoaderOncc {
	
	/**
	 * Shared with every other user of the application's cache, so evictions here affect them too.
	 */
	public globalApp.TCLruCache imageCache;

	private static int _index = 0;
	public Activity m_Activity;
	public Context m_Context;
	
	/**
	 * Raw list of threads started by doLoadImage, created on first use and again after
	 * KillAllThread resets it.
	 */
	public ArrayList m_DownloadThread = null; 
	
	public AsyncImageLoaderOncc(Context _Context,Activity activity)
	{
		// m_Activity must be assigned before GetImageCache runs, because that method reads it.
		m_Activity = activity;
		imageCache = GetImageCache(_Context);
    	_index = 0;
    	m_Context = _Context;
	}

	
	/**
	 * Ignores its argument and casts the activity's Application, so the application object must be
	 * a globalApp.
	 */
	public globalApp.TCLruCache GetImageCache(Context _ctx)
	{
		
    	globalApp Application = (globalApp) m_Activity.getApplication();
    	return Application.GetImageCache();
		
		
	}
	
	public interface ImageViewCallback {
		public void ImageLoaded(Drawable imageDrawable, ImageView imageView,final Handler mHandler);
	}
	
	public interface ImageViewGroupCallback {
		public void ImageLoaded(Drawable imageDrawable, cListViewHolder.PosterGroup _group);
	}

	/**
	 * Java picks among these overloads by the static type of the holder argument, so each typed
	 * Load method reaches its matching overload; implementers must provide all seven.
	 */
	public interface ImageViewHolderCallback {
		public void ImageLoaded(Drawable imageDrawable, Object _holder);
		public void ImageLoaded(Drawable imageDrawable, cListViewHolder _holder);
		public void ImageLoaded(Drawable imageDrawable, cListViewHolder.PosterGroup _holder);
		public void ImageLoaded(Drawable imageDrawable, cListViewHolder.SimpleRow _holder);
		public void ImageLoaded(Drawable imageDrawable, cListViewHolder.ContentGallary _holder);
		public void ImageLoaded(Drawable imageDrawable, cListViewHolder.OnTvCommentaryRow _holder);
		public void ImageLoaded(Drawable imageDrawable, cListViewHolder.OdnTsnPoster _holder);
	}

	public interface RelativeLayoutHolderCallback {
		public void ImageLoaded(Drawable imageDrawable, cListViewHolder _holder);
	}

	public interface ImageButtonCallback {
		public void ImageLoaded(Drawable imageDrawable, ImageButton imageButton);
	}


	public void LoadImageViewDrawable(final String imageUrl, final ImageViewCallback imageViewCallback, final ImageView imageView,final Handler mHandler) {
		try 
		{
			Drawable drawable = imageCache.get(imageUrl);
			if (drawable != null) {
				imageViewCallback.ImageLoaded(drawable, imageView, mHandler);
				return;
			}
		} catch (Exception e) {
			// A failure in the lookup ends the call without a callback.
			return;
		}
		// Bound to the caller's Looper, so the callback runs back on the requesting thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				imageViewCallback.ImageLoaded((Drawable) message.obj, imageView, mHandler);
			}
		};
		doLoadImage(imageUrl, handler);
	}

	public void LoadImageViewSimpleRowDrawable(final String imageUrl, final ImageViewHolderCallback imageViewHolderCallback, final cListViewHolder.SimpleRow _group) {
		try 
		{
			Drawable drawable = imageCache.get(imageUrl);
			if (drawable != null) {
				imageViewHolderCallback.ImageLoaded(drawable, _group);
				return;
			}
		} catch (Exception e) {
			return;
		}
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				imageViewHolderCallback.ImageLoaded((Drawable) message.obj, _group);
			}
		};
		doLoadImage(imageUrl, handler);
	}	
	
	public void LoadImageViewHolderDrawable(final String imageUrl, final ImageViewHolderCallback imageViewHolderCallback, final cListViewHolder.ContentGallary _group) {
		try 
		{
			Drawable drawable = imageCache.get(imageUrl);
			if (drawable != null) {
				imageViewHolderCallback.ImageLoaded(drawable, _group);
				return;
			}
		} catch (Exception e) {
			return;
		}
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				imageViewHolderCallback.ImageLoaded((Drawable) message.obj, _group);
			}
		};
		doLoadImage(imageUrl, handler);
	}
	
	
	public void LoadImageViewHolderDrawable(final String imageUrl, final ImageViewHolderCallback imageViewHolderCallback, final cListViewHolder.OnTvCommentaryRow _group) {
		try 
		{
			Drawable drawable = imageCache.get(imageUrl);
			if (drawable != null) {
				imageViewHolderCallback.ImageLoaded(drawable, _group);
				return;
			}
		} catch (Exception e) {
			return;
		}
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				imageViewHolderCallback.ImageLoaded((Drawable) message.obj, _group);
			}
		};
		doLoadImage(imageUrl, handler);
	}
	
	
	public void LoadImageViewHolderDrawable(final String imageUrl, final ImageViewHolderCallback imageViewHolderCallback, final cListViewHolder.OdnTsnPoster _group) {
		try 
		{
			Drawable drawable = imageCache.get(imageUrl);
			if (drawable != null) {
				imageViewHolderCallback.ImageLoaded(drawable, _group);
				return;
			}
		} catch (Exception e) {
			return;
		}
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				imageViewHolderCallback.ImageLoaded((Drawable) message.obj, _group);
			}
		};
		doLoadImage(imageUrl, handler);
	}
	
	
	public void LoadImageViewHolderDrawable(final String imageUrl, final ImageViewHolderCallback imageViewHolderCallback, final cListViewHolder.PosterGroup _group) {
		try 
		{
			Drawable drawable = imageCache.get(imageUrl);
			if (drawable != null) {
				imageViewHolderCallback.ImageLoaded(drawable, _group);
				return;
			}
		} catch (Exception e) {
			return;
		}
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				imageViewHolderCallback.ImageLoaded((Drawable) message.obj, _group);
			}
		};
		doLoadImage(imageUrl, handler);
	}
	
	public void LoadImageViewHolderDrawable(final String imageUrl, final ImageViewHolderCallback imageViewHolderCallback, final cListViewHolder _holder) {
		try 
		{
			Drawable drawable = imageCache.get(imageUrl);
			if (drawable != null) {
				imageViewHolderCallback.ImageLoaded(drawable, _holder);
				return;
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



	public void LoadRelativeLayoutHolderDrawable(final String imageUrl, final RelativeLayoutHolderCallback relativeLayoutHolderCallback, final cListViewHolder _holder) {
		try 
		{
			Drawable drawable = imageCache.get(imageUrl);
			if (drawable != null) {
				relativeLayoutHolderCallback.ImageLoaded(drawable, _holder);
				return;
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
			Drawable drawable = imageCache.get(imageUrl);
			if (drawable != null) {
				imageButtonCallback.ImageLoaded(drawable, imageButton);
				return;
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

	private void doLoadImage(final String imageUrl, final Handler handler) {
		Thread DownloadingThread = new Thread() {
			@Override
			public void run() {
				try
				{

					Drawable drawable =null;
					try { 	
						
						// An OutOfMemoryError during the download is swallowed here, leaving
						// drawable null.
						drawable = loadImageFromUrl(imageUrl);
						
					} catch(OutOfMemoryError e){
						
					}
					
					// A null drawable is still passed to put; if put throws, the outer catch still
					// posts a null message, so the callback runs either way.
					imageCache.put(imageUrl, drawable);
					
					{
						Message message = handler.obtainMessage(0, drawable);
						handler.sendMessage(message);
					}
				}
				catch (Exception e)
				{
					Message message = handler.obtainMessage(0, null);
					handler.sendMessage(message);
				}
			}
		};

		if(m_DownloadThread == null)
			m_DownloadThread = new ArrayList();
		
		m_DownloadThread.add(DownloadingThread);
		
		// The thread is recorded before it starts, so KillAllThread can see it while it runs.
		DownloadingThread.start();
	}

	public void KillAllThread()
	{
		if(m_DownloadThread != null)
		{
			for(int i = 0; i< m_DownloadThread.size(); i++)
			{
				Thread thread = (Thread) m_DownloadThread.get(i);
				m_DownloadThread.remove(i);
			}
			m_DownloadThread = null;
		}
		
		
	}
	
	
	/**
	 * Uses a new AndroidHttpClient for each call and closes it in the outer finally, even after an
	 * early return. It returns null on a non-200 status (404 logs "Error 404 while retrieving
	 * bitmap from ..."), on an undecodable body, on OutOfMemoryError and on any exception.
	 */
	public  Drawable loadImageFromUrl(String sRedirectedUrl) {
		AndroidHttpClient client = null;
		
		client = AndroidHttpClient.newInstance("Android");
        HttpGet getRequest = new HttpGet(sRedirectedUrl);
        
        try {
            HttpResponse response = client.execute(getRequest);
            final int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != HttpStatus.SC_OK) { 
                Log.w("ImageDownloader", "Error " + statusCode + " while retrieving bitmap from " + sRedirectedUrl); 
                return null;
            }
            
            final HttpEntity entity = response.getEntity();
            if (entity != null) {
                InputStream inputStream = null;
                try {
                    inputStream = entity.getContent(); 
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    
                    // BitmapFactory returns null for data it cannot decode, and that yields null.
                    if (bitmap == null) {
                        return null;
                    }
                    // Built with the application's resources so the bitmap is scaled for the
                    // screen density.
                    return new BitmapDrawable(m_Activity.getApplicationContext().getResources(), bitmap);
                    
                } catch (OutOfMemoryError e) {
                	// Clearing the whole shared cache after running out of memory frees space for
                	// later loads; this call then falls through and returns null.
                	System.gc();
                	imageCache.evictAll();
                	
                }finally {
                    if (inputStream != null) {
                        inputStream.close();  
                    }
                    // Consuming the entity releases the connection, and the finally block runs
                    // this even when a bitmap is returned.
                    entity.consumeContent();
                }
            }
        } catch (Exception e) {
            // Aborting the request releases the connection after an error, before the client is
            // closed.
            getRequest.abort();
        } finally {
            if(client != null)
            	client.close();
        }
        return null;
		
		
		
		
	}
	
	
	 /**
	  * Decodes a file in two passes. The first reads only the bounds. The second decodes with a
	  * power-of-two sample size that keeps both sides at or above 400 pixels. A missing file or an
	  * I/O error returns null.
	  */
	 public Drawable decodeFile(File f){
		Drawable d = null;
		try {
	         BitmapFactory.Options o = new BitmapFactory.Options();
	         o.inJustDecodeBounds = true;
	         FileInputStream boundsStream = new FileInputStream(f);
	         try {
	             BitmapFactory.decodeStream(boundsStream,null,o);
	         } finally {
	             boundsStream.close();
	         }
	         
	         final int REQUIRED_SIZE=400;
	         int width_tmp=o.outWidth, height_tmp=o.outHeight;
	         int scale=1;
	         // Halves while both halves stay at least 400: a 1600x1200 image goes to 800x600 with
	         // scale 2, then stops because 300 is below 400. An image under 800 on either side
	         // keeps scale 1.
	         while(true){
	             if(width_tmp/2<REQUIRED_SIZE || height_tmp/2<REQUIRED_SIZE)
	                 break;
	             width_tmp/=2;
	             height_tmp/=2;
	             scale*=2;
	         }
	         
	         BitmapFactory.Options o2 = new BitmapFactory.Options();
	         o2.inSampleSize=scale;
	         Bitmap scaledbitmap;
	         FileInputStream decodeStream = new FileInputStream(f);
	         try {
	             scaledbitmap=BitmapFactory.decodeStream(decodeStream,null,o2);
	         } finally {
	             decodeStream.close();
	         }
	         
	         // Setting the bitmap on a throwaway ImageView and reading back its drawable turns the
	         // bitmap into a Drawable; this needs m_Context.
	         ImageView iv = new ImageView(m_Context);
	         iv.setImageBitmap(scaledbitmap);
	         d = iv.getDrawable();

	     } catch (FileNotFoundException e) {
	     } catch (IOException e) {}
	     return d;
	 }
	 
}
