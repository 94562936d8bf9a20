/*
 * Keeps a home-screen widget filled with stock quotes on a polling timer. Each onUpdate builds
 * fresh RemoteViews for the widget layout and restarts one static Timer, which calls
 * initListFromXML every 200 ms. That method reads the saved stock codes, asks CXMLTreatment for
 * their quotes, and pushes each valid quote to every widget id. The isUpdating flag makes a tick
 * skip work while the previous run is still busy. verifyListData then drops incomplete rows before
 * the result replaces the static _list.
 */
package com.zentetec.on.UI;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.view.View;
import android.widget.RemoteViews;

import com.zentetec.on.R;
import com.zentetec.on.general.CXMLTreatment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

public class CAppWidget extends AppWidgetProvider {
	
	
	
	/**
	 * Rebuilt on each onUpdate with the current context; the timer thread uses it for both reads.
	 */
	private CXMLTreatment _xmlTreatment;

	private int[] _appWidgetIds;

	private AppWidgetManager _appWidgetManager;

	private RemoteViews _remoteViews;

	/**
	 * Static, so it outlives provider instances; the old timer is cancelled before a new one is
	 * stored.
	 */
	private static Timer _timer;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		{
			_xmlTreatment = new CXMLTreatment();
			_xmlTreatment.context = context;

			_remoteViews = new RemoteViews(context.getPackageName(),R.layout.m18appwidget);

			_appWidgetManager = appWidgetManager;
			_appWidgetIds = appWidgetIds;
			
			
			

			// Poll the stock list, skipping a tick while an update is still running
			if (_timer != null)
				_timer.cancel();
			_timer = new Timer();
			// First run after 100 ms, then every 200 ms, on the Timer's background thread.
			_timer.schedule(new TimerTask() {

				@Override
				public void run() {
					if (isUpdating == false)
						initListFromXML();
				}
			}, 100, 200);			
			
		}
		
		
	}

	//---widget list data---//
	private static ArrayList<HashMap<String, Object>> _list = new ArrayList<HashMap<String, Object>>();
	/**
	 * Set at the start of initListFromXML and cleared in its finally block, so every exit path
	 * re-enables polling.
	 */
	private Boolean isUpdating = false;

	public void initListFromXML() {
		isUpdating = true;

		ArrayList<HashMap<String, Object>> _listNew = new ArrayList<HashMap<String, Object>>();

		// Each code gets a leading comma, e.g. codes 00001 and 00005 give ",00001,00005", which
		// substring(1) turns into "00001,00005". If no entry has a stockCode, _str stays "" and
		// substring(1) throws; the catch block below handles that.
		String _str = "";
		try {
			// Read local stock symbols
			ArrayList<HashMap<String, Object>> _listTemp = _xmlTreatment
				.readLocalWidgetStock();

			// With no saved stocks it returns at once; finally still runs, and _list is left as it
			// was because _listNew is empty.
			if (_listTemp.size() > 0) {
				int _c = _listTemp.size();
				for (int i = 0; i < _c; i++) {
					if (_listTemp.get(i).containsKey("stockCode"))
						_str = _str + ","
								+ _listTemp.get(i).get("stockCode").toString();
				}
				_str = _str.substring(1);

				_xmlTreatment.setKey1(_str);

				// Read stock info for the symbols
				_listTemp = _xmlTreatment.readStockInfoList();

				_c = _listTemp.size();
				for (int i = 0; i < _c; i++) {
					if (_listTemp.get(i).containsKey("stockCode")) {
						if (_listTemp.get(i).containsKey("stockChName"))
							;
						else
							continue;

						if (_listTemp.get(i).get("stockCode").toString().trim()
								.equalsIgnoreCase(""))
							continue;

						// The name and code puts are followed by putAll, so the new map ends up
						// holding every key of the source entry.
						HashMap<String, Object> _infoItemNew = new HashMap<String, Object>();

						// Code
						_infoItemNew.put("stockCode", _listTemp.get(i).get(
								"stockCode"));

						// Chinese name
						_infoItemNew.put("stockChName", _listTemp.get(i).get(
							"stockChName"));
						_infoItemNew.putAll(_listTemp.get(i));

						
						// Each field is cast to CharSequence; a value of another type throws into
						// the catch block.
						_remoteViews.setTextViewText(R.id.stockCode,(CharSequence) _listTemp.get(i).get(
							"stockCode"));
						_remoteViews.setTextViewText(R.id.stockChName, (CharSequence) _listTemp.get(i).get(
							"stockChName"));
						_remoteViews.setTextViewText(R.id.stockPrice, (CharSequence) _listTemp.get(i).get(
							"stockPrice"));
						_remoteViews.setTextViewText(R.id.stockPriceChange, (CharSequence) _listTemp.get(i).get(
							"stockPriceChange"));
						_remoteViews.setTextViewText(R.id.lastUpdate, (CharSequence) _listTemp.get(i).get(
						"updatetime"));
						// Every valid entry is pushed to all widget ids over the same views, so
						// the widget ends up showing the last valid entry.
						_appWidgetManager.updateAppWidget(_appWidgetIds,_remoteViews);
						_listNew.add(_infoItemNew);
					}
				}
			} else {
				return;
			}

		} catch (Exception ex) {
			// Any failure, including the empty-join case above, hides the progress view in the
			// RemoteViews and returns; finally still runs.
			_remoteViews.setViewVisibility(R.id.progressParent, View.INVISIBLE);	
			return;
		} finally {
			// Verify if all lists and variable(s) are valid
			verifyListData(
					_listNew,
					"stockCode|stockChName|stockPrice|stockPriceChange|stockPCTPriceChange|updatetime",
					true);

			// Set new list
			if (_listNew.size() > 0)
				_list = _listNew;
			isUpdating = false;
		}
	}
	
	/**
	 * Returns true only if the list is non-null and non-empty, the key string has tokens, and
	 * every map contains every key. With _bDelete false it returns false at the first missing key.
	 * With true it removes each incomplete map, keeps checking, and returns false. Walking from
	 * the end keeps the unvisited indexes valid after a remove. Example: keys "a|b" and items
	 * [{a,b},{a}] leave [{a,b}] and return false.
	 */
	public boolean verifyListData(ArrayList<HashMap<String, Object>> _list,
			String _sKeyItems, boolean _bDelete) {

		boolean _result = false;

		if (_list == null)
			_result = false;
		else {
			StringTokenizer _tokens = new StringTokenizer(_sKeyItems, "|");
			if (_tokens.countTokens() <= 0)
				_result = false;
			else {
				int _tCount = _tokens.countTokens();
				int _count = _list.size();

				if (_tCount <= 0)
					_result = false;
				else if (_count <= 0)
					_result = false;
				else {

					_result = true;
					for (int i = _count - 1; i >= 0; i--) {

						// A new tokenizer is needed for each item because nextToken consumes the
						// shared one.
						_tokens = new StringTokenizer(_sKeyItems, "|");
						HashMap<String, Object> _infoItem = _list.get(i);
						for (int j = 0; j < _tCount; j++) {
							if (_infoItem.containsKey(_tokens.nextToken()))
								continue;
							else {
								if (_bDelete == false)
									return false;
								else {
									_list.remove(i);
									_result = false;
									break;
								}
							}
						}
					}
				}
			}
		}

		return _result;

	}

}
