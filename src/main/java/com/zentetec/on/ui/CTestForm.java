/*
 * Activity that hides the title bar, shows a test layout, and on a search-button tap swaps the
 * whole screen to a list layout in place. It also prepares a CXMLTreatment and the globalApp
 * reference at creation.
 */
package com.zentetec.on.UI;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import com.zentetec.on.R;
import com.zentetec.on.general.CXMLTreatment;
import com.zentetec.on.pubs.globalApp;

public class CTestForm extends Activity {

	private ImageButton _searchButton;
	
	private CXMLTreatment _xmlTreatment;
	private globalApp globalPub;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.testform1);

		this.globalPub = (globalApp) getApplication();
        _xmlTreatment = new CXMLTreatment();
        _xmlTreatment.context = this;
        _initControls();
       
    }


	private void _initControls() {
		_searchButton = (ImageButton) findViewById(R.id.searchButton);

		_searchButton.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View paramView){
				// Replacing the content view discards the current views, button and listener
				// included, instead of starting a new activity.
				setContentView(R.layout.listformclass1);
			}
		});
	}
}
