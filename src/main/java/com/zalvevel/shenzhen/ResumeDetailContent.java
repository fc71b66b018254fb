/*
 * Plain data holder that Gson fills by reflection from each element of the resume response's
 * content list. There are no annotations, so each field name must match its JSON key exactly. Keys
 * missing from the JSON leave their field null. Only getters are exposed, so values are set solely
 * through parsing. ResumeDetail reads it to fill its views and to copy values into its own fields.
 */
package com.zalvevel.shenzhen;

public class ResumeDetailContent {
    /**
     * ResumeDetail stores this as perid and uses it to tell whether a resume has loaded.
     */
    private String id;
    /**
     * Appended to the server's image path to build the picture URL.
     */
    private String pic;
    private String xing;
    private String sui;
    private String min;
    private String zhen;
    /**
     * ResumeDetail compares this with "0" and "1" to hide or show the message and interview
     * buttons.
     */
    private String chat;

    public String getUsername() {
        return username;
    }

    /**
     * Passed on as peruser to the favorite request and the message and interview screens.
     */
    private String username;

    public String getPname() {
        return pname;
    }

    private String pname;

    public String getJob() {
        return job;
    }

    private String job;

    public String getGong() {
        return gong;
    }

    private String gong;

    public String getXue() {
        return xue;
    }

    private String xue;

    public String getPic() {
        return pic;
    }

    public String getSui() {
        return sui;
    }

    public String getXing() {
        return xing;
    }

    private String ji;

    public String getMin() {
        return min;
    }

    private String shen;

    public String getShen() {
        return shen;
    }

    private String ti;

    public String getTi() {
        return ti;
    }

    public String getJi() {
        return ji;
    }

    private String zhuan;
    private String bi;
    private String hun;
    private String zhu;
    private String ni;
    private String gongz;
    private String pay;
    private String di;

    public String getZhuan() {
        return zhuan;
    }

    public String getBi() {
        return bi;
    }

    public String getHun() {
        return hun;
    }

    public String getZhu() {
        return zhu;
    }

    public String getNi() {
        return ni;
    }

    public String getGongz() {
        return gongz;
    }

    public String getPay() {
        return pay;
    }

    public String getDi() {
        return di;
    }

    public String getJing() {
        return jing;
    }

    public String getQi() {
        return qi;
    }

    public String getZhen() {
        return zhen;
    }

    public String getDian() {
        return dian;
    }

    public String getWei() {
        return wei;
    }

    public String getAddress() {
        return address;
    }

    public String getId() {
        return id;
    }

    private String jing;
    private String qi;
    private String dian;
    private String wei;
    private String address;

    public String getChat() {
        return chat;
    }
}
