/*
 * Validates a job posting, packs it into a JSON object with several fixed fields, and posts it on
 * a new background thread through HttpUtil.postJson, reporting the outcome through
 * RegisterCallback. Validation failures and JSON failures call back at once on the caller's
 * thread. The server outcome calls back on the worker thread, so a caller that touches views must
 * switch to the UI thread itself.
 */
package com.zalvevel.shenzhen;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class AddJob {
    private static final String TAG = "AddJob";

    public interface RegisterCallback {
        void onSuccess();
        void onFailure(String errorMessage);
    }

    // 发布职位方法（结果在工作线程中回调）
   public static void register(Context context,String url,
            String account,String qiye,String poster,String pay,String city,
            String edu, String year, String part,String effective,
            String specific,RegisterCallback callback) {
      // 输入验证
       if (TextUtils.isEmpty(poster)) {
           callback.onFailure("请填写职务名称");
           return;
       }
       if(TextUtils.isEmpty(pay)) {
           callback.onFailure("请填写月薪");
           return;
       }
       if(TextUtils.isEmpty(specific)) {
           callback.onFailure("请填写具体要求");
           return;
       }
       JSONObject jsonObject = new JSONObject();
       try {
           jsonObject.put("account", account);
           jsonObject.put("qiye", qiye);
           // The poster argument is sent under the key ask. The zprs, sex, miniage and maxage
           // entries are fixed values that no parameter controls.
           jsonObject.put("ask", poster);
           jsonObject.put("pay", pay);
           jsonObject.put("zprs", "1");
           jsonObject.put("sex","不限");
           jsonObject.put("city",city);
           jsonObject.put("year",year);
           jsonObject.put("edu",edu);
           jsonObject.put("part",part);
           jsonObject.put("effective",effective);
           jsonObject.put("miniage","18");
           jsonObject.put("maxage","50");
           jsonObject.put("specific",specific);
           // 2. 创建并启动工作线程
           new Thread(() -> {
               String result = HttpUtil.postJson(context,url, jsonObject);
               // 3. 根据请求结果回调
               if (result != null) {
                   // Success means the substring seccess appears anywhere in the response text.
                   // Any other reply, including an empty one, is reported as a failure that
                   // carries the raw text.
                   if (result.contains("seccess")) {
                       callback.onSuccess();
                   } else {
                       callback.onFailure("发布失败: " + result);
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
