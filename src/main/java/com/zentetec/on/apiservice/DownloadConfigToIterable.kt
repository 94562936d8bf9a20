/*
 * Identity function that hands an array list of string streams back unchanged as an Iterable.
 */
package com.zentetec.on.apiservice

import io.reactivex.Observable

object DownloadConfigToIterable: (ArrayList<Observable<String>>) -> Iterable<Observable<String>> {
    override fun invoke(it: ArrayList<Observable<String>>): Iterable<Observable<String>> {
        return it
    }
}
