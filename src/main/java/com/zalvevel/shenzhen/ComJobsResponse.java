/*
 * Gson wrapper for a job list reply, holding an integer code and the content array of ComJobsGson
 * postings.
 */
package com.zalvevel.shenzhen;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ComJobsResponse {
    @SerializedName("code")
    private int code;

    @SerializedName("content")
    private List<ComJobsGson> content;

    public int getCode() {
        return code;
    }

    public List<ComJobsGson> getContent() {
        return content;
    }
}
