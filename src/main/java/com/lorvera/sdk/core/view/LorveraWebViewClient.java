/*
 * Decides where links inside an ad web view go. openNewWebViewIntent sends tel, sms and market
 * links through an optional confirmation dialog. Internal-prefix links go to the controller
 * listener on the UI thread. URLs ending in a new-intent suffix go to the video player activity,
 * and anything else goes to an ACTION_VIEW intent after its external prefix and suffix are
 * stripped. isLoadInNewIntent tests, with the same lists, whether a URL would leave the web view.
 * Dialog texts come first from the modal's message, then from setPromptMessage, then from manifest
 * meta-data, then from built-in English defaults. Load errors are passed to the WebViewCallback.
 */
package com.lorvera.sdk.core.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorvera.sdk.core.controller.LorveraController;
import com.lorvera.sdk.core.controller.LorveraControllerListener;
import com.lorvera.sdk.core.modal.ad.LorveraModal;
import com.lorvera.sdk.utilities.LorveraConstant;
import com.lorvera.sdk.utilities.LorveraLogController;
import com.lorvera.sdk.video.activity.LorveraVideoPlayerActivity;

public class LorveraWebViewClient extends WebViewClient {

  /**
   * Of these methods, this class itself calls only webViewLoadFailed, from onReceivedError.
   */
  public static interface WebViewCallback {
    void openInternalCallBack(String url);

    void createLorveraBrowserActivity(String url);

    void webViewLoadFailed();

    void webViewDidClick();
  }

  protected WebViewCallback webViewClientCallback;

  protected Activity rootActivity;

  protected LorveraWebView webView;

  protected LorveraModal lorveraModal;

  // for open in app
  protected LorveraController lorveraController;

  protected LorveraControllerListener lorveraControllerListener;

  protected LorveraConstant.LorveraBannerCampaignType campaignType;

  protected String adCode;

  /**
   * Filled only from the modal's message in the five-argument constructor. A non-null messageText
   * decides the text source for every tel, sms or market link.
   */
  private String messageText;
  private String cancelText;
  private String confirmText;

  private String[] directLoadList = LorveraConstant.DIRECT_LOAD_LIST;

  private String[] newIntentLoadList = LorveraConstant.NEW_INTENT_LOAD_LIST;

  private String[] externalPrefixList = LorveraConstant.EXTERNAL_URL_PREFIX_LIST;
  private String[] internalPrefixList = LorveraConstant.INTERNAL_URL_PREFIX_LIST;
  private String[] externalSuffixList = LorveraConstant.EXTERNAL_URL_SUFFIX_LIST;

  /**
   * Used only when messageText is null and all three of telPrompt, marketPrompt and smsPrompt are
   * non-null.
   */
  private String marketPrompt;
  private String telPrompt;
  private String smsPrompt;
  private String negativeText;
  private String positiveText;

  /**
   * Leaves rootActivity null, so openNewWebViewIntent fails at getPackageManager, the outer catch
   * logs it, and nothing opens.
   */
  public LorveraWebViewClient() {

  }

  public LorveraWebViewClient(Activity context, LorveraConstant.LorveraBannerCampaignType campaignType) {
    this.rootActivity = context;
    this.campaignType = campaignType;
  }

  /**
   * Values set through setPromptMessage never override these fields; they are used only when the
   * modal has no message.
   */
  public LorveraWebViewClient(Activity context, LorveraConstant.LorveraBannerCampaignType campaignType, LorveraController lorveraController, LorveraControllerListener lorveraControllerListener, LorveraModal lorveraModal) {
    this.rootActivity = context;
    this.campaignType = campaignType;
    this.lorveraControllerListener = lorveraControllerListener;
    this.lorveraModal = lorveraModal;
    this.lorveraController = lorveraController;

    // lorveraModal must not be null here. A message from the modal takes priority over the prompts
    // given through setPromptMessage.
    if (lorveraModal.getMessage() != null) {
      messageText = lorveraModal.getMessage().getContent();
      cancelText = lorveraModal.getMessage().getCancel();
      confirmText = lorveraModal.getMessage().getConfirm();
    }
  }

  public void setAdCode(String code) {
    this.adCode = code;
  }

  public void setWebView(LorveraWebView webView) {
    this.webView = webView;
  }

  public void setCallback(WebViewCallback callback) {
    webViewClientCallback = callback;
  }

  public void setLorveraController(LorveraController controller) {
    this.lorveraController = controller;
  }

  public LorveraConstant.LorveraBannerCampaignType getCampaignType() {
    return this.campaignType;
  }

  public void setPromptMessage(String marketPrompt, String telPrompt, String smsPrompt, String negativeText, String positiveText) {
    this.marketPrompt = marketPrompt;
    this.telPrompt = telPrompt;
    this.smsPrompt = smsPrompt;
    this.negativeText = negativeText;
    this.positiveText = positiveText;
  }

  @Override
  public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
    super.onReceivedHttpAuthRequest(view, handler, host, realm);
  }

  /**
   * Only logs the error and the certificate's validity window; the handling itself is left to
   * WebViewClient, whose default cancels the load.
   */
  @Override
  public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

    LorveraLogController.error("[LorveraWebViewClient] onReceivedSslError\n error.toString(): " + error.toString());

    if (error.getCertificate() != null) {
      LorveraLogController.error("[LorveraWebViewClient] onReceivedSslError \n getCertificate().toString(): " + error.getCertificate().toString()
          + "\n getCertificate().getValidNotAfterDate(): " + error.getCertificate().getValidNotAfterDate().toString()
          + "\n getCertificate().getValidNotBeforeDate(): " + error.getCertificate().getValidNotBeforeDate().toString());
    }

    super.onReceivedSslError(view, handler, error);

  }

  @Override
  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    // The callback is told after the default handling. No retry is made here.
    super.onReceivedError(view, errorCode, description, failingUrl);
    if (webViewClientCallback != null) {
      webViewClientCallback.webViewLoadFailed();
    }
  }

  /**
   * Tries each route in order and acts on the first one that matches; any exception from any
   * route, including ActivityNotFoundException from the final ACTION_VIEW, is logged by the outer
   * catch.
   */
  protected void openNewWebViewIntent(final String url) {

    LorveraLogController.debug("[LorveraWebViewClient] newWebViewIntent( url = [" + url + "], context = [" + rootActivity + "]");

    try {

      ApplicationInfo ai;
      // metaData is null when the app manifest declares no meta-data, which is why every lookup
      // below checks bundle first.
      ai = rootActivity.getPackageManager().getApplicationInfo(rootActivity.getPackageName(), PackageManager.GET_META_DATA);
      Bundle bundle = ai.metaData;

      boolean isMatchHandle = false;
      int matchIndex = 0;
      String message = null;
      String positiveButtonText = null;
      String negativeButtonText = null;
      String resultUrl = url;

      // A null URL does nothing.
      if (resultUrl != null) {
        for (int i = 0; i < LorveraConstant.ANDROID_HANDLE_LIST.length; i++) {
          // Only this match trims the URL; the prefix and suffix checks further down use it
          // untrimmed.
          if (resultUrl.trim().startsWith(LorveraConstant.ANDROID_HANDLE_LIST[i])) {
            isMatchHandle = true;
            matchIndex = i;
            break;
          }
        }

        if (isMatchHandle) {
          // tel, sms or market link

          String tmpMessageKey = null;

          switch (matchIndex) {
          case 0:

            tmpMessageKey = "lorvera_alert_tel_message";
            resultUrl = resultUrl.replace("//", "");
            break;
          case 1:

            tmpMessageKey = "lorvera_alert_sms_message";
            resultUrl = resultUrl.replace("//", "");
            break;
          case 2:

            tmpMessageKey = "lorvera_alert_market_message";
            break;
          }

          // A messageText that is non-null but blank leaves message null, so the link opens
          // directly without a dialog.
          if (messageText != null) {

            if (messageText.trim().length() > 0) {
              message = messageText;
              // Each button falls back in turn: a blank confirmText falls back to the manifest
              // value, and a missing or blank manifest value falls back to "Confirm".
              positiveButtonText = (confirmText != null && confirmText.trim().length() > 0) ? confirmText : (bundle != null ? bundle.getString("lorvera_alert_positive_button_text") : null);
              positiveButtonText = (positiveButtonText == null || positiveButtonText.trim().length() == 0) ? defaultConfirmText() : positiveButtonText;
              negativeButtonText = (cancelText != null && cancelText.trim().length() > 0) ? cancelText : (bundle != null ? bundle.getString("lorvera_alert_negative_button_text") : null);
              negativeButtonText = (negativeButtonText == null || negativeButtonText.trim().length() == 0) ? defaultCancelText() : negativeButtonText;
            }
          } else if (telPrompt != null && marketPrompt != null && smsPrompt != null) {

            // In this branch all three prompts are non-null, so message is non-null and a dialog
            // is always shown.
            message = promptFor(matchIndex);
            positiveButtonText = (positiveText != null && positiveText.trim().length() > 0) ? positiveText : defaultConfirmText();
            negativeButtonText = (negativeText != null && negativeText.trim().length() > 0) ? negativeText : defaultCancelText();
          } else {
            // Meta-data values are read first. A missing or blank message then takes the built-in
            // text for the link type, and each button is defaulted the same way.
            if (tmpMessageKey != null && bundle != null) {
              message = bundle.getString(tmpMessageKey);
              positiveButtonText = bundle.getString("lorvera_alert_positive_button_text");
              negativeButtonText = bundle.getString("lorvera_alert_negative_button_text");
            }

            if (message != null) {
              message = (message.trim().length() == 0) ? alertMessageFor(matchIndex) : message;
            } else {

              message = alertMessageFor(matchIndex);
            }

            if (positiveButtonText != null) {
              positiveButtonText = (positiveButtonText.trim().length() == 0) ? defaultConfirmText() : positiveButtonText;
            } else {

              positiveButtonText = defaultConfirmText();
            }

            if (negativeButtonText != null) {
              negativeButtonText = (negativeButtonText.trim().length() == 0) ? defaultCancelText() : negativeButtonText;
            } else {

              negativeButtonText = defaultCancelText();
            }
          }

          if (message != null) {
            try {
              AlertDialog.Builder builder = new AlertDialog.Builder(rootActivity);
              builder.setMessage(message);
              // The click listener needs a final copy, because resultUrl is assigned more than
              // once in this method.
              String targetUrl = resultUrl;
              builder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                  try {
                    Uri targetUrlUri = Uri.parse(targetUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, targetUrlUri);
                    rootActivity.startActivity(intent);
                  } catch (ActivityNotFoundException e) {
                    LorveraLogController.error("[LorveraWebViewClient] newWebViewIntent()", e);
                  }
                }
              });
              // A null listener means the negative button only dismisses the dialog.
              builder.setNegativeButton(negativeButtonText, null);
              builder.create().show();
            } catch (Exception e) {
              LorveraLogController.error("[LorveraWebViewClient] newWebViewIntent()", e);
            }
          } else {

            try {
              // Reached only when messageText is non-null but blank, because the other two
              // branches always set a message.
              Uri targetUrlUri = Uri.parse(resultUrl);
              Intent intent = new Intent(Intent.ACTION_VIEW, targetUrlUri);
              rootActivity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
              LorveraLogController.error("[LorveraWebViewClient] newWebViewIntent()", e);
            }
          }
        } else {
          boolean isMatchInternalPerfix = false;
          int endIndex;
          for (endIndex = 0; endIndex < internalPrefixList.length; endIndex++) {
            // Only the first matching internal prefix is used. With no listener set, the link is
            // consumed and nothing opens.
            if (resultUrl.startsWith(internalPrefixList[endIndex])) {

              // callback
              isMatchInternalPerfix = true;
              if (lorveraControllerListener != null) {

                // get the [index]
                final String internalUrl = resultUrl.replace(internalPrefixList[endIndex], "");
                // This test is false only when rootActivity is null, in which case the listener is
                // not called.
                if (rootActivity instanceof Activity) {
                  rootActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                      LorveraLogController.debug("[LorveraWebViewClient] newWebViewIntent --> openInAppCallback( internalUrl = [" + internalUrl + "]");
                      lorveraControllerListener.openInAppCallback(lorveraController, internalUrl);
                    }
                  });
                }

              }
              break;
            }
          }

          // Something for external
          if (!isMatchInternalPerfix) {

            boolean isEndWithExternalUrlSuffix = false;
            // This loop does not break, so any matching suffix sets the flag.
            for (endIndex = 0; endIndex < externalSuffixList.length; endIndex++) {
              if (resultUrl.endsWith(externalSuffixList[endIndex])) {
                isEndWithExternalUrlSuffix = true;
              }
            }

            boolean isLoadedInNewIntent = false;
            // A URL ending in an external suffix skips the video player and goes on to the
            // ACTION_VIEW route.
            if (!isEndWithExternalUrlSuffix) {

              for (endIndex = 0; endIndex < newIntentLoadList.length; endIndex++) {
                if (resultUrl.endsWith(newIntentLoadList[endIndex])) {
                  Intent intent = new Intent(rootActivity, LorveraVideoPlayerActivity.class);
                  // The player receives the full URL as it was passed in, under the extra
                  // "videoURL".
                  intent.putExtra("videoURL", resultUrl);
                  isLoadedInNewIntent = true;
                  rootActivity.startActivity(intent);
                  // A popup client finishes its host activity after starting the player.
                  if (this instanceof LorveraPopupWebViewClient) {
                    rootActivity.finish();
                  }
                  break;
                }
              }
            }

            // New Intent
            if (!isLoadedInNewIntent) {

              for (endIndex = 0; endIndex < externalPrefixList.length; endIndex++) {
                if (resultUrl.startsWith(externalPrefixList[endIndex])) {
                  resultUrl = resultUrl.substring(externalPrefixList[endIndex].length());
                  LorveraLogController.debug("[LorveraWebViewClient] match external perfix, resultUrl = [" + resultUrl + "]");
                  break;
                }
              }

              for (endIndex = 0; endIndex < externalSuffixList.length; endIndex++) {
                // Checked against resultUrl, so the prefix stripped above stays stripped.
                if (resultUrl.endsWith(externalSuffixList[endIndex])) {
                  resultUrl = resultUrl.substring(0, resultUrl.length() - externalSuffixList[endIndex].length());
                  LorveraLogController.debug("[LorveraWebViewClient] match external postfix, resultUrl = [" + resultUrl + "]");
                  break;
                }
              }

              Uri targetUrlUri = Uri.parse(resultUrl);
              Intent intent = new Intent(Intent.ACTION_VIEW, targetUrlUri);
              rootActivity.startActivity(intent);
            }
          }
        }
      }

    } catch (Exception e) {
      LorveraLogController.error("[LorveraWebViewClient] newWebViewIntent()", e);
    }
  }

  /**
   * The lists are checked in order, and a URL only loads inside the web view when none of the
   * first four lists match and it starts with a direct-load prefix. Any other URL returns true. A
   * null URL throws NullPointerException.
   */
  protected boolean isLoadInNewIntent(String url) {

    int index = 0;

    for (index = 0; index < externalPrefixList.length; index++) {
      if (url.startsWith(externalPrefixList[index])) {
        return true;
      }
    }

    for (index = 0; index < externalSuffixList.length; index++) {
      if (url.endsWith(externalSuffixList[index])) {
        return true;
      }
    }

    for (index = 0; index < internalPrefixList.length; index++) {
      if (url.startsWith(internalPrefixList[index])) {
        return true;
      }
    }

    for (index = 0; index < newIntentLoadList.length; index++) {
      if (url.endsWith(newIntentLoadList[index])) {
        return true;
      }
    }

    for (index = 0; index < directLoadList.length; index++) {
      if (url.startsWith(directLoadList[index])) {
        return false;
      }
    }

    return true;
  }

  protected boolean isLorveraApi(String url) {
    return (url.indexOf("tracking.adnetwork.example/api/v1/rd") > 0);
  }

  /**
   * Any index other than 1 or 2 falls back to the tel prompt.
   */
  private String promptFor(int matchIndex) {
    switch (matchIndex) {
    case 0: // tel
      return telPrompt;
    case 1: // sms
      return smsPrompt;
    case 2: // market
      return marketPrompt;
    default:
      return telPrompt;
    }
  }

  /**
   * Does nothing without a listener. When a listener is set, lorveraController is dereferenced, so
   * a null controller would throw NullPointerException.
   */
  protected void didHide() {
    if (lorveraControllerListener != null) {
      // lorveraController must not be null whenever a listener is set. The popup is marked as no
      // longer needing display before the listener is told.
      lorveraController.setPopupNeedToShown(false);
      lorveraControllerListener.didHideBanner(lorveraController);
    }
  }

  /**
   * Built-in texts used when neither the modal nor the manifest gives a non-blank message.
   */
  private String alertMessageFor(int matchIndex) {
    switch (matchIndex) {
    case 0: // tel
      return "Confirm to open Dial Box?";
    case 1: // sms
      return "Confirm to open SMS Box?";
    case 2: // market
      return "Confirm to open Play Store?";
    default:
      return "Confirm to open Dial Box?.";
    }
  }

  private String defaultConfirmText() {
    return "Confirm";
  }

  /**
   * Used whenever every other cancel text source is missing or blank.
   */
  private String defaultCancelText() {
    return "Cancel";
  }

}
