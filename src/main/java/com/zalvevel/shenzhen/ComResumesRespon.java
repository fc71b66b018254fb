/*
 * Top-level Gson envelope of a résumé list reply: the records sit under "content", alongside the
 * integer "code" and "yema" fields, each exposed by a getter.
 */
package com.zalvevel.shenzhen;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ComResumesRespon {

    @SerializedName("content")
    private List<ComResumesGson> content;
    @SerializedName("code")
    private int code;
    @SerializedName("yema")
    private int yema;


    public int getYema() {
        return  yema;
    }
    public int getCode() {
        return  code;
    }

    public List<ComResumesGson> getContent() {
        return content;
    }




}
