/*
 * Fetches a HashMap for a key off the UI thread and hands it to a callback together with a view
 * holder. loadData creates a Handler on the calling thread and starts a worker that runs
 * loadDataFromTreatment. The worker posts the result back, so dataLoaded runs on the handler's
 * thread. A null result, or an exception in the worker, produces no callback at all.
 */
package com.zentetec.utils.general.ext;

import android.os.Handler;
import android.os.Message;

import com.zentetec.UI.ext.CMyViewHolder;
import com.zentetec.on.general.CXMLTreatment;

import java.util.HashMap;

public class AsyncDataLoader {
	
	public interface DataCallback {
		public void dataLoaded(HashMap<String, Object> _hash, CMyViewHolder _viewholder);
	}
	
	
	public void loadData(final String sKey, final int dataType, final DataCallback dataCallback, final CMyViewHolder _viewHolder, final CXMLTreatment _xmlTreatment) {
		// A no-argument Handler binds to the calling thread's Looper, so loadData must be called
		// from a thread that has one, such as the main thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				if (message.obj != null) {
					dataCallback.dataLoaded((HashMap<String, Object>)message.obj, _viewHolder);
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				try
				{
					HashMap<String, Object> _infoItem = loadDataFromTreatment(sKey,_xmlTreatment);
					Message message = handler.obtainMessage(0, _infoItem);
					handler.sendMessage(message);
				}
				catch ( Exception e)
				{
					
				}
				
			}
		}.start();
	}
	
	/**
	 * Sets the key on the given treatment object before reading, so the read uses that key; any
	 * exception becomes a null result.
	 */
	public static HashMap<String, Object>  loadDataFromTreatment(String sKey, CXMLTreatment _xmlTreatment) {
		HashMap<String, Object> _infoItem = null;
		try
		{
			_xmlTreatment.setKey1(sKey);
			_infoItem = _xmlTreatment.readStockBaseInfoSimple();

		}
		catch ( Exception e)
		{
			_infoItem = null;
		}
		return _infoItem;
	}
}
