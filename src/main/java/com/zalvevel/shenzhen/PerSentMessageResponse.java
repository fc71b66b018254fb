/*
 * Holds the reply from the sent-message list: a status code that PerSentMessageActivity requires
 * to be 200, the "yema" number, and that page's PerSentMessageGson records. Missing ints stay 0.
 */
package com.zalvevel.shenzhen;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PerSentMessageResponse {

    @SerializedName("code")
    private int code;

    @SerializedName("yema")
    private int yema;

    @SerializedName("content")
    private List<PerSentMessageGson> content;

    // Getters
    public int getYema() {
        return yema;
    }

    public int getCode() {
        return code;
    }

    public List<PerSentMessageGson> getContent() {
        return content;
    }
}
