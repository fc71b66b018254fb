/*
 * Holds the reply from the sent-applications list: a status code, the "yema" number and that
 * page's PerSendGson records. Missing ints stay 0 and a missing content stays null.
 */
package com.zalvevel.shenzhen;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PerSendResponse {
    @SerializedName("code")
    private int code;

    @SerializedName("yema")
    private int yema;

    @SerializedName("content")
    private List<PerSendGson> content;

    // Getters
    public int getYema() {
        return yema;
    }

    public int getCode() {
        return code;
    }

    public List<PerSendGson> getContent() {
        return content;
    }
}
