/*
 * Callbacks a host implements so the ad controller can load, report by slot index and type, and
 * remove content ads.
 */
package com.elrilor.advert;

public interface AdvertInterface {

    void loadContentAd(final String zones, final int[] indexArr);

    void setAdvertController(final AdvertMainController contoller);

    void addContentAd(final int index, final int type);

    void removeContentAd();

}
