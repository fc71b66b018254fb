package com.zalvevel.shenzhen;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ResumeReg {

    private static final String TAG = "ResumeRegister";

    // 定义一个回调接口，通知注册结果
    public interface RegisterCallback {
        void onSuccess();
        void onFailure(String errorMessage);
    }

    /**
     * 执行注册请求的核心方法
     * @param context 上下文，传给HttpUtil发送请求
     * @param serverUrl 服务器接口地址
     * @param account 账号（手机号）
     * @param password 密码
     * @param name 姓名
     * @param sex 性别
     * @param age 年龄
     * @param merr 婚姻状况
     * @param minzu 民族
     * @param height 身高
     * @param weight 体重
     * @param nativePlace 籍贯
     * @param speciality 专业
     * @param edu 学历
     * @param school 学校
     * @param educationalEx 教育经历
     * @param address 住址
     * @param wechat 微信
     * @param jobType 职位类别
     * @param job 具体职位
     * @param city 求职城市
     * @param pay 期望薪资
     * @param part 工作性质
     * @param year 工作年限
     * @param experience 工作经历
     * @param ip IP地址
     * @param openId openid
     * @param source 注册来源
     * @param listener 成功或失败的回调
     */
    public static void register(Context context, String serverUrl, String account, String password, String name, String sex, String age, String merr, String minzu, String height, String weight, String nativePlace, String speciality, String edu, String school, String educationalEx, String address, String wechat, String jobType, String job, String city, String pay, String part, String year, String experience, String ip, String openId, String source, RegisterCallback listener) {
        // --- 输入验证（在客户端进行） ---
        if (TextUtils.isEmpty(name)) {
            listener.onFailure("姓名不能为空");
            return;
        }
        if (TextUtils.isEmpty(job)) {
            listener.onFailure("具体职位不能为空");
            return;
        }
        if (TextUtils.isEmpty(address)) {
            listener.onFailure("住址不能为空");
            return;
        }
        if (TextUtils.isEmpty(account)) {
            listener.onFailure("手机号不能为空");
            return;
        }
        if (!account.matches("^1[3-9]\\d{9}$")) { // 简单的手机号正则验证
            listener.onFailure("请输入正确的手机号");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            listener.onFailure("密码不能为空");
            return;
        }
        if (!password.matches("^(?=.*[A-Za-z])(?=.*\\d)[A-Za-z\\d]{6,16}$")) { // 密码规则
            listener.onFailure("密码需为6-16位数字和字母的组合");
            return;
        }

        // --- 准备JSON数据 ---
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("account", account);
            jsonData.put("password", password);
            jsonData.put("name", name);
            jsonData.put("sex", sex);
            jsonData.put("age", age);
            jsonData.put("merr", merr);
            jsonData.put("minzu", minzu);
            jsonData.put("height", height);
            jsonData.put("weight", weight);
            jsonData.put("native", nativePlace);
            jsonData.put("speciality", speciality);
            jsonData.put("edu", edu);
            jsonData.put("school", school);
            jsonData.put("educationalex", educationalEx);
            jsonData.put("address", address);
            jsonData.put("wechat", wechat);
            jsonData.put("jobtype", jobType);
            jsonData.put("job", job);
            jsonData.put("city", city);
            jsonData.put("pay", pay);
            jsonData.put("part", part);
            jsonData.put("year", year);
            jsonData.put("experience", experience);
            jsonData.put("ip", ip);
            jsonData.put("openid", openId);
            jsonData.put("source", source);

            // --- 后台线程调用HttpUtil ---
            new Thread(() -> {
                // 直接调用HttpUtil的同步方法，并传入context
                String response = HttpUtil.postJson(context, serverUrl, jsonData);

                // 在后台线程处理响应
                if (response != null) {
                    if (response.contains("注册成功")) {
                        listener.onSuccess(); // 调用成功回调
                    } else if (response.contains("手机号已注册")) {
                        listener.onFailure("手机号已注册,请更换手机号！");
                    } else {
                        listener.onFailure("注册失败: " + response);
                    }
                } else {
                    listener.onFailure("网络请求失败");
                }
            }).start();
        } catch (JSONException e) {
            Log.e(TAG, "构建JSON对象失败: " + e.getMessage());
            listener.onFailure("数据格式错误");
            e.printStackTrace();
        }
    }

}
