/*
 * Shows an HTML ad in a bottom banner container, using one WebView for a normal strip and, when
 * the content has two parts, a second WebView that first slides up as an expanded banner.
 * loadBottomBanner clears the container and the previous WebViews, splits the content, reads the
 * height, colour and close-button settings from the measure-target string, inflates the banner
 * layout and starts loading. The expanded banner slides in when its page finishes. Its close image
 * or a timer then calls closeExpandWebviewAndLoadNormal, which loads the normal part and slides
 * the expanded view away. The view fields are shared by all these methods and by release, so each
 * new load tears down the one before it.
 */
package com.zentetec.on.adController.banner;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.percentlayout.widget.PercentFrameLayout;

import com.zentetec.on.R;
import com.zentetec.on.adController.OpenXAdListener;
import com.zentetec.on.core.App;
import com.zentetec.on.customComponent.CusWebView;
import com.zentetec.on.utilities.StringManager;
import com.zentetec.on.utilities.WebViewHelper;

/**
 * Holds the views of one banner load at a time; each loadBottomBanner call replaces the fields
 * below.
 */
public class HouseadBottomBannerController {

    /**
     * Reference width for every ratio: an aspect ratio is _rWidth divided by a height read from
     * the target string, so a height of 50 gives 320 / 50 = 6.4.
     */
    private float _rWidth = 320;
    private Context _context;
    private FrameLayout _normalbanner;
    private FrameLayout _expandedbanner;
    private FrameLayout _houseadBannerLayout;
    /**
     * Marker that divides the content: text before it is the expanded HTML, text after it is the
     * normal HTML.
     */
    private String _contentSeparator;
    private int _screenWidth;
    private CusWebView _webview;
    /**
     * Created only when the content has an expanded part, so it stays null after a load of a plain
     * banner.
     */
    private CusWebView _webviewEx;
    /**
     * Container from the most recent load; release empties it.
     */
    private ViewGroup _bannerRoot;
    /**
     * May be null; both call sites check before using it.
     */
    private OpenXAdListener _opxListener;

    public HouseadBottomBannerController(Context context, OpenXAdListener listener){
        _context = context;
        _opxListener = listener;
        _contentSeparator = "expandbannerseparator";
        _screenWidth = App.get().getScreenWidth();
    }

    /**
     * A null contents throws at the split below, as the signature announces. A null layout gets
     * past the removeAllViews check but fails at addView, so callers must pass a real container.
     */
    public void loadBottomBanner(final FrameLayout layout, String contents, String targetForMeasureSize)throws NullPointerException{
        Log.d("yyr_test","HouseadBottomBannerController loadBottomBanner(...)");

        // Does nothing once the host activity is finishing, so no views or WebViews are built for
        // a closing screen.
        if(_context instanceof Activity && ((Activity)_context).isFinishing()){return;}

        if(layout != null){layout.removeAllViews();}

        // The root is stored before release so that release empties this container and clears the
        // WebViews of the previous load, which the fields still point to.
        _bannerRoot = layout;

        release();

        Log.d("yyr_test","loadBottomBanner(...) targetForMeasureSize >> "+ targetForMeasureSize);
        // Html.fromHtml turns entities such as &amp; into plain characters before the prefixes and
        // colons are parsed.
        String realTarget = Html.fromHtml(targetForMeasureSize).toString();
        String html_normal = null;
        String html_expand = null;

        // Java's split drops trailing empty parts, so content ending with the marker counts as a
        // plain banner. Content starting with the marker gives an empty expanded part, which later
        // takes the plain path with the text after the marker.
        if(contents.split(_contentSeparator).length > 1){
            //expandable banner
            html_expand = contents.split(_contentSeparator)[0];
            html_normal = contents.split(_contentSeparator)[1];
        }else{
            //normal banner
            html_normal = contents.split(_contentSeparator)[0];
        }

        LayoutInflater inflater = LayoutInflater.from(_context);
        // Inflated without a parent and attached to layout below, so the banner replaces whatever
        // the container held.
        _houseadBannerLayout = (FrameLayout) inflater.inflate(R.layout.houseadlayout,null);
        _normalbanner = _houseadBannerLayout.findViewById(R.id.normalbanner);
        _expandedbanner = _houseadBannerLayout.findViewById(R.id.expandedbanner);
        _normalbanner.setBackgroundColor(Color.WHITE);
        _expandedbanner.setBackgroundColor(Color.WHITE);
        // Both halves stay invisible until their page finishes loading, so the white backgrounds
        // do not show before the ad does.
        _normalbanner.setVisibility(View.INVISIBLE);
        _expandedbanner.setVisibility(View.INVISIBLE);
        layout.addView(_houseadBannerLayout);

        // The defaults equal _rWidth / 50 and _rWidth / 250.
        float normalaspectRatio = 6.4f;//default
        float expandedaspectRatio = 1.28f;//default
        // Also used as the number of seconds the expanded banner stays up before closing itself: 5
        // unless the eb: form sets it.
        int closeBtnPos = 5;
        String color = "#ffffff";
        boolean setexpand = false;
        boolean isCloseBtnOnRight = true;
        // Example: s:x:50:#ff0000 gives ratio 320 / 50 = 6.4 and colour #ff0000 with setexpand
        // true. With only three parts, the colour stays #ffffff, setexpand stays false, and the
        // listener is still told.
        if(realTarget.startsWith("s:")){
            String[] parts = realTarget.split(":");
            if(parts.length >= 3){
                normalaspectRatio = _rWidth / StringManager.optInt(parts[2]);
            }
            if(parts.length >= 4){
                color = parts[3].replace("#","");
                color = "#"+color;
                setexpand = true;
            }
            if(_opxListener != null){_opxListener.onColorChanged(color,setexpand);}
        }else if(realTarget.contains("_blank")){
        }else if(realTarget.contains("db:") || realTarget.contains("advert:")){
            try {
                String[] parts = realTarget.split(":");
                normalaspectRatio = _rWidth / StringManager.optInt(parts[1]);
                if(parts.length == 3){
                    if(realTarget.contains("db:")){
                        color = "#"+parts[2].replace("#","");
                        setexpand = true;
                    }
                }
                if(_opxListener != null){_opxListener.onColorChanged(color,setexpand);}
            }catch (Exception e){
                // Any exception, such as a missing parts[1], restores the default ratio; the
                // listener is not called then.
                normalaspectRatio = 6.4f;
            }
        }else if(realTarget.contains("eb:")){
            //eb:320:50:5:l
            try {
                // With eb:320:50:5:l the rest is 320:50:5:l. That gives an expanded ratio of 320 /
                // 320 = 1.0, a normal ratio of 320 / 50 = 6.4, a 5-second display time and a close
                // button on the left. A failure part-way keeps the values already set.
                realTarget = realTarget.replace("eb:","");
                normalaspectRatio = _rWidth / StringManager.optInt(realTarget.split(":")[1]);
                expandedaspectRatio = _rWidth / StringManager.optInt(realTarget.split(":")[0]);
                closeBtnPos = Integer.parseInt(realTarget.split(":")[2]);
                String rOrl = realTarget.split(":")[3];
                if(rOrl.equalsIgnoreCase("l")){
                    isCloseBtnOnRight = false;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // Zero sizes plus widthPercent 1 ask the percent layout for full width, with the height
        // derived as width / aspectRatio: a 1080 px width at 6.4 gives 168.75 px. These fields
        // take effect only inside a PercentFrameLayout parent.
        PercentFrameLayout.LayoutParams params = new PercentFrameLayout.LayoutParams(
                0,
                0
        );
        params.gravity = android.view.Gravity.CENTER;
        params.getPercentLayoutInfo().widthPercent = 1;
        params.getPercentLayoutInfo().aspectRatio = normalaspectRatio;

        PercentFrameLayout.LayoutParams paramsEx = new PercentFrameLayout.LayoutParams(
                0,
                0
        );
        paramsEx.gravity = android.view.Gravity.CENTER;
        paramsEx.getPercentLayoutInfo().widthPercent = 1;
        paramsEx.getPercentLayoutInfo().aspectRatio = expandedaspectRatio;


        //normal
        _webview = new CusWebView(_context.getApplicationContext());
        _normalbanner.addView(_webview);
        _webview.setHardwareAcceleration(true);
        _webview.setLayoutParams(params);
        _webview.setNestedScrollingEnabled(false);
        _webview.setFocusableInTouchMode(false);
        _webview.setVerticalScrollBarEnabled(false);
        _webview.setHorizontalScrollBarEnabled(false);
        _webview.setBackgroundColor(Color.TRANSPARENT);
        _webview.setScrollEnable(false);
        // The normal strip is revealed when its page finishes, and link navigation is passed to
        // App.handleAdUrlRedirect.
        _webview.setWebViewClient(new WebViewHelper.CusWebViewClient(){

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The only place the normal strip becomes visible, so in the expandable path it
                // stays hidden until closeExpandWebviewAndLoadNormal loads it.
                _normalbanner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public boolean handleUrlRedirect(WebView view, String url) {
                if(_context != null){
                    return App.get().handleAdUrlRedirect(_context,url);
                }
                // Without a context, true is returned and App is not consulted.
                return true;
            }
        });
        _webview.getSettings().setAllowFileAccess(true);
        // JavaScript must be on for the wrapper's script and any script in the ad markup to run.
        _webview.getSettings().setJavaScriptEnabled(true);
        _webview.getSettings().setLoadWithOverviewMode(true);
        _webview.getSettings().setUseWideViewPort(true);
        _webview.getSettings().setBuiltInZoomControls(false);
        _webview.getSettings().setDisplayZoomControls(false);
        _webview.getSettings().setTextZoom(100);

        // An empty expanded part is treated like a missing one, so only the normal WebView is
        // loaded.
        if(html_expand == null || html_expand.isEmpty()){
            //if this is not a expandable-html
            if(html_normal == null || html_normal.isEmpty()){
                // With no HTML at all, a fixed remote page is loaded instead and the method ends
                // here.
                _webview.loadUrl("https://ads-cdn.example/ipad/ads/iphone/ball/release/other/defaultad.html");
                return;
            }
            // Only the exact attribute pairs, double-quoted and with one space between them, are
            // halved, for example 640x100 to 320x50; any other spelling is left as is.
            html_normal = html_normal.replace("width=\"640\" height=\"100\"","width=\"320\" height=\"50\"");
            html_normal = html_normal.replace("width=\"640\" height=\"200\"","width=\"320\" height=\"100\"");
            // The wrapper zeroes margins and padding, makes the page transparent so the white
            // container shows, nearly hides the tap highlight, and hides an element with id
            // Toolbar if one exists when the script runs.
            html_normal = "<html><body><style type='text/css'>a { -webkit-tap-highlight-color: rgba(255, 255, 255, 0.01); }html,body, #showArea, #androidcontent {margin: 0 0 0 0;padding: 0 0 0 0;background-color:transparent;}body {position: relative;}</style><script>if ( document.getElementById('Toolbar') ) {document.getElementById('Toolbar').style.display = 'none';smartTone = true;}\t</script>"+html_normal+"</body></html>";
            // A null base URL loads the markup without an origin of its own; relative links in it
            // have nothing to resolve against.
            _webview.loadDataWithBaseURL(null, html_normal, "text/html", "utf-8", null);
            return;
        }else{
            //if this is a expandable-html
            //to load expandable html and switch to normal one after ftime seconds
            String html_normal_bk = html_normal;
            // These locals are never reassigned, so the anonymous client and the lambda can
            // capture them, while the originals are reassigned above. expandedbanner_bk also
            // records which container this load created.
            int ftime = closeBtnPos;
            boolean closeBtnOnRight_bk = isCloseBtnOnRight;
            FrameLayout expandedbanner_bk = _expandedbanner;

            //expand
            _webviewEx = new CusWebView(_context.getApplicationContext());
            _expandedbanner.addView(_webviewEx);
            _webviewEx.setHardwareAcceleration(true);
            _webviewEx.setLayoutParams(paramsEx);
            _webviewEx.setNestedScrollingEnabled(false);
            _webviewEx.setFocusableInTouchMode(false);
            _webviewEx.setVerticalScrollBarEnabled(false);
            _webviewEx.setHorizontalScrollBarEnabled(false);
            _webviewEx.setBackgroundColor(Color.TRANSPARENT);
            _webviewEx.setScrollEnable(false);
            _webviewEx.getSettings().setAllowFileAccess(true);
            _webviewEx.getSettings().setJavaScriptEnabled(true);
            _webviewEx.getSettings().setLoadWithOverviewMode(true);
            _webviewEx.getSettings().setUseWideViewPort(true);
            _webviewEx.getSettings().setBuiltInZoomControls(false);
            _webviewEx.getSettings().setDisplayZoomControls(false);
            _webviewEx.getSettings().setTextZoom(100);
            _webviewEx.setWebViewClient(new WebViewHelper.CusWebViewClient(){

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // The container is pushed down by the WebView's current height so that it
                    // starts out of view and can slide up once the page finishes.
                    super.onPageStarted(view, url, favicon);
                    //image
                    _expandedbanner.setTranslationY(view.getHeight());

                    // The close image sits on top of the expanded WebView, in the top corner
                    // chosen by the eb: setting, with equal margins on all sides.
                    ImageView image = new ImageView(_context);
                    image.setLayoutParams(new FrameLayout.LayoutParams(
                            App.get().calcPx(720,58),
                            App.get().calcPx(720,58)));
                    if(closeBtnOnRight_bk){
                        ((FrameLayout.LayoutParams)image.getLayoutParams()).gravity = Gravity.TOP|Gravity.RIGHT;
                    }else{
                        ((FrameLayout.LayoutParams)image.getLayoutParams()).gravity = Gravity.TOP|Gravity.LEFT;
                    }
                    ((FrameLayout.LayoutParams)image.getLayoutParams()).topMargin = App.get().calcPx(_rWidth,4);
                    ((FrameLayout.LayoutParams)image.getLayoutParams()).bottomMargin = App.get().calcPx(_rWidth,4);
                    ((FrameLayout.LayoutParams)image.getLayoutParams()).leftMargin = App.get().calcPx(_rWidth,4);
                    ((FrameLayout.LayoutParams)image.getLayoutParams()).rightMargin = App.get().calcPx(_rWidth,4);
                    image.setAdjustViewBounds(true);
                    _expandedbanner.addView(image);
                    image.setImageResource(R.drawable.ad_off);
                    image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Closing by hand takes the same path as the timer below.
                            closeExpandWebviewAndLoadNormal(layout,html_normal_bk);
                        }
                    });
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    _expandedbanner.setVisibility(View.VISIBLE);
                    // Slides the container back to its laid-out position over 500 ms.
                    _expandedbanner.animate().translationY(0).setDuration(500);

                    // The auto-close fires ftime seconds after the page finishes, for example 5 *
                    // 1000 = 5000 ms with the default.
                    new Handler().postDelayed(() -> {
                        try {
                            // Skips the auto-close if a later load has replaced the container, or
                            // if it was already closed, since closing empties its children.
                            if(expandedbanner_bk != _expandedbanner || _expandedbanner.getChildCount() == 0){
                                return;
                            }
                            closeExpandWebviewAndLoadNormal(layout,html_normal_bk);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    },ftime * 1000);
                }

                @Override
                public boolean handleUrlRedirect(WebView view, String url) {
                    if(_context != null){
                        return App.get().handleAdUrlRedirect(_context,url);
                    }
                    return true;
                }
            });

            // Same attribute rewrite and wrapper as the plain path, applied to the expanded
            // markup.
            html_expand = html_expand.replace("width=\"640\" height=\"100\"","width=\"320\" height=\"50\"");
            html_expand = html_expand.replace("width=\"640\" height=\"200\"","width=\"320\" height=\"100\"");

            html_expand =
                "<html>" +
                "<body>" +
                    "<style type='text/css'>" +
                        "a { -webkit-tap-highlight-color: rgba(255, 255, 255, 0.01); }" +
                        "html,body, #showArea, #androidcontent {" +
                            "margin: 0 0 0 0;" +
                            "padding: 0 0 0 0;" +
                            "background-color:transparent;" +
                        "}" +
                        "body {" +
                            "position: relative;" +
                        "}" +
                    "</style>" +
                    "<script>" +
                        "if ( document.getElementById('Toolbar') ) {" +
                            "document.getElementById('Toolbar').style.display = 'none';" +
                            "smartTone = true;" +
                        "}" +
                "\t</script>" +
                html_expand +
                "</body></html>";
            // Only the expanded WebView loads now; the normal one waits, configured but empty,
            // until closing.
            _webviewEx.loadDataWithBaseURL(null, html_expand, "text/html", "utf-8", null);

        }

    }

    /**
     * Expects both WebViews from an expandable load; with a plain load _webviewEx is null and
     * getHeight below throws.
     */
    public void closeExpandWebviewAndLoadNormal(FrameLayout layout,String html_normal_bk){

        // Same fallback page and wrapping as loadBottomBanner, so the normal strip looks the same
        // whether it loads directly or after the expanded one.
        if(html_normal_bk == null || html_normal_bk.isEmpty()){
            _webview.loadUrl("https://ads-cdn.example/ipad/ads/iphone/ball/release/other/defaultad.html");
        }else{
            html_normal_bk = html_normal_bk.replace("width=\"640\" height=\"100\"","width=\"320\" height=\"50\"");
            html_normal_bk = html_normal_bk.replace("width=\"640\" height=\"200\"","width=\"320\" height=\"100\"");
            html_normal_bk = "<html><body><style type='text/css'>a { -webkit-tap-highlight-color: rgba(255, 255, 255, 0.01); }html,body, #showArea, #androidcontent {margin: 0 0 0 0;padding: 0 0 0 0;background-color:transparent;}body {position: relative;}</style><script>if ( document.getElementById('Toolbar') ) {document.getElementById('Toolbar').style.display = 'none';smartTone = true;}\t</script>"+html_normal_bk+"</body></html>";
            _webview.loadDataWithBaseURL(null, html_normal_bk, "text/html", "utf-8", null);
        }

        // Slides the expanded container down by its WebView's height over 500 ms, then tears it
        // down when the animation ends.
        _expandedbanner.animate().translationY(_webviewEx.getHeight()).setDuration(500).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Removes both the expanded WebView and the close image; the resulting zero child
                // count is what the timer checks.
                _expandedbanner.removeAllViews();
                try{
                    clearWebView(_webviewEx);
                }catch (NullPointerException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Empties the current root, then clears both WebViews; a null WebView is skipped inside
     * clearWebView.
     */
    public void release(){
        if(_bannerRoot != null){_bannerRoot.removeAllViews();}

        try {
            clearWebView(_webview);
            clearWebView(_webviewEx);
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    public void clearWebView(CusWebView webView){

        // On API 24 and above this returns at once, so the WebView is only dropped from its parent
        // by the caller and is not blanked or destroyed.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){return;}

        if(webView != null){
            ViewGroup parent = (ViewGroup) webView.getParent();
            if(parent != null){
                // Removes every child of the parent, including siblings such as the close image,
                // not just this WebView.
                parent.removeAllViews();
            }
            // JavaScript is stopped and the page blanked before the clients are cleared and the
            // view destroyed.
            webView.getSettings().setJavaScriptEnabled(false);
            webView.loadUrl("about:blank");
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.destroy();
        }
    }

    /**
     * Posted so that it runs after layout, when the width is usually known; a 1080 px width gives
     * 1080 / 320 * 100 = 337 percent.
     */
    public void updateInitialScale(final WebView webView){
        if(webView != null){
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if(webView != null){
                        // Before layout the width is 0, so the screen width from App is used
                        // instead.
                        int size = webView.getWidth() > 0 ? webView.getWidth() : App.get().getScreenWidth();
                        webView.setInitialScale((int) ( (float)size / _rWidth * 100.0f) );
                    }
                }
            });
        }
    }
}
