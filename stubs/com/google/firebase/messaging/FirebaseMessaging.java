// Stand-in for Firebase messaging: not served, and a push service is not rebuilt.
package com.google.firebase.messaging;

public class FirebaseMessaging {

    public static FirebaseMessaging getInstance() {
        return new FirebaseMessaging();
    }

    /**
     * Does nothing, unlike Firebase.
     */
    public void subscribeToTopic(String topic) {
    }
}
