// Stand-in for the Vpon SDK's VponAdRequest: an ad request, the SDK version and the error codes.
package com.vpon.ads;

import android.view.View;

import java.util.HashMap;

public class VponAdRequest {
    public static final String VERSION = "5.5.2";

    public enum VponErrorCode {
        INTERNAL_ERROR(0), INVALID_REQUEST(1), NETWORK_ERROR(2), NO_FILL(3), EXCEED_ENDURANCE(4);

        private final int errorCode;

        VponErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }

    public enum FriendlyObstructionPurpose {
        VIDEO_CONTROLS, CLOSE_AD, NOT_VISIBLE, OTHER
    }

    private VponAdRequest() {
    }

    /** The stand-in keeps none of the settings: nothing is requested from anywhere. */
    public static class Builder {
        public Builder setAutoRefresh(boolean autoRefresh) {
            return this;
        }

        public Builder setContentUrl(String contentUrl) {
            return this;
        }

        public Builder setContentData(HashMap data) {
            return this;
        }

        public Builder addFriendlyObstruction(View view, FriendlyObstructionPurpose purpose, String description) {
            return this;
        }

        public Builder tagForChildDirectedTreatment(int tag) {
            return this;
        }

        public VponAdRequest build() {
            return new VponAdRequest();
        }
    }
}
