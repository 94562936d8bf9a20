/*
 * Fetches one ad from the ad server and hands the parsed result to caller-supplied callbacks.
 * requestOpxAd sends the request through AdApiService on the IO scheduler and delivers every event
 * on the Android main thread. The XML body is converted to JSON and then mapped to OpenXAD by
 * Gson. Each request's Disposable goes into mCompositeDisposable, so one dispose() call cancels
 * every request this instance has started.
 */
package com.zentetec.on.adControllerWithKotlin.openX

import com.google.gson.Gson
import com.zentetec.on.adController.AppConstant
import com.zentetec.on.data.gson.OpenXAD.OpenXAD
import fr.arnaudguyon.xmltojsonlib.XmlToJson
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class AdApiManager {

  /**
   * Holds the Disposable of every request started by requestOpxAd. Once it has been disposed,
   * RxJava disposes any Disposable added later at once, so an instance cannot run new requests
   * after dispose().
   */
  var mCompositeDisposable = CompositeDisposable()

  // clear resource
  fun dispose(){
    mCompositeDisposable.dispose()
  }

  companion object Factory{
    /**
     * Returns a fresh manager with its own empty disposable container; nothing is cached or shared
     * between instances.
     */
    fun create() : AdApiManager {
      return AdApiManager()
    }
  }

  /**
   * complete, next and error are all invoked on the main thread, so they may touch views directly.
   */
  fun requestOpxAd(
      zoneId: String, source: String, adVer: String,
      api: String, adPosition: String, timestamp: String,
      lang: String, font: Float,
      complete: () -> Unit,
      next: (openXAD: OpenXAD) -> Unit,
      error : (e: Throwable) -> Unit
  ){

    // A new Retrofit service is built on every call, against the fixed ad domain.
    AdApiService.create(AppConstant.AdValues.DOMAIN)
        .getOpenXAd(zoneId, source, adVer, api, adPosition, timestamp, lang, font)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(object : Observer<String>{
          override fun onComplete() {
            complete()
          }

          override fun onSubscribe(d: Disposable) {
            // Registering here lets dispose() cancel the request while it is still in flight.
            mCompositeDisposable.add(d)
          }

          override fun onNext(t: String) {
            // the ad server answers in XML; convert it to JSON for Gson
            val strJson = XmlToJson.Builder(t).build().toString()
            val adObj = Gson().fromJson(strJson, OpenXAD::class.java)
            next(adObj)
          }

          override fun onError(e: Throwable) {
            error(e)
          }

        })

  }

}
