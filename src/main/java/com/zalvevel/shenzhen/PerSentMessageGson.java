/*
 * Holds one sent message that Gson fills from the server's JSON, with one String field per key and
 * null for any key that is missing. The adapter reads id to withdraw, perid for the resume link,
 * comflag for the read label and perpic for the avatar file name.
 */
package com.zalvevel.shenzhen;

import com.google.gson.annotations.SerializedName;

public class PerSentMessageGson {
    @SerializedName("id")
    private String id;

    @SerializedName("perid")
    private String perId;

    @SerializedName("pername")
    private String perName;

    @SerializedName("sendtime")
    private String sendTime;

    @SerializedName("information")
    private String information;

    @SerializedName("incept")
    private String incept;

    @SerializedName("sender")
    private String sender;

    @SerializedName("comperuser")
    private String comPerUser;

    /**
     * Read status as text. PerSentMessageAdapter treats only "1" as read.
     */
    @SerializedName("comflag")
    private String comFlag;

    @SerializedName("perflag")
    private String perFlag;

    @SerializedName("compic")
    private String comPic;

    /**
     * A file name that is appended to the server's comimg path to build the avatar URL.
     */
    @SerializedName("perpic")
    private String perPic;

    /**
     * Shown after a delivered prefix in each row.
     */
    @SerializedName("comname")
    private String comName;

    // Getters

    public String getId() {
        return id;
    }

    public String getPerPic() {
        return perPic;
    }

    public String getComPerUser() {
        return comPerUser;
    }

    public String getPerFlag() {
        return perFlag;
    }

    public String getSendTime() {
        return sendTime;
    }

    public String getComFlag() {
        return comFlag;
    }

    public String getInformation() {
        return information;
    }

    public String getComPic() {
        return comPic;
    }

    public String getIncept() {
        return incept;
    }

    public String getPerName() {
        return perName;
    }

    public String getSender() {
        return sender;
    }

    public String getComName() {
        return comName;
    }

    public String getPerId() {
        return perId;
    }
}
