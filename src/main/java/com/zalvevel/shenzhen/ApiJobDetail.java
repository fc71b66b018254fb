/*
 * Read-only holder for a reply made of an int code, a message and a list of JobDetailContent
 * entries.
 */
package com.zalvevel.shenzhen;

import java.util.List;

public class ApiJobDetail {
    private int code;
    private String msg;
    private List<JobDetailContent> content;

    public String getMsg() {
        return msg;
    }

    public List<JobDetailContent> getContent(){
        return content;
    }

    public int getCode(){
        return code;
    }
}
