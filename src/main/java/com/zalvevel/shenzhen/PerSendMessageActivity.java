/*
 * Lets a logged-in personal user type a message to a company and send it to the server. The
 * company's username arrives in the "ComUser" intent extra. On each tap of the send button, the
 * account type stored in SharedPreferences is checked first, and the message is posted as JSON
 * only for a "per" account. The server's plain-text reply decides which toast is shown. Toasts
 * raised on the network thread reach the main thread through showToast.
 */
package com.zalvevel.shenzhen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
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

public class PerSendMessageActivity extends AppCompatActivity {
    /**
     * One client per activity, reused for every send.
     */
    private OkHttpClient httpClient = new OkHttpClient();
    private Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_per_send_message);

        Button btnFavorite = findViewById(R.id.btn_send);
        EditText et=findViewById(R.id.et_message);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true); // 显示返回按钮
            getSupportActionBar().setTitle("聊一聊");
        }

        Intent intent = getIntent();
        // Read once at creation and captured by the click listener, so every send from this screen
        // goes to the same company.
        String ComUser = intent.getStringExtra("ComUser");
        Log.d("PerSendMessageActivity","企业username:"+ComUser);

        btnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read when the button is tapped. An empty field is still sent.
                String message=et.getText().toString();

                // 获取用户的账号信息
                SharedPreferences sharedPreferences = getSharedPreferences("MyAppPrefs", MODE_PRIVATE);
                // The stored account is read on every tap, so logging in on another screen takes
                // effect without recreating this one.
                String perAccount = sharedPreferences.getString("username", "");
                String password = sharedPreferences.getString("password", "");
                String type=sharedPreferences.getString("type","");
                // "per".equals(type) is null-safe and rejects the empty default, so a missing type
                // also leads to the login screen.
                if (!"per".equals(type)) {
                    Intent intent=new Intent(PerSendMessageActivity.this,PerLoginActivity.class);
                    startActivity(intent);
                    Toast.makeText(PerSendMessageActivity.this, "请先登录个人账号", Toast.LENGTH_SHORT).show();
                    return;
                }

                // 创建发送消息请求
                MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
                // Holds the recipient, the sender's account and the text, for example
                // {"interid":"x","peraccount":"y","word":"hi"}, with keys in whatever order
                // HashMap yields.
                Map<String, String> requestMap = new HashMap<>();
                requestMap.put("interid", ComUser);
                requestMap.put("peraccount", perAccount);
                requestMap.put("word",message);

                RequestBody requestBody = RequestBody.create(gson.toJson(requestMap), mediaType);
                Request request = new Request.Builder()
                        .url(HttpUtil.SERVER + "jobapi/perchat.asp")
                        .post(requestBody)
                        .build();

                // 异步发送请求
                httpClient.newCall(request).enqueue(new Callback() {
                    // Callbacks run on an OkHttp worker thread, so toasts must go through
                    // showToast.
                    @Override
                    public void onFailure(Call call, IOException e) {
                        showToast("收藏失败: " + e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) {

                        try {
                            // On success, string() reads and closes the body, and trim removes any
                            // surrounding whitespace or newlines.
                            if (response.isSuccessful()) {
                                // 解析响应体
                                String responseBody = response.body().string().trim(); // 去除空格

                                // Only the word "seccess", in any letter case, counts as sent. Any
                                // other 2xx body shows the failure toast.
                                if ("seccess".equalsIgnoreCase(responseBody)) {
                                    showToast("消息已发送！"); // 显示成功消息
                                } else {
                                    showToast("发送失败");
                                }
                            } else {
                                showToast("发送失败: " + response.code());
                                // This branch never reads the body, so the response is closed
                                // explicitly.
                                response.close();
                            }
                        } catch (IOException e) {
                            showToast("处理响应时出错");
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    private void showToast(final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(PerSendMessageActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * The home item is the up button enabled in onCreate. Finishing returns to whichever screen
     * started this one.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 点击返回按钮时，回到上一个Activity
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
