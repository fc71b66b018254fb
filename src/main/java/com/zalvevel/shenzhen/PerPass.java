/*
 * Checks a new password and, if it passes, posts the account, the old password and the new
 * password as JSON to the given URL on a new thread. Validation failures and the server result
 * both go to the callback. Validation failures arrive on the caller's thread and network results
 * on the worker thread, so a caller that touches views must switch to the UI thread.
 */
package com.zalvevel.shenzhen;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

// 修改密码（个人与企业共用，结果在工作线程中回调）
public class PerPass {
    private static final String TAG = "PerPass";

    public interface RegisterCallback {
        void onSuccess();
        void onFailure(String errorMessage);
    }

    public static void register(Context context, String url, String account, String oldPassword,
                                String password, String confirmPassword, RegisterCallback callback) {
        // 新密码验证（与注册相同的规则）
        if (TextUtils.isEmpty(password)) {
            callback.onFailure("密码不能为空");
            return;
        }
        // Requires 6 to 16 characters, letters and digits only, with at least one of each. abc123
        // passes, abcdef fails for lacking a digit, and abc_12 fails because of the underscore.
        if (!password.matches("^(?=.*[A-Za-z])(?=.*\\d)[A-Za-z\\d]{6,16}$")) {
            callback.onFailure("密码需为6-16位数字和字母的组合");
            return;
        }
        if (!password.equals(confirmPassword)) {
            callback.onFailure("两次输入的密码不一致");
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("account", account);
            jsonObject.put("oldpassword", oldPassword);
            jsonObject.put("password", password);

            new Thread(() -> {
                String response = HttpUtil.postJson(context, url, jsonObject);
                if (response != null) {
                    // A substring test, so any reply that contains the word counts as success.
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
            Log.e(TAG, "构建JSON对象失败: " + e.getMessage());
            callback.onFailure("数据格式错误");
            e.printStackTrace();
        }
    }
}
