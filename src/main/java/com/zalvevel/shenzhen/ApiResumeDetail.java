/*
 * Read-only holder for a reply made of an int code, a message and a list of ResumeDetailContent
 * entries, with getters only.
 */
package com.zalvevel.shenzhen;

import java.util.List;

public class ApiResumeDetail {
    private int code;
    private String msg;
    private List<ResumeDetailContent> content;

    public String getMsg() {
        return msg;
    }

    public List<ResumeDetailContent> getContent(){
        return content;
    }

    public int getCode(){
        return code;
    }
}
