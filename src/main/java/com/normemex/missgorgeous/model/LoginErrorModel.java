/*
 * Gson model of a login error: a numeric code, a message and optional data carrying a timer value.
 */
package com.normemex.missgorgeous.model;

import com.google.gson.annotations.SerializedName;

public class LoginErrorModel {

    @SerializedName("errno")
    private int errno;

    @SerializedName("error")
    private String error;

    @SerializedName("data")
    private Data data;

    public int getErrno() {
        return errno;
    }

    public String getError() {
        return error;
    }

    public Data getData() {
        return data;
    }

    public class Data {
        /**
         * Boxed, so a missing timer reads as null rather than 0.
         */
        @SerializedName("timer")
        private Long timer;

        public Long getTimer() {
            return timer;
        }
    }
}
