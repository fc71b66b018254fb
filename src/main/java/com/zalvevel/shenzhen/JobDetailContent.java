/*
 * Holds one job record that Gson fills by reflection, with JSON keys matching the field names, as
 * an element of ApiJobDetail's content list. Every field is a String, set only through
 * deserialization and read only through getters, and it stays null when its key is absent.
 * JobDetail reads the first record once in onPostExecute, both to fill the views and to keep
 * values for the favorite, apply and message actions.
 */
package com.zalvevel.shenzhen;

public class JobDetailContent {
    private String gszh;         // 公司账号

    private String renshu;       // 招聘人数
    private String nlyq;         // 年龄要求
    private String sfjz;         // 是否兼职
    private String gzdd;         // 工作地点
    private String yxsj;         // 有效期
    private String lianx;        // 联系人
    private String dianh;        // 电话
    private String chuanz;       // 传真
    private String dianz;        // 微信
    private String diz;          // 地址
    private String chat;         // 是否允许聊天

    private String cname;        // 公司名称
    private String yuang;        // 员工人数
    private String zhuc;         // 注册资本
    private String gongs;        // 公司类型
    private String gsjj;         // 公司简介

    /**
     * photo3 and photo4 are file names that JobDetail appends to the server's comimg path for its
     * two images.
     */
    private String photo3;
    private String photo4;

    /**
     * JobDetail compares this with the exact text "True" to decide whether contacts show without
     * the VIP request.
     */
    private String vip;

    private String jtzw;       // 职位名称
    private String yuexin;     // 月薪
    private String gzjy;       // 经验要求
    private String xlyq;       // 学历要求
    private String fbrq;       // 发布日期
    private String xbyq;       // 性别要求
    private String jtyq;       // 职位要求

    /**
     * The same value becomes the job title view, the action bar title and the favoritejob field
     * sent when saving or applying.
     */
    public String getJtzw() {
        return jtzw;
    }

    /**
     * This value becomes comuser, which is sent in the favorite and apply bodies and passed to the
     * message screen.
     */
    public String getGszh() {
        return gszh;
    }

    public String getYuexin() {
        return yuexin;
    }

    public String getGzjy() {
        return gzjy;
    }

    public String getXlyq() {
        return xlyq;
    }

    public String getFbrq() {
        return fbrq;
    }

    public String getXbyq() {
        return xbyq;
    }

    public String getRenshu() {
        return renshu;
    }

    public String getNlyq() {
        return nlyq;
    }

    public String getSfjz() {
        return sfjz;
    }

    public String getGzdd() {
        return gzdd;
    }

    public String getYxsj() {
        return yxsj;
    }

    public String getLianx() {
        return lianx;
    }

    public String getDianh() {
        return dianh;
    }

    public String getChuanz() {
        return chuanz;
    }

    public String getDianz() {
        return dianz;
    }

    public String getDiz() {
        return diz;
    }

    public String getJtyq() {
        return jtyq;
    }

    public String getCname() {
        return cname;
    }

    public String getYuang() {
        return yuang;
    }

    public String getZhuc() {
        return zhuc;
    }

    public String getGongs() {
        return gongs;
    }

    public String getGsjj() {
        return gsjj;
    }

    public String getPhoto3() {
        return photo3;
    }

    public String getPhoto4() {
        return photo4;
    }

    public String getChat() {
        return chat;
    }

    public String getVip() {
        return vip;
    }
}
