/*
 * Wraps the app's network calls in RxJava chains. Each public method builds a MasterApiService
 * client for one host, which is usually read from IpConfigIns.getConfig(). It runs the call on the
 * io scheduler, moves back to the main thread and reports through complete, next and error
 * callbacks, using either an inline Observer or a named observer class that is also given this
 * manager. downloadConfig fans out parallel config downloads. Several other methods run requests
 * one after another with flatMap and gather partial results in shared holders (Ref.ObjectRef,
 * lists, maps), which the final observer reads. Inline observers add their Disposable to
 * mCompositeDisposable, so dispose() cancels those requests; most methods apply !! to a host from
 * IpConfigIns, so a config holding that host must exist before they are called.
 */
package com.zentetec.on.apiservice

import com.google.gson.Gson
import com.zentetec.on.R
import com.zentetec.on.adController.AppConstant
import com.zentetec.on.core.App
import com.zentetec.on.data.config.IpConfigIns
import com.zentetec.on.data.gson.AHShareData
import com.zentetec.on.data.gson.ChartD1Data
import com.zentetec.on.data.gson.ChartFullData
import com.zentetec.on.data.gson.ChartRsiData
import com.zentetec.on.data.gson.CommentaryList
import com.zentetec.on.data.gson.ContentData
import com.zentetec.on.data.gson.DQBData
import com.zentetec.on.data.gson.DividendMemoData
import com.zentetec.on.data.gson.DividendNoticeData
import com.zentetec.on.data.gson.FocusNewsData
import com.zentetec.on.data.gson.ForexData
import com.zentetec.on.data.gson.GenStockIndex
import com.zentetec.on.data.gson.GenstockHK
import com.zentetec.on.data.gson.GsWarrants
import com.zentetec.on.data.gson.HighLowData
import com.zentetec.on.data.gson.IndicatorDataList
import com.zentetec.on.data.gson.MobileIndex
import com.zentetec.on.data.gson.NewsList
import com.zentetec.on.data.gson.NewsVideoList
import com.zentetec.on.data.gson.Overall
import com.zentetec.on.data.gson.PopularStockListData
import com.zentetec.on.data.gson.Prediction18Data
import com.zentetec.on.data.gson.PushShortJs
import com.zentetec.on.data.gson.Record
import com.zentetec.on.data.gson.ReminderData
import com.zentetec.on.data.gson.SearchStockGsWarrant
import com.zentetec.on.data.gson.SectorAllList
import com.zentetec.on.data.gson.SectorTypeData
import com.zentetec.on.data.gson.ServerTime
import com.zentetec.on.data.gson.StockIndexData
import com.zentetec.on.data.gson.TechnicalAnalysisData
import com.zentetec.on.data.gson.Top20Bnp
import com.zentetec.on.data.gson.Top20StockData
import com.zentetec.on.data.gson.UbsData
import com.zentetec.on.data.gson.UsReceiptData
import com.zentetec.on.data.gson.Video360MappingData
import com.zentetec.on.data.gson.WorldStockIndex
import com.zentetec.on.data.gson.config.SubSection
import com.zentetec.on.data.gson.quote.QuoteRelWarrant
import com.zentetec.on.data.gson.quote.QuoteStockDetail
import com.zentetec.on.data.gson.quote.StockSector
import com.zentetec.on.data.gson.xml.OdnContentXmlData
import com.zentetec.on.data.gson.xml.OdnNewsLisData
import com.zentetec.on.data.gson.xml.OdnVideoData
import com.zentetec.on.data.gson.xml.OntvVideoList
import com.zentetec.on.log.CrashlyticsLog
import com.zentetec.on.ui.adapter.multitype_provider.NewsContentProvider.bean.ContentRelatedCommItem
import com.zentetec.on.utilities.DeviceUuidFactory
import com.zentetec.on.utilities.EncUtil
import fr.arnaudguyon.xmltojsonlib.XmlToJson
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.net.URLEncoder
import kotlin.jvm.internal.Ref
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Response

/**
 * A stateful request hub. Its only state is the CompositeDisposable below, so two instances made
 * through Factory.create() can be cancelled independently of each other.
 */
class MasterApiManager {

    /**
     * Receives the Disposables from inline observers' onSubscribe and from getChartD1Data. After
     * dispose() has run, RxJava's CompositeDisposable disposes anything added later straight away,
     * so later requests on this instance are cancelled as they subscribe unless this var is given
     * a fresh CompositeDisposable.
     */
    var mCompositeDisposable = CompositeDisposable()

    /**
     * Cancels every in-flight request whose Disposable was registered here; callbacks for those
     * requests will not fire afterwards. Disposing is final for this container instance.
     */
    fun dispose() {
        mCompositeDisposable.dispose()
    }

    /**
     * Downloads six config documents in parallel and then fetches the ZnToCn data, reporting
     * through DownloadConfigObserver on the main thread. Each config chain turns its own failure
     * into "", so one bad download does not stop the others.
     */
    fun downloadConfig(complete: () -> Unit, next: () -> Unit, error: () -> Unit) {
        // Calling the six getters here only builds their chains; nothing is fetched until
        // subscribe. flatMapIterable then emits each chain, and the flatMap below subscribes to
        // all of them at once, so they finish in any order.
        Observable.just(
            arrayListOf(
                getBasicConfig(),
                getIpConfig(),
                getAdvertConfig(),
                getInvalidJsonMapping(),
                getSiteMap(),
                getOntvChannelMap()
            )
        )
            .subscribeOn(Schedulers.io())
            .flatMapIterable {
                it
            }
            .flatMap {
                // Merges the six inner chains into one stream of response strings, with ""
                // standing in for any request that failed.
                it
            }
            .toList()
            .flatMapObservable {
                // toList holds back until every config chain has completed and then re-emits the
                // collected items one by one. This barrier means getZnToCn reads IpConfigIns only
                // after getIpConfig's chain has finished.
                Observable.fromIterable(it)
            }
            .flatMap {
                // Runs once for each item collected above, so the ZnToCn request is issued as many
                // times as the config chains emitted in total. The host lookup and its !! run
                // inside this lambda, so a missing znToCnHost reaches DownloadConfigObserver as an
                // error instead of throwing in the caller.
                getZnToCn()
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(DownloadConfigObserver(complete, this, next, error))
    }

    /**
     * Fetches the basic config using an encrypted query of device id and time, and gives each
     * response to BasicConfigSaver.
     */
    private fun getBasicConfig(): Observable<String> {
        // Fills the two tokens by string replacement; for example, uuid abc and timestamp 1700
        // give "updd=abc&t=1700". That text is then DES-encrypted with the key read from
        // R.string.lkenc.
        val pibbcText = "updd={updd}&t={timestamp}"
            .replace("{updd}", "${DeviceUuidFactory(App.instance.applicationContext).deviceUuid}")
            .replace("{timestamp}", "${App.get().getLocalTimestamp()}")

        // The build variant and the fixed "v1_1" are sent as plain arguments beside the encrypted
        // query.
        return MasterApiService.Factory.create(AppConstant.ConfigValue.BASE_URL)
            .getBasicConfig(
                App.instance.remoteConfigBuildVariant,
                "v1_1",
                EncUtil.encryptDes(pibbcText, App.instance.applicationContext.getString(R.string.lkenc))
            )
            .subscribeOn(Schedulers.io())
            .doOnNext {
                // doOnNext sits before onErrorResumeNext, so only real responses reach the saver;
                // the "" used on failure skips it.
                BasicConfigSaver(it)
            }
            .onErrorResumeNext(Observable.just(""))
    }

    /**
     * Fetches the IP config for the current build variant with a local timestamp and passes each
     * response to IpConfigSaver. A failure is turned into "" so the merged download in
     * downloadConfig keeps going.
     */
    private fun getIpConfig(): Observable<String> =
        MasterApiService.Factory.create(AppConstant.ConfigValue.BASE_URL)
            .getIpConfig(App.instance.remoteConfigBuildVariant, App.instance.getLocalTimestamp())
            .subscribeOn(Schedulers.io())
            .doOnNext {
                IpConfigSaver(it)
            }
            .onErrorResumeNext(Observable.just(""))

    /**
     * Same shape as getIpConfig, with AdvertConfigSaver handling the advert config; the Observable
     * return type is inferred from the chain.
     */
    private fun getAdvertConfig() =
        MasterApiService.Factory.create(AppConstant.ConfigValue.BASE_URL)
            .getAdvertConfig(App.instance.remoteConfigBuildVariant, App.instance.getLocalTimestamp())
            .subscribeOn(Schedulers.io())
            .doOnNext {
                AdvertConfigSaver(it)
            }
            .onErrorResumeNext(Observable.just(""))

    /**
     * Downloads the invalid-JSON mapping for the build variant and passes it to InvalidJsonMapper;
     * a failure becomes "".
     */
    private fun getInvalidJsonMapping() =
        MasterApiService.Factory.create(AppConstant.ConfigValue.BASE_URL)
            .getInvalidJsonMap(App.instance.remoteConfigBuildVariant, App.instance.getLocalTimestamp())
            .subscribeOn(Schedulers.io())
            .doOnNext {
                InvalidJsonMapper(it)
            }
            .onErrorResumeNext(Observable.just(""))

    /**
     * Downloads the site map and hands each response to SiteMapSaver; a failure becomes "", as in
     * the other config getters.
     */
    private fun getSiteMap() =
        MasterApiService.Factory.create(AppConstant.ConfigValue.BASE_URL)
            .getSiteMap(App.instance.remoteConfigBuildVariant, App.instance.getLocalTimestamp())
            .subscribeOn(Schedulers.io())
            .doOnNext {
                SiteMapSaver(it)
            }
            .onErrorResumeNext(Observable.just(""))

    /**
     * Unlike the other config getters, this one reads its host from IpConfigIns instead of
     * BASE_URL and sends no build variant. That is why downloadConfig calls it only after the
     * other config chains have finished.
     */
    private fun getZnToCn() =
        MasterApiService.Factory.create(IpConfigIns.getConfig()?.znToCnHost!!)
            .getZhToCn(App.instance.getLocalTimestamp())
            .subscribeOn(Schedulers.io())
            .doOnNext {
                ZnToCnSaver(it)
            }
            .onErrorResumeNext(Observable.just(""))

    /**
     * Fetches the ONTV channel map and passes it to OntvChannelMapCallback; like its siblings it
     * replaces errors with "".
     */
    private fun getOntvChannelMap() =
        MasterApiService.Factory.create(AppConstant.ConfigValue.BASE_URL)
            .getOntvChannelMap(App.instance.remoteConfigBuildVariant, App.instance.getLocalTimestamp())
            .subscribeOn(Schedulers.io())
            .doOnNext {
                OntvChannelMapCallback(it)
            }
            .onErrorResumeNext(Observable.just(""))

    /**
     * Fetches the radar cell advert through the plain-text client variant and gives the raw body
     * to next. Its inline Observer shows the pattern used across this class: onSubscribe registers
     * the Disposable, next runs for each item, and then complete runs, or error runs in place of
     * complete on failure, all on the main thread.
     */
    fun getRadarCellAdvert(complete: () -> Unit, next: (data: String) -> Unit, error: (throwable: Throwable) -> Unit) {
        MasterApiService.Factory.createForPlainText(IpConfigIns.getConfig()?.money18Host!!)
            .getRadarCellAdvert()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<String> {
                override fun onSubscribe(d: Disposable) {
                    // This registration is what lets dispose() cancel the request while it is in
                    // flight.
                    mCompositeDisposable.add(d)
                }

                override fun onComplete() {
                    complete.invoke()
                }

                override fun onNext(data: String) {
                    next.invoke(data)
                }

                override fun onError(e: Throwable) {
                    error.invoke(e)
                }

            })
    }

    /**
     * Loads an index detail page by running four fetches strictly in sequence: server time, daily
     * chart, technicals and M3. Each one starts only after the previous one emits.
     * IndexDetailObserver then receives the same holders the fetchers were given, rather than the
     * last emitted value.
     */
    fun downloadStockIndexDetailData(
        stockIndex: String,
        location: String,
        genStockIndex: GenStockIndex,
        complete: (requestCode: String, stockData: QuoteStockDetail) -> Unit,
        next: () -> Unit,
        error: () -> Unit
    ) {
        // Ref.ObjectRef gives the fetchers and the observer one shared mutable slot. It starts as
        // "" so it is never null before any step writes to it.
        val serverTime = Ref.ObjectRef<String>().apply { element = "" }
        val quoteStockDetail = Ref.ObjectRef<QuoteStockDetail>().apply { element = QuoteStockDetail() }
        // The caller's GenStockIndex is stored first and genstockHk gets an empty GenstockHK, so
        // both fields are non-null when the chain starts.
        quoteStockDetail.element.genstockIndex = genStockIndex
        quoteStockDetail.element.genstockHk = GenstockHK()
        // The "" seed only starts the chain; the fetchers work from the holders and parameters
        // they are given.
        Observable.just("")
            .subscribeOn(Schedulers.io())
            .flatMap {
                // Server time runs first. An error from any step ends the chain at once, so the
                // later fetches are skipped and the observer gets onError.
                IndexServerTimeFetcher(serverTime)(it)
            }
            .flatMap {
                IndexD1Fetcher(quoteStockDetail, stockIndex, location)(it)
            }
            .flatMap {
                IndexTechFetcher(quoteStockDetail, stockIndex)(it)
            }
            .flatMap {
                IndexM3Fetcher(stockIndex, location, quoteStockDetail)(it)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                IndexDetailObserver(
                    complete,
                    serverTime,
                    quoteStockDetail,
                    this,
                    next,
                    error
                )
            )
    }

    /**
     * Stock version of the detail load. Seven steps run one after another: server time, daily
     * chart, technicals, indicators, dividend memo, dividend notice and M3. Each step is given the
     * shared QuoteStockDetail holder, and StockDetailObserver reads that holder on the main thread
     * once the chain emits.
     */
    fun downloadStockDetailData(
        stockCode: String,
        location: String,
        genstockHK: GenstockHK,
        complete: (requestCode: String, stockData: QuoteStockDetail) -> Unit,
        next: () -> Unit,
        error: () -> Unit
    ) {
        val serverTime = Ref.ObjectRef<String>().apply { element = "" }
        val quoteStockDetail = Ref.ObjectRef<QuoteStockDetail>().apply { element = QuoteStockDetail() }
        // Only genstockHk is preset here; genstockIndex stays as a new QuoteStockDetail leaves it.
        quoteStockDetail.element.genstockHk = genstockHK
        Observable.just("")
            .subscribeOn(Schedulers.io())
            .flatMap {
                DownloadStockDetailServerTimeFetcher(serverTime)(it)
            }
            .flatMap {
                DownloadStockDetailChartD1Fetcher(quoteStockDetail, stockCode, location)(it)
            }
            .flatMap {
                DownloadStockDetailTechnicalFetcher(quoteStockDetail, stockCode)(it)
            }
            .flatMap {
                // Indicator, memo and notice requests follow the technicals step, so a failure in
                // any of them also skips the M3 step.
                StockDetailIndicatorRequest(quoteStockDetail, stockCode)(it)
            }
            .flatMap {
                StockDetailMemoRequest(quoteStockDetail, stockCode)(it)
            }
            .flatMap {
                StockDetailNoticeRequest(quoteStockDetail, stockCode)(it)
            }
            .flatMap {
                StockDetailM3Fetcher(stockCode, location, quoteStockDetail)(it)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                StockDetailObserver(
                    complete,
                    serverTime,
                    quoteStockDetail,
                    this,
                    next,
                    error
                )
            )
    }

    /**
     * Fetches the daily chart for one stock. The location, when missing, is worked out from the
     * app's lookup for that code. The Throwable is not passed on: error takes no arguments.
     */
    fun getChartD1Data(
        stockCode: String,
        location: String?,
        next: (chartD1Data: ChartD1Data) -> Unit,
        error: () -> Unit
    ) {
        // An explicit location always wins. Otherwise HK maps to an empty segment and any other
        // lookup result is used as is. For example, null with lookup HK gives "/", null with
        // lookup US gives "/us", and "SZ" passed in gives "/sz".
        val stockLocation = if (location.isNullOrEmpty()) {
            if (App.instance.getStockLocation(stockCode) == "HK") {
                ""
            } else {
                App.instance.getStockLocation(stockCode)
            }
        } else {
            location
        }

        // Uses the lambda form of subscribe, so its Disposable is added directly here instead of
        // in an onSubscribe.
        mCompositeDisposable.add(MasterApiService.Factory.create(IpConfigIns.getConfig()?.chartHost!!)
            .getStockChatD1(stockCode, "/${stockLocation.toLowerCase()}")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    next.invoke(it)
                },
                {
                    error.invoke()
                }
            ))
    }

    /**
     * Fetches one stock's daily JSON. Note the service takes location before the stock number, and
     * results go through StockDailyObserver.
     */
    fun getStockDaily(
        stockNum: String,
        location: String,
        complete: () -> Unit,
        next: (stockHk: GenstockHK) -> Unit,
        error: (throwable: Throwable) -> Unit
    ) {
        MasterApiService.Factory.create(IpConfigIns.getConfig()?.stockDailyHost!!)
            .getStockJson(location, stockNum)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(StockDailyObserver(complete, this, next, error))
    }

    /**
     * Index counterpart of getStockDaily, with the same host and argument order, delivering
     * GenStockIndex through StockIndexDailyObserver.
     */
    fun getStockIndexDaily(
        stockIndex: String,
        location: String,
        complete: () -> Unit,
        next: (stockIndex: GenStockIndex) -> Unit,
        error: (throwable: Throwable) -> Unit
    ) {
        MasterApiService.Factory.create(IpConfigIns.getConfig()?.stockDailyHost!!)
            .getStockIndexJson(location, stockIndex)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(StockIndexDailyObserver(complete, this, next, error))
    }

    /**
     * Asks the server-time host for its time and passes the parsed ServerTime to next; the local
     * timestamp goes along as a request argument.
     */
    fun getServerTimeStamp(
        complete: () -> Unit,
        next: (data: ServerTime) -> Unit,
        error: (throwable: Throwable) -> Unit
    ) {
        MasterApiService.Factory.create(IpConfigIns.getConfig()?.serverTimeHost!!)
            .getServerTime(App.instance.getLocalTimestamp())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<ServerTime> {
                override fun onSubscribe(d: Disposable) {
                    mCompositeDisposable.add(d)
                }

                override fun onComplete() {
                    complete.invoke()
                }

                override fun onNext(data: ServerTime) {
                    next.invoke(data)
                }

                override fun onError(e: Throwable) {
                    error.invoke(e)
                }
            })
    }

    /**
     * Requests one page of news for an IPO event. This call and getNews pass the MINUTE variant of
     * getLocalTimestamp, while most other calls use the default form.
     */
    fun getIPONewsList(
        eventID: String,
        page: String,
        complete: () -> Unit,
        next: (data: ArrayList<NewsList>) -> Unit,
        error: (throwable: Throwable) -> Unit
    ) {
        MasterApiService.Factory.create(IpConfigIns.getConfig()?.ipoNewsListHost!!)
            .getIPONewsList(eventID, page, App.instance.getLocalTimestamp(App.TimestampType.MINUTE))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(IPONewsListObserver(complete, this, next, error))
    }

    /**
     * Fetches one page of news for a date and section and passes the whole list to next in a
     * single call.
     */
    fun getNews(
        ctrDate: String,
        section: String,
        page: String,
        complete: () -> Unit,
        next: (data: ArrayList<NewsList>) -> Unit,
        error: (throwable: Throwable) -> Unit
    ) {
        MasterApiService.Factory.create(IpConfigIns.getConfig()?.m18NewsList!!)
            .getNews(ctrDate, section, page, App.instance.getLocalTimestamp(App.TimestampType.MINUTE))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<ArrayList<NewsList>> {
                override fun onComplete() {
                    complete.invoke()
                }

                override fun onSubscribe(d: Disposable) {
                    mCompositeDisposable.add(d)
                }

                override fun onNext(data: ArrayList<NewsList>) {
                    next.invoke(data)
                }

                override fun onError(e: Throwable) {
                    error.invoke(e)
                }
            })
    }

    /**
     * Fetches the news video list for one date and section through an inline Observer registered
     * with mCompositeDisposable.
     */
    fun getNewsVideoList(
        ctrDate: String,
        section: String,
        complete: () -> Unit,
        next: (data: ArrayList<NewsVideoList>) -> Unit,
        error: (throwable: Throwable) -> Unit
    ) {
        MasterApiService.Factory.create(IpConfigIns.getConfig()?.newsVideoHost!!)
            .getNewsVideoList(ctrDate, section, App.instance.getLocalTimestamp())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<ArrayList<NewsVideoList>> {
                override fun onSubscribe(d: Disposable) {
                    mCompositeDisposable.add(d)
                }

                override fun onComplete() {
                    complete.invoke()
                }

                override fun onNext(data: ArrayList<NewsVideoList>) {
                    next.invoke(data)
                }

                override fun onError(e: Throwable) {
                    error.invoke(e)
                }
            })
    }

    /**
     * Runs one NewsVideoListFetch per date and merges the results. next may fire once per date, in
     * whatever order the responses arrive, and complete fires only after every date's fetch has
     * completed. A failing date ends the whole stream through error, and an empty set completes at
     * once without any next.
     */
    fun getNewsVideoListWithFlatMap(
        ctrDateSet: Set<String>,
        section: String,
        complete: () -> Unit,
        next: (data: ArrayList<NewsVideoList>) -> Unit,
        error: (throwable: Throwable) -> Unit
    ) {
        Observable.fromIterable(ctrDateSet)
            .flatMap {
                NewsVideoListFetch(section)(it)
            }
            .subscribe(
                object : Observer<ArrayList<NewsVideoList>> {
                    override fun onSubscribe(d: Disposable) {
                        mCompositeDisposable.add(d)
                    }

                    override fun onNext(t: ArrayList<NewsVideoList>) {
                        next.invoke(t)
                    }

                    override fun onComplete() {
                        complete.invoke()
                    }

                    override fun onError(e: Throwable) {
                        error.invoke(e)
                    }
                }
            )
    }

    /**
     * Fetches the GS warrant mapping, passing "" as the service's only argument.
     */
    fun getGsWarrantMapping(
        complete: () -> Unit,
        next: (gsWarrantList: ArrayList<GsWarrants>) -> Unit,
        error: (throwable: Throwable) -> Unit
    ) {
        MasterApiService.Factory.create(IpConfigIns.getConfig()?.gswarrantsHost!!)
            .getGsWarrantsMapping("")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<ArrayList<GsWarrants>> {
                override fun onComplete() {
                    complete.invoke()
                }

                override fun onSubscribe(d: Disposable) {
                    mCompositeDisposable.add(d)
                }

                override fun onNext(data: ArrayList<GsWarrants>) {
                    next.invoke(data)
                }

                override fun onError(e: Throwable) {
                    error.invoke(e)
                }
            })
    }

    /**
     * Fetches the UBS advert list from money18Host; the parameter name in next is shared with the
     * warrant methods, but the items are UbsData.
     */
    fun getUbsData(
        complete: () -> Unit,
        next: (gsWarrantList: ArrayList<UbsData>) -> Unit,
        error: (throwable: Throwable) -> Unit
    ) {
        MasterApiService.Factory.create(IpConfigIns.getConfig()?.money18Host!!)
            .getUbsAdvert(App.instance.getLocalTimestamp())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<ArrayList<UbsData>> {
                override fun onComplete() {
                    complete.invoke()
                }

                override fun onSubscribe(d: Disposable) {
                    mCompositeDisposable.add(d)
                }

                override fun onNext(data: ArrayList<UbsData>) {
                    next.invoke(data)
                }

                override fun onError(e: Throwable) {
                    error.invoke(e)
                }
            })
    }

    /**
     * Downloads GS warrant search data as raw text, renames the numbered fields and parses it with
     * Gson before calling next.
     */
    fun getSearchStockGsWarrant(
        complete: () -> Unit,
        next: (gsWarrantList: Array<SearchStockGsWarrant>) -> Unit,
        error: (throwable: Throwable) -> Unit
    ) {
        MasterApiService.Factory.create(IpConfigIns.getConfig()?.money18Host!!)
            .getSearchStockGsWarrant(App.instance.getLocalTimestamp())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<String> {
                override fun onComplete() {
                    complete.invoke()
                }

                override fun onSubscribe(d: Disposable) {
                    mCompositeDisposable.add(d)
                }

                override fun onNext(data: String) {
                    // Field names carry a trailing digit; strip it so they match the model
                    val gsWarrantsRegex = Regex("(code|name|strike|gearing|egearing|call_lv|maturity|type|comment)\\d")

                    // $1 keeps the captured field name and drops the single digit after it. For
                    // example, "code1":"123" becomes "code":"123" and "call_lv3" becomes
                    // "call_lv".
                    val gsWarrantsJson = gsWarrantsRegex.replace(data, "$1")

                    val gson = Gson()
                    // Parses the whole response into an array at once. This runs inside onNext, so
                    // after observeOn it runs on the main thread.
                    val gsWarrantList = gson.fromJson(gsWarrantsJson, Array<SearchStockGsWarrant>::class.java)
                    next.invoke(gsWarrantList)
                }

                override fun onError(e: Throwable) {
                    error.invoke(e)
                }
            })
    }

    /**
     * Fetches the focus news list from money18Host and passes the list to next unchanged.
     */
    fun getFocusNews(
        complete: () -> Unit,
        next: (sFocusNewsList: ArrayList<FocusNewsData>) -> Unit,
        error: (throwable: Throwable) -> Unit
    ) {
        MasterApiService.Factory.create(IpConfigIns.getConfig()?.money18Host!!)
            .getFocusNews(App.instance.getLocalTimestamp())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<ArrayList<FocusNewsData>> {
                override fun onComplete() {
                    complete.invoke()
                }

                override fun onSubscribe(d: Disposable) {
                    mCompositeDisposable.add(d)
                }

                override fun onNext(data: ArrayList<FocusNewsData>) {
                    next.invoke(data)
                }

                override fun onError(e: Throwable) {
                    error.invoke(e)
                }
            })
    }

    /**
     * Fetches the 360-video mapping for one date folder and hands it to Video360MappingObserver.
     */
    fun getVideo360Mapping(
        dateFolder: String,
        complete: () -> Unit,
        next: (data: ArrayList<Video360MappingData>) -> Unit,
        error: (throwable: Throwable) -> Unit
    ) {
        MasterApiService.Factory.create(IpConfigIns.getConfig()?.video360Host!!)
            .getVideo360Mapping(dateFolder, App.instance.getLocalTimestamp())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Video360MappingObserver(complete, this, next, error))
    }

    /**
     * Fetches 360-video mappings for several date folders at once and combines them into one list
     * for the observer.
     */
    fun getVideo360MappingWithFlatMap(
        dateFolderSet: HashSet<String>,
        complete: () -> Unit,
        next: (video360MappingData: ArrayList<Video360MappingData>) -> Unit,
        error: (throwable: Throwable) -> Unit
    ) {
        // Shared by every per-folder fetch and given directly to Video360FlatMapObserver; the
        // items collected by toList are a separate value.
        val combineDataList = ArrayList<Video360MappingData>()
        Observable.just(dateFolderSet)
            .flatMapIterable {
                // Video360KeyIterable turns the folder set into the items to fetch. The flatMap
                // below runs those fetches at the same time, and toList waits until all of them
                // are done before the main-thread observer runs.
                Video360KeyIterable(it)
            }
            .flatMap {
                Video360MappingFetcher(combineDataList)(it)
            }
            .toList()
            .toObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Video360FlatMapObserver(complete, this, combineDataList, next, error))
    }

    /**
     * Fetches the top-20 list for a stock. The callbacks are ordered next, complete, error, unlike
     * most methods here, so positional callers must follow that order.
     */
    fun getTop20DataList(
        location: String,
        stock: String,
        next: (top20StockData: Top20StockData) -> Unit,
        complete: () -> Unit,
        error: (throwable: Throwable) -> Unit
    ) {
        MasterApiService.Factory.create(IpConfigIns.getConfig()?.top20Host!!)
            .getTop20List(location, stock, App.instance.getLocalTimestamp())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Top20DataListObserver(complete, this, next, error))
    }

    /**
     * Fetches the BNP top-20 list from the same host as getTop20DataList and uses the same next,
     * complete, error callback order.
     */
    fun getTop20BnpList(
        next: (top20BnpStockData: Top20Bnp) -> Unit,
        complete: () -> Unit,
        error: (throwable: Throwable) -> Unit
    ) {
        MasterApiService.Factory.create(IpConfigIns.getConfig()?.top20Host!!)
            .getTop20BnpList(App.instance.getLocalTimestamp())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Top20BnpListObserver(complete, this, next, error))
    }

    /**
     * Fetches the indicator list and passes it to IndicatorListObserver.
     */
    fun getIndicatorList(
        complete: () -> Unit,
        next: (indicatorDataList: IndicatorDataList) -> Unit,
        error: (throwable: Throwable) -> Unit
    ) {
        // Records the host under a custom key before the !! below, so a missing host is logged as
        // "null" ahead of the NullPointerException.
        CrashlyticsLog.customKey("getIndicatorList indicatorHost", IpConfigIns.getConfig()?.indicatorHost ?: "null")

        MasterApiService.Factory.create(IpConfigIns.getConfig()?.indicatorHost!!)
            .getIndicatorList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(IndicatorListObserver(complete, this, next, error))
    }

    /**
     * Fetches the stock indices for one location and passes the list through StockIndexObserver.
     */
    fun getStockIndex(
        location: String,
        complete: () -> Unit,
        next: (stockIndexData: ArrayList<StockIndexData>) -> Unit,
        error: (throwable: Throwable) -> Unit
    ) {
        MasterApiService.Factory.create(
            IpConfigIns.getConfig()?.stockIndexHost!!
        )
            .getStockIndex(location)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(StockIndexObserver(complete, this, next, error))
    }

    /**
     * Fetches world stock indices; no parameters or timestamp are sent.
     */
    fun getWorldStockIndex(
        complete: () -> Unit,
        next: (worldStockIndex: WorldStockIndex) -> Unit,
        error: (throwable: Throwable) -> Unit
    ) {
        MasterApiService.Factory.create(
            IpConfigIns.getConfig()?.worldStockIndexHost!!
        )
            .getWorldStockIndex()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(WorldStockIndexObserver(complete, this, next, error))
    }

    /**
     * Fetches an ODN news list. The same section value is passed as both arguments of getOdnList.
     */
    fun getOdnNewsList(
        section: String,
        complete: () -> Unit,
        next: (odnNewsLisData: OdnNewsLisData) -> Unit,
        error: (throwable: Throwable) -> Unit
    ) {
        MasterApiService.Factory.create(
            IpConfigIns.getConfig()?.odnHost!!
        )
            .getOdnList(section, section)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(OdnNewsListObserver(complete, this, next, error))
    }

    /**
     * Fetches the ODN video list; in this method error takes no Throwable.
     */
    fun getOdnVideoList(
        complete: () -> Unit,
        next: (odnVideoData: OdnVideoData) -> Unit,
        error: () -> Unit
    ) {
        MasterApiService.Factory.create(
            IpConfigIns.getConfig()?.odnHost!!
        )
            .getOdnVideoList(App.instance.getLocalTimestamp())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(OdnVideoListObserver(complete, this, next, error))
    }

    /**
     * Fetches a popular-stock list for a location and a list type; getTopHotAllList calls the same
     * endpoint with fixed values.
     */
    fun getPopularStockList(
        location: String,
        stockType: String,
        complete: () -> Unit,
        next: (hotStockList: PopularStockListData) -> Unit,
        error: (throwable: Throwable) -> Unit
    ) {
        MasterApiService.Factory.create(IpConfigIns.getConfig()?.popularStockHost!!)
            .getPopularStockList(location, stockType)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(PopularStockListObserver(complete, this, next, error))
    }

    /**
     * Fetches A/H share data without parameters and delivers it through AhShareDataObserver.
     */
    fun getAHShareData(
        complete: () -> Unit,
        next: (ahShareData: AHShareData) -> Unit,
        error: (throwable: Throwable) -> Unit
    ) {
        MasterApiService.Factory.create(IpConfigIns.getConfig()?.ahShareHost!!)
            .getAHShareData()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(AhShareDataObserver(complete, this, next, error))
    }

    /**
     * Fetches one page of commentary for a date and section through an inline Observer, following
     * the same pattern as getNews.
     */
    fun getCommentary(
        ctrDate: String,
        section: String,
        page: String,
        complete: () -> Unit,
        next: (data: ArrayList<CommentaryList>) -> Unit,
        error: (throwable: Throwable) -> Unit
    ) {
        MasterApiService.Factory.create(IpConfigIns.getConfig()?.m18CommentaryHost!!)
            .getCommentary(ctrDate, section, page, App.instance.getLocalTimestamp())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<ArrayList<CommentaryList>> {
                override fun onComplete() {
                    complete.invoke()
                }

                override fun onSubscribe(d: Disposable) {
                    mCompositeDisposable.add(d)
                }

                override fun onNext(data: ArrayList<CommentaryList>) {
                    next.invoke(data)
                }

                override fun onError(e: Throwable) {
                    error.invoke(e)
                }
            })
    }

    /**
     * Fetches every channel in the list at the same time. ChannelXmlFetcher receives the shared
     * map, and ChannelXmlObserver receives that same map along with next once toList has seen
     * every fetch finish. An empty channel list reaches the observer without any request being
     * made.
     */
    fun getAllChannelXml(
        channelList: List<SubSection>,
        page: String,
        complete: () -> Unit,
        next: (videoList: ArrayList<OntvVideoList.VideoList.ItemList.Video>, channelVideoListMap: HashMap<String, OntvVideoList>) -> Unit,
        error: (throwable: Throwable) -> Unit
    ) {
        val channelVideoListMap = HashMap<String, OntvVideoList>()
        Observable.just(channelList)
            .flatMapIterable {
                AllChannelXmlSections(it)
            }
            .flatMap {
                ChannelXmlFetcher(page, channelVideoListMap)(it)
            }
            .toList()
            .toObservable()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ChannelXmlObserver(complete, this, next, channelVideoListMap, error))
    }

    /**
     * Fetches one channel's video list as XML, converts it to JSON and parses it into
     * OntvVideoList on the main thread.
     */
    fun getChannelXml(
        channelId: String,
        page: String,
        complete: () -> Unit,
        next: (ontvVideoList: OntvVideoList) -> Unit,
        error: (throwable: Throwable) -> Unit
    ) {
        MasterApiService.Factory.create(IpConfigIns.getConfig()?.ontvChannelHost!!)
            .getChannelXml(channelId, page, App.instance.getLocalTimestamp())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<String> {
                override fun onSubscribe(d: Disposable) {
                    mCompositeDisposable.add(d)
                }

                override fun onComplete() {
                    complete.invoke()
                }

                override fun onNext(str: String) {
                    // forceList makes every video url element a JSON array even when only one is
                    // present, so Gson sees the same shape for single and repeated urls.
                    val jsonObject = XmlToJson.Builder(str)
                        .forceList("/videolist/list/video/url")
                        .build()
                    val gson = Gson()
                    val ontvVideoList = gson.fromJson(jsonObject.toString(), OntvVideoList::class.java)
                    next.invoke(ontvVideoList)
                }

                override fun onError(e: Throwable) {
                    error.invoke(e)
                }
            })
    }

    /**
     * Fetches DQB data with a local timestamp and passes the list through DQBDataObserver.
     */
    fun getDQBData(
        complete: () -> Unit,
        next: (dQBList: ArrayList<DQBData>) -> Unit,
        error: (throwable: Throwable) -> Unit
    ) {
        MasterApiService.Factory.create(IpConfigIns.getConfig()?.dqbHost!!)
            .getDQBData(App.instance.getLocalTimestamp())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(DQBDataObserver(complete, this, next, error))
    }

    /**
     * Posts the credentials as a form body to the portfolio login host and passes the raw result
     * string to next.
     */
    fun login(
        username: String,
        password: String,
        complete: () -> Unit,
        next: (result: String) -> Unit,
        error: (throwable: Throwable) -> Unit
    ) {
        // Both fields are URL-encoded as UTF-8 so that characters such as & or = in the values
        // cannot split the form. For example, "p@ss word" becomes "p%40ss+word".
        val postDataString =
            "email=${URLEncoder.encode(username, "UTF-8")}&password=${URLEncoder.encode(password, "UTF-8")}"

        // The media type must match the encoding above; the body is built once and sent with a
        // local timestamp.
        val loginBody = postDataString.toRequestBody("application/x-www-form-urlencoded".toMediaTypeOrNull())
        MasterApiService.Factory.create(IpConfigIns.getConfig()?.porfoLoginHost!!)
            .login(App.instance.getLocalTimestamp(), loginBody)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(LoginObserver(complete, this, next, error))
    }

    /**
     * Fetches the portfolio cookie value and hands the raw string to CookieObserver.
     */
    fun getCookie(
        complete: () -> Unit,
        next: (result: String) -> Unit,
        error: (throwable: Throwable) -> Unit
    ) {
        MasterApiService.Factory.create(IpConfigIns.getConfig()?.porfoCookiesHost!!)
            .getCcookie(App.instance.getLocalTimestamp())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(CookieObserver(complete, this, next, error))
    }

    /**
     * Fetches high/low data for a type and language and passes it to HighLowDataObserver.
     */
    fun getHighLowData(
        type: String,
        lang: String,
        complete: () -> Unit,
        next: (highLowData: HighLowData) -> Unit,
        error: (throwable: Throwable) -> Unit
    ) {
        MasterApiService.Factory.create(IpConfigIns.getConfig()?.highLowHost!!)
            .getHighLowData(type, lang, App.instance.getLocalTimestamp())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(HighLowDataObserver(complete, this, next, error))
    }

    /**
     * Adds a stock code to portfolio pid; 1 is sent as a fixed third argument.
     */
    fun saveStockPortfolio(
        pid: String,
        code: String,
        complete: () -> Unit,
        next: (result: String) -> Unit,
        error: (throwable: Throwable) -> Unit
    ) {
        MasterApiService.Factory.create(IpConfigIns.getConfig()?.porfoSaveHost!!)
            .saveStockPortfolio(pid, code, 1)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(SaveStockPortfolioObserver(complete, this, next, error))
    }

    /**
     * Removes a stock code from portfolio pid, sending "" and 1 as fixed extra arguments.
     */
    fun deleteStockPortfolio(
        pid: String,
        code: String,
        complete: () -> Unit,
        next: (result: String) -> Unit,
        error: (throwable: Throwable) -> Unit
    ) {
        MasterApiService.Factory.create(IpConfigIns.getConfig()?.porfoDeleteHost!!)
            .deleteStockPortfolio(pid, code, "", 1)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(DeleteStockPortfolioObserver(complete, this, next, error))
    }

    /**
     * Fetches quotes for a list of codes. Here complete takes a String, and the observer is also
     * given location.
     */
    fun getStockQuoteJSON(
        location: String,
        codeList: String,
        complete: (str: String) -> Unit,
        next: (record: Record) -> Unit,
        error: (throwable: Throwable) -> Unit
    ) {
        MasterApiService.Factory.create(IpConfigIns.getConfig()?.porfoStockDetailHost!!)
            .getStockQuoteJSON(location, codeList)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(StockQuoteJsonObserver(complete, location, this, next, error))
    }

    /**
     * Loads four overall lists (up, down, volume, turnover) in sequence and reports them together
     * as one list of lists.
     */
    fun getOverallAllList(
        complete: () -> Unit,
        next: (overallList: ArrayList<ArrayList<Overall>>) -> Unit,
        error: (throwable: Throwable) -> Unit
    ) {
        // Shared by the four mappers below; this list, not any emitted item, is what next
        // receives.
        val overallList = ArrayList<ArrayList<Overall>>()
        // The four requests differ only in the list kind, and each one is built from its own
        // service instance.
        val getUpList = MasterApiService.Factory.create(IpConfigIns.getConfig()?.overallHost!!)
            .getOverall("up", App.instance.getLocalTimestamp())
        val getDownList = MasterApiService.Factory.create(IpConfigIns.getConfig()?.overallHost!!)
            .getOverall("down", App.instance.getLocalTimestamp())
        val getVolumeList = MasterApiService.Factory.create(IpConfigIns.getConfig()?.overallHost!!)
            .getOverall("volume", App.instance.getLocalTimestamp())
        val getTurnOverList = MasterApiService.Factory.create(IpConfigIns.getConfig()?.overallHost!!)
            .getOverall("turnover", App.instance.getLocalTimestamp())

        // The empty seed list only starts the chain.
        Observable.just(ArrayList<Overall>())
            .subscribeOn(Schedulers.io())
            .flatMap {
                // Each mapper gets its request and the shared overallList. They run strictly one
                // after another in the order up, down, volume, turnover, so an error in one skips
                // the rest.
                OverallAllListUpMapper(getUpList, overallList)(it)
            }
            .flatMap {
                OverallAllListDownMapper(getDownList, overallList)(it)
            }
            .flatMap {
                OverallAllListVolumeMapper(getVolumeList, overallList)(it)
            }
            .flatMap {
                OverallAllListTurnoverMapper(getTurnOverList, overallList)(it)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<ArrayList<Overall>> {
                override fun onSubscribe(d: Disposable) {
                    mCompositeDisposable.add(d)
                }

                override fun onComplete() {
                    complete.invoke()
                }

                override fun onNext(data: ArrayList<Overall>) {
                    // data is ignored; next always receives the shared overallList.
                    next.invoke(overallList)
                }

                override fun onError(e: Throwable) {
                    error.invoke(e)
                }
            })
    }

    /**
     * Fetches the sector type list with a local timestamp and passes it through
     * SectorTypeDataObserver.
     */
    fun getSectorTypeData(
        complete: () -> Unit,
        next: (sectorNewsTypeList: ArrayList<SectorTypeData>) -> Unit,
        error: (throwable: Throwable) -> Unit
    ) {
        MasterApiService.Factory.create(IpConfigIns.getConfig()?.sectorListHost!!)
            .getSectoryType(App.instance.getLocalTimestamp())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(SectorTypeDataObserver(complete, this, next, error))
    }

    /**
     * Fetches one page of news across all sectors.
     */
    fun getSectorAllNews(
        page: String,
        complete: () -> Unit,
        next: (sectorAllNewsList: SectorAllList) -> Unit,
        error: (throwable: Throwable) -> Unit
    ) {
        MasterApiService.Factory.create(IpConfigIns.getConfig()?.sectorNewsListHost!!)
            .getSectorAllLst(page, App.instance.getLocalTimestamp())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(SectorAllNewsObserver(complete, this, next, error))
    }

    /**
     * Fetches one page of sector news for one sector uuid from the same host as getSectorAllNews.
     */
    fun getSectorNewsByUUID(
        uuid: String,
        page: String,
        complete: () -> Unit,
        next: (sectorAllNewsList: SectorAllList) -> Unit,
        error: (throwable: Throwable) -> Unit
    ) {
        MasterApiService.Factory.create(IpConfigIns.getConfig()?.sectorNewsListHost!!)
            .getSectorListByUUID(uuid, page, App.instance.getLocalTimestamp())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(SectorNewsByUuidObserver(complete, this, next, error))
    }

    /**
     * Fetches peer stock data for a sector uuid, sending "" as the second argument.
     */
    fun getPeerStockDataByUUID(
        uuid: String,
        complete: () -> Unit,
        next: (peerStockDataList: ArrayList<Overall>) -> Unit,
        error: (throwable: Throwable) -> Unit
    ) {
        MasterApiService.Factory.create(IpConfigIns.getConfig()?.peerStockListHost!!)
            .getPeerDataByUUID(uuid, "", App.instance.getLocalTimestamp())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(PeerStockDataByUUIDObserver(complete, this, next, error))
    }

    /**
     * Fetches Prediction18 data, sending "" as the first argument.
     */
    fun getPrediction18Data(
        complete: () -> Unit,
        next: (p18Data: Prediction18Data) -> Unit,
        error: (throwable: Throwable) -> Unit
    ) {
        MasterApiService.Factory.create(IpConfigIns.getConfig()?.prediction18Host!!)
            .getPredictionData("", App.instance.getLocalTimestamp())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Prediction18DataObserver(complete, this, next, error))
    }

    /**
     * Fetches IPO reminder data and delivers the list through ReminderIPODataObserver.
     */
    fun getReminderIPOData(
        complete: () -> Unit,
        next: (reminderIPOData: ArrayList<ReminderData>) -> Unit,
        error: (throwable: Throwable) -> Unit
    ) {
        MasterApiService.Factory.create(IpConfigIns.getConfig()?.ipoStockHost!!)
            .getIPOData(App.instance.getLocalTimestamp())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ReminderIPODataObserver(complete, this, next, error))
    }

    /**
     * Fetches ETF data for a uuid; the result type is the same Overall list used by the peer
     * methods.
     */
    fun getETFData(
        uuid: String,
        complete: () -> Unit,
        next: (etfDataList: ArrayList<Overall>) -> Unit,
        error: (throwable: Throwable) -> Unit
    ) {
        MasterApiService.Factory.create(IpConfigIns.getConfig()?.etfHost!!)
            .getETFData(uuid, App.instance.getLocalTimestamp())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ETFDataObserver(complete, this, next, error))
    }

    /**
     * next receives the Retrofit Response wrapper, not only the list, so the caller can check the
     * status code and headers and must read the body itself.
     */
    fun getDividendNotcieData(
        complete: () -> Unit,
        next: (dividendNoticeData: Response<ArrayList<DividendNoticeData>>) -> Unit,
        error: (throwable: Throwable) -> Unit
    ) {
        MasterApiService.Factory.create(IpConfigIns.getConfig()?.dividendNoticeHost!!)
            .getDividendNoticeData()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(DividendNoticeDataObserver(complete, this, next, error))
    }

    /**
     * Fetches dividend memo data; unlike the notice call, next gets the parsed list directly.
     */
    fun getDividendMemoData(
        complete: () -> Unit,
        next: (dividendNoticeData: ArrayList<DividendMemoData>) -> Unit,
        error: (throwable: Throwable) -> Unit
    ) {
        MasterApiService.Factory.create(IpConfigIns.getConfig()?.dividendMemoHost!!)
            .getDividendMemoData()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(DividendMemoDataObserver(complete, this, next, error))
    }

    /**
     * Fetches the mobile index data through an inline Observer, in the same pattern as
     * getRadarCellAdvert.
     */
    fun getAllMobile(
        complete: () -> Unit,
        next: (data: MobileIndex) -> Unit,
        error: (throwable: Throwable) -> Unit
    ) {
        MasterApiService.Factory.create(IpConfigIns.getConfig()?.allMobileIndexHost!!)
            .getAllMobile()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<MobileIndex> {
                override fun onComplete() {
                    complete.invoke()
                }

                override fun onSubscribe(d: Disposable) {
                    mCompositeDisposable.add(d)
                }

                override fun onNext(list: MobileIndex) {
                    next.invoke(list)
                }

                override fun onError(e: Throwable) {
                    error.invoke(e)
                }
            })
    }

    /**
     * Fetches warrants related to a stock, filtered by type; no timestamp is sent.
     */
    fun getRelWarrantList(
        stockCode: String,
        type: String,
        complete: () -> Unit,
        next: (result: ArrayList<QuoteRelWarrant>) -> Unit,
        error: (throwable: Throwable) -> Unit
    ) {
        MasterApiService.Factory.create(IpConfigIns.getConfig()?.relWarrantListHost!!)
            .getRelWarrantList(stockCode, type)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(RelWarrantListObserver(complete, this, next, error))
    }

    /**
     * Loads three HK hot lists in sequence into one shared list. There is no error callback, so
     * failure handling is left to TopHotAllObserver.
     */
    fun getTopHotAllList(
        next: (hotStockList: ArrayList<PopularStockListData>) -> Unit,
        complete: () -> Unit
    ) {
        // Shared result holder; TopHotAllObserver receives this Ref, not the last emitted value.
        val hotStockList = Ref.ObjectRef<ArrayList<PopularStockListData>>().apply { element = ArrayList() }

        // The three requests differ only in the list type: hotstock, hot_cbbc_stock and
        // hot_warrant_stock.
        val topHotStockList = MasterApiService.Factory
            .create(IpConfigIns.getConfig()?.popularStockHost!!)
            .getPopularStockList("hk", "hotstock")
        val topHotCBBCList = MasterApiService.Factory
            .create(IpConfigIns.getConfig()?.popularStockHost!!)
            .getPopularStockList("hk", "hot_cbbc_stock")
        val topWarrantCBBCList = MasterApiService.Factory
            .create(IpConfigIns.getConfig()?.popularStockHost!!)
            .getPopularStockList("hk", "hot_warrant_stock")

        Observable.just("popularStock")
            .subscribeOn(Schedulers.io())
            .flatMap {
                // The first step is given the list itself, and later steps get the Ref that holds
                // it. They share one ArrayList unless a step replaces the Ref's element.
                TopHotAllListFunction(topHotStockList, hotStockList.element)(it)
            }
            .flatMap {
                CbbcResultMapper(topHotCBBCList, hotStockList)(it)
            }
            .flatMap {
                WarrantResultMapper(topWarrantCBBCList, hotStockList)(it)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(TopHotAllObserver(complete, this, hotStockList, next))
    }

    /**
     * Runs a stock search and passes the raw response string to next unparsed. The !! on both
     * arguments throws before any request if either one is null, and "utf8" is sent as a fixed
     * encoding argument.
     */
    fun getSearchResult(
        searchType: String?,
        searchkey: String?,
        complete: () -> Unit,
        next: (searchResultList: String) -> Unit,
        error: (throwable: Throwable) -> Unit
    ) {
        MasterApiService.Factory.create(IpConfigIns.getConfig()?.searchStockResultHost!!)
            .getSearchResult(searchType!!, "utf8", searchkey!!)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<String> {
                override fun onComplete() {
                    complete.invoke()
                }

                override fun onSubscribe(d: Disposable) {
                    mCompositeDisposable.add(d)
                }

                override fun onNext(list: String) {
                    next.invoke(list)
                }

                override fun onError(e: Throwable) {
                    error.invoke(e)
                }
            })
    }

    /**
     * Fetches US receipt data from adrHost with a local timestamp.
     */
    fun getUsReceiptData(
        complete: () -> Unit,
        next: (usReceiptData: UsReceiptData) -> Unit,
        error: (throwable: Throwable) -> Unit
    ) {
        MasterApiService.Factory.create(IpConfigIns.getConfig()?.adrHost!!)
            .getUsReceiptData(App.instance.getLocalTimestamp())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(UsReceiptObserver(complete, this, next, error))
    }

    /**
     * Fetches forex data with a local timestamp and passes it through ForexDataObserver.
     */
    fun getForexData(
        complete: () -> Unit,
        next: (forexData: ForexData) -> Unit,
        error: (throwable: Throwable) -> Unit
    ) {
        MasterApiService.Factory.create(IpConfigIns.getConfig()?.forexHost!!)
            .getForexData(App.instance.getLocalTimestamp())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ForexDataObserver(complete, this, next, error))
    }

    /**
     * Fetches one page of news for a stock; no timestamp is sent with it.
     */
    fun getQuoteNewsList(
        stock: String,
        page: String,
        complete: () -> Unit,
        next: (newsList: ArrayList<NewsList>) -> Unit,
        error: (throwable: Throwable) -> Unit
    ) {
        MasterApiService.Factory.create(IpConfigIns.getConfig()?.quoteNewsListHost!!)
            .getQuoteNews(stock, page)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(QuoteNewsListObserver(complete, this, next, error))
    }

    /**
     * Looks up the sector for a stock code and returns a StockSector, which callers can use for
     * the uuid-based peer calls.
     */
    fun getStockSectorUUID(
        stockCode: String,
        complete: () -> Unit,
        next: (peerTypeList: StockSector) -> Unit,
        error: (throwable: Throwable) -> Unit
    ) {
        MasterApiService.Factory.create(IpConfigIns.getConfig()?.quoteStockSectorHost!!)
            .getStockSector(stockCode, App.instance.getLocalTimestamp())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(StockSectorUuidObserver(complete, this, next, error))
    }

    /**
     * Fetches the peer overview for a sector uuid, sending "" as the second argument.
     */
    fun getPeerOverViewData(
        uuid: String,
        complete: () -> Unit,
        next: (peerOverviewOverallList: ArrayList<Overall>) -> Unit,
        error: (throwable: Throwable) -> Unit
    ) {
        MasterApiService.Factory.create(IpConfigIns.getConfig()?.quoteStockPeerHost!!)
            .getPeerOverViewByUUID(uuid, "")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(PeerOverViewDataObserver(complete, this, next, error))
    }

    /**
     * Fetches an article's content by date folder and id. NewsContentObserver takes articleId,
     * then error, then next, which differs from the usual order.
     */
    fun getNewsContentData(
        dateFolder: String,
        articleId: String,
        complete: () -> Unit,
        next: (contentData: ContentData) -> Unit,
        error: (throwable: Throwable) -> Unit
    ) {
        MasterApiService.Factory.create(IpConfigIns.getConfig()?.newsContentHost!!)
            .getNewsContentData(dateFolder, articleId, App.instance.getLocalTimestamp())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(NewsContentObserver(complete, this, articleId, error, next))
    }

    /**
     * Fetches the short push JS for a pid and passes it through PushShortJsObserver.
     */
    fun getPushShortJs(
        pid: String,
        complete: () -> Unit,
        next: (pushShortJs: PushShortJs) -> Unit,
        error: (throwable: Throwable) -> Unit
    ) {
        MasterApiService.Factory.create(IpConfigIns.getConfig()?.pushShortJsHost!!)
            .getPushShortJs(pid)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(PushShortJsObserver(complete, this, next, error))
    }

    /**
     * Fetches the content for a pushed link and its modification time, reusing the ContentData
     * model of getNewsContentData.
     */
    fun getPushContentData(
        link: String,
        modTime: String,
        complete: () -> Unit,
        next: (contentData: ContentData) -> Unit,
        error: (throwable: Throwable) -> Unit
    ) {
        MasterApiService.Factory.create(IpConfigIns.getConfig()?.pushNewsContentHost!!)
            .getPushContentData(link, modTime)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(PushContentDataObserver(complete, this, next, error))
    }

    /**
     * Fetches one ODN article by section, publish date, id and modification time and delivers its
     * ARTICLE model.
     */
    fun getOdnContentData(
        section: String,
        pubDate: String,
        articleId: String,
        modTime: String,
        complete: () -> Unit,
        next: (content: OdnContentXmlData.ARTICLE) -> Unit,
        error: (throwable: Throwable) -> Unit
    ) {
        MasterApiService.Factory.create(IpConfigIns.getConfig()?.odnHost!!)
            .getOdnContentData(section, pubDate, articleId, modTime)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(OdnContentObserver(complete, this, next, error))
    }

    /**
     * Fetches the full chart for a stock and time range, and falls back to bundled chart data on
     * any failure.
     */
    fun getFullChartData(
        stockCode: String,
        time: String,
        complete: () -> Unit,
        next: (chartFullData: ChartFullData) -> Unit,
        error: (throwable: Throwable) -> Unit
    ) {
        // Any upstream error is replaced by the default asset chart, so next still fires. error is
        // reached only if reading or parsing the asset fails. Because this sits after observeOn,
        // the fallback runs on the main thread.
        MasterApiService.Factory.create(IpConfigIns.getConfig()?.fullChartHost!!)
            .getFullStockChat(stockCode, time)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorResumeNext { _: Throwable ->
                val defaultJsonString: String = App.instance.getStringFromAssets("default_chart_data_price_d1.json")
                // Parses the asset with the same model as a live response, so the observer cannot
                // tell the two apart by type.
                val defaultChartData = Gson().fromJson(defaultJsonString, ChartFullData::class.java)
                Observable.just(defaultChartData)
            }
            .subscribe(FullChartDataObserver(complete, this, next, error))
    }

    /**
     * Fetches the parallel data from fullChartHost as a raw string.
     */
    fun getParallel(
        complete: () -> Unit,
        next: (parallelData: String) -> Unit,
        error: (throwable: Throwable) -> Unit
    ) {
        MasterApiService.Factory.create(IpConfigIns.getConfig()?.fullChartHost!!)
            .getParallel()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(ParallelObserver(complete, this, next, error))
    }

    /**
     * Fetches the RSI chart for a stock and time range from its own RSI host.
     */
    fun getStockRsiChat(
        stockCode: String,
        time: String,
        complete: () -> Unit,
        next: (chartRsiData: ChartRsiData) -> Unit,
        error: (throwable: Throwable) -> Unit
    ) {
        MasterApiService.Factory.create(IpConfigIns.getConfig()?.fullChartRsiHost!!)
            .getStockRsiChat(stockCode, time)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(StockRsiChatObserver(complete, this, next, error))
    }

    /**
     * Fetches related commentary for an author name.
     */
    fun getRelatedCommList(
        authorName: String,
        complete: () -> Unit,
        next: (relatedCommList: ArrayList<ContentRelatedCommItem>) -> Unit,
        error: (throwable: Throwable) -> Unit
    ) {
        MasterApiService.Factory.create(IpConfigIns.getConfig()?.relatedCommHost!!)
            .getRelatedCommList(authorName)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(RelatedCommListObserver(complete, this, next, error))
    }

    /**
     * Same four-step sequence as getOverallAllList (up, down, volume, turnover), but the shared
     * result is a flat list of Overall.
     */
    fun getOverallFirstItem(
        complete: () -> Unit,
        next: (overallList: ArrayList<Overall>) -> Unit,
        error: (throwable: Throwable) -> Unit
    ) {
        // next always receives this list; the item emitted by the last mapper is ignored.
        val overallList = ArrayList<Overall>()
        val getUpList = MasterApiService.Factory.create(IpConfigIns.getConfig()?.overallHost!!)
            .getOverall("up", App.instance.getLocalTimestamp())
        val getDownList = MasterApiService.Factory.create(IpConfigIns.getConfig()?.overallHost!!)
            .getOverall("down", App.instance.getLocalTimestamp())
        val getVolumeList = MasterApiService.Factory.create(IpConfigIns.getConfig()?.overallHost!!)
            .getOverall("volume", App.instance.getLocalTimestamp())
        val getTurnOverList = MasterApiService.Factory.create(IpConfigIns.getConfig()?.overallHost!!)
            .getOverall("turnover", App.instance.getLocalTimestamp())

        Observable.just(ArrayList<Overall>())
            .subscribeOn(Schedulers.io())
            .flatMap {
                // The mappers run in the fixed order up, down, volume, turnover, each with its own
                // request and the shared list.
                OverallFirstItemUpMapper(getUpList, overallList)(it)
            }
            .flatMap {
                OverallFirstItemDownMapper(getDownList, overallList)(it)
            }
            .flatMap {
                OverallFirstItemVolumeMapper(getVolumeList, overallList)(it)
            }
            .flatMap {
                OverallFirstItemTurnoverMapper(getTurnOverList, overallList)(it)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<ArrayList<Overall>> {
                override fun onSubscribe(d: Disposable) {
                    mCompositeDisposable.add(d)
                }

                override fun onComplete() {
                    complete.invoke()
                }

                override fun onNext(data: ArrayList<Overall>) {
                    next.invoke(overallList)
                }

                override fun onError(e: Throwable) {
                    error.invoke(e)
                }
            })
    }

    /**
     * Fetches technical analysis data for a code and delivers it through
     * TechnicalAnalysisDataObserver.
     */
    fun getTechnicalAnalysisData(
        code: String,
        complete: () -> Unit,
        next: (technicalAnalysisData: TechnicalAnalysisData) -> Unit,
        error: (throwable: Throwable) -> Unit
    ) {
        MasterApiService.Factory.create(IpConfigIns.getConfig()?.technicalAnalysisHost!!)
            .getTechnicalAnalysisData(code)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(TechnicalAnalysisDataObserver(complete, this, next, error))
    }

    // Main Page
    fun getMainPageHotStock(
        complete: () -> Unit,
        next: (cbbcStockList: List<Top20StockData.top20Data>, warrantStockList: List<Top20StockData.top20Data>) -> Unit,
        error: (throwable: Throwable) -> Unit
    ) {
        // Holders for the two result lists, starting empty so next always gets non-null lists.
        val cbbcStockList = Ref.ObjectRef<List<Top20StockData.top20Data>>().apply { element = emptyList() }
        val warrantStockList = Ref.ObjectRef<List<Top20StockData.top20Data>>().apply { element = emptyList() }
        // The empty Top20StockData only seeds the chain; the fetch steps write their results into
        // the holders above.
        val top20StockData = Top20StockData("", emptyList(), emptyList(), emptyList(), emptyList())
        Observable.just(top20StockData)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .flatMap {
                // The CBBC fetch runs first and the warrant fetch follows only after it emits; an
                // error in the first skips the second.
                MainPageHotStockCbbcFetch(cbbcStockList)(it)
            }
            .flatMap {
                MainPageHotStockWarrantFetch(warrantStockList)(it)
            }
            .subscribe(object : Observer<Top20StockData> {
                override fun onSubscribe(d: Disposable) {
                    mCompositeDisposable.add(d)
                }

                override fun onComplete() {
                    complete.invoke()
                }

                override fun onNext(data: Top20StockData) {
                    // next reads both holders, so it reports whatever the two fetch steps left in
                    // them rather than the emitted data.
                    next.invoke(cbbcStockList.element, warrantStockList.element)
                }

                override fun onError(e: Throwable) {
                    error.invoke(e)
                }
            })
    }

    /**
     * Uploads a report as multipart form parts plus attached media. The result is not passed on to
     * the caller.
     */
    fun postReportLog(
        rb_content: RequestBody,
        rb_email: RequestBody,
        rb_name: RequestBody,
        rb_phone: RequestBody,
        media: ArrayList<MultipartBody.Part>
    ) {
        // Here the config itself gets !!, and the path comes from the R.string.reportActionPath
        // resource.
        MasterApiService.Factory.create(IpConfigIns.getConfig()!!.iReportHost)
            .reportLog(
                App.instance.applicationContext.getString(R.string.reportActionPath),
                rb_content,
                rb_email,
                rb_name,
                rb_phone,
                media
            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<String> {
                // Only the Disposable is kept, so dispose() can still cancel an upload in
                // progress.
                override fun onSubscribe(d: Disposable) {
                    mCompositeDisposable.add(d)
                }

                // The response, any error and completion are all ignored; callers get no signal
                // about the outcome.
                override fun onNext(t: String) {
                }

                override fun onError(e: Throwable) {
                }

                override fun onComplete() {
                }
            })
    }

    /**
     * Downloads the playlist at playlistPath as a string and gives it to PlaylistVideoMapObserver.
     * The observer also receives a map seeded with "auto" pointing at the same path.
     */
    fun getPlaylistVideoMap(
        playlistPath: String,
        complete: () -> Unit,
        next: (Map<String, String>) -> Unit,
        error: (throwable: Throwable) -> Unit
    ) {
        MasterApiService.Factory.create("http://127.0.0.1/")
            .downloadString(playlistPath)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(PlaylistVideoMapObserver(complete, this, playlistPath, hashMapOf("auto" to playlistPath), next, error))
    }

    /**
     * Fetches the share suffix text when shareSuffixHost is configured.
     */
    fun getShareSuffix(
        complete: () -> Unit,
        next: (String) -> Unit,
        error: (throwable: Throwable) -> Unit
    ) {
        // Uses a safe call instead of !!, so a missing config or host never throws here.
        IpConfigIns.getConfig()?.shareSuffixHost?.let { hostUrl ->
            MasterApiService.Factory.create(hostUrl)
                .getSuffixText(App.instance.getLocalTimestamp())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ShareSuffixObserver(complete, this, next, error))

        } ?: run {
            // When the host is absent no request is made, and error receives a
            // NullPointerException with this message.
            error.invoke(
                NullPointerException(
                    "shareSuffixHost is null"
                )
            )
        }
    }

    /**
     * Factory companion; each call builds a separate instance.
     */
    companion object Factory {
        /**
         * Every instance has its own CompositeDisposable, so disposing one manager leaves requests
         * started on other managers running.
         */
        fun create(): MasterApiManager {
            return MasterApiManager()
        }
    }
}
