/*
 * Hosts an ExoPlayer PlayerView inside a FrameLayout and plays a Media item. The stream type is
 * inferred from the URI's extension, and the source is wrapped in an IMA AdsMediaSource when the
 * item carries an ad tag. setMedia or setMediaSource stores the source and tries to start a
 * player. onResume builds and prepares the player, while onPause and onDetachedFromWindow release
 * it after saving play-when-ready, volume and resume position, so the next initializePlayer
 * restores them. Player callbacks show toasts for unsupported tracks and decoder failures, and
 * forward state changes to PlayerCallback. Errors set needRetrySource so the next initializePlayer
 * prepares again. IMA ad events update the ad flags, fire impression URLs from ItvcCombine and
 * reach listeners registered beforehand.
 */
package com.zentetec.on.customComponent;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.zentetec.on.R;
import com.zentetec.on.adController.itvc.ItvcCombine;
import com.zentetec.on.adControllerWithKotlin.openX.ImpressionLog;
import com.zentetec.on.apiservice.ApiService;
import com.zentetec.on.log.CLog;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.OkHttpClient;

/**
 * Acts as the player's event listener. It is registered in initializePlayer and removed in
 * releasePlayer, so callbacks arrive only while a player is attached to playerView.
 */
public class CusPlayerView extends FrameLayout implements Player.EventListener {

    private static final String TAG = "CusPlayerView";

    protected PlayerView playerView;
    protected SimpleExoPlayer player;
    protected MediaSource mediaSource;
    /**
     * Created together with each new player and set back to null on release. onTracksChanged and
     * changeVideoResolutionSelection read it, so they depend on a live player.
     */
    protected DefaultTrackSelector trackSelector;
    protected boolean shouldAutoPlay;
    protected DefaultBandwidthMeter bandwidthMeter;
    /**
     * One of DefaultRenderersFactory's extension renderer modes, read once in init and applied to
     * every player built later.
     */
    protected int extensionMode;

    /**
     * Set by setMediaSource, by a newly built player and by onPlayerError. initializePlayer clears
     * it right after preparing, so it marks a source that still needs prepare.
     */
    protected boolean needRetrySource;
    /**
     * True from the IMA LOADED event until ALL_ADS_COMPLETED.
     */
    protected boolean isAdDisplayed;

    /**
     * Starts at 0 rather than C.INDEX_UNSET, so the first preparation seeks to window 0 at
     * resumePosition. Only clearResumePosition sets the unset value.
     */
    protected int resumeWindow;
    protected long resumePosition;

    protected ImaAdsLoader adsLoader;
    protected AdsMediaSource adsMediaSource;
    protected VideoAdPlayer videoAdPlayer;
    protected CookieManager cookieManager;

    protected String adUrl;

    /**
     * A no-argument Handler is bound to the looper of the thread that built the view. Media source
     * events passed to setMedia are delivered there.
     */
    protected final Handler mainHandler = new Handler();
    protected Media media;

    protected Context context;

    protected List<AdEvent.AdEventListener> adEventListenerList;

    protected PlayerCallback playerCallback;

    protected int mPlayAdsAfterTime = -1;



    public CusPlayerView(Context context) {
        super(context);
        init(null, 0);
    }

    public CusPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public CusPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * The inner PlayerView gets the same attributes and style as this view and is added at child
     * index 0, so it sits behind any other children. Its built-in controls are turned off.
     */
    public void init(AttributeSet attrs, int defStyle) {
        context = getContext();
        bandwidthMeter = new DefaultBandwidthMeter.Builder(context).build();
        cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        adEventListenerList = new ArrayList<>();
        playerView = new PlayerView(context, attrs, defStyle);
        playerView.setUseController(false);

        // isSurfaceZOrderMediaOverlay runs here, during construction. An override therefore cannot
        // depend on fields that a subclass sets in its own constructor.
        if (playerView.getVideoSurfaceView() instanceof SurfaceView) {
            ((SurfaceView)playerView.getVideoSurfaceView()).setZOrderMediaOverlay(isSurfaceZOrderMediaOverlay());
            CLog.INSTANCE.d(TAG, this + " setSurfaceZOrderMediaOverlay: " + isSurfaceZOrderMediaOverlay());
        }
        addView(playerView, 0);

        if (attrs != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ExoPlayerView, 0, 0);
            try {
                // Without attributes the extension renderer mode stays off.
                extensionMode = a.getInt(R.styleable.ExoPlayerView_video_extension_renderer_mode, DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF);
            } finally {
                // release the TypedArray so that it can be reused.
                a.recycle();
            }
        } else {
            extensionMode = DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF;
        }
    }


    /**
     * Hook for subclasses, read once in init. setSurfaceZOrderMediaOverlay can change the surface
     * later.
     */
    protected boolean isSurfaceZOrderMediaOverlay(){
        return true;
    }

    /**
     * Has an effect only when the PlayerView renders into a SurfaceView; a texture-based surface
     * is left untouched.
     */
    public void setSurfaceZOrderMediaOverlay(Boolean value){
        if (playerView != null
            && playerView.getVideoSurfaceView() instanceof SurfaceView){
            ((SurfaceView)playerView.getVideoSurfaceView()).setZOrderMediaOverlay(value);
            CLog.INSTANCE.d(TAG, this + " setSurfaceZOrderMediaOverlay: " + value);
        }
    }

    public void onStart() {

    }

    public void onStop() {

    }

    /**
     * Pairs with onPause. It rebuilds the player that onPause released, reusing the saved
     * position, autoplay and volume. Before any media is set, initializePlayer returns at once.
     */
    public void onResume() {
        initializePlayer();
        if (playerView != null) {
            playerView.onResume();
        }
    }

    /**
     * The PlayerView is paused first, then releasePlayer saves the state that onResume restores.
     */
    public void onPause() {
        if (playerView != null) {
            playerView.onPause();
        }
        releasePlayer();
    }

    protected void onDestroy() {

    }

    /**
     * Loads through OkHttp, with the view's bandwidth meter attached to the data source factory.
     */
    public void setMedia(Media media, boolean autoPlay) throws ParserException {
        setMedia(media, autoPlay, this.buildDataSourceFactory(this.getContext(), true), null);
    }

    public void setMedia(Media media, boolean autoPlay, MediaSourceEventListener eventListener) throws ParserException {
        setMedia(media, autoPlay, this.buildDataSourceFactory(this.getContext(), true), eventListener);
    }

    /**
     * Builds the content source and, when an ad tag is present, an AdsMediaSource around it. The
     * content source is always handed to setMediaSource, but initializePlayer prepares
     * adsMediaSource in its place whenever that is set. Any eventListener is attached to the
     * content source.
     */
    public void setMedia(Media media, boolean autoPlay, DataSource.Factory mediaDataSourceFactory, MediaSourceEventListener eventListener) throws ParserException {
        this.media = media;
        MediaSource mediaSource = buildMediaSource(getContext(), media.getMediaUri(), mediaDataSourceFactory, null);

        if (media.getGoogleAdsPath() != null) {
            // The IMA loader is created only once per view. Later calls with an ad tag reuse it,
            // and only the AdsMediaSource below is rebuilt.
            if (adsLoader == null) {
                //Set Google Ads Path /
                adsLoader = new ImaAdsLoader.Builder(context).buildForAdTag(Uri.parse(media.getGoogleAdsPath()));
                adsLoader.getAdsLoader().addAdsLoadedListener(new AdsLoadedListener(media.getItvcCombine()));

                // Wraps the player that IMA supplies by default. Each call is passed on to it
                // unchanged, and the ad media URL is copied into adUrl for getAdUrl.
                final VideoAdPlayer defaultVideoAdPlayer = adsLoader.getAdDisplayContainer().getPlayer();
                videoAdPlayer = new VideoAdPlayer() {
                    @Override
                    public void loadAd(AdMediaInfo adMediaInfo, AdPodInfo adPodInfo) {
                        CLog.INSTANCE.d(TAG, "videoAdPlayer playAd: " + adMediaInfo + ", " + adPodInfo);
                        if (adMediaInfo != null) {
                            adUrl = adMediaInfo.getUrl();
                        }
                        defaultVideoAdPlayer.loadAd(adMediaInfo, adPodInfo);
                    }

                    @Override
                    public void playAd(AdMediaInfo adMediaInfo) {
                        CLog.INSTANCE.d(TAG, "videoAdPlayer playAd: " + adMediaInfo);
                        // Unlike loadAd, a null AdMediaInfo is not forwarded here.
                        if (adMediaInfo != null) {
                            adUrl = adMediaInfo.getUrl();
                            defaultVideoAdPlayer.playAd(adMediaInfo);
                        }
                    }

                    @Override
                    public void pauseAd(AdMediaInfo adMediaInfo) {
                        CLog.INSTANCE.d(TAG, "videoAdPlayer pauseAd: " + adMediaInfo);
                        defaultVideoAdPlayer.pauseAd(adMediaInfo);
                    }

                    @Override
                    public void stopAd(AdMediaInfo adMediaInfo) {
                        CLog.INSTANCE.d(TAG, "videoAdPlayer stopAd: " + adMediaInfo);
                        defaultVideoAdPlayer.stopAd(adMediaInfo);
                    }

                    @Override
                    public void release() {
                        defaultVideoAdPlayer.release();
                    }

                    @Override
                    public void addCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
                        defaultVideoAdPlayer.addCallback(videoAdPlayerCallback);
                    }

                    @Override
                    public void removeCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
                        defaultVideoAdPlayer.removeCallback(videoAdPlayerCallback);
                    }

                    @Override
                    public VideoProgressUpdate getAdProgress() {
                        return defaultVideoAdPlayer.getAdProgress();
                    }

                    @Override
                    public int getVolume() {
                        return defaultVideoAdPlayer.getVolume();
                    }
                };
                // The wrapper has to replace the default player on the display container;
                // otherwise the URL-capturing methods are never called.
                adsLoader.getAdDisplayContainer().setPlayer(videoAdPlayer);
            }

            adsMediaSource = new AdsMediaSource(mediaSource, new DataSpec(Uri.parse(media.getGoogleAdsPath())), media.getGoogleAdsPath(),
                    new DefaultMediaSourceFactory(mediaDataSourceFactory), adsLoader, playerView);
        } else {
            // Clearing the ad source keeps an earlier item's ads from being prepared with this
            // content.
            adsMediaSource = null;
        }

        if (eventListener != null) {
            mediaSource.addEventListener(this.mainHandler, eventListener);
        }
        setMediaSource(mediaSource, autoPlay);
    }

    /**
     * A null source, or one equal to the stored source, is ignored, and the autoplay and retry
     * flags keep their old values. Otherwise the flags are set and playback is attempted at once,
     * which does nothing until the PlayerView is created.
     */
    public void setMediaSource(MediaSource mediaSource, boolean autoPlay) throws ParserException {
        if (!(mediaSource == null || mediaSource.equals(this.mediaSource))) {
            this.mediaSource = mediaSource;
            shouldAutoPlay = autoPlay;
            needRetrySource = true;
            initializePlayer();
        }
    }

    public void setPlayerCallback(PlayerCallback playerCallback) {
        this.playerCallback = playerCallback;
    }

    /**
     * Returns at once while no media has been set. A new player always sets needRetrySource, so it
     * is always prepared. An existing player is prepared again only after onPlayerError or
     * setMediaSource has set that flag.
     */
    public void initializePlayer() {
        if (mediaSource == null) {
            return;
        }
        // The PlayerView's player, not the player field, decides whether a new player is needed.
        // releasePlayer detaches it from the view but leaves the field set.
        boolean needNewPlayer = playerView.getPlayer() == null;
        if (needNewPlayer) {
            trackSelector = new DefaultTrackSelector(this.getContext());
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this.getContext());
            renderersFactory.setExtensionRendererMode(extensionMode);
            SimpleExoPlayer.Builder builder = new SimpleExoPlayer.Builder(this.getContext(), renderersFactory);
            builder.setTrackSelector(trackSelector);
            builder.setBandwidthMeter(bandwidthMeter);
            player = builder.build();
            player.addListener(this);

            playerView.setPlayer(player);
            // The ads loader gets the player before any prepare call below, since an
            // AdsMediaSource needs its loader bound to the player that prepares it.
            if (adsLoader != null) {
                adsLoader.setPlayer(player);
            }

            player.setPlayWhenReady(shouldAutoPlay);
            // A volume of -1 means nothing was saved, so the player keeps its default volume.
            if (volume >= 0){
                player.setVolume(volume);
            }
            needRetrySource = true;
        }
        if (needNewPlayer || needRetrySource) {
            // With a saved window, the seek is kept by passing resetPosition false to prepare.
            // Without one, playback starts from the source's default position, as after a
            // behind-live-window error.
            boolean haveResumePosition = resumeWindow != C.INDEX_UNSET;

            if (haveResumePosition) {
                player.seekTo(resumeWindow, resumePosition);
            }
            if (adsMediaSource != null) {
                player.prepare(adsMediaSource);
            } else {
                player.prepare(mediaSource, !haveResumePosition, false);
            }
            needRetrySource = false;
        }
    }

    /**
     * Volume carried across releasePlayer and initializePlayer; -1 means none has been saved yet.
     */
    protected float volume = -1F;

    /**
     * getVolume and updateResumePosition both read through playerView.getPlayer(), so they must
     * run before playerView.setPlayer(null). Otherwise they would save -1 and leave the position
     * unchanged.
     */
    public void releasePlayer() {
        Player player = this.getPlayer();
        if (player != null) {
            shouldAutoPlay = player.getPlayWhenReady();
            volume = this.getVolume();
            updateResumePosition();
            player.removeListener(this);
            player.release();
            if (adsLoader != null) {
                adsLoader.setPlayer(null);
            }
            playerView.setPlayer(null);
            trackSelector = null;
        }
    }

    public long getResumePosition() {
        return resumePosition;
    }

    /**
     * Applied at the next preparation only while resumeWindow is set. For example, calling
     * setResumePosition(30000) before onResume, with resumeWindow still 0, makes initializePlayer
     * seek to window 0 at 30000 ms.
     */
    public void setResumePosition(long resumePosition) {
        this.resumePosition = resumePosition;
    }

    /**
     * Releasing on detach frees the codecs even if onPause was never called. A later onResume
     * builds a fresh player.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releasePlayer();
    }



    /**
     * For an unseekable window the position is stored as C.TIME_UNSET. For a seekable one a
     * negative position is clamped to 0.
     */
    private void updateResumePosition() {
        Player player = this.getPlayer();
        if (player != null) {
            resumeWindow = player.getCurrentWindowIndex();
            resumePosition = player.isCurrentWindowSeekable() ? Math.max(0, player.getCurrentPosition())
                    : C.TIME_UNSET;

        }
    }

    /**
     * Called only for a behind-live-window error, so the retry skips the seek and starts at the
     * source's default position.
     */
    private void clearResumePosition() {
        resumeWindow = C.INDEX_UNSET;
        resumePosition = C.TIME_UNSET;
    }

    /**
     * Returns a new DataSource factory.
     *
     * @param context A {@link Context}.
     * @param useBandwidthMeter Whether to use this view's bandwidth meter as a listener to the new
     *     DataSource factory.
     * @return A new DataSource factory.
     */
    private DataSource.Factory buildDataSourceFactory(Context context, boolean useBandwidthMeter) {
        return buildDataSourceFactory(context, useBandwidthMeter ? bandwidthMeter : null);
    }

    /**
     * Returns a new HttpDataSource factory.
     *
     * @param context A {@link Context}.
     * @param useBandwidthMeter Whether to use this view's bandwidth meter as a listener to the new
     *     DataSource factory.
     * @return A new HttpDataSource factory.
     */
    private HttpDataSource.Factory buildHttpDataSourceFactory(Context context, boolean useBandwidthMeter) {
        return buildHttpDataSourceFactory(context, useBandwidthMeter ? bandwidthMeter : null);
    }

    /**
     * Returns a new DataSource factory.
     *
     * @param context A {@link Context}.
     * @param bandwidthMeter A {@link DefaultBandwidthMeter}
     * @return A new DataSource factory.
     */
    private DataSource.Factory buildDataSourceFactory(Context context, DefaultBandwidthMeter bandwidthMeter) {
        // Local URIs such as files, assets and content are read directly by
        // DefaultDataSourceFactory, and network URIs go to the OkHttp factory. Both report to the
        // same meter when one is given.
        return new DefaultDataSourceFactory(context, bandwidthMeter,
                buildHttpDataSourceFactory(context, bandwidthMeter));
    }

    /**
     * Every call builds a new OkHttpClient from ApiService's shared builder, so the player's
     * requests use that builder's interceptors and settings. The user agent string comes from the
     * app and the "ExoPlayer" label.
     */
    private HttpDataSource.Factory buildHttpDataSourceFactory(Context context, DefaultBandwidthMeter bandwidthMeter) {
        OkHttpClient.Builder builder = ApiService.getBuilder();

        OkHttpClient okHttpClient = builder.build();
        return new OkHttpDataSourceFactory(okHttpClient, Util.getUserAgent(context, "ExoPlayer"), bandwidthMeter);
    }

    /**
     * overrideExtension takes precedence over the URI. For example, "mpd" becomes ".mpd" and maps
     * to DASH, while a null value falls back to the last path segment. setMedia always passes
     * null.
     */
    private MediaSource buildMediaSource(Context context, Uri uri, DataSource.Factory mediaDataSourceFactory, String overrideExtension) {
        @C.ContentType int type;
        if (!TextUtils.isEmpty(overrideExtension)) {
            type = Util.inferContentType("." + overrideExtension);
        } else {
            type = Util.inferContentType(uri.getLastPathSegment());
        }

        switch (type) {
            // Manifests are loaded through a factory without the bandwidth meter. Only the chunks,
            // fetched through mediaDataSourceFactory, feed the bandwidth estimate.
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(
                        new DefaultDashChunkSource.Factory(mediaDataSourceFactory),
                        buildDataSourceFactory(context, false))
                        .createMediaSource(uri);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(
                        new DefaultSsChunkSource.Factory(mediaDataSourceFactory),
                        buildDataSourceFactory(context, false))
                        .createMediaSource(uri);
            // For example, "playlist.m3u8" is inferred as HLS, and "clip.mp4" falls through to the
            // progressive case below.
            case C.TYPE_HLS: {
                return new HlsMediaSource.Factory(mediaDataSourceFactory)
                        .createMediaSource(uri);
            }
            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(mediaDataSourceFactory)
                        .createMediaSource(uri);
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    private DrmSessionManager buildDrmSessionManager(Context context, UUID uuid,
                                                                                         String licenseUrl, String[] keyRequestPropertiesArray, Handler handler) throws UnsupportedDrmException {
        HttpMediaDrmCallback drmCallback = new HttpMediaDrmCallback(licenseUrl,
                buildHttpDataSourceFactory(context, false));

        if (keyRequestPropertiesArray != null) {
            for (int i = 0; i < keyRequestPropertiesArray.length - 1; i += 2) {
                drmCallback.setKeyRequestProperty(keyRequestPropertiesArray[i],
                        keyRequestPropertiesArray[i + 1]);
            }
        }
        return new DefaultDrmSessionManager(uuid,
                FrameworkMediaDrm.newInstance(uuid), drmCallback, null, false, 0);
    }

    private UUID getDrmUuid(String typeString) throws ParserException {
        switch (typeString.toLowerCase()) {
            case "widevine":
                return C.WIDEVINE_UUID;
            case "playready":
                return C.PLAYREADY_UUID;
            default:
                try {
                    return UUID.fromString(typeString);
                } catch (RuntimeException e) {
                    throw new ParserException("Unsupported drm type: " + typeString);
                }
        }
    }

    protected boolean mIsAdPlaying;

    /**
     * Runs on CONTENT_PAUSE_REQUESTED. getCurrentPosition returns resumePosition when no player is
     * attached.
     */
    private void pauseContent() {
        // An ad is about to play; remember where the content was.
        mIsAdPlaying = true;
        adResumePosition = getCurrentPosition();
    }
    /**
     * Stays -1 until the first ad pauses the content.
     */
    protected long adResumePosition = -1;


    /**
     * Only clears the ad-playing flag; it also runs when the ads manager reports an error.
     */
    private void resumeContent() {
        mIsAdPlaying = false;
    }


    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        // trackSelector is non-null here because this listener is added after the selector is
        // created and removed before it is cleared. A toast appears only when tracks of a type
        // exist but no renderer can play any of them.
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
            if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO)
                    == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                Toast.makeText(getContext(), R.string.error_unsupported_video, Toast.LENGTH_SHORT).show();
            }
            if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO)
                    == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                Toast.makeText(getContext(), R.string.error_unsupported_audio, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    /**
     * Forwards unchanged; nothing happens when no callback has been set.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playerCallback != null) {
            playerCallback.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        // A message is shown only for decoder initialization failures. Every other error is
        // handled silently apart from the retry logic below.
        String errorString = null;
        if (e.type == ExoPlaybackException.TYPE_RENDERER) {
            Exception cause = e.getRendererException();
            if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                // Special case for decoder initialization failures.
                MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                        (MediaCodecRenderer.DecoderInitializationException) cause;
                // A null codecInfo means no decoder could be chosen at all. The three messages
                // then tell apart a failed codec query, a missing secure decoder and a missing
                // decoder for the MIME type. A non-null codecInfo means a decoder was found but
                // failed to start.
                if (decoderInitializationException.codecInfo == null) {
                    if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                        errorString = getContext().getString(R.string.error_querying_decoders);
                    } else if (decoderInitializationException.secureDecoderRequired) {
                        errorString =
                                getContext()
                                        .getString(
                                                R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
                    } else {
                        errorString =
                                getContext().getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
                    }
                } else {
                    errorString =
                            getContext()
                                    .getString(
                                            R.string.error_instantiating_decoder,
                                            decoderInitializationException.codecInfo);
                }
            }
        }
        if (errorString != null) {
            Toast.makeText(getContext(), errorString, Toast.LENGTH_SHORT).show();
        }
        // Setting the flag makes the next initializePlayer prepare again. A behind-live-window
        // error retries at once from the default position; any other error only saves the position
        // and waits for a later onResume or setMediaSource.
        needRetrySource = true;
        if (isBehindLiveWindow(e)) {
            clearResumePosition();
            initializePlayer();
        } else {
            updateResumePosition();
        }
    }

    /**
     * Walks the whole cause chain, because the loader can wrap BehindLiveWindowException in other
     * exceptions.
     */
    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        if (needRetrySource) {
            // This will only occur if the user has performed a seek whilst in the error state. Update the
            // resume position so that if the user then retries, playback will resume from the position to
            // which they seeked.
            updateResumePosition();
        }
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Log.d(TAG, "onPlaybackParametersChanged() called with: parameters = [" + playbackParameters + "]");
    }

    /**
     * Holds the ITVC tracking URL lists for the item whose ad tag created the loader. Each
     * progress event below fires the matching list.
     */
    private class AdsLoadedListener implements AdsLoader.AdsLoadedListener {

        private ItvcCombine itvcCombine;

        public AdsLoadedListener(ItvcCombine itvcCombine) {
            this.itvcCombine = itvcCombine;
        }

        @Override
        public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
            // The manager is kept in mAdsManager so ALL_ADS_COMPLETED can destroy it.
            mAdsManager = adsManagerLoadedEvent.getAdsManager();
            mAdsManager.addAdErrorListener(new AdErrorEvent.AdErrorListener() {
                @Override
                public void onAdError(AdErrorEvent adErrorEvent) {
                    CLog.INSTANCE.d(TAG, "Ad Error: " + adErrorEvent.getError().getMessage());
                    resumeContent();
                }
            });
            mAdsManager.addAdEventListener(new AdEvent.AdEventListener() {
                @Override
                public void onAdEvent(AdEvent adEvent) {
                    CLog.INSTANCE.d(TAG, "Event: " + adEvent.toString());
                    switch (adEvent.getType()) {
                        case LOADED:
                            // Ads start as soon as they have loaded, and isAdDisplayed stays true
                            // until every ad has completed.
                            mAdsManager.start();
                            isAdDisplayed = true;
                            break;
                        case CONTENT_PAUSE_REQUESTED:
                            // AdEventType.CONTENT_PAUSE_REQUESTED is fired immediately before a video
                            // ad is played.
                            pauseContent();
                            break;
                        case CONTENT_RESUME_REQUESTED:
                            // AdEventType.CONTENT_RESUME_REQUESTED is fired when the ad is completed
                            // and you should start playing your content.
                            resumeContent();
                            break;
                        case PAUSED:
                            // PAUSED and RESUMED switch only the ad-playing flag; the content
                            // position is not touched.
                            mIsAdPlaying = false;
                            break;
                        case RESUMED:
                            mIsAdPlaying = true;
                            break;
                        case ALL_ADS_COMPLETED:
                            if (mAdsManager != null) {
                                mAdsManager.destroy();
                                mAdsManager = null;
                            }

                            isAdDisplayed = false;
                            // With adsMediaSource cleared, any later preparation uses the plain
                            // content source, so ads are not requested again after an error or
                            // resume.
                            adsMediaSource = null;
                            break;
                        case STARTED:
                            CLog.INSTANCE.d(TAG, "Google IMA STARTED");

                            if (itvcCombine != null) {
                                // The list is copied before each URL is logged, so logging works
                                // on a fixed snapshot of the start URLs.
                                ArrayList<String> loadErrorLogs = new ArrayList<>(itvcCombine.getStart());
                                impressionLog(loadErrorLogs);
                            }

                            break;
                        case FIRST_QUARTILE:
                            CLog.INSTANCE.d(TAG, "Google IMA FIRST_QUARTILE");
                            if (itvcCombine != null) {
                                ArrayList<String> loadErrorLogs = new ArrayList<>(itvcCombine.getFirstQuartile());
                                impressionLog(loadErrorLogs);
                            }
                            break;
                        case MIDPOINT:
                            CLog.INSTANCE.d(TAG, "Google IMA MIDPOINT");
                            if (itvcCombine != null) {
                                ArrayList<String> loadErrorLogs = new ArrayList<>(itvcCombine.getMidpoint());
                                impressionLog(loadErrorLogs);
                            }
                            break;
                        case THIRD_QUARTILE:
                            CLog.INSTANCE.d(TAG, "Google IMA THIRD_QUARTILE");
                            if (itvcCombine != null) {
                                ArrayList<String> loadErrorLogs = new ArrayList<>(itvcCombine.getThirdQuartile());
                                impressionLog(loadErrorLogs);
                            }
                            break;
                        case COMPLETED:
                            CLog.INSTANCE.d(TAG, "Google IMA COMPLETED");
                            if (itvcCombine != null) {
                                ArrayList<String> loadErrorLogs = new ArrayList<>(itvcCombine.getComplete());
                                impressionLog(loadErrorLogs);
                            }
                            break;
                    }
                }
            });
            // Only listeners registered before this manager loaded are attached. Listeners added
            // or removed later do not affect the current manager.
            for (AdEvent.AdEventListener adEventListener : adEventListenerList) {
                mAdsManager.addAdEventListener(adEventListener);
            }
        }

        /**
         * Sends one ImpressionLog entry per URL, in list order; an empty list sends nothing.
         */
        private void impressionLog(ArrayList<String> itvcLoadErrorLogs) {
            for (String tempLog : itvcLoadErrorLogs) {
                ImpressionLog.INSTANCE.log(tempLog);
            }
        }
    }

    /**
     * Null until the ads manager loads and again after all ads complete.
     */
    protected AdsManager mAdsManager;

    /**
     * Returns null after releasePlayer, even though the player field still holds the released
     * instance. The public controls below check this value before acting.
     */
    public Player getPlayer() {
        return this.playerView.getPlayer();
    }

    /**
     * Starts playing video.
     */
    public void start() {
        // Without an attached player this does nothing, and shouldAutoPlay is left as it was.
        CLog.INSTANCE.d("video-ad-debug", "CusPlayerView start()");
        if (this.getPlayer() != null) {
            CLog.INSTANCE.d("video-ad-debug", "CusPlayerView will call getPlayer().setPlayWhenReady(true)");
            this.getPlayer().setPlayWhenReady(true);
        }
    }

    /**
     * Pauses video.
     */
    public void pause() {
        CLog.INSTANCE.d("video-ad-debug", "CusPlayerView pause()");
        if (this.getPlayer() != null) {
            CLog.INSTANCE.d("video-ad-debug", "CusPlayerView will call getPlayer().setPlayWhenReady(false)");
            this.getPlayer().setPlayWhenReady(false);
        }
    }

    /**
     * Seeks to 0 in the current window; it does not change play-when-ready.
     */
    public void restart() {
        if (this.getPlayer() != null) {
            this.getPlayer().seekTo(0);
        }
    }

    /**
     * Returns the duration of the current video.
     *
     * @return Duration in milliseconds, or -1 if there is no player.
     */
    public long getDuration() {
        // The player can report C.TIME_UNSET when the duration is not yet known.
        if (this.getPlayer() != null) {
            return this.getPlayer().getDuration();
        }
        return -1;
    }

    /**
     * Returns the current video position, or the saved resume position if there is no player.
     *
     * @return Video position in milliseconds.
     */
    public long getCurrentPosition() {
        // When no player is attached, the fallback can be C.TIME_UNSET if the last window could
        // not be seeked.
        if (this.getPlayer() != null) {
            return this.getPlayer().getCurrentPosition();
        }
        return resumePosition;
    }

    /**
     * Seeks to a position in the video.
     *
     * @param position The position to seek to in milliseconds.
     */
    public void seekTo(long position) {
        if (this.getPlayer() != null) {
            this.getPlayer().seekTo(position);
        }

    }



    /**
     * Returns whether the video is currently set to play.
     *
     * @return true if video is playing, false otherwise.
     */
    public boolean isPlaying() {
        // Reflects the play-when-ready request only, so a player that is buffering or has ended
        // still counts as playing.
        return this.getPlayer() != null && this.getPlayer().getPlayWhenReady();
    }

    public boolean isAdDisplayed(){
        return isAdDisplayed;
    }

    public boolean isPlayingAd() {
        return this.mIsAdPlaying;
    }

    /**
     * Returns the amount of the current video that has finished buffering.
     *
     * @return Integer value between 0 and 100 representing the percent of the
     * video which is buffered.
     */
    public int getBufferPercentage() {
        // ExoPlayer already reports this value as a percentage from 0 to 100.
        if (this.getPlayer() != null) {

            return this.getPlayer().getBufferedPercentage();
        }
        return 0;
    }

    /**
     * Stops playback.
     */
    public void stop() {
        // The player stays attached after stop. needRetrySource is not set here, so a later
        // initializePlayer does not prepare it again on its own.
        if (this.getPlayer() != null) {
            this.getPlayer().stop();
        }
    }

    /**
     * Only an attached SimpleExoPlayer is changed. releasePlayer later reads this volume back, so
     * it carries over to the next player.
     */
    public void setVolume(float volume){
        if (this.getPlayer() instanceof SimpleExoPlayer){
            ((SimpleExoPlayer)this.getPlayer()).setVolume(volume);
        }
    }

    public float getVolume(){
        if (this.getPlayer() instanceof SimpleExoPlayer){
            return ((SimpleExoPlayer)this.getPlayer()).getVolume();
        }
        return -1;
    }

    /**
     * The last renderer of video type that has track groups is chosen, and only the formats of its
     * first group are searched. A trackSelector must exist, so a player has to be attached. For
     * example, heights 360, 720 and 1080 with height 720 produce SelectionOverride(0, 1).
     */
    public void changeVideoResolutionSelection(int height) {
        int rendererIndex = -1;
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null){
            for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
                TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(i);
                if (trackGroups.length != 0 && player.getRendererType(i) == C.TRACK_TYPE_VIDEO) {
                    rendererIndex = i;
                }
            }
        }
        DefaultTrackSelector.ParametersBuilder builder = trackSelector.buildUponParameters();

        if (rendererIndex != -1) {
            boolean isHasSelectResolution = false;
            TrackGroupArray trackGroups = trackSelector.getCurrentMappedTrackInfo().getTrackGroups(rendererIndex);

            for(int formatIndex  = 0; formatIndex < trackGroups.get(0).length; formatIndex++) {
                if (height == trackGroups.get(0).getFormat(formatIndex).height) {
                    isHasSelectResolution = true;
                    builder.setSelectionOverride(rendererIndex, trackSelector.getCurrentMappedTrackInfo().getTrackGroups(rendererIndex),
                            new DefaultTrackSelector.SelectionOverride(0, formatIndex));
                    break;
                }
            }


            // A height of -1, or one with no matching format, clears the override and restores
            // adaptive selection. The -1 check is needed because formats with an unknown height
            // also report -1 and would otherwise match.
            if (!isHasSelectResolution || height == -1) {
                builder.clearSelectionOverride(rendererIndex, trackSelector.getCurrentMappedTrackInfo().getTrackGroups(rendererIndex));
            }
            trackSelector.setParameters(builder.build());
        }
    }

    public List<AdEvent.AdEventListener> getAdEventListenerList() {
        return adEventListenerList;
    }

    /**
     * Register before the ads manager loads; otherwise the listener only reaches managers that
     * load later.
     */
    public void addAdEventListenerList(AdEvent.AdEventListener adEventListener) {
        this.adEventListenerList.add(adEventListener);
    }

    public void removeAdEventListenerList(AdEvent.AdEventListener adEventListener) {
        this.adEventListenerList.remove(adEventListener);
    }

    /**
     * Holds the last URL passed to loadAd or playAd, and stays null until the first ad loads.
     */
    public String getAdUrl() {
        return adUrl;
    }

}
