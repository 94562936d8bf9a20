package com.zentetec.on;

import android.app.Activity;

import com.zentetec.on.amazon.AWSData;
import com.zentetec.on.amazon.AWSManager;

/**
 * The push settings that the older settings list (CMyListAdapter) reads and changes: the AWS
 * push data and its subscription manager, shared by all screens.
 */
public class main1 extends Activity {

	public static AWSData mAWSData;
	public static AWSManager _awsManager;

	/** Reads the stored push settings into mAWSData. */
	public void initialAwsSettings() {
		mAWSData = new AWSData(getApplicationContext());
	}
}
