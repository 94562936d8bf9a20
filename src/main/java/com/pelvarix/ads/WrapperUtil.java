/*
 * Converts this package's ad request, ad size and listener types into their Vpon SDK counterparts,
 * and routes Vpon SDK events back to a PelvarixAdListener. All methods are static and share no
 * state. A null input usually gives a null result, except for convertAdSize. For native ads the
 * two listener adapters split the work: the native-loaded listener fills the PelvarixNativeAd and
 * reports it as received, while convertAdListener holds back its own onAdLoaded report for native
 * ads, so each load is reported once, after the ad's data is set.
 */
package com.pelvarix.ads;

import com.vpon.ads.VponAdListener;
import com.vpon.ads.VponAdRequest;
import com.vpon.ads.VponAdSize;
import com.vpon.ads.VponNativeAd;

public class WrapperUtil {

	/**
	 * Copies each request field into a fresh Vpon builder. getGender() must not return null,
	 * because switching on a null enum throws NullPointerException.
	 */
	public static VponAdRequest convertAdRequest(PelvarixAdRequest vpAdRequest) {
		if(vpAdRequest != null) {
			VponAdRequest.Builder builder = new VponAdRequest.Builder();
			builder.setBirthday(vpAdRequest.getBirthday());
			// Starts at UNKNOWN, so any gender value other than MALE or FEMALE maps to UNKNOWN.
			VponAdRequest.Gender gender = VponAdRequest.Gender.UNKNOWN;
			switch(vpAdRequest.getGender()) {
				case MALE:
					gender = VponAdRequest.Gender.MALE;
					break;
				case FEMALE:
					gender = VponAdRequest.Gender.FEMALE;
					break;
			}
			builder.setGender(gender);
			builder.setLocation(vpAdRequest.getLocation());
			builder.setAutoRefresh(vpAdRequest.isAutoRefresh());
			builder.addTestDevices(vpAdRequest.a());
			builder.addKeywords(vpAdRequest.getKeywords());
			return builder.build();
		} else {
			return null;
		}
		
	}

	
	/**
	 * vpAdSize must be non-null, because equals is called on it. The five known sizes map one to
	 * one, and any other size, such as a custom one, gives null.
	 */
	public static VponAdSize convertAdSize(PelvarixAdSize vpAdSize) {
		if(vpAdSize.equals(PelvarixAdSize.BANNER)) {
			return VponAdSize.BANNER;
		} else if(vpAdSize.equals(PelvarixAdSize.SMART_BANNER)) {
			return VponAdSize.SMART_BANNER;
		} else if(vpAdSize.equals(PelvarixAdSize.IAB_BANNER)) {
			return VponAdSize.IAB_BANNER;
		} else if(vpAdSize.equals(PelvarixAdSize.IAB_MRECT)) {
			return VponAdSize.IAB_MRECT;
		} else if(vpAdSize.equals(PelvarixAdSize.IAB_LEADERBOARD)) {
			return VponAdSize.IAB_LEADERBOARD;
		} else {
			return null; 
		}
	}
	
	/**
	 * Returns null unless both the ad and the listener are non-null. The returned listener keeps
	 * both and reuses them on every load.
	 */
	public static VponNativeAd.OnNativeAdLoadedListener convertNativeAdListener(final PelvarixNativeAd pelvarixNativeAd, final PelvarixAdListener listener) {
		if(pelvarixNativeAd != null && listener != null) {
			return new VponNativeAd.OnNativeAdLoadedListener() {
				
				@Override
				public void onNativeAdLoaded(VponNativeAd.NativeAdData adData) {
					// The fields are set before the listener call at the end, so
					// onPelvarixReceiveAd sees a filled ad.
					pelvarixNativeAd.a(adData.getBody());
					pelvarixNativeAd.b(adData.getSocialContent());
					pelvarixNativeAd.c(adData.getTitle());
					pelvarixNativeAd.d(adData.getCallToAction());

					// The cover image, icon and rating are used without null checks, so the native
					// data must carry all three.
					VponNativeAd.NativeAdData.Image coverImage = adData.getCoverImage();
					pelvarixNativeAd.a(coverImage.getUrl(), coverImage.getWidth(), coverImage.getHeight());

					VponNativeAd.NativeAdData.Image icon = adData.getIcon();
					pelvarixNativeAd.b(icon.getUrl(), icon.getWidth(), icon.getHeight());

					VponNativeAd.NativeAdData.Rating rating = adData.getRating();
					pelvarixNativeAd.a(rating.getScale(), rating.getValue());

					listener.onPelvarixReceiveAd(pelvarixNativeAd);
				}
			};
		} else {
			return null;
		}
	}

	/**
	 * Returns null for a null listener. pelvarixAd is passed back unchanged in every event.
	 */
	public static VponAdListener convertAdListener(final PelvarixAd pelvarixAd, final PelvarixAdListener listener) {
		if(listener != null) {
			return new VponAdListener() {
				
				@Override
				public void onAdClosed() {
					listener.onPelvarixDismissScreen(pelvarixAd);
				}
				
				@Override
				public void onAdFailedToLoad(int errorCode) {
					// Starts at NO_FILL, so any code that matches none of the four checks,
					// including the SDK's own no-fill code, is reported as NO_FILL.
					PelvarixAdRequest.PelvarixErrorCode vpErrorCode = PelvarixAdRequest.PelvarixErrorCode.NO_FILL;
					if(errorCode == VponAdRequest.VponErrorCode.INTERNAL_ERROR.getErrorCode()) {
						vpErrorCode = PelvarixAdRequest.PelvarixErrorCode.INTERNAL_ERROR;
					} else if(errorCode == VponAdRequest.VponErrorCode.INVALID_REQUEST.getErrorCode()) {
						vpErrorCode = PelvarixAdRequest.PelvarixErrorCode.INVALID_REQUEST;
					} else if(errorCode == VponAdRequest.VponErrorCode.NETWORK_ERROR.getErrorCode()) {
						vpErrorCode = PelvarixAdRequest.PelvarixErrorCode.NETWORK_ERROR;
					} else if(errorCode == VponAdRequest.VponErrorCode.EXCEED_ENDURANCE.getErrorCode()) {
						vpErrorCode = PelvarixAdRequest.PelvarixErrorCode.EXCEED_ENDURANCE;
					}
					listener.onPelvarixFailedToReceiveAd(pelvarixAd, vpErrorCode);
				}
				
				@Override
				public void onAdLeftApplication() {
					listener.onPelvarixLeaveApplication(pelvarixAd);
				}
				
				@Override
				public void onAdLoaded() {
					// native ads report through the native-ad loaded listener instead
					if(!(pelvarixAd instanceof PelvarixNativeAd)) {
						listener.onPelvarixReceiveAd(pelvarixAd);
					}
				}
				
				@Override
				public void onAdOpened() {
					listener.onPelvarixPresentScreen(pelvarixAd);
				}
			};
		} else {
			return null;
		}
	}
}
