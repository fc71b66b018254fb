/*
 * Gson envelope for the favorites endpoint: the activity only uses content when code is 200, and a
 * response without a content key leaves that list null.
 */
package com.zalvevel.shenzhen;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PerFavoriteResponse {

    @SerializedName("content")
    private List<PerFavoriteGson> content;

    @SerializedName("code")
    private int code;

    @SerializedName("yema")
    private int yema;

    public int getYema() {
        return yema;
    }

    public int getCode() {
        return code;
    }

    public List<PerFavoriteGson> getContent() {
        return content;
    }
}
