/*
 * Shows a login form for a portfolio section, or skips straight to that section when stored
 * preferences show a signed-in user whose cookie needs no refresh. onViewCreated asks
 * checkCookieNeedUpdate which path to take: the form path wires the input hints, the buttons and
 * the web links, then fills in the saved credentials. A login press runs login, then getCookie on
 * success, then changeFragmentToPortfo. Each step shows or hides the activity's shared loading
 * layer, and the outcome is written to Portfolio preferences, which checkCookieNeedUpdate reads on
 * later visits.
 */
package com.zentetec.on.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import com.zentetec.on.R
import com.zentetec.on.activity.BaseListFragment
import com.zentetec.on.activity.Layer2Activity
import com.zentetec.on.activity.WebViewActivity
import com.zentetec.on.analytics.AnalyticsHelper
import com.zentetec.on.apiservice.MasterApiManager
import com.zentetec.on.core.App
import com.zentetec.on.customComponent.ToolbarManager
import com.zentetec.on.data.config.IpConfigIns
import com.zentetec.on.data.config.SiteMapIns
import com.zentetec.on.data.gson.config.SiteMapConfig
import com.zentetec.on.data.sharedPreferences.Portfolio
import com.zentetec.on.ui.LoadingLayer
import com.zentetec.on.ui.dialog.AlertsDialog
import com.zentetec.on.utilities.DeleteAccountHelper
import kotlinx.android.synthetic.main.fragment_login_portfo.*
import java.text.SimpleDateFormat
import java.util.Date

class LoginPortfoFragment : BaseListFragment() {

    /**
     * Created with the fragment and disposed in onDestroy; both login and getCookie go through
     * this one instance.
     */
    private val apiManager = MasterApiManager.create()
    /**
     * Holds the trimmed input from the last login press, so the success callback in login can
     * store it after the request returns.
     */
    private var username: String = ""
    private var password: String = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(
            R.layout.fragment_login_portfo,
            container,
            false
        )
    }


    override fun onDestroy() {

        super.onDestroy()

        // Disposing here rather than in onDestroyView keeps the manager usable for as long as the
        // fragment object lives.
        apiManager.dispose()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        if (activity is ToolbarManager) {
            val toolbarManager = activity as ToolbarManager
            toolbarManager.initToolbar(getString(R.string.title_portfo_login))
        }

        // The fragment must be created with arguments holding a Tag under this key; if arguments
        // are missing, the !! throws.
        this.landingData = arguments!!.getSerializable(getString(R.string.landingParm)) as SiteMapConfig.Overview.Tag

        loadTranspage()


        // True means the form is needed; false means the user counts as logged in and is sent on
        // without the form being set up.
        if (checkCookieNeedUpdate()) {
            editEmail
                .addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                    }

                    override fun beforeTextChanged(
                        s: CharSequence?, start: Int,
                        count: Int, after: Int
                    ) {
                    }

                    override fun onTextChanged(
                        s: CharSequence?, start: Int,
                        before: Int, count: Int
                    ) {
                        // The hint is shown only while the field is empty; INVISIBLE rather than
                        // GONE keeps its layout space, so the form does not shift.
                        if (s.toString() == "") {
                            txtHintEmail.visibility = View.VISIBLE
                        } else {
                            txtHintEmail.visibility = View.INVISIBLE
                        }
                    }
                })

            editPassword
                .addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                    }

                    override fun beforeTextChanged(
                        s: CharSequence?, start: Int,
                        count: Int, after: Int
                    ) {
                    }

                    override fun onTextChanged(
                        s: CharSequence?, start: Int,
                        before: Int, count: Int
                    ) {
                        if (s.toString() == "") {
                            txtHintPassword.visibility = View.VISIBLE
                        } else {
                            txtHintPassword.visibility = View.INVISIBLE
                        }
                    }
                })



            btnLogin
                .setOnClickListener {
                    // Hides the keyboard for both fields, because either one may hold focus when
                    // the button is pressed.
                    val imm = context!!.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(
                        editEmail.windowToken,
                        0
                    )
                    imm.hideSoftInputFromWindow(
                        editPassword.windowToken,
                        0
                    )

                    username = editEmail.text
                        .toString()
                        .trim()
                    password = editPassword.text
                        .toString()
                        .trim()

                    // The username is checked first, so when both fields are empty only the
                    // username alert appears. Comparing to "" ignoring case is the same as an
                    // emptiness check.
                    if (username.equals("", ignoreCase = true)) {
                        AlertsDialog.show(
                            context!!, null,
                            getString(R.string.alerts_login_no_username)
                        )
                    } else if (password.equals("", ignoreCase = true)) {
                        AlertsDialog.show(
                            context!!, null,
                            getString(R.string.alerts_login_no_password)
                        )
                    } else {
                        // The loading layer is shown before the request; the callbacks in login
                        // and getCookie are what hide it again.
                        activity!!.findViewById<LoadingLayer>(R.id.loadingLayer).display()

                        login()
                    }
                }

            btnRegister
                .setOnClickListener {
                    // The link is membershipHost plus a fixed path, passed through App.formatUrl,
                    // and opened in WebViewActivity under the "link" extra.
                    val url = App.instance
                        .formatUrl(
                            IpConfigIns.getConfig()?.membershipHost +
                                    "/cgi-bin/mem/newuser_terms.cgi?came_from=M18&promo=done&ref=app"
                        )

                    val intent = Intent(activity, WebViewActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    intent.putExtra("link", url)
                    startActivity(intent)


                    // Uses the same value 103 that changeFragmentToPortfo passes to
                    // SiteMapIns.findTagByID.
                    AnalyticsHelper.logAction(
                        context!!, 103,
                        "registration"
                    )
                }

            txtForgetEmail
                .setOnClickListener {

                    val url = App.instance
                        .formatUrl(
                            IpConfigIns.getConfig()?.membershipHost +
                                    "/mem/forgetlogin.html?ref=app"
                        )

                    val intent = Intent(activity, WebViewActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    intent.putExtra("link", url)
                    startActivity(intent)
                }

            txtForgetPassword
                .setOnClickListener {

                    val url = App.instance
                        .formatUrl(
                            IpConfigIns.getConfig()?.membershipHost +
                                    "/mem/forgetpassword.html?ref=app"
                        )

                    val intent = Intent(activity, WebViewActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    intent.putExtra("link", url)
                    startActivity(intent)
                }

            this.txtDeleteAccount
                .setOnClickListener {

                    // Hands the current activity to DeleteAccountHelper; nothing in this fragment
                    // waits on the result.
                    DeleteAccountHelper.startRequestForDeleteAccount(activity)
                }


            // Runs after the watchers are attached, so the setText calls inside it also update the
            // hint visibility.
            initUserInfo()

        } else {
            changeFragmentToPortfo()
        }
    }

    override fun onResume() {

        super.onResume()


        // Logs the login action on each resume, but only while the form is needed, using the same
        // test as onViewCreated.
        if (checkCookieNeedUpdate()) {
            AnalyticsHelper.logAction(
                context!!,
                103,
                "login"
            )
        }
    }


    fun checkCookieNeedUpdate(): Boolean {

        // Stays true when reading preferences throws, so any failure falls back to showing the
        // login form.
        var needUpdate = true

        try {
            val prefs = PreferenceManager
                .getDefaultSharedPreferences(App.instance)
            val sp = Portfolio(prefs)


            // A LOGIN_STATUS of 0 means no one is logged in, so the form is needed whatever the
            // stored date is.
            if (sp.LOGIN_STATUS == 0) {
                return true
            }

            // For a logged-in user, App.checkCookieNeedUpdate judges the stored date, which login
            // writes as yyyy-MM-dd.
            needUpdate = App.instance.checkCookieNeedUpdate(sp.LAST_UPDATE_DATE)
        } catch (e: Exception) {
        }

        return needUpdate
    }


    fun changeFragmentToPortfo() {
        val intent = Intent(activity, Layer2Activity::class.java)

        // If no tag has this ID, nothing starts, and the user stays where they are.
        var currentTag = SiteMapIns.findTagByID(103)

        if (currentTag != null) {
            // Rebuilds the tag with every field copied except the one between dayLimit and
            // landingParm, which is set to "Portfo".
            currentTag = SiteMapConfig.Overview.Tag(
                currentTag.menuID,
                currentTag.title,
                currentTag.span,
                currentTag.gaTag,
                currentTag.urchinTag,
                currentTag.firebaseTag,
                currentTag.adZone,
                currentTag.dayLimit,
                "Portfo",
                currentTag.landingParm
            )

            intent.putExtra(
                getString(R.string.landing_data),
                currentTag
            )

            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
        }
    }

    fun initUserInfo() {

        // Fills both fields from stored preferences. Login only ever writes USERNAME, after
        // clearing, so the password field is filled only if something else stored PASSWORD.
        editEmail.setText(
            (Portfolio(
                PreferenceManager
                    .getDefaultSharedPreferences(
                        App.instance
                    )
            ).USERNAME)
        )

        editPassword.setText(
            (Portfolio(
                PreferenceManager
                    .getDefaultSharedPreferences(
                        App.instance
                    )
            ).PASSWORD)
        )

        // adsIsLoaded keeps the bottom banner from loading more than once, even if initUserInfo
        // runs again.
        if (!adsIsLoaded) {
            adsIsLoaded = true
            loadBottomBanner()
        }
    }

    /**
     * Of the three callbacks, the first only hides the loading layer, the second reads the
     * response text, and the third shows an error's text in an alert.
     */
    fun login() {

        this.apiManager.login(
            this.username,
            this.password,
            {

                activity!!.findViewById<LoadingLayer>(R.id.loadingLayer).dismiss()
            },
            {

                // Line breaks are removed before matching; for example "SUCCESS\r\n" becomes
                // "SUCCESS". The substring checks run in order, so a response holding both SUCCESS
                // and an error code counts as success.
                val res = it.replace(Regex("[\\r\\n]+"), "")

                if (res.contains("SUCCESS", ignoreCase = true)) {
                    val prefs = PreferenceManager.getDefaultSharedPreferences(
                        App.instance
                    )
                    val sp = Portfolio(prefs)

                    // All Portfolio values are cleared before the new login is written, so nothing
                    // from an earlier account is left behind.
                    sp.clear()

                    sp.USERNAME = this.username
                    sp.LOGIN_STATUS = 1

                    // The date has a four-digit year, then month and day, joined by hyphens;
                    // checkCookieNeedUpdate passes this value on to App.checkCookieNeedUpdate.
                    val sdf = SimpleDateFormat("yyyy-MM-dd")
                    val currentDate = sdf.format(Date())
                    sp.LAST_UPDATE_DATE = currentDate

                    // The loading layer is shown again, because the cookie request follows
                    // straight away.
                    activity!!.findViewById<LoadingLayer>(R.id.loadingLayer).display()
                    this.getCookie()
                } else if (res.contains(
                        "ERROR_WRONG_PASSWORD",
                        ignoreCase = true
                    )
                ) {
                    AlertsDialog.show(
                        context!!, null,
                        getString(R.string.alerts_login_wrong_password)
                    )
                } else if (res.contains(
                        "ERROR_NO_SUCH_USER",
                        ignoreCase = true
                    ) || res.contains(
                        "ERROR_INVALID_EMAIL",
                        ignoreCase = true
                    )
                ) {
                    AlertsDialog.show(
                        context!!, null,
                        getString(R.string.alerts_login_invalid_email)
                    )
                } else if (res.contains(
                        "ERROR_WITHOUT_PASSWORD",
                        ignoreCase = true
                    )
                ) {
                    AlertsDialog.show(
                        context!!, null,
                        getString(R.string.alerts_login_without_password)
                    )
                } else {
                    // A response matching no known code is shown as it arrived, with its line
                    // breaks kept.
                    AlertsDialog.show(
                        context!!, null,
                        it
                    )
                }
            },
            {

                activity!!.findViewById<LoadingLayer>(R.id.loadingLayer).dismiss()

                AlertsDialog.show(
                    context!!, null, it.toString()
                )
            }
        )
    }

    fun getCookie() {
        // Of the three callbacks, the first only hides the loading layer, the second moves on to
        // the portfolio screen, and the third shows the cookie-failure alert.
        this.apiManager.getCookie(
            {

                activity!!.findViewById<LoadingLayer>(R.id.loadingLayer).dismiss()
            },
            {

                // This is reached only after a successful login has stored LOGIN_STATUS 1 and the
                // date.
                changeFragmentToPortfo()
            },
            {

                activity!!.findViewById<LoadingLayer>(R.id.loadingLayer).dismiss()

                AlertsDialog.show(
                    context!!,
                    null,
                    getString(R.string.alerts_login_get_cookies_fail)
                )
            }
        )
    }


}
