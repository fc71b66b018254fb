/*
 * Lists the messages the logged-in user has sent, one page at a time, and steps to the next page
 * on each pull-to-refresh. onCreate needs both a stored username and password. Without them it
 * opens the login screen. With them it fetches page 1 and wires the refresh gesture and the switch
 * to received messages. fetchJobPositions loads a page on OkHttp's thread and, on code 200,
 * replaces the shared jobPositions list on the UI thread, notifies the adapter and toggles the
 * empty view. The adapter holds that same list, so it must be changed in place and only on the
 * main thread.
 */
package com.zalvevel.shenzhen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PerSentMessageActivity extends AppCompatActivity {


    private RecyclerView rvPositions;
    private TextView tvEmpty,sent_message;
    /**
     * Created once and given to the adapter. It is cleared and refilled but never reassigned, so
     * the adapter always sees the current contents.
     */
    private List<PerSentMessageGson> jobPositions = new ArrayList<>();
    private PerSentMessageAdapter adapter;
    private OkHttpClient client = new OkHttpClient();
    private Gson gson = new Gson();
    private SharedPreferences sharedPreferences;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Page counter. It starts at 1 and is only ever incremented.
     */
    int pageNum=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_per_sent_message);

        // 初始化视图
        rvPositions = findViewById(R.id.message_list);
        tvEmpty = findViewById(R.id.empty_view);
        sent_message=findViewById(R.id.sent_message);
        swipeRefreshLayout=findViewById(R.id.swiperereshlayout);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true); // 显示返回按钮
            getSupportActionBar().setTitle("发送的消息");
        }

        // 初始化适配器
        rvPositions.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PerSentMessageAdapter(this, jobPositions);
        rvPositions.setAdapter(adapter);

        // 获取用户的账号信息
        sharedPreferences = getSharedPreferences("MyAppPrefs", MODE_PRIVATE);
        String perAccount = sharedPreferences.getString("username", "");
        String password = sharedPreferences.getString("password", "");

        // Both values must be non-empty. The "" defaults make a missing key count as logged out.
        if (!perAccount.isEmpty() && !password.isEmpty()) {
            // 请求数据
            fetchJobPositions(pageNum,perAccount);

            sent_message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PerSentMessageActivity.this, PerGetMessageActivity.class);
                    startActivity(intent);
                    // Finishing here makes the sent and received message screens replace each
                    // other instead of stacking up.
                    finish();
                }
            });

            // 下拉刷新时加载下一页
            swipeRefreshLayout.setOnRefreshListener(() -> {
                // The counter rises before the fetch, so the first pull asks for page 2. It stays
                // raised even if that page fails or comes back empty.
                pageNum++;
                // Stops the spinner after 100 ms, whether or not the fetch has finished.
                refreshData();
                fetchJobPositions(pageNum, perAccount);
            });

        } else {
            // 账号或密码缺失，跳转到登录界面
            Intent intent = new Intent(PerSentMessageActivity.this, PerLoginActivity.class);
            startActivity(intent);
            finish(); // 结束当前活动
        }
    }


    /**
     * new Handler() binds to the calling thread's looper. This is the main thread here, because
     * the refresh listener calls it.
     */
    private void refreshData() {
        // 稍后结束刷新动画
        new Handler().postDelayed(() -> swipeRefreshLayout.setRefreshing(false), 100);
    }

    private void fetchJobPositions(int page, String perAccount) {
        // Values are joined without URL encoding. Page 3 with account "li" gives
        // message.asp?pageNum=3&acount=li, where "acount" is the parameter name as sent.
        String url = HttpUtil.SERVER + "jobapi/message.asp?pageNum=" + page + "&acount=" + perAccount;
        Request request = new Request.Builder().url(url).build();

        client.newCall(request).enqueue(new Callback() {
            // Callbacks run off the main thread, so each toast goes through runOnUiThread.
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> Toast.makeText(PerSentMessageActivity.this, "网络请求失败: " + e.getMessage(), Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status shows its code, closes the response and leaves the list
                // unchanged.
                if (!response.isSuccessful()) {
                    runOnUiThread(() -> Toast.makeText(PerSentMessageActivity.this, "服务器响应错误: " + response.code(), Toast.LENGTH_SHORT).show());
                    response.close();
                    return;
                }

                try {
                    // string() reads and closes the body, so this path needs no separate close.
                    String responseBody = response.body().string();
                    Log.d("ComFavoriteActivity", "响应对象: " + responseBody);
                    PerSentMessageResponse perSentResponse = gson.fromJson(responseBody, PerSentMessageResponse.class);

                    // Any other code leaves the list as it is and shows nothing.
                    if (perSentResponse.getCode() == 200) {
                        runOnUiThread(() -> {
                            // Replaces the list instead of adding to it, so only the latest page
                            // is shown.
                            jobPositions.clear();
                            jobPositions.addAll(perSentResponse.getContent());
                            adapter.notifyDataSetChanged();
                            updateEmptyView();
                        });
                    }
                } catch (Exception e) {
                    // Reading or parsing errors, such as a body that is not the expected JSON, are
                    // reported as reaching the last page, and the list is left unchanged.
                    runOnUiThread(() -> Toast.makeText(PerSentMessageActivity.this, "已经到最后一页！", Toast.LENGTH_SHORT).show());
                }
            }
        });
    }



    /**
     * Shows exactly one of the list and the empty-state text.
     */
    private void updateEmptyView() {
        if (jobPositions.isEmpty()) {
            rvPositions.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
        } else {
            rvPositions.setVisibility(View.VISIBLE);
            tvEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * The home item is the up button enabled in onCreate.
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
