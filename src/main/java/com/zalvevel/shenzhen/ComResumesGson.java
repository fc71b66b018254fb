/*
 * Gson data holder for one résumé record from the server's JSON. Gson fills the private fields by
 * their @SerializedName keys, and the app reads them only through the getters, as
 * ComResumesAdapter does when binding a row.
 */
package com.zalvevel.shenzhen;

import com.google.gson.annotations.SerializedName;

public class ComResumesGson {
    /**
     * Server record id; the adapter sends it as "favid".
     */
    @SerializedName("id")
    private String id;
    /**
     * Applicant id; the adapter passes it to ResumeDetail as "ResumeId".
     */
    @SerializedName("perid")
    private String perid;
    @SerializedName("peruser")
    private String peruser;
    @SerializedName("name")
    private String name;

    /**
     * The JSON key differs from the field name here: "educational" fills education. Likewise
     * nian→experience, area→address and applydate→releaseDate below. A field can be renamed
     * without touching the JSON, but the key string must match the server.
     */
    @SerializedName("educational")
    private String education;

    @SerializedName("nian")
    private String experience;

    @SerializedName("pay")
    private String pay;
    @SerializedName("age")
    private String age;
    @SerializedName("job")
    private String job;
    @SerializedName("area")
    private String address;

    @SerializedName("applydate")
    private String releaseDate;
    @SerializedName("gender")
    private String gender;
    @SerializedName("look")
    private String look;
    /**
     * A missing key leaves this null, and the adapter calls equals on both contact and look, so
     * both keys must be present.
     */
    @SerializedName("contact")
    private String contact;
    @SerializedName("school")
    private String school;
    @SerializedName("speciality")
    private String speciality;
    @SerializedName("zhiwei1")
    private String zhiwei1;

    public String getId() {
        return id;
    }
    public String getPerid() { return perid;    }
    public String getName() {return name;   }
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

    public String getReleaseDate() {
        return releaseDate;
    }
    public String getGender() {
        return gender;
    }
    public String getJob() {
        return job;
    }
    public String getLook() {
        return look;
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
    public String getZhiwei1() {
        return zhiwei1;
    }

}
