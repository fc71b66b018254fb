/*
 * Gson target for one favorite entry in the favorites response. Each field is filled from the JSON
 * key named in its SerializedName, so renaming a Java field is harmless, but changing an
 * annotation changes which key is read. All values are strings, ids and counts included, and a key
 * absent from the JSON leaves its field null. There are only getters, so an instance's values come
 * from Gson.
 */
package com.zalvevel.shenzhen;

import com.google.gson.annotations.SerializedName;

public class PerFavoriteGson {
    /**
     * The favorite record's own id, which the adapter sends as favid when deleting; it is distinct
     * from jobId, which opens the job detail.
     */
    @SerializedName("id")
    private String id;

    @SerializedName("jobid")
    private String jobId;

    @SerializedName("comname")
    private String companyName;

    @SerializedName("favoritejob")
    private String favoriteJob;

    @SerializedName("pay")
    private String salary;

    @SerializedName("address")
    private String address;

    @SerializedName("experience")
    private String experience;

    @SerializedName("education")
    private String education;

    @SerializedName("number")
    private String recruitNumber;

    @SerializedName("gender")
    private String gender;

    @SerializedName("comtype")
    private String companyType;

    @SerializedName("comuser")
    private String companyUser;

    /**
     * Read from the ynumber key and shown in the row's company-number view; recruitNumber, from
     * the number key, is not the one bound there.
     */
    @SerializedName("ynumber")
    private String employeeNumber;

    @SerializedName("favoritedate")
    private String favoriteDate;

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
