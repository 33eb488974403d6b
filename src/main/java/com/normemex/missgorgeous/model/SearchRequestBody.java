/*
 * Holds the search filters the user chose and turns them into a Gson JsonObject request body. The
 * setters fill plain fields and two nested holders: an Age that always exists and an Interests
 * that is optional. getJsonBody then writes only the filters that were set, so a filter with
 * nothing set produces an empty object. The @SerializedName keys match the keys getJsonBody
 * writes, so reflective Gson output and the hand-built body use the same names.
 */
package com.normemex.missgorgeous.model;

import com.normemex.missgorgeous.model.SerializedNames.SearchRequest;
import com.normemex.missgorgeous.model.SerializedNames.SearchRequest.SearchAge;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public final class SearchRequestBody {
    /**
     * getJsonBody fills in these bounds when only one side of the age range is set.
     */
    public static final int AGE_MIN = 18;
    public static final int AGE_MAX = 99;

    @SerializedName(SearchRequest.CITY_ID)
    private String cityId;

    @SerializedName(SearchRequest.USERNAME)
    private String username;

    @SerializedName(SearchRequest.COUNTRY)
    private String countryCode;

    /**
     * Created up front so the age getters and setters never meet a null holder; an unset range
     * shows as both of its values being null.
     */
    @SerializedName(SearchRequest.AGE)
    private Age age = new Age();

    /**
     * Stays null until the six-flag setInterests runs; while it is null the body carries no
     * interests object.
     */
    @SerializedName(SearchRequest.INTERESTS)
    private Interests interests;


    /**
     * Builds the body key by key instead of serializing the object, and leaves out each unset
     * filter. If either age bound is set, both bounds are written and the missing one takes its
     * default: min 25 with max null gives age {min 25, max 99}. The interests object always
     * carries all six flags, and a null flag becomes a JSON null. The last argument is added under
     * its own key only when it is non-null.
     */
    public JsonObject getJsonBody(Integer last) {
        JsonObject jsonObject = new JsonObject();
        if (age.getMin() != null || age.getMax() != null) {
            JsonObject jsonAge = new JsonObject();
            jsonAge.addProperty(SearchAge.MIN, age.getMin() == null ? AGE_MIN : age.getMin());
            jsonAge.addProperty(SearchAge.MAX, age.getMax() == null ? AGE_MAX : age.getMax());
            jsonObject.add(SearchRequest.AGE, jsonAge);
        }

        if (interests != null) {
            JsonObject jsonInterests = new JsonObject();
            jsonInterests.addProperty(SerializedNames.Interests.RELATIONSHIP, interests.isRelationship());
            jsonInterests.addProperty(SerializedNames.Interests.CHAT, interests.isChat());
            jsonInterests.addProperty(SerializedNames.Interests.PARTNER, interests.isPartner());
            jsonInterests.addProperty(SerializedNames.Interests.MARRIAGE, interests.isMarriage());
            jsonInterests.addProperty(SerializedNames.Interests.GIFTS, interests.isGifts());
            jsonInterests.addProperty(SerializedNames.Interests.FUN, interests.isFun());
            jsonObject.add(SearchRequest.INTERESTS, jsonInterests);
        }

        if (cityId != null)
            jsonObject.addProperty(SearchRequest.CITY_ID, cityId);

        if (username != null)
            jsonObject.addProperty(SearchRequest.USERNAME, username);

        if (countryCode != null)
            jsonObject.addProperty(SearchRequest.COUNTRY, countryCode);

        if (last != null)
            jsonObject.addProperty(SearchRequest.LAST, last);

        return jsonObject;
    }

    // Clears the interests filter; the argument is ignored.
    public void setInterests(String interests) {
        this.interests = null;
    }


    /**
     * Replaces any earlier interests with a new holder, so the single-flag setters below work only
     * after this has run.
     */
    public void setInterests(Boolean partner, Boolean relationship, Boolean marriage,
                             Boolean chat, Boolean gifts, Boolean fun) {
        this.interests = new Interests();
        interests.setPartner(partner);
        interests.setRelationship(relationship);
        interests.setMarriage(marriage);
        interests.setChat(chat);
        interests.setGifts(gifts);
        interests.setFun(fun);
    }

    public void setMinAge(Integer min) {
        this.age.setMin(min);
    }

    public Integer getMinAge() {
        return this.age.getMin();
    }

    public void setMaxAge(Integer max) {
        this.age.setMax(max);
    }

    public Integer getMaxAge() {
        return this.age.getMax();
    }

    public String getCityId() {
        return cityId;
    }

    public String getCountryCode() {
        return countryCode;
    }


    /**
     * Writes into the existing interests holder, which the six-flag setInterests must have created
     * first; otherwise this throws NullPointerException. Gifts and fun have no single setter and
     * are set only through that method.
     */
    public void setRelationshipInterested(Boolean relationshipInterested) {
        this.interests.setRelationship(relationshipInterested);
    }

    public void setChatInterested(Boolean chatInterested) {
        this.interests.setChat(chatInterested);
    }

    public void setPartnerInterested(Boolean partnerInterested) {
        this.interests.setPartner(partnerInterested);
    }

    public void setMarriageInterested(Boolean marriageInterested) {
        this.interests.setMarriage(marriageInterested);
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsername() {
        return this.username;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }


    private static final class Age {

        @SerializedName(SearchAge.MIN)
        private Integer min;

        @SerializedName(SearchAge.MAX)
        private Integer max;

        Age() {

        }

        public void setMin(Integer min) {
            this.min = min;
        }

        public void setMax(Integer max) {
            this.max = max;
        }

        public Integer getMin() {
            return this.min;
        }

        public Integer getMax() {
            return this.max;
        }
    }

}
