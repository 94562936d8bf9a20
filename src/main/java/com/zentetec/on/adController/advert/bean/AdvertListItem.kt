/*
 * Holds just the ad id that AdvertListItemProvider resolves into a view.
 */
package com.zentetec.on.adController.advert.bean

class AdvertListItem(val adId: String)
