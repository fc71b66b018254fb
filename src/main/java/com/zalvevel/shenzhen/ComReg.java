/*
 * Validates company registration fields and posts them as JSON to the given URL on a new thread,
 * reporting the outcome through RegisterCallback. Validation failures call onFailure synchronously
 * on the caller's thread, while server outcomes arrive on the background thread. Callers must
 * therefore switch threads themselves before touching views.
 */
package com.zalvevel.shenzhen;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ComReg {
    private static final String TAG = "ComRegister";

    /**
     * Exactly one of these methods is called for each register call.
     */
    public interface RegisterCallback {
        void onSuccess();
        void onFailure(String errorMessage);
    }

    public static void register(Context context,
                                String url,
                                String name,
                                String qiye,
                                String chengli,
                                String zhuce,
                                String yuangong,
                                String introduction,
                                String contacts,
                                String phone,
                                String weixin,
                                String addressDetail,
                                String account,
                                String password,
                                String ipAddress,
                                String openid,
                                String comefrom,
                                RegisterCallback callback) {

        // 客户端基础验证
        if (TextUtils.isEmpty(name)) {
            callback.onFailure("请填写企业全称");
            return;
        }

        if (TextUtils.isEmpty(introduction)) {
            callback.onFailure("请编辑企业介绍");
            return;
        }

        if (TextUtils.isEmpty(contacts)) {
            callback.onFailure("请输入招聘联系人");
            return;
        }

        if (TextUtils.isEmpty(addressDetail)) {
            callback.onFailure("请输入企业所在地址");
            return;
        }

        if (TextUtils.isEmpty(account)) {
            callback.onFailure("手机号不能为空");
            return;
        }

        // Requires 11 digits, starting with 1 and with a second digit from 3 to 9: "13812345678"
        // passes, "12812345678" fails.
        if (!account.matches("^1[3-9]\\d{9}$")) {
            callback.onFailure("请输入正确的手机号");
            return;
        }

        if (TextUtils.isEmpty(password)) {
            callback.onFailure("密码不能为空");
            return;
        }

        // Lookaheads demand at least one letter and one digit, and the body allows only letters
        // and digits, 6 to 16 long: "abc123" passes, while "123456" and "abc12!" fail.
        if (!password.matches("^(?=.*[A-Za-z])(?=.*\\d)[A-Za-z\\d]{6,16}$")) {
            callback.onFailure("密码需为6-16位数字和字母的组合");
            return;
        }

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("account", account);
            jsonBody.put("password", password);
            jsonBody.put("name",name);
            jsonBody.put("qiye",qiye);
            jsonBody.put("chengli",chengli);
            jsonBody.put("zhuce",zhuce);
            jsonBody.put("yuangong",yuangong);
            jsonBody.put("introduction",introduction);
            jsonBody.put("contacts",contacts);
            jsonBody.put("phone",phone);
            jsonBody.put("weixin",weixin);
            jsonBody.put("addressDetail",addressDetail);
            jsonBody.put("ip",ipAddress);
            jsonBody.put("openid",openid);
            jsonBody.put("comefrom",comefrom);

            new Thread(() -> {
                // A null response is reported as a network failure below; otherwise the reply text
                // is matched by substring, not parsed.
                String response = HttpUtil.postJson(context, url, jsonBody);

                if (response != null) {
                    // Success text is tested before the duplicate-phone text, so a reply
                    // containing both counts as success; any other reply is passed back verbatim
                    // after a prefix.
                    if (response.contains("注册成功")) {
                        callback.onSuccess();
                    } else if (response.contains("手机号已注册")) {
                        callback.onFailure("手机号已注册,请更换手机号！");
                    } else {
                        // 处理其他服务器错误
                        callback.onFailure("注册失败: " + response);
                    }
                } else {
                    callback.onFailure("网络请求失败");
                }
            }).start();

        } catch (JSONException e) {
            // Reached only if building the JSON fails, in which case no request is sent.
            Log.e(TAG, "构建JSON对象失败: " + e.getMessage());
            callback.onFailure("数据格式错误");
            e.printStackTrace();
        }
    }
}
