// Stand-in for IMA's AdDisplayContainer: holds the player that plays the ads.
package com.google.ads.interactivemedia.v3.api;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

public interface AdDisplayContainer {
    VideoAdPlayer getPlayer();

    void setPlayer(VideoAdPlayer player);
}
