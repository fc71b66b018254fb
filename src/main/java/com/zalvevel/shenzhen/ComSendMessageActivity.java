/*
 * Sends a free-text chat message from a company account to the user named by the "ComUser" extra.
 * The send button reads the stored login at click time and requires type "com". It then posts the
 * message with the credentials to comchat.asp, and the result comes back as a toast posted to the
 * main thread.
 */
package com.zalvevel.shenzhen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ComSendMessageActivity extends AppCompatActivity {
    private Gson gson = new Gson();
    private OkHttpClient httpClient = new OkHttpClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_com_send_message);

        Button btnSend = findViewById(R.id.btn_send);
        EditText et_message = findViewById(R.id.et_message);
        // 显示返回按钮
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("聊一聊");
        }

        // 从 Intent 中获取传递的 ComUser
        Intent intent = getIntent();
        // Recipient id, sent as "interid"; it is null if the caller set no such extra.
        String comUser = intent.getStringExtra("ComUser");
        Log.d("ComSendMessageActivity", "个人username:" + comUser);

        btnSend.setOnClickListener(v -> {
            String message = et_message.getText().toString();


            // 获取 SharedPreferences 实例
            SharedPreferences sharedPreferences = getSharedPreferences("MyAppPrefs", MODE_PRIVATE);

            // 获取存储的用户名和密码
            String username = sharedPreferences.getString("username", "");
            String password = sharedPreferences.getString("password", "");
            // The prefs are read on each click, so a login made after this screen opened is picked
            // up on the next press.
            String type = sharedPreferences.getString("type", ""); // type 表示登录类型

            // A non-company login, or none at all, sends the user to ComLoginActivity instead of
            // posting.
            if (!"com".equals(type)) {
                Intent loginIntent = new Intent(this, ComLoginActivity.class);
                startActivity(loginIntent);
                Toast.makeText(this, "请先登录企业账号", Toast.LENGTH_SHORT).show();
                return;
            }
            // 处理发送逻辑
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");

            // 创建请求参数的JSON字符串
            Map<String, String> paramsMap = new HashMap<>();
            // Server field names: interid is the recipient, and peraccount and password are the
            // sender's stored credentials. word is the message text, which may be empty.
            paramsMap.put("interid", comUser);
            paramsMap.put("peraccount", username);
            paramsMap.put("password", password);
            paramsMap.put("word", message);

            RequestBody body = RequestBody.create(gson.toJson(paramsMap), JSON);


            Request request = new Request.Builder()
                    .url(HttpUtil.SERVER + "gdjobapi/comchat.asp")
                    .post(body)
                    .build();
            // 发送请求
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    showToast("收藏失败: " + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        if (response.isSuccessful()) {
                            String responseData = response.body().string();
                            // A 2xx body of "seccess" (trimmed, any case) means delivered; every
                            // other 2xx body is reported as needing company VIP.
                            if ("seccess".equalsIgnoreCase(responseData.trim())) {
                                showToast("消息已发送！");
                            } else {
                                showToast("请升级为企业VIP会员");
                            }
                        } else {
                            // Non-2xx replies show only the status code.
                            showToast("发送失败: " + response.code());
                            response.close();
                        }
                    } catch (IOException e) {
                        showToast("处理响应时出错");
                        e.printStackTrace();
                    }
                }
            });
        });
    }
    /**
     * Runs the toast on the main looper, since OkHttp callbacks arrive on a worker thread.
     */
    private void showToast(String message) {
        new Handler(Looper.getMainLooper()).post(() ->
                Toast.makeText(ComSendMessageActivity.this, message, Toast.LENGTH_SHORT).show()
        );
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow enabled in onCreate closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
