/*
 * Describes, as Retrofit annotations, the HTTP requests the app makes for configuration scripts,
 * news and video listings, quotes, chart data, sector data, adverts and portfolio changes, and
 * builds clients that send them. The companion's create or createForPlainText turns a base URL
 * into a Retrofit proxy. Each interface method fills its relative path from @Path values, appends
 * @Query values, and returns an RxJava2 Observable. That Observable is cold: no request goes out
 * until it is subscribed, and each subscription sends the request again. The response body becomes
 * the declared type through the first converter factory, in the order added, that accepts that
 * type.
 */
package com.zentetec.on.apiservice

import com.zentetec.on.apiservice.ConverterFactory.CustomGsonConverterFactory
import com.zentetec.on.apiservice.ConverterFactory.ToStringConverterFactory
import com.zentetec.on.data.gson.AHShareData
import com.zentetec.on.data.gson.ChartD1Data
import com.zentetec.on.data.gson.ChartFullData
import com.zentetec.on.data.gson.ChartM3Data
import com.zentetec.on.data.gson.ChartRsiData
import com.zentetec.on.data.gson.CommentaryList
import com.zentetec.on.data.gson.DQBData
import com.zentetec.on.data.gson.DividendMemoData
import com.zentetec.on.data.gson.DividendNoticeData
import com.zentetec.on.data.gson.FocusNewsData
import com.zentetec.on.data.gson.ForexData
import com.zentetec.on.data.gson.GenStockIndex
import com.zentetec.on.data.gson.GenstockHK
import com.zentetec.on.data.gson.GsWarrants
import com.zentetec.on.data.gson.HighLowData
import com.zentetec.on.data.gson.IPONewsData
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
import com.zentetec.on.data.gson.quote.QuoteRelWarrant
import com.zentetec.on.data.gson.quote.StockSector
import com.zentetec.on.ui.adapter.multitype_provider.NewsContentProvider.bean.ContentRelatedCommItem

import io.reactivex.Observable

import java.util.ArrayList

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * Has no implementation of its own; Retrofit.create in the companion supplies one that builds each
 * request from the annotations below.
 */
interface MasterApiService {
    @GET
    fun downloadString(@Url url: String): Observable<String>

    @GET("m18configV5{bv}.js")
    fun getBasicConfig(
        @Path("bv") buildVariants: String,
        @Query("version") version: String,
        @Query("param") params: String
    ): Observable<String>

    @GET("IpConfigV3{bv}.js")
    fun getIpConfig(@Path("bv") buildVariants: String, @Query("t") ts: String): Observable<String>


    /**
     * The fixed query parameters are part of the path string, and Retrofit appends zones, adVer
     * and t after them, each percent-encoded.
     */
    @GET("mobile/www/delivery/fc.php?script=bannerTypeHtml:vastInlineBannerTypeHtml:vastInlineHtml&nz=1&source=&r=R0.7950630043633282&block=1&format=vast&charset=UTF_8")
    fun processV1(
        @Query("zones") zones: String,
        @Query("adVer") adver: String,
        @Query("t") timestamp: String
    ): Observable<String>

    @GET
    fun processV2(@Url url: String): Observable<String>


    @GET("site_mapV3{bv}.js")
    fun getSiteMap(@Path("bv") buildVariants: String, @Query("t") ts: String): Observable<String>

    @GET("invalid_json_map{bv}.js")
    fun getInvalidJsonMap(@Path("bv") buildVariants: String, @Query("t") ts: String): Observable<String>

    @GET("advert_config{bv}.js")
    fun getAdvertConfig(@Path("bv") buildVariants: String, @Query("t") ts: String): Observable<String>

    @GET("ontv_channel_map{bv}.js")
    fun getOntvChannelMap(@Path("bv") buildVariants: String, @Query("t") ts: String): Observable<String>

    /**
     * The JSON array in the body is parsed into one PushShortJs per element. A "/" in pid is
     * escaped, so the pid only names the file.
     */
    @GET("brknews/js/push/{pid}.js")
    fun getPushShortJs(@Path("pid") pid: String): Observable<ArrayList<PushShortJs>>

    /**
     * encoded = true inserts link unchanged, so slashes in it stay path separators and any
     * escaping has to be done before the call. mt is appended as a query value.
     */
    @GET("{link} ")
    fun getPushContentData(@Path("link", encoded = true) link: String, @Query("mt") mt: String): Observable<String>

    @GET("video/xml/odn/video_list.xml")
    fun getOdnVideoList(@Query("t") ts: String): Observable<String>

    /**
     * Two path values are joined by an underscore, so channelId "12" and page "2" request
     * tv/xml/v2/channel_12_2.xml.
     */
    @GET("tv/xml/v2/channel_{subSectionId}_{page}.xml")
    fun getChannelXml(@Path("subSectionId") channelId: String,
                           @Path("page") page: String,
                      @Query("t") timeStamp: String): Observable<String>

    /**
     * Only articleID is marked encoded, so it may carry "/" or pre-escaped characters. The
     * subsection and yyyymmdd values are escaped.
     */
    @GET("odntsn/xml/articles/{subsection}/{yyyymmdd}/{articleID}.xml")
    fun getOdnContentData(@Path("subsection") subsection: String,
                          @Path("yyyymmdd") yyyymmdd: String,
                          @Path("articleID", encoded = true) articleID: String,
                          @Query("mt") modTime: String): Observable<String>

    @GET("cnt/bknAuthor/articleList/mktcomm/{authorName}_UTF8.js")
    fun getRelatedCommList(
        @Path("authorName") authorName: String
    ): Observable<ArrayList<ContentRelatedCommItem>>

    @GET("odntsn/xml/articles/{section}/{section1}_list_iphone.xml")
    fun getOdnList(
        @Path("section") section: String,
        @Path("section1") section1: String
    ): Observable<String>

    /**
     * With ctrDate D, section S and page P the request goes to
     * cnt/utf8/content/D/articleList/list_S_P.js. The JSON array it returns becomes a list of
     * NewsList entries.
     */
    @GET("cnt/utf8/content/{datetime}/articleList/list_{section}_{page}.js")
    fun getNews(
        @Path("datetime") ctrDate: String,
        @Path("section") section: String,
        @Path("page") page: String,
        @Query("t") timestamp: String
    ): Observable<ArrayList<NewsList>>

    @GET("cnt/utf8/content/{datetime}/articleList/commentary_list_{section}_{page}.js")
    fun getCommentary(
        @Path("datetime") ctrDate: String,
        @Path("section") section: String,
        @Path("page") page: String,
        @Query("t") timestamp: String
    ): Observable<ArrayList<CommentaryList>>

    @GET("hk/bkn/video/{datetime}/articleAllVideo_{section}.js")
    fun getNewsVideoList(
        @Path("datetime") ctrDate: String,
        @Path("section") section: String,
        @Query("t") timestamp: String
    ): Observable<ArrayList<NewsVideoList>>

    @GET("cnt/utf8/content/{dateFolder}/article/{articleId}.js?")
    fun getNewsContentData(@Path("dateFolder") dateFolder: String,
                           @Path("articleId") articleId: String,
                           @Query("ts") ts: String): Observable<String>

    @GET("js/related_stock.js")
    fun getParallel(): Observable<String>

    @GET("IPO/js/allipo.js")
    fun getIPOData(@Query("t") t: String): Observable<ArrayList<ReminderData>>

    @GET("hk/bkn/cnt/finance/{eventId}_{page}.js")
    fun getIPONewsList(@Path("eventId") eventId: String,
                       @Path("page") page: String,
                       @Query("t") ts: String): Observable<ArrayList<IPONewsData>>

    @GET("cgi-bin/securityQuoteBox/securityQuoteSearch.cgi")
    fun getSearchResult(@Query("searchtype") type: String,
                        @Query("encode") encode: String,
                        @Query("search") search: String): Observable<String>

    /**
     * The "platform=android" query is fixed in the path and t is appended after it. requestBody is
     * sent as the raw POST body, with the content type it was built with.
     */
    @POST("cgi-bin/mem_fin/login.cgi?platform=android")
    fun login(
        @Query("t") timestamp: String,
        @Body requestBody: RequestBody
    ): Observable<String>


    @GET("cgi-bin/hkexIVT/get_cookie.cgi")
    fun getCcookie(@Query("t") timestamp: String): Observable<String>

    /**
     * The JSON here is read as one MobileIndex object, while getStockIndex reads an array of
     * StockIndexData.
     */
    @GET("js/real/index/index_all_mobile_r.js")
    fun getAllMobile(): Observable<MobileIndex>

    @GET("js/mobile/real/index/{location}_index_mobile_r.js")
    fun getStockIndex(@Path("location") location: String): Observable<ArrayList<StockIndexData>>

    @GET("marketSector/UTF8/overall/overview_{type}.js")
    fun getOverall(@Path("type") type: String, @Query("t") timestamp: String): Observable<ArrayList<Overall>>

    @GET("hk/bkn/js/shareSuffix.js")
    fun getSuffixText(@Query("t") timestamp: String): Observable<String>

    /**
     * This and getSectorListByUUID both read a single SectorAllList object; only the path differs.
     */
    @GET("cnt/utf8/content/articleList/sector_list_exp_{page}.js")
    fun getSectorAllLst(@Path("page") page: String,
                        @Query("t") t: String): Observable<SectorAllList>

    @GET("UTF8/sectors/{uuid}/articleList_{page}.js")
    fun getSectorListByUUID(@Path("uuid") uuid: String,
                            @Path("page") page: String,
                            @Query("t") t: String): Observable<SectorAllList>

    @GET("specialSectors/UTF8/{uuid}/up.js")
    fun getETFData(@Path("uuid") uuid: String,
                   @Query("t") t: String): Observable<ArrayList<Overall>>

    @GET("marketSector/UTF8/{uuid}/overview{lang}.js")
    fun getPeerOverViewByUUID(@Path("uuid") uuid: String,
                              @Path("lang") lang: String): Observable<ArrayList<Overall>>

    @GET("marketSector/UTF8/{uuid}/up{lang}.js")
    fun getPeerDataByUUID(@Path("uuid") uuid: String,
                          @Path("lang") lang: String,
                          @Query("t") t: String): Observable<ArrayList<Overall>>


    /**
     * Each value is sent once under an array-style name, so one call covers a single portfolio
     * entry. Retrofit writes chg as its decimal string.
     */
    @GET("cgi-bin/hkexIVT/save_stock_portfolio.cgi")
    fun saveStockPortfolio(@Query("PID[]") pid: String,
                           @Query("SECURITY_CODE[]") code: String,
                           @Query("CHG[]") chg: Int): Observable<String>

    /**
     * The leading "/" makes Retrofit resolve the path against the host root, dropping any path
     * part of the base URL. getServerTime, getTechnicalAnalysisData and getVideo360Mapping resolve
     * the same way.
     */
    @GET("/cgi-bin/hkexIVT/delete_portfolio.cgi")
    fun deleteStockPortfolio(@Query("PID[]") pid: String,
                             @Query("SECURITY_CODE[]") code: String,
                             @Query("TXID[]") txid: String,
                             @Query("CHG[]") chg: Int): Observable<String>

    @Multipart
    @POST
    @JvmSuppressWildcards
    fun reportLog(
        @Url url: String,
        @Part("content") content: RequestBody,
        @Part("email") email: RequestBody,
        @Part("name") name: RequestBody,
        @Part("phone") phone: RequestBody,
        @Part media: List<MultipartBody.Part>): Observable<String>

    /**
     * The location value is part of the script name, so "HK" requests
     * securityQuote/genStockDetailHKJSON.php.
     */
    @GET("securityQuote/genStockDetail{location}JSON.php")
    fun getStockJson(@Path("location") location: String,
                     @Query("stockcode") stockCode: String): Observable<GenstockHK>

    @GET("securityQuote/genIndexDetail{location}JSON.php")
    fun getStockIndexJson(@Path("location") location: String,
                          @Query("code") stockIndex: String): Observable<GenStockIndex>

    /**
     * codeArr is a single String, so it is sent as one stockcode query value.
     */
    @GET("securityQuote/genStockJSON{location}.php")
    fun getStockQuoteJSON(@Path("location") location: String,
                          @Query("stockcode") codeArr: String): Observable<Record>

    @GET("/js/serverTimeJson.js")
    fun getServerTime(@Query("t") timestamp: String): Observable<ServerTime>

    @GET("cnt/utf8/focus/focus_main.js")
    fun getFocusNews(@Query("t") timestamp: String): Observable<ArrayList<FocusNewsData>>

    @GET("js/real/{location}/json/topStock_{stock}.js")
    fun getTop20List(@Path("location") location: String,
                     @Path("stock") stock: String,
                     @Query("t") ts: String): Observable<Top20StockData>

    @GET("js/real/hotstock/{location}/fin_{stockType}.js")
    fun getPopularStockList(@Path("location") location: String,
                            @Path("stockType") stockType: String): Observable<PopularStockListData>

    @GET("js/dividendMemo/dividendMemo.js")
    fun getDividendMemoData(): Observable<ArrayList<DividendMemoData>>

    @GET("js/dqb/dqb.js")
    fun getDQBData(@Query("t") t: String): Observable<ArrayList<DQBData>>

    /**
     * Wrapping the result in Response makes the Observable emit for any HTTP status, with code,
     * headers and error body available; for a non-2xx status the body is null. The other methods
     * instead end with an HttpException error on a non-2xx status.
     */
    @GET("js/dividendNotice/dividendNotice.js")
    fun getDividendNoticeData(): Observable<Response<ArrayList<DividendNoticeData>>>

    @GET("js/daily/technicalAnalysis/updown/prediction{lang}.js")
    fun getPredictionData(@Path("lang") lang: String, @Query("t") t: String): Observable<Prediction18Data>

    /**
     * Type T and lang L sit side by side and request js/real/highlow/TL_asc.js.
     */
    @GET("js/real/highlow/{type}{lang}_asc.js")
    fun getHighLowData(@Path("type") type: String, @Path("lang") lang: String, @Query("t") t: String): Observable<HighLowData>

    @GET("js/daily/forex/json/forex.js")
    fun getForexData(@Query("t") t: String): Observable<ForexData>

    @GET("js/daily/ah/ah_u.js")
    fun getAHShareData(): Observable<AHShareData>

    @GET("js/daily/adr_radar/json/b_index_w.js")
    fun getWorldStockIndex(): Observable<WorldStockIndex>

    @GET("js/daily/adr_radar/json/b_index_adr.js")
    fun getUsReceiptData(@Query("t") t: String): Observable<UsReceiptData>

    @GET("/js/daily/technicalAnalysis/updown/{stockCode}_p.js")
    fun getTechnicalAnalysisData(@Path("stockCode") stockCode: String): Observable<TechnicalAnalysisData>

    @GET("ad/jpad2020/data.js")
    fun getRadarCellAdvert(): Observable<String>

    @GET("ad/gswarrants/gswarrants{bv}.js")
    fun getGsWarrantsMapping(@Path("bv") buildVariants: String): Observable<ArrayList<GsWarrants>>

    @GET("ad/gswarrants/gs_popular.js")
    fun getSearchStockGsWarrant(@Query("t") ts: String): Observable<String>

    @GET("ad/bnp2016/bnp_list.js")
    fun getTop20BnpList(@Query("t") ts: String): Observable<Top20Bnp>

    @GET("ad/ubs2016/feed1.js")
    fun getUbsAdvert(@Query("t") ts: String): Observable<ArrayList<UbsData>>

    //video360
    @GET("/hk/bkn/file360/status/{dateFolder}/articleFile360List_842.js")
    fun getVideo360Mapping(@Path("dateFolder") dateFolder: String, @Query("t") t: String): Observable<ArrayList<Video360MappingData>>

    /**
     * location is encoded and sits right after "chartdata" with no separator. A location of "/hk"
     * with code "00700" therefore requests chartdata/hk/d1/price/00700_price_d1.txt.
     */
    @GET("chartdata{location}/d1/price/{stock_code}_price_d1.txt")
    fun getStockChatD1(@Path("stock_code") stockCode: String,
                       @Path("location", encoded = true) location: String): Observable<ChartD1Data>

    @GET("chartdata{location}/m3/price/{stock_code}_price_m3.txt")
    fun getStockChatM3(@Path("stock_code") stockCode: String,
                       @Path("location", encoded = true) location: String): Observable<ChartM3Data>

    /**
     * {time} appears twice and both places take the same value: stockType S and time "d1" request
     * chartdata/d1/rsi/S_rsi_d1.txt.
     */
    @GET("chartdata/{time}/rsi/{stock_type}_rsi_{time}.txt")
    fun getStockRsiChat(
        @Path("stock_type") stockType: String,
        @Path("time") time: String
    ): Observable<ChartRsiData>

    @GET("chartdata/{time}/price/{stock_type}_price_{time}.txt")
    fun getFullStockChat(
        @Path("stock_type") stockType: String,
        @Path("time") time: String
    ): Observable<ChartFullData>

    @GET("UTF8/sectors/sectorList.js")
    fun getSectoryType(@Query("t") t: String): Observable<ArrayList<SectorTypeData>>

    @GET("UTF8/sectors/stocks/{stock_code}_sector.js")
    fun getStockSector(@Path("stock_code") stockCode: String,
                       @Query("t") timestamp: String): Observable<StockSector>

    @GET("js/real/hk/rel_warrant/json/{stockCode}_{type}.js")
    fun getRelWarrantList(
        @Path("stockCode") stockCode: String,
        @Path("type") type: String
    ): Observable<ArrayList<QuoteRelWarrant>>

    /**
     * The one stock value fills both {stock} slots, so stock "00005" and page "1" request
     * cnt/utf8/stockList/HK/00005/00005_1.js.
     */
    @GET("cnt/utf8/stockList/HK/{stock}/{stock}_{page}.js")
    fun getQuoteNews(@Path("stock") stock: String,
                     @Path("page") page: String): Observable<ArrayList<NewsList>>

    @GET("securityQuote/technicalIndicator/indicator.php")
    fun getIndicatorList(): Observable<IndicatorDataList>

    /**
     * The properties file comes back as raw text and is not parsed.
     */
    @GET("codetable/zhToCN_zh_CN.properties")
    fun getZhToCn(@Query("t") t: String): Observable<String>

    /**
     * Naming the companion Factory lets callers write MasterApiService.create(domain).
     */
    companion object Factory {
        // Retrofit's baseUrl throws IllegalArgumentException when domain has a path that does not
        // end in "/". Relative paths below are resolved against that last "/".
        fun create(domain: String): MasterApiService {
            // Converter factories are tried in the order added, so CustomGsonConverterFactory only
            // sees a type after both earlier factories decline it. The call adapter factory is
            // kept in a separate list, so its position among the converters does not matter. Each
            // create call builds a new client from ApiService.builder, carrying whatever that
            // builder holds.
            val retrofit = Retrofit.Builder()
                .baseUrl(domain)
                .addConverterFactory(ApiService.nullOnEmptyConverterFactory)
                .addConverterFactory(ToStringConverterFactory())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(CustomGsonConverterFactory.create())
                .client(ApiService.builder.build())
                .build()
            // Retrofit returns a dynamic proxy and reads each method's annotations when that
            // method is first invoked. A method whose types cannot be handled therefore fails at
            // that call, not here.
            return retrofit.create(MasterApiService::class.java)
        }

        // Same as create, but without the Gson converter
        fun createForPlainText(domain: String): MasterApiService {
            // Without the Gson factory only types the two remaining factories accept can be read.
            // A method returning another type makes Retrofit throw IllegalArgumentException the
            // first time it is invoked on this instance.
            val retrofit = Retrofit.Builder()
                .baseUrl(domain)
                .addConverterFactory(ApiService.nullOnEmptyConverterFactory)
                .addConverterFactory(ToStringConverterFactory())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(ApiService.builder.build())
                .build()
            // The returned proxy exposes every method of the interface, including the typed ones
            // that this converter set may not handle.
            return retrofit.create(MasterApiService::class.java)
        }
    }
}
