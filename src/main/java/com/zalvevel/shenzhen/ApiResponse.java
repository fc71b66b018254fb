/*
 * Holds one page of the job list: a page number and the jobs on that page, of which only the jobs
 * can be read.
 */
package com.zalvevel.shenzhen;

import java.util.List;

// 职位列表的一页：{yema, content}
public class ApiResponse {
    private int yema;

    private List<Job> content;

    public List<Job> getContent() {
        return content;
    }
}
