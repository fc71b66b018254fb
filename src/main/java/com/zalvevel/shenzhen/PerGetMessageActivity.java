/*
 * Lists the messages the logged-in user has received, fetched page by page from the
 * perreceivemessage endpoint with pull-to-refresh. It reuses the sent-message model:
 * PerSentMessageResponse and PerSentMessageGson parse the JSON, and PerGetMessageAdapter renders
 * the shared jobPositions list. onCreate checks the stored credentials before any request, loads
 * page 1 and wires a link that switches to PerSentMessageActivity. Each successful fetch replaces
 * the list on the UI thread, and updateEmptyView then chooses between the list and the empty-state
 * view.
 */
package com.zalvevel.shenzhen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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

public class PerGetMessageActivity extends AppCompatActivity {

    private RecyclerView rvPositions;
    private PerGetMessageAdapter adapter;
    /**
     * Holds the received messages as PerSentMessageGson items; shared by reference with the
     * adapter, so it is refilled in place and never reassigned.
     */
    private List<PerSentMessageGson> jobPositions = new ArrayList<>();
    private OkHttpClient client = new OkHttpClient();
    private Gson gson = new Gson();
    private TextView tvEmpty;
    private TextView sent_message;
    private SharedPreferences sharedPreferences;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Starts at 1 and is incremented before each refresh request, never reset, so a pull always
     * asks for the page after the last one requested.
     */
    int pageNum = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_per_get_message);
        rvPositions = findViewById(R.id.message_list);
        tvEmpty = findViewById(R.id.empty_view);
        sent_message = findViewById(R.id.sent_message);
        // 初始化SwipeRefreshLayout
        swipeRefreshLayout = findViewById(R.id.swiperereshlayout);
        // 启用左上角的返回按钮
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("收到的消息");
        }
        rvPositions.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PerGetMessageAdapter(this, jobPositions);
        rvPositions.setAdapter(adapter);

        // 读取本地存储的用户名，确保用户已登录
        sharedPreferences = getSharedPreferences("MyAppPrefs", MODE_PRIVATE);
        String username = sharedPreferences.getString("username", "");
        String password = sharedPreferences.getString("password", "");
        // Missing username or password sends the user to login; returning here keeps the fetch,
        // the link and the refresh listener from being set up on a finishing activity.
        if (username.isEmpty() || password.isEmpty()) {
            Intent intent = new Intent(this, PerLoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        // Fetch job positions
        fetchJobPositions(pageNum, username);

        // Finishing after starting the sent-messages screen replaces this screen rather than
        // stacking on top of it, so back does not return here.
        sent_message.setOnClickListener(v -> {
            Intent intent = new Intent(this, PerSentMessageActivity.class);
            startActivity(intent);
            finish();
        });

        // Increment first, then hide the spinner after 100 ms, then fetch; the spinner's timing
        // does not depend on the request.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            pageNum++;
            refreshData();
            fetchJobPositions(pageNum, username);
        });

    }

    private void refreshData(){
        new Handler().postDelayed(() -> swipeRefreshLayout.setRefreshing(false), 100);
    }

    private void fetchJobPositions(int pageNum, String username) {
        // The account is URL-encoded so special characters in the username cannot split or corrupt
        // the query string.
        String url = HttpUtil.SERVER + "gdjobapi/perreceivemessage.asp?"+"pageNum=" + pageNum + "&acount=" + Uri.encode(username);
        Request request = new Request.Builder().url(url).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> Toast.makeText(PerGetMessageActivity.this,"网络请求失败: " + e.getMessage(), Toast.LENGTH_SHORT).show());
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    runOnUiThread(() -> Toast.makeText(PerGetMessageActivity.this,"服务器响应错误: " + response.code(), Toast.LENGTH_SHORT).show());
                    // Closed explicitly because the body is not consumed on this path.
                    response.close();
                    return;
                }
                try {
                    String responseBody = response.body().string();
                    Log.d("ComFavoriteActivity", "响应对象: " + responseBody);
                    PerSentMessageResponse jobPositionResponse = gson.fromJson(responseBody, PerSentMessageResponse.class);
                    // Any code other than 200 leaves the current rows unchanged without a message.
                    if (jobPositionResponse.getCode() == 200) {
                        runOnUiThread(() -> {
                            // 用新数据替换列表内容
                            jobPositions.clear();
                            // The fetched page replaces, rather than appends to, the previous
                            // contents, so only one page is ever shown at a time.
                            jobPositions.addAll(jobPositionResponse.getContent());
                            adapter.notifyDataSetChanged();
                            updateEmptyView();
                        });
                    }
                } catch (Exception e) {
                    // Read or parse errors, including a null Gson result for an empty body, are
                    // reported to the user as reaching the last page.
                    runOnUiThread(() -> Toast.makeText(PerGetMessageActivity.this,"已经到最后一页！", Toast.LENGTH_SHORT).show());
                }
            }
        });
    }

    private void updateEmptyView() {
        // An empty page hides the list and shows the empty view, so a refresh past the last page
        // with content leaves only the empty-state view.
        if (jobPositions.isEmpty()) {
            rvPositions.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
        } else {
            rvPositions.setVisibility(View.VISIBLE);
            tvEmpty.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish(); // 结束当前 Activity
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
