package com.zalvevel.shenzhen;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PerModi {

    // 定义一个接口用于处理注册结果的回调
    public interface RegisterCallback {
        void onSuccess();
        void onFailure(String message);
    }

    // 定义一个用于日志记录的标签
    private static final String TAG = "PerModi";

    /**
     * 提交用户简历信息的方法
     *
     * @param context           上下文环境
     * @param url               接口的URL地址
     * @param account           用户账号
     * @param password          用户密码
     * @param name              用户真实姓名
     * @param sex               用户性别
     * @param age               用户年龄
     * @param marriage          婚姻状况
     * @param minzu             民族
     * @param height            身高
     * @param weight            体重
     * @param nativePlace       籍贯
     * @param speciality        专业
     * @param education         学历
     * @param school            毕业学校
     * @param educationalex     学历经历
     * @param address           地址
     * @param wechat            微信号
     * @param Jobtype           期望职能大类
     * @param job               期望职能岗位
     * @param city              求职区域
     * @param salary            薪资要求
     * @param part              工作性质
     * @param year              工作年限
     * @param experience        工作经历
     * @param ip                IP地址
     * @param callback          结果回调
     */
    public static void register(Context context,
                                String url,
                                String account,
                                String password,
                                String name,
                                String sex,
                                String age,
                                String marriage,
                                String minzu,
                                String height,
                                String weight,
                                String nativePlace,
                                String speciality,
                                String education,
                                String school,
                                String educationalex,
                                String address,
                                String wechat,
                                String Jobtype,
                                String job,
                                String city,
                                String salary,
                                String part,
                                String year,
                                String experience,
                                String ip,
                                RegisterCallback callback) {
        // 检查必填字段是否为空，如果为空则返回错误信息
        if (TextUtils.isEmpty(name)) {
            callback.onFailure("姓名不能为空");
            return;
        }
         if (TextUtils.isEmpty(job)) {
            callback.onFailure("具体职位不能为空");
            return;
        }
         if (TextUtils.isEmpty(address)) {
            callback.onFailure("住址不能为空");
            return;
        }

        // 构建JSON对象，包含所有用户信息
        JSONObject json = new JSONObject();
        try {
            json.put("account", account);
            json.put("password", password);
            json.put("name", name);
            json.put("sex", sex);
            json.put("age", age);
            json.put("merr", marriage);
            json.put("minzu", minzu);
            json.put("height", height);
            json.put("weight", weight);
            json.put("native", nativePlace);
            json.put("speciality", speciality);
            json.put("edu", education);
            json.put("school", school);
            json.put("educationalex", educationalex);
            json.put("address", address);
            json.put("wechat", wechat);
            json.put("jobtype", Jobtype);
            json.put("job", job);
            json.put("city", city);
            json.put("pay", salary);
            json.put("part", part);
            json.put("year", year);
            json.put("experience", experience);
            json.put("ip", ip);

            // 开启一个新的线程来执行网络请求，避免阻塞主线程
            new Thread(() -> {
                String response = HttpUtil.postJson(context, url, json); // 发送POST请求并获取响应

                // 根据响应内容调用相应的回调方法
                if (response != null) {
                    if (response.contains("seccess")) {
                        callback.onSuccess();
                    } else {
                        callback.onFailure("修改失败: " + response);
                    }
                } else {
                    callback.onFailure("网络请求失败");
                }
            }).start();

        } catch (JSONException e) {
            // 捕获并记录JSON构建过程中的异常
            Log.e(TAG, "构建JSON对象失败: " + e.getMessage());
            callback.onFailure("数据格式错误");
            e.printStackTrace();
        }
    }
}
