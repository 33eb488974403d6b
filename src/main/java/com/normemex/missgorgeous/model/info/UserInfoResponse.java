package com.normemex.missgorgeous.model.info;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of account/info and users/{id}/info: the user's info and the choices each extra field
 * may take.
 */
public class UserInfoResponse {

    @SerializedName("user_info")
    private UserInfo userInfo;

    @SerializedName("options")
    private Options options;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public Options getOptions() {
        return options;
    }

    public static class UserInfo {

        @SerializedName("personal_info")
        private PersonalInfo personalInfo;

        @SerializedName("extra_info")
        private ExtraInfo extraInfo;

        public PersonalInfo getPersonalInfo() {
            return personalInfo;
        }

        public ExtraInfo getExtraInfo() {
            return extraInfo;
        }
    }
}
