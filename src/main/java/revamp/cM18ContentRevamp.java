/*
 * Shows one article from a list of article addresses passed in the intent extras. onCreate builds
 * the page in code and starts LoadArticle for the chosen address. The task fetches the JSON array
 * off the main thread and, back on it, fills the title, time and text views that onCreate kept in
 * fields.
 */
package revamp;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.session.OnccSessionAbsActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import m18pool.m18JsonParser;

/**
 * The article reader of the older news lists: shows the article at "index" of "bknlist" (the
 * article .js addresses of the list), its title, time and text, under "sectionTitle".
 */
public class cM18ContentRevamp extends OnccSessionAbsActivity {

	private TextView m_Title;
	private TextView m_Time;
	private TextView m_Content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.WHITE);
		layout.setPadding(24, 24, 24, 24);
		// Each call appends below the one before, so these calls fix the order: section title,
		// title, time, text. The sizes are in sp.
		TextView section = text(layout, 14);
		section.setText(extras.getString("sectionTitle", ""));
		m_Title = text(layout, 20);
		m_Time = text(layout, 12);
		m_Content = text(layout, 16);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(layout);
		setContentView(scroll);
		String[] list = extras.getStringArray("bknlist");
		int index = extras.getInt("index");
		// An absent list or an index outside it starts no load and leaves the views blank. A
		// missing "index" reads as 0.
		if (list != null && index >= 0 && index < list.length) new LoadArticle().execute(list[index]);
	}

	private TextView text(LinearLayout parent, int sp) {
		TextView tv = new TextView(this);
		tv.setTextColor(Color.BLACK);
		tv.setTextSize(sp);
		parent.addView(tv);
		return tv;
	}

	private class LoadArticle extends AsyncTask<String, Void, JSONArray> {
		@Override
		protected JSONArray doInBackground(String... url) {
			// The parser cuts the .js answer to the text between its first '[' and last ']', and
			// gives null when the fetch or parse fails.
			return new m18JsonParser().getJSONArrayFromUrl(url[0]);
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			// The article is the array's first object. A null result, or a first element that
			// isn't an object, leaves the page as it is, and missing keys show as empty text.
			JSONObject article = result == null ? null : result.optJSONObject(0);
			if (article == null) return;
			m_Title.setText(article.optString("title"));
			m_Time.setText(article.optString("pubDate"));
			m_Content.setText(article.optString("content"));
		}
	}
}
