/*
 * Marker row for one ad slot, identified by its zone-and-index key.
 */
package com.zentetec.on.adControllerWithKotlin.advert

class OpxAdListItem (val adId:String)
