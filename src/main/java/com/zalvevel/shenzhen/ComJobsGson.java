/*
 * Gson model for one job posting, where each field is filled from the JSON key named in its
 * SerializedName. Every value, numbers included, is kept as a String, so pay, number and id keep
 * the server's exact text. The adapter compares pass and hidden with the exact string "True".
 */
package com.zalvevel.shenzhen;

import com.google.gson.annotations.SerializedName;

public class ComJobsGson {
    @SerializedName("id")
    private String id;

    @SerializedName("ask")
    private String ask;

    @SerializedName("gender")
    private String gender;

    @SerializedName("education")
    private String education;

    @SerializedName("experience")
    private String experience;

    @SerializedName("pay")
    private String pay;

    @SerializedName("number")
    private String number;

    @SerializedName("address")
    private String address;

    /**
     * The JSON key "releasedate" is all lowercase while the Java field is camel case; the
     * annotation is what links the two.
     */
    @SerializedName("releasedate")
    private String releaseDate;

    @SerializedName("pass")
    private String pass;

    @SerializedName("hidden")
    private String hidden;

    public String getId() {
        return id;
    }

    public String getAsk() {
        return ask;
    }

    public String getGender() {
        return gender;
    }

    public String getEducation() {
        return education;
    }

    public String getExperience() {
        return experience;
    }

    public String getPay() {
        return pay;
    }

    public String getNumber() {
        return number;
    }

    public String getAddress() {
        return address;
    }

    public String getReleaseDate() {
        return releaseDate;
    }

    public String getPass() {
        return pass;
    }

    public String getHidden() {
        return hidden;
    }
}
