/*
 * Gson maps one sent-message JSON object onto these fields by the keys in the SerializedName
 * annotations, so renaming a Java field keeps the mapping but changing a key string breaks it.
 * Every field is a String with only a getter. Gson fills the fields reflectively, and a key
 * missing from the JSON leaves its field null. The adapter reads perFlag as the read marker,
 * comPic as an image file name and id as the withdraw key.
 */
package com.zalvevel.shenzhen;

import com.google.gson.annotations.SerializedName;

public class ComSentMessageGson {
    @SerializedName("id")
    private  String  id;
    @SerializedName("comflag")
    private  String  comFlag;
    @SerializedName("comperuser")
    private  String  comPerUser;
    @SerializedName("comname")
    private  String  comName;
    @SerializedName("compic")
    private  String  comPic;
    @SerializedName("information")
    private  String  information;
    @SerializedName("perid")
    private  String  perId;
    @SerializedName("perpic")
    private  String  perPic;
    @SerializedName("perflag")
    private  String  perFlag;
    @SerializedName("sendtime")
    private  String  sendTime;
    @SerializedName("pername")
    private  String  perName;
    @SerializedName("sender")
    private  String  sender;
    @SerializedName("incept")
    private  String  incept;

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
