/*
 * Shows a sector picker above a child area that holds either a sector news list or a sector peer
 * list, and lets the user switch between the two. On view creation it reads the landing tag, an
 * optional uuid and an optional content type from the arguments, wires the buttons, then requests
 * sector types. One API callback fills two lists, the server list as is and a copy with a leading
 * "all" entry, and another builds the selection dialog and the first child fragment. Picking a
 * sector or toggling the mode updates currentUUid and currentName and calls replaceContentView,
 * which hands them to a new child fragment.
 */
package com.zentetec.on.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.zentetec.on.R
import com.zentetec.on.activity.Layer2Activity
import com.zentetec.on.activity.PeerActivity
import com.zentetec.on.apiservice.MasterApiManager
import com.zentetec.on.customComponent.CusTranslateTextView
import com.zentetec.on.data.config.SiteMapIns
import com.zentetec.on.data.gson.SectorTypeData
import com.zentetec.on.data.gson.config.SiteMapConfig
import com.zentetec.on.ui.dialog.SectorSelectDialog

class SectorMainFragment : Fragment() {

    var fragment: Fragment? = null
    /**
     * Set in onViewCreated before any call to replaceContentView, which passes it on to every
     * child fragment.
     */
    private lateinit var landingData: SiteMapConfig.Overview.Tag
    private lateinit var sectorSelectDialog: SectorSelectDialog
    /**
     * The default matches the synthetic entry added to sectorTypeList, so with no uuid argument
     * the "all" entry is the selection.
     */
    var currentUUid = "all"
    var currentName = "全部"
    /**
     * Sector list exactly as returned by the server, with no "all" entry; the dialog uses it in
     * peer mode.
     */
    private var originalSectorList = ArrayList<SectorTypeData>()
    private val apiManager = MasterApiManager.Factory.create()
    /**
     * The server list with an "all" entry in front; the dialog uses it in news mode, and the
     * spinner stays inert while it is empty.
     */
    private var sectorTypeList = ArrayList<SectorTypeData>()

    var contentType: SectorContentType = SectorContentType.NEWS

    enum class SectorContentType {
        NEWS,
        PEER,
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_sector_main, container, false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // The cast throws if the landing tag argument is missing or has another type, so callers
        // must always supply it.
        landingData = requireArguments().getSerializable(getString(R.string.landingParm)) as SiteMapConfig.Overview.Tag
        // A null or empty uuid keeps the "all" default.
        if (requireArguments().getString("uuid") != null && requireArguments().getString("uuid")!!
                .isNotEmpty()
        ) {
            currentUUid = requireArguments().getString("uuid")!!
        }
        if (requireArguments().getSerializable("content_type") != null) {
            contentType =
                requireArguments().getSerializable("content_type") as SectorContentType
        }
        // Runs before the download, so the dialog does not exist yet; this is why later code
        // checks sectorSelectDialog.isInitialized.
        initView()
        downloadSectorType()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        apiManager.dispose()
    }

    override fun onResume() {
        super.onResume()
        updateLanguage()
    }

    /**
     * Reapplies the spinner and toggle texts on every resume, and refreshes the dialog only once
     * the download has created it.
     */
    private fun updateLanguage() {
        requireView()
            .findViewById<CusTranslateTextView>(R.id.btn_spinner)
            .setText(currentName)
        if (contentType == SectorContentType.NEWS) {
            requireView()
                .findViewById<CusTranslateTextView>(R.id.btnPeer)
                .setText("同業")
        } else {
            requireView()
                .findViewById<CusTranslateTextView>(R.id.btnPeer)
                .setText("新聞")
        }
        if (::sectorSelectDialog.isInitialized) {
            sectorSelectDialog.updateLanguage()
        }
    }

    private fun initView() {
        if (contentType == SectorContentType.NEWS) {
            requireView()
                .findViewById<CusTranslateTextView>(R.id.btnPeer)
                .setText("同業")
        } else {
            requireView()
                .findViewById<CusTranslateTextView>(R.id.btnPeer)
                .setText("新聞")
        }

        // The toggle always shows the label of the mode it switches to, not the current one.
        requireView()
            .findViewById<CusTranslateTextView>(R.id.btnPeer)
            .setOnClickListener {
                if (contentType == SectorContentType.NEWS) {
                    // With "all" selected in news mode, no peer list is shown here; instead
                    // Layer2Activity is opened with the tag looked up by ID 404.
                    if (currentUUid == "all"){
                        val openLayer2 = Intent(context, Layer2Activity::class.java)
                        openLayer2.putExtra(
                            getString(R.string.landing_data),
                            SiteMapIns.findTagByID(404),
                        )
                        startActivity(openLayer2)
                    }else{
                        contentType = SectorContentType.PEER
                        requireView()
                            .findViewById<CusTranslateTextView>(R.id.btnPeer)
                            .setText("新聞")
                        if (::sectorSelectDialog.isInitialized) {
                            // Peer mode offers only real sectors, so the dialog gets the list
                            // without "all"; currentUUid stays unchanged because this branch only
                            // runs when it is not "all".
                            sectorSelectDialog.updateSectorTypeList(originalSectorList)
                        }
                        replaceContentView(SectorContentType.PEER)
                    }
                } else {
                    requireView()
                        .findViewById<CusTranslateTextView>(R.id.btnPeer)
                        .setText("同業")
                    contentType = SectorContentType.NEWS
                    if (::sectorSelectDialog.isInitialized) {
                        // Back in news mode the dialog gets the list with "all" again.
                        sectorSelectDialog.updateSectorTypeList(sectorTypeList)
                    }
                    replaceContentView(SectorContentType.NEWS)
                }
            }

        requireView()
            .findViewById<CusTranslateTextView>(R.id.btn_spinner)
            .setText(currentName)
        requireView().findViewById<LinearLayout>(R.id.spinnerContainer).setOnClickListener {
            if (sectorTypeList.isNotEmpty()) {
                sectorSelectDialog.show()
            }
        }
    }

    private fun downloadSectorType() {
        apiManager.getSectorTypeData(
            {
                // The dialog is built only in this callback, so until it runs the isInitialized
                // checks skip every dialog update.
                sectorSelectDialog =
                    SectorSelectDialog(requireContext()) { sectorType ->
                        // 当选中项变化时更新按钮文本
                        val context = context
                        // Only a Layer2Activity host is told about the new sector; any other host
                        // gets just the local update.
                        if (context is Layer2Activity) {
                            context.setSectorType(sectorType.uuid, sectorType.name)
                        }
                        currentUUid = sectorType.uuid
                        currentName = sectorType.name
                        requireView()
                            .findViewById<CusTranslateTextView>(R.id.btn_spinner)
                            .setText(currentName)
                        replaceContentView(contentType)
                    }
                if (contentType == SectorContentType.NEWS) {
                    sectorSelectDialog.updateSectorTypeList(sectorTypeList)
                    // If the uuid is not in the list, the name becomes an empty string. For
                    // example, uuid "all" resolves to the synthetic entry's name in news mode, but
                    // in peer mode it is not in originalSectorList and gives "".
                    currentName = sectorTypeList.find { it.uuid == currentUUid }?.name ?: ""
                } else {
                    sectorSelectDialog.updateSectorTypeList(originalSectorList)
                    currentName = originalSectorList.find { it.uuid == currentUUid }?.name ?: ""
                }
                requireView()
                    .findViewById<CusTranslateTextView>(R.id.btn_spinner)
                    .setText(currentName)
                replaceContentView(contentType)
            },
            {
                originalSectorList = it
                // A new list on each download keeps repeated loads from piling up entries; with 3
                // sectors from the server it ends with 4 entries, "all" first and the rest in
                // server order.
                sectorTypeList = ArrayList()
                sectorTypeList.add(SectorTypeData("all", "全部"))
                for (i in 0 until it.size) {
                    sectorTypeList.add(it[i])
                }
            },
            { },
        )
    }

    /**
     * Builds a new child fragment on every call, passes it the current uuid, name and landing tag,
     * and sets the host's title when the host is Layer2Activity or PeerActivity.
     */
    fun replaceContentView(type: SectorContentType) {
        val bundle = Bundle()
        when (type) {
            SectorContentType.NEWS -> {
                this.fragment = SectorNewsFragment()
                bundle.putString("uuid", currentUUid)
                bundle.putString("name", currentName)
                bundle.putSerializable(
                    getString(R.string.landingParm),
                    landingData,
                )
                this.fragment?.arguments = bundle
                // 宿主為 Layer2Activity 或 PeerActivity 時更新標題
                if (activity is Layer2Activity) {
                    (activity as Layer2Activity).updateTitle("板塊新聞")
                }
                if (activity is PeerActivity) {
                    (activity as PeerActivity).updateTitle("板塊新聞")
                }
            }

            SectorContentType.PEER -> {
                this.fragment = OverViewPeersFragment()
                bundle.putString("uuid", currentUUid)
                bundle.putString("name", currentName)
                bundle.putSerializable(
                    getString(R.string.landingParm),
                    landingData,
                )
                this.fragment?.arguments = bundle
                if (activity is Layer2Activity) {
                    (activity as Layer2Activity).updateTitle("同業一覽")
                }
                if (activity is PeerActivity) {
                    (activity as PeerActivity).updateTitle("同業一覽")
                }
            }
        }
        // The commit is asynchronous, so the child fragment is attached on a later frame.
        childFragmentManager.beginTransaction()
            .replace(R.id.content, this.fragment!!)
            .commitAllowingStateLoss()
    }
}
