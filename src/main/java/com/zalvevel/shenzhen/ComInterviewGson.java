/*
 * Gson model of one interview entry. Each field is bound by @SerializedName to a JSON key and is
 * kept as a String, even for numbers such as age or pay, and it stays null when its key is
 * missing. Only getters are offered, and some of them expose a key under a different name.
 */
package com.zalvevel.shenzhen;

import com.google.gson.annotations.SerializedName;

public class ComInterviewGson {
    @SerializedName("name")
    private String name;

    @SerializedName("educational")
    private String educational;

    @SerializedName("age")
    private String age;

    /**
     * Filled from the key "nian" and returned by getExperience.
     */
    @SerializedName("nian")
    private String experience;

    @SerializedName("pay")
    private String pay;

    @SerializedName("area")
    private String area;

    /**
     * Sent by the adapter as "favid" in its withdrawal request.
     */
    @SerializedName("id")
    private String id;

    /**
     * Passed by the adapter to ResumeDetail as the "ResumeId" extra.
     */
    @SerializedName("perid")
    private String perid;

    @SerializedName("gender")
    private String gender;

    @SerializedName("job")
    private String job;

    @SerializedName("peruser")
    private String peruser;

    @SerializedName("speciality")
    private String speciality;

    @SerializedName("school")
    private String school;

    @SerializedName("huifu")
    private String huifu;

    @SerializedName("intertime")
    private String intertime;

    @SerializedName("applydate")
    private String applydate;

    /**
     * The adapter compares this with "0" to choose between the pending and read status text.
     */
    @SerializedName("look")
    private String look;

    @SerializedName("zhiwei1")
    private String zhiwei1;




    // Getters

    public String getId() {
        return id;
    }

    public String getPerid() {
        return perid;
    }

    public String getName() {
        return name;
    }

    /**
     * Exposes the "educational" key under a different name.
     */
    public String getEducation() {
        return educational;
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

    /**
     * Returns the "area" value, which the adapter shows in the city view.
     */
    public String getAddress() {
        return area;
    }

    public String getApplydate() {
        return applydate;
    }

    public String getGender() {
        return gender;
    }

    public String getJob() {
        return job;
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

    public String getHuifu() {
        return huifu;
    }

    public String getIntertime() {
        return intertime;
    }

    public String getLook() {
        return look;
    }

    public String getZhiwei1() {
        return zhiwei1;
    }
}
