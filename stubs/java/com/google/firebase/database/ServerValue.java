/*
 * Stand-in for the Firebase Realtime Database server values: the library is not served here. The
 * in-memory database of this stand-in replaces TIMESTAMP by System.currentTimeMillis() on write.
 */
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {

    /** Placeholder written into a map; the stored value becomes the write time in epoch ms (Long). */
    public static final Map<String, String> TIMESTAMP =
            Collections.unmodifiableMap(Collections.singletonMap(".sv", "timestamp"));

    private ServerValue() {
    }
}
