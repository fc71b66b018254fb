/*
 * Holds one job listing as JobAdapter builds it. It carries the id that is passed on to the detail
 * screen, plus the position name, company name and wage text shown on each card.
 */
package com.zalvevel.shenzhen;

public class Job {
    /**
     * Kept as text and sent as the JobId extra when a card is tapped.
     */
    private String id;           // 职位ID
    private String positionName; // 职位名称
    private String companyName;  // 公司名称
    private String wageRange;    // 月薪

    // 构造函数
    public Job(String id, String positionName, String companyName, String wageRange) {
        this.id = id;
        this.positionName = positionName;
        this.companyName = companyName;
        this.wageRange = wageRange;
    }

    // Getter 方法
    public String getId() {
        return id;
    }

    public String getPositionName() {
        return positionName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getWageRange() {
        return wageRange;
    }
}
