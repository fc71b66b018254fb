/*
 * Top-level shape of the favorites reply: ComFavoriteActivity uses a page only when code is 200
 * and then copies content into its list.
 */
package com.zalvevel.shenzhen;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ComFavoriteResponse {
    @SerializedName("code")
    private int code ;
    @SerializedName("yema")
    private int yema;
    @SerializedName("content")
    private List<ComFavoriteGson> content;

    public int getYema() {
        return yema;
    }

    public int getCode() {
        return code;
    }

    public List<ComFavoriteGson> getContent() {
        return content;
    }
}
