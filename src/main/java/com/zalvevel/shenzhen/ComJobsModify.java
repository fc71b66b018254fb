/*
 * Checks a job edit form, builds the JSON body for the update and sends it on a new background
 * thread. Errors from the empty-field checks or from building the JSON go to the callback on the
 * caller's thread. Network results go to it on the background thread. The caller therefore has to
 * move UI work onto the main thread itself.
 */
package com.zalvevel.shenzhen;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ComJobsModify {

    /**
     * Log tag used only for the JSON build error in the catch block.
     */
    private static final String TAG = "AddJob";

    public interface RegisterCallback {
        void onSuccess();
        void onFailure(String errorMessage);
    }

    /**
     * Position decides the JSON key: ask, pay and specific are checked for emptiness, while edu,
     * year, part and effective go under keys of the same name and address goes under "city".
     */
    public static void register(Context context, String SERVER_URL, String id, String account, String qiye,
                                String ask, String pay, String address, String edu, String year, String part,
                                String effective, String specific, final RegisterCallback callback) {

        // 检查输入信息是否为空
        if (TextUtils.isEmpty(ask)) {
            callback.onFailure("请填写职务名称");
            return;
        }
        if (TextUtils.isEmpty(pay)) {
            callback.onFailure("请填写月薪");
            return;
        }
        if (TextUtils.isEmpty(specific)) {
            callback.onFailure("请填写具体要求");
            return;
        }

        // 构建JSON对象
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
            jsonObject.put("account", account);
            jsonObject.put("qiye", qiye);
            jsonObject.put("ask", ask);
            jsonObject.put("pay", pay);
            // Fixed values sent with every update whatever the form holds: zprs "1", sex "不限",
            // miniage "18" and maxage "50".
            jsonObject.put("zprs", "1");
            jsonObject.put("sex", "不限");
            jsonObject.put("city", address);
            jsonObject.put("year", year);
            jsonObject.put("edu", edu);
            jsonObject.put("part", part);
            jsonObject.put("effective", effective); // 直接使用传入的字符串值
            jsonObject.put("miniage", "18");
            jsonObject.put("maxage", "50");

            jsonObject.put("specific", specific);

            // 启动网络请求
            new Thread(() -> {
                // A null result from postJson is reported as a network failure; any other text is
                // then tested for success.
                String response = HttpUtil.postJson(context, SERVER_URL, jsonObject);
                if (response != null) {
                    // Success is decided by a substring test on the reply text; any reply lacking
                    // "seccess" is reported with its full text attached.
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
