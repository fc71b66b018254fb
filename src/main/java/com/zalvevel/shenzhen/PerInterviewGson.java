/*
 * Gson model of one interview notice. Each @SerializedName maps a short server key, such as jobid,
 * comname, intertime or huifu, to a readable field, and every value is kept as a string.
 * getFormattedApplyDate trims the apply time for display.
 */
package com.zalvevel.shenzhen;

import com.google.gson.annotations.SerializedName;

public class PerInterviewGson {
    @SerializedName("id")
    private String id;

    @SerializedName("jobid")
    private String jobId;

    @SerializedName("job")
    private String jobTitle;

    @SerializedName("comuser")
    private String companyUser;

    @SerializedName("comname")
    private String companyName;

    @SerializedName("intertime")
    private String interviewTime;

    @SerializedName("contacts")
    private String contacts;

    @SerializedName("phone")
    private String phoneNumber;

    @SerializedName("interaddress")
    private String interviewAddress;

    @SerializedName("notess")
    private String notes;

    @SerializedName("peruser")
    private String personalUser;

    @SerializedName("applydate")
    private String applyDate;

    /**
     * The adapter treats "1" as read and any other value as unread.
     */
    @SerializedName("look")
    private String lookStatus;

    @SerializedName("huifu")
    private String reply;


    // Getter 方法
    public String getId() {
        return id;
    }

    public String getJobId() {
        return jobId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCompanyUser() {
        return companyUser;
    }

    public String getContacts() {
        return contacts;
    }

    public String getReply() {
        return reply;
    }

    public String getApplyDate() {
        return applyDate;
    }

    public String getInterviewAddress() {
        return interviewAddress;
    }

    public String getInterviewTime() {
        return interviewTime;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getLookStatus() {
        return lookStatus;
    }

    public String getNotes() {
        return notes;
    }

    public String getPersonalUser() {
        return personalUser;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Returns the text before the first space, dropping any time part, so "D T" becomes "D"; null
     * or a value without a space comes back unchanged.
     */
    public String getFormattedApplyDate() {
        if (applyDate != null && applyDate.contains(" ")) {
            return applyDate.split(" ")[0];
        }
        return applyDate;
    }

}
