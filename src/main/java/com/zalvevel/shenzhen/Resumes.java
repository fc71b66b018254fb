/*
 * Immutable summary of one resume as parsed by ResumesAdapter from the server's JSON list; every
 * field is set once in the constructor and only read back through getters. zhuanye and xue arrive
 * already shortened by the adapter.
 */
package com.zalvevel.shenzhen;

public class Resumes {
    private String id;         // 信息ID
    private String pname;      // 求职者姓名
    private String zhuanye;    // 求职者专业
    private String sui;        // 求职者几岁
    private String xue;        // 求职者学历
    private String gzdd;       // 工作地点
    private String job;        // 职位
    private String pay;        // 待遇
    private String pic;        // 图片
    /**
     * The adapter shows the top badge only when this equals 1; any other value hides it.
     */
    private int toping;      // 顶  是否开启置顶

    // 构造函数
    public Resumes(String id, String pname, String zhuanye, String sui, String xue,
                   String gzdd, String job, String pay, String pic, int toping) {
        this.id = id;
        this.pname = pname;
        this.zhuanye = zhuanye;
        this.sui = sui;
        this.xue = xue;
        this.gzdd = gzdd;
        this.job = job;
        this.pay = pay;
        this.pic = pic;
        this.toping = toping;
    }

    // Getter 方法
    public String getId() {
        return id;
    }

    public String getPname() {
        return pname;
    }

    public String getZhuanye() {
        return zhuanye;
    }

    public String getSui() {
        return sui;
    }

    public String getXue() {
        return xue;
    }

    public String getGzdd() {
        return gzdd;
    }

    public String getJob() {
        return job;
    }

    public String getPay() {
        return pay;
    }

    public String getPic() {
        return pic;
    }

    public int getToping() {
        return toping;
    }
}
