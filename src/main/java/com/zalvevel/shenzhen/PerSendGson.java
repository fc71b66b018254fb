/*
 * Holds one sent application that Gson fills from the server's JSON, mapping short server keys
 * such as "comtype" and "ynumber" to readable field names. All fields are strings, exposed only
 * through getters, and stay null when their key is missing from the JSON.
 */
package com.zalvevel.shenzhen;

import com.google.gson.annotations.SerializedName;

public class PerSendGson {
    /**
     * The application record's own id, which PerSendAdapter sends as "favid" when withdrawing.
     * jobId instead names the job that JobDetail opens.
     */
    @SerializedName("id")
    private String id;

    @SerializedName("jobid")
    private String jobId;

    @SerializedName("gender")
    private String gender;

    @SerializedName("address")
    private String address;

    @SerializedName("comtype")
    private String companyType;

    @SerializedName("ynumber")
    private String employeeNumber;

    @SerializedName("experience")
    private String experience;

    @SerializedName("education")
    private String education;

    /**
     * PerSendAdapter compares this with a fixed status string to choose the viewed or pending
     * label.
     */
    @SerializedName("look")
    private String lookStatus;

    /**
     * Stored as text. The adapter adds the per-month suffix when it displays it.
     */
    @SerializedName("pay")
    private String salary;

    @SerializedName("comname")
    private String companyName;

    @SerializedName("comuser")
    private String companyUser;

    @SerializedName("favoritejob")
    private String favoriteJob;

    /**
     * Shown after a sent-time prefix in each row.
     */
    @SerializedName("favoritedate")
    private String favoriteDate;

    @SerializedName("number")
    private String recruitNumber;

    // Getters
    public String getId() {
        return id;
    }

    public String getJobId() {
        return jobId;
    }

    public String getAddress() {
        return address;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCompanyType() {
        return companyType;
    }

    public String getCompanyUser() {
        return companyUser;
    }

    public String getEducation() {
        return education;
    }

    public String getExperience() {
        return experience;
    }

    public String getFavoriteDate() {
        return favoriteDate;
    }

    public String getFavoriteJob() {
        return favoriteJob;
    }

    public String getGender() {
        return gender;
    }

    public String getLookStatus() {
        return lookStatus;
    }

    public String getRecruitNumber() {
        return recruitNumber;
    }

    public String getSalary() {
        return salary;
    }

    public String getEmployeeNumber() {
        return employeeNumber;
    }
}
