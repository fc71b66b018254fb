/*
 * Resume page that BusinessFragment parses with Gson; it holds an int yema and the Resumes list in
 * content.
 */
package com.zalvevel.shenzhen;

import java.util.List;

public class ApiResumes {
    private int yema;

    private List<Resumes> content;

    public int getYema() {
        return yema;
    }

    public void setYema(int yeMa) {
        this.yema = yeMa;
    }

    public List<Resumes> getContent() {
        return content;
    }

    public void setContent(List<Resumes> content) {
        this.content = content;
    }
}
