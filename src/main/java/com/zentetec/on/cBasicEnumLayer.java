package com.zentetec.on;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elrilor.OpenX;
import com.elrilor.banner.BannerMainController;
import com.session.OnccSessionAbsActivity;

/** Base of the older list screens: the bottom banner of zone m_ZoneId in R.id.bannerlayout. */
public class cBasicEnumLayer extends OnccSessionAbsActivity {

	protected String m_ZoneId;
	protected BannerMainController _bottombanner;

	protected void LoadRevampOpenXBottomBanner() {
		LinearLayout bannerLayout = (LinearLayout) findViewById(R.id.bannerlayout);
		if (_bottombanner == null) {
			_bottombanner = new BannerMainController(this, bannerLayout);
		}
		_bottombanner.loadbanner(m_ZoneId);
		_bottombanner.setADHeightInterface(new OpenX.ADheightInterface() {
			public void callback(String colorCode) {
			}

			@Override
			public void callback(int bannerHeight) {
				reCalcAdLayout(bannerHeight);
			}
		});
	}

	/** Called when another screen replaces this one; a screen that should close then overrides it. */
	public void KickOtherActivit() {
	}

	/** The banner area takes the height the banner reports. */
	protected void reCalcAdLayout(int bannerHeight) {
		LinearLayout bannerLayout = (LinearLayout) findViewById(R.id.bannerlayout);
		ViewGroup.LayoutParams params = bannerLayout.getLayoutParams();
		params.height = bannerHeight;
		bannerLayout.setLayoutParams(params);
	}
}
