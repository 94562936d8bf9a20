/*
 * Hosts a video slot that first shows an ItvcFragment and, once that fragment reports completion,
 * replaces it with an OntvPlayerFragment in the same container. onViewCreated gives the container
 * a generated id and loads the first child. The completion callback passes its muted flag on to
 * the new player. onResume and onPause forward the visibility hint and the lifecycle call to
 * whichever child is current, and a share listener stored beforehand is handed to the player when
 * it is built.
 */
package com.zentetec.on.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.zentetec.on.R
import com.zentetec.on.utilities.UniqueIdGenerator

class ContentVideoFragment : Fragment() {

    /**
     * Holds whichever child is current. It stays null until onViewCreated runs, so resume and
     * pause do nothing before then.
     */
    var playerFragment : BasePlayerFragment? = null

    /**
     * Read only when the player is built, so it reaches the player only if it is set before the
     * ITVC callback fires.
     */
    private var playerShareOnClickListener: OntvPlayerFragment.PlayerShareOnClickListener? = null

    var videoContainer : FrameLayout? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_content_video, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val layout = view.findViewById<FrameLayout>(R.id.video_container)
        // The container's id is replaced by one from UniqueIdGenerator, and both replace calls
        // below target this new id through videoContainer.
        layout.id = UniqueIdGenerator.generate(activity!!, uniqueId_from)
        videoContainer = layout

        loadItvcFragment()
    }

    override fun onResume() {
        super.onResume()
        if (playerFragment != null) {
            // The child gets this fragment's current hint before its onResume runs, so it sees the
            // same visibility.
            playerFragment!!.userVisibleHint = userVisibleHint
            playerFragment!!.onResume()
        }
    }

    override fun onPause() {
        super.onPause()
        if (playerFragment != null) {
            playerFragment!!.userVisibleHint = userVisibleHint
            playerFragment!!.onPause()
        }
    }

    private fun loadItvcFragment() {
        try{
            playerFragment = ItvcFragment()
            val bundle = Bundle()
            playerFragment!!.arguments = bundle

            // Once the ITVC fragment completes, swap in the actual player
            (playerFragment as ItvcFragment).onCompleteItvc = { isMuted ->
                playerFragment?.onDestroy()
                loadPlayerFragment(isMuted)
            }

            // Any exception while building or committing is swallowed, which can leave
            // playerFragment set but not shown.
            childFragmentManager?.beginTransaction()
                ?.replace(videoContainer!!.id, playerFragment as ItvcFragment)
                ?.commit()

        }catch (e: Exception){
        }
    }

    private fun loadPlayerFragment(isMuted: Boolean) {
        playerFragment = OntvPlayerFragment()
        val fragment = playerFragment as OntvPlayerFragment
        val bundle = Bundle()
        bundle.putInt("controllerId", R.layout.player_controller_archive)
        bundle.putInt("parentContainerId", R.id.app_bar_main)
        // arguments!! throws if this fragment was given no arguments, and a missing vItem key
        // becomes an empty string.
        bundle.putString("vItem", arguments!!.getString("vItem", ""))
        bundle.putBoolean("isMuted", isMuted)
        bundle.putBoolean("showBackButton", false)
        bundle.putString("shareType", "News")
        fragment.arguments = bundle

        playerShareOnClickListener?.let {
            fragment.setPlayerShareOnClickListener(it)
        }

        try{
            // commitAllowingStateLoss lets the swap go through even if the callback fires after
            // state is saved, where commit would throw.
            childFragmentManager?.beginTransaction()
                ?.replace(videoContainer!!.id, fragment)
                ?.commitAllowingStateLoss()
        }catch (e: Exception){
        }
    }

    companion object{
        const val uniqueId_from = 1000
    }

    /**
     * Only stores the listener and has no effect on a player that already exists.
     */
    fun setPlayerShareOnClickListener(playerShareOnClickListener: OntvPlayerFragment.PlayerShareOnClickListener) {
        this.playerShareOnClickListener = playerShareOnClickListener
    }
}
