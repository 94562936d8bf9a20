// Stand-in for firebase-iid's FirebaseInstanceId, whose token needs Google Play services and Firebase's servers:
// the registration token here is made on the device, one per process, with no network call. Firebase's call of
// FirebaseMessagingService.onNewToken with it is not made here (the tests play that part).
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token = "token-" + UUID.randomUUID();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
