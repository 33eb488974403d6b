/*
 * Stand-in for the Firebase Instance ID result: the library is not served here (it needs Google's
 * servers), so FirebaseInstanceId of this stand-in hands out a locally made token.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {

    /** The registration token for push messages. */
    String getToken();
}
