/*
 * Reads the device's last known location from the network and GPS providers when it is built and
 * on each later getLocation call, preferring a GPS fix when there is one. It keeps the result in
 * location, latitude and longitude for the getters. It records whether either provider is enabled
 * so callers can check canGetLocation. If not, callers can use showSettingsAlert to send the user
 * to the system location settings. The LocationListener callbacks have empty bodies, so locations
 * come only from the last-known reads.
 */
package com.lorvera.sdk.utilities;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;

public class LorveraGPSTracker extends Service implements LocationListener{
	
	
	/**
	 * Used to get the LocationManager, to build the settings dialog and to start the settings
	 * activity.
	 */
	private final Context mContext;
	
	// flag for GPS status
	boolean isGPSEnabled = false;
	
	// flag for network status
	boolean isNetworkEnabled = false;
	
	// set once any provider is enabled
	boolean canGetLocation = false;
	
	Location location; // location
	double latitude; // latitude
	double longitude; // longitude
	
	private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 60000l;
	
	private static final long MIN_TIME_BW_UPDATES = 100l;
	
	// Declaring a Location Manager
	protected LocationManager locationManager;
	
	public LorveraGPSTracker(Context context) {
		LorveraLogController.debug("start", this);
		
		this.mContext = context;
		// Calling getLocation here means the fields and canGetLocation are filled as soon as the
		// object exists.
		this.getLocation();
	}

	/**
	 * The network fix is read first and then replaced by the GPS fix when GPS has one. If GPS is
	 * enabled but has no fix, the network fix stays, unless the network provider is disabled, in
	 * which case location becomes null. Any exception, such as a SecurityException when location
	 * permission is missing, is logged, and the current location field is returned.
	 */
	public Location getLocation() {
		LorveraLogController.debug("getLocation()", this);
		
		try {
			locationManager = (LocationManager) mContext.getSystemService(LOCATION_SERVICE);
			
			// getting GPS status
			isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			
			// get a network status
			isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			
			if (!isGPSEnabled && !isNetworkEnabled) {
				LorveraLogController.debug("getLocation() - no provider", this);
			} else {
				// This is set when either provider is enabled, even if no fix exists, and this
				// method never sets it back to false.
				this.canGetLocation = true;
				LorveraLogController.debug("getLocation() - can get isNetworkEnabled: "+isNetworkEnabled+", isGPSEnabled: "+isGPSEnabled, this);
				
				// First get location from Network Provider
				if (isNetworkEnabled) {
					LorveraLogController.debug("getLocation() - network", this);
					
					if (locationManager != null) {
						location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
						if (location != null){
							latitude = location.getLatitude();
							longitude = location.getLongitude();
						}
					}
				}
				
				// if GPS enabled, get latitude/longitude using GPS Services
				if (isGPSEnabled) {
					LorveraLogController.debug("getLocation() - GPS", this);
					
					if (locationManager != null) {
						Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
						if (gpsLocation != null || !isNetworkEnabled) {
							location = gpsLocation;
						}
						if (location != null){
							latitude = location.getLatitude();
							longitude = location.getLongitude();
						}
					}
				}
				
			}
		} catch (Exception e) {
			LorveraLogController.error("getLocation()", e, this);
		}

		return location;
	}
	
	/**
	 * Removes this object as a location listener from the manager that getLocation obtained.
	 */
	public void stopUsingGPS(){
		if(locationManager != null){
			locationManager.removeUpdates(LorveraGPSTracker.this);
		}
	}
	
	/**
	 * Refreshes latitude from the stored location when there is one. Otherwise it returns the last
	 * stored value, which is 0.0 if no fix was ever read. getLongitude works the same way.
	 */
	public double getLatitude(){
		if(location != null){
			latitude = location.getLatitude();
		}
		
		return latitude;
	}
	
	public double getLongitude(){
		if(location != null){
			longitude = location.getLongitude();
		}
		
		return longitude;
	}
	
	public boolean canGetLocation() {
		return this.canGetLocation;
	}
	
	/**
	 * The Settings button opens the system location source settings through mContext, and Cancel
	 * only closes the dialog.
	 */
	public void showSettingsAlert(){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
		
		alertDialog.setTitle("GPS is settings");
		alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");
		
		alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				mContext.startActivity(intent);
			}
		});
		
		alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		
		alertDialog.show();
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onLocationChanged(Location location) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}
}
