/*
 * Top-level reply for one page. The activity accepts it only when code is 200 and then copies
 * content into its list; it never reads yema.
 */
package com.zalvevel.shenzhen;

import com.google.gson.annotations.SerializedName;

import java.util.List;

// 响应数据对象
public class ComSentMessageResponse {
    @SerializedName("yema")
    private int yema;

    @SerializedName("code")
    private int code;

    @SerializedName("content")
    private List<ComSentMessageGson> content;

    public int getYema() {
        return yema;
    }

    public int getCode() {
        return code;
    }

    public List<ComSentMessageGson> getContent() {
        return content;
    }
}
