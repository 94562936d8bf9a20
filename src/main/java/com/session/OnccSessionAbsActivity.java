/*
 * Base fragment activity that, after the superclass pause or resume, passes itself to the
 * globalApp application's onActivityPaused or onActivityResumed callback, skipping the call when
 * getApplication returns null.
 */
package com.session;

import android.support.v4.app.FragmentActivity;

import com.zentetec.on.pubs.globalApp;

public abstract class OnccSessionAbsActivity extends
		FragmentActivity {

	@Override
	protected void onPause() {
		super.onPause();
		globalApp app=(globalApp)getApplication();
		if(app!=null)
		{
			app.onActivityPaused(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		globalApp app=(globalApp)getApplication();
		if(app!=null)
		{
			app.onActivityResumed(this);
		}
	}

}
