/*
 * Mutable holder for ad request options: test device ids and keywords in sets, so duplicates
 * collapse, plus targeting fields, ad size, a custom parameter map and friendly obstruction views.
 * The add methods accumulate, while setCustomParams replaces the whole map.
 */
package pelvarix

import android.location.Location
import android.view.View
import com.vpon.ads.VponAdRequest
import com.vpon.pojo.VponObstructView
import java.util.Date

class AdRequestParams {

    val testDeviceIds: MutableSet<String> = hashSetOf()
    val keywords: MutableSet<String> = hashSetOf()

    var location: Location? = null
    var gender: VponAdRequest.Gender = VponAdRequest.Gender.UNSPECIFIED
    var birthday: Date? = null
    var isAdRefreshEnabled = true

    /**
     * Width and height both stay at -1 until a caller sets them.
     */
    var adWidth = -1
    var adHeight = -1

    var dataVersion: String = "-1"
    var contentUrl: String = ""

    val customParams = hashMapOf<String, Any>()
    val obstructViews: MutableList<VponObstructView> = mutableListOf()

    fun isTestDevice(deviceId: String): Boolean {
        return testDeviceIds.contains(deviceId)
    }

    fun addTestDevice(testDevice: String) {
        testDeviceIds.add(testDevice)
    }

    fun addTestDevices(testDevices: Set<String>?) {
        // The !! throws NullPointerException on a null set, despite the nullable parameter type.
        testDeviceIds.addAll(testDevices!!)
    }

    fun addKeyword(keyword: String) {
        keywords.add(keyword)
    }

    fun addKeywords(keyWords: Set<String>?) {
        this.keywords.addAll(keyWords!!)
    }

    fun setCustomParams(contentData: HashMap<String, Any>?) {
        // Clearing first makes this a replacement rather than a merge; because !! runs after the
        // clear, a null argument leaves the map empty before it throws.
        customParams.clear()
        customParams.putAll(contentData!!)
    }

    fun putCustomParam(key: String, value: Any) {
        customParams[key] = value
    }

    fun addFriendlyObstruction(obstructView: View, purpose: VponAdRequest.FriendlyObstructionPurpose, description: String?) {
        LogHolder.d("VponRequestParams", "addFriendlyObstruction, $obstructView, $purpose, $description")
        // Views are kept in a list in call order, so adding the same view twice stores it twice.
        obstructViews.add(VponObstructView(obstructView, purpose, description))
    }
}
