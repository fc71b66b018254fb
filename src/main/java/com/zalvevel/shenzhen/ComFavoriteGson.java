/*
 * Gson model for one favorited resume; each field is filled from the JSON key named in its
 * @SerializedName, and there are only getters. Every field is a String, so id, age and pay arrive
 * as text, and a key absent from the JSON leaves its field null.
 */
package com.zalvevel.shenzhen;

import com.google.gson.annotations.SerializedName;

public class ComFavoriteGson {
    /**
     * Sent back to the server as favid by the contact and delete actions.
     */
    @SerializedName("id")
    private String id;
    /**
     * Passed to ResumeDetail as the ResumeId extra.
     */
    @SerializedName("perid")
    private String perid;
    @SerializedName("name")
    private String name;
    @SerializedName("educational")
    private String education;
    /**
     * Filled from the key "nian" and shown in the row's experience text.
     */
    @SerializedName("nian")
    private String experience;
    @SerializedName("pay")
    private String pay;
    @SerializedName("job")
    private String job;
    /**
     * Filled from the key "area" and shown in the row's city text.
     */
    @SerializedName("area")
    private String address;
    @SerializedName("favoritedate")
    private String favoritedate;
    @SerializedName("age")
    private String age;
    @SerializedName("gender")
    private String gender;
    @SerializedName("contact")
    private String contact;
    @SerializedName("peruser")
    private String peruser;
    @SerializedName("speciality")
    private String speciality;

    @SerializedName("school")
    private String school;

    public String getId() {
        return id;
    }

    public String getPerid() {
        return perid;
    }

    public String getName() {
        return name;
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

    public String getAge() {
        return age;
    }

    public String getAddress() {
        return address;
    }

    public String getFavoritedate() {
        return favoritedate;
    }

    public String getGender() {
        return gender;
    }

    public String getJob() {
        return job;
    }

    public String getContact() {
        return contact;
    }

    public String getPeruser() {
        return peruser;
    }

    public String getSchool() {
        return school;
    }

    public String getSpeciality() {
        return speciality;
    }
}
