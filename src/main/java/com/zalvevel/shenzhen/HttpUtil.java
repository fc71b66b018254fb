package com.zalvevel.shenzhen;

import android.content.Context;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Shared HTTP helpers. SERVER is the backend's base address; every API and image URL is built from it.
 */
public class HttpUtil {
    public static final String SERVER = System.getProperty("shenzhen.server", "https://m.recruit.example/");

    private static final OkHttpClient client = new OkHttpClient();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * 同步GET请求（须在工作线程调用），返回响应体
     * @param url 请求地址
     * @return 响应内容
     * @throws IOException 网络错误或服务器响应错误
     */
    public static String get(String url) throws IOException {
        Request request = new Request.Builder().url(url).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("服务器响应错误: " + response.code());
            }
            return response.body().string();
        }
    }

    /**
     * 同步POST提交JSON（须在工作线程调用）
     * @param context 上下文
     * @param url 请求地址
     * @param json 提交的数据
     * @return 响应内容，请求失败时返回null
     */
    public static String postJson(Context context, String url, JSONObject json) {
        RequestBody body = RequestBody.create(json.toString(), JSON);
        Request request = new Request.Builder().url(url).post(body).build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                return null;
            }
            return response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
