package com.zentetec.on.customComponent

/**
 * Implemented by callers of the player. onPlayerError may receive a null error.
 */
interface PlayerCallback {

    /**
     * Clients can use this method to receive the errors from the Player through their calling
     * context.
     *
     * Return true to mark that the error is handled.
     */
    fun onPlayerError(error: Exception): Boolean

    /**
     * Clients can use this method to receive the callback for the player state being changed.
     */
    fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int)
}
