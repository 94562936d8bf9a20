/*
 * Classifies the active network reported by ConnectivityManager into one of three status codes: no
 * connection, Wi-Fi, or any other connected type.
 */
package com.zentetec.on.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zentetec.on.core.App;

public class ConnectivityInfo {

  public static final int STATUS_INACTIVE = 0; //인터넷이 연결되지 않은 상태
  public static final int STATUS_WIFI     = 1; //와이파이로 인터넷이 연결된 상태
  public static final int STATUS_NON_WIFI = 2; //셀룰러 네트워크로 인터넷이 연결된 상태

  @SuppressWarnings("deprecation")
  public static int getNetworkStatus() {
    ConnectivityManager cm = (ConnectivityManager)App.get().getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = cm.getActiveNetworkInfo();

    // A network that is still connecting counts as connected. A null active network means
    // STATUS_INACTIVE.
    boolean isConnection 					= (networkInfo != null && networkInfo.isConnectedOrConnecting()) ? true : false;
    // Checking isConnection first keeps getType from being called on a null NetworkInfo. Mobile,
    // ethernet or any other non-Wi-Fi type gives STATUS_NON_WIFI.
    boolean isWifi 							= (isConnection == true && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) ? true : false;

    if (isConnection == true) {
      if (isWifi == true) {
        return STATUS_WIFI;
      } else {
        return STATUS_NON_WIFI;
      }
    } else {
      return STATUS_INACTIVE;
    }
  }
}
