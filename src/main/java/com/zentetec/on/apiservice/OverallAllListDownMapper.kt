/*
 * Maps any upstream value to the resultDown request, subscribed on the io scheduler and observed
 * on the main thread, so each emitted list is appended whole to the shared overallList on the main
 * thread through OverallAllListDownAdder.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.data.gson.Overall
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList

class OverallAllListDownMapper(
    private val resultDown: Observable<ArrayList<Overall>>,
    private val overallList: ArrayList<ArrayList<Overall>>
): Function1<ArrayList<Overall>, ObservableSource<out ArrayList<Overall>>> {

    override fun invoke(it: ArrayList<Overall>): ObservableSource<out ArrayList<Overall>> {
        return resultDown
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext(
                OverallAllListDownAdder(
                    overallList
                )
            )
    }
}
