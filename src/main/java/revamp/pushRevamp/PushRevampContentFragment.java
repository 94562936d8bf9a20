/*
 * Page fragment for a push item that overrides the base class's async load hooks. A result of -1
 * or a cancelled load shows a local template built from the activity's "content" extra; any other
 * result calls LoadDataComplete. Its content ad takes its zone from the hosting
 * PushRevampContentActivity.
 */
package revamp.pushRevamp;

import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.zentetec.on.R;
import com.zentetec.on.utils.general.cBasicUqil;
import com.elrilor.advert.AdvertMainController;

import java.util.ArrayList;
import java.util.HashMap;

import revamp.cContentRevampAdapter;
import revamp.cContentRevampFragment;

public class PushRevampContentFragment extends cContentRevampFragment {
	
	@Override
	public void onPreAsyncExecute(){
		Log.i("pushasyc","pre execute");
		// The base Task is cancelled only when the arguments carry showTemplate set to true.
		if (getArguments().containsKey("showTemplate") && getArguments().getBoolean("showTemplate")){
			if (Task != null) Task.cancel(true);
		}
	}
	
	@Override
	public void onPostAsyncExecute(Long result){
		Log.i("pushasyc","post execute");
		// -1 marks a failed load, so the template is shown instead of the fetched data.
		if (result == -1){
			showTemplate();
		}
		else{
			try {
				LoadDataComplete();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	@Override
	public void onAsyncCancelled(){
		Log.i("pushasyc","cancelled");
		showTemplate();
	}
	
	/**
	 * Builds three rows (title, content, padding) in the same map format as the base adapter and
	 * shows them without any network data.
	 */
	public void showTemplate(){
		try{
			// The share image is hidden; a missing view is ignored.
			getActivity().findViewById(R.id.childShareImage).setVisibility(View.GONE);
		}
		catch (Exception ex){}
		
		try{
			Log.i("pushasyc","show template");
			ArrayList<HashMap<String, Object>> _listviewData = new ArrayList<HashMap<String, Object>>();
        	HashMap<String, Object> map = new HashMap<String, Object>();
        	map.put("type","titlefield");
        	map.put("item",cBasicUqil.TranlateCn("東網Money18特別新聞消息"));
        	_listviewData.add(map);
        	// The content is wrapped in a paragraph, and escaped break variants are turned into
        	// <br/>, e.g. "a&lt;br&gt;b" becomes "a<br/>b".
        	String contentstr = "<p>";
        	if (getActivity().getIntent().getExtras().containsKey("content")){
        		contentstr+=cBasicUqil.TranlateCn(getActivity().getIntent().getExtras().getString("content"));
        	}
        	contentstr+=cBasicUqil.TranlateCn("</p><p>*最新進展，請留意東網Money18報道</p>");
        	contentstr = contentstr.replaceAll("ltbr/gt", "<br/>");
        	contentstr = contentstr.replaceAll("&lt;br/&gt;", "<br/>");
        	contentstr = contentstr.replaceAll("&lt;br/&gt;", "<br/>");
        	contentstr = contentstr.replaceAll("ltbrgt", "<br/>");
        	contentstr = contentstr.replaceAll("&lt;br&gt;", "<br/>");
        	contentstr = contentstr.replaceAll("&lt;br&gt;", "<br/>");
        	HashMap<String, Object> map1 = new HashMap<String, Object>();
        	map1.put("type","confield");
        	map1.put("item",contentstr);
        	_listviewData.add(map1);
        	
        	HashMap<String, Object> map2 = new HashMap<String, Object>();
        	map2.put("item", "");
        	map2.put("type", "paddingrow");
        	_listviewData.add(map2);
        	
        	// A new adapter takes its color, text size and screen size from the fragment and
        	// replaces any existing holder.
        	holder = new cContentRevampAdapter();
        	holder.m_Ctx = getContext();
        	holder.m_ContentData = _listviewData;
        	holder.m_ColorCode = m_FragmentColor;
        	holder.m_TextSize = GetContentSize();
        	holder.m_ScreenSize = m_ScreenSize;
        	holder.m_AppCtx = getActivity().getApplicationContext();
        	holder.setOnClickHandler(this);
        	ListView listView = (ListView) getView().findViewById(R.id.pull_refresh_list);
			listView.setAdapter(holder);
        	getView().findViewById(R.id.lf1playout).setVisibility(View.GONE);
        	// Marks the page loaded once the template is shown; any failure above is silently
        	// ignored.
        	isloaded = true;
		}
		catch (Exception ex){
			
		}
	}
	
	@Override
	public void loadLRECAd(){
		// The controller is created once and reused on later calls.
		if (_advertCtrl == null){
			_advertCtrl = new AdvertMainController(getActivity());
		}
		if (getAdKeywords() != null){
			_advertCtrl.set_keywords(getAdKeywords());
		}
		
		int contentAdPos = calcPosition();
		// The ad is placed only when calcPosition finds a slot and an adapter exists.
		if (contentAdPos != -1) {
			String zone = getLRECZone();
			Log.i("lrec","PushRevampContentFragment : loadLRECAd() : zone = "+zone);
			Log.d("aws_test","PushRevampContentFragment : loadLRECAd() : zone = "+zone);
			int[] adPos = {contentAdPos};
			if (holder != null) {
				holder.setAdvertController(_advertCtrl);
				holder.loadContentAd(zone, adPos);
			}
		}

	}
	
	@Override
	public String getLRECZone(){
		String s = "2725";
		try{
			s = ((PushRevampContentActivity)getActivity()).getLRECZone();
		}
		catch (Exception ex){}
		
		return s;
	}
}
