/*
 * Gson model of the list reply: a code that callers compare with 200, a yema number, and the
 * ComInterviewGson entries under content.
 */
package com.zalvevel.shenzhen;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ComInterviewResponse {
    @SerializedName("yema")
    private int yema;

    @SerializedName("code")
    private int code;

    @SerializedName("content")
    private List<ComInterviewGson> content;

    public int getYema() {
        return yema;
    }

    public int getCode() {
        return code;
    }

    public List<ComInterviewGson> getContent() {
        return content;
    }
}
