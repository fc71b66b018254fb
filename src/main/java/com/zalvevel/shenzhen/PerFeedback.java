/*
 * Sends one feedback message to a given URL as a JSON object with username, type and word fields,
 * and reports the outcome through RegisterCallback. The POST runs on a newly started thread, and
 * both callback methods are invoked on that thread, so callers must switch to the UI thread before
 * touching views.
 */
package com.zalvevel.shenzhen;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

// 用于提交用户的反馈

public class PerFeedback {

    private static final String TAG = "PerFeedback";

    public interface RegisterCallback {
        void onSuccess();
        void onFailure(String errorMessage);
    }

    public static void register(Context context, String url, String username, String type, String word, RegisterCallback callback) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("username", username);
            jsonObj.put("type", type);
            jsonObj.put("word", word);

            new Thread(() -> {
                String response = HttpUtil.postJson(context, url, jsonObj);
                if (response != null) {
                    // A reply counts as success only if its text contains the marker seccess; any
                    // other non-null reply is reported as a submission failure.
                    if (response.contains("seccess")) {
                        callback.onSuccess();
                    } else {
                        callback.onFailure("提交失败");
                    }
                } else {
                    callback.onFailure("网络请求失败");
                }
            }).start();
        } catch (JSONException e) {
            // A JSONException can only come from the put calls, before any thread starts, so this
            // failure callback runs on the caller's thread.
            Log.e(TAG, "构建JSON对象失败: " + e.getMessage());
            callback.onFailure("数据格式错误");
            e.printStackTrace();
        }
    }
}
