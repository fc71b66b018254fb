/*
 * Lists the logged-in job seeker's interview notices in a RecyclerView backed by jobPositions, a
 * list that the activity and PerInterviewAdapter share. onCreate requires a stored username and
 * password, then fetches page 1. Each swipe-to-refresh increments pageNum, schedules the spinner
 * to stop after 100 ms and fetches that page. A reply with code 200 replaces the whole list on the
 * UI thread, and updateEmptyView then toggles between the list and the empty text.
 */
package com.zalvevel.shenzhen;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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

public class PerInterviewActivity extends AppCompatActivity {

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView rvPositions;
    private TextView tvEmpty;
    private PerInterviewAdapter adapter;
    /**
     * The adapter holds this same list instance; it is only cleared and refilled in place, so
     * notifyDataSetChanged is enough for the adapter to see new data.
     */
    private List<PerInterviewGson> jobPositions = new ArrayList<>();
    private SharedPreferences sharedPreferences;

    /**
     * One client serves every fetch made from this screen.
     */
    private OkHttpClient client = new OkHttpClient();
    private Gson gson = new Gson();

    /**
     * Starts at 1 and is only ever incremented, so no code path returns to an earlier page.
     */
    int pageNum = 1; // 当前页码

    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_per_interview);

        rvPositions = findViewById(R.id.rv_resumes);
        tvEmpty = findViewById(R.id.tv_empty);
        swipeRefreshLayout = findViewById(R.id.swiperereshlayout);

        // 设置Toolbar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("面试通知");
        }

        // 初始化 RecyclerView
        rvPositions.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PerInterviewAdapter(this, jobPositions);
        rvPositions.setAdapter(adapter);

        // 获取SharedPreferences
        sharedPreferences = getSharedPreferences("MyAppPrefs", MODE_PRIVATE);
        String username = sharedPreferences.getString("username", "");
        String password = sharedPreferences.getString("password", "");

        // 检查用户是否已登录
        if (username.isEmpty() || password.isEmpty()) {
            Intent intent = new Intent(PerInterviewActivity.this, PerLoginActivity.class);
            startActivity(intent);
            finish();
        } else {
            // 初始化加载数据
            fetchJobPositions(pageNum, username);

            // 设置SwipeRefreshLayout的监听器
            swipeRefreshLayout.setOnRefreshListener(() -> {
                // Each pull requests the next page, so the first pull asks for pageNum=2, and that
                // page replaces the list instead of being appended.
                pageNum++;  // 增加页码
                refreshData(); // 刷新数据
                fetchJobPositions(pageNum, username);
            });
        }
    }

    // 刷新数据
    private void refreshData() {
        // Stops the spinner 100 ms after the pull regardless of the request, so it does not wait
        // for the new page to arrive.
        new Handler().postDelayed(() -> swipeRefreshLayout.setRefreshing(false), 100);
    }

    // 请求数据
    private void fetchJobPositions(int pageNum, String username) {
        // The username travels under the acount query key.
        String url = HttpUtil.SERVER + "gdjobapi/perintermo.asp?pageNum=" + pageNum + "&acount=" + username;

        Request request = new Request.Builder()
                .url(url)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                runOnUiThread(() -> Toast.makeText(PerInterviewActivity.this, "网络请求失败: " + e.getMessage(), Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                if (response.isSuccessful()) {
                    try {
                        String responseBody = response.body().string();
                        Log.d("PerSendActivity", "响应对象: " + responseBody);
                        PerInterviewResponse jobResponse = gson.fromJson(responseBody, PerInterviewResponse.class);

                        // Any code other than 200 is dropped without a message, and the current
                        // list stays on screen.
                        if (jobResponse.getCode() == 200) {
                            runOnUiThread(() -> {
                                // These changes run on the UI thread because RecyclerView reads
                                // this list there.
                                jobPositions.clear();  // 清空列表
                                jobPositions.addAll(jobResponse.getContent());
                                adapter.notifyDataSetChanged();  // 通知适配器数据更新
                                updateEmptyView();  // 更新空视图
                            });
                        }
                    } catch (Exception e) {
                        // Any exception while reading or parsing the body, such as a reply that is
                        // not valid JSON, shows the last-page message.
                        runOnUiThread(() -> Toast.makeText(PerInterviewActivity.this, "已经到最后一页！", Toast.LENGTH_SHORT).show());
                    }
                } else {
                    // A non-2xx reply closes the body and reports the HTTP status code in a toast.
                    response.close();
                    runOnUiThread(() -> Toast.makeText(PerInterviewActivity.this, "服务器响应错误: " + response.code(), Toast.LENGTH_SHORT).show());
                }
            }
        });
    }

    // 更新空视图显示状态
    private void updateEmptyView() {
        // Called after each replacement, so an empty page hides the list and shows tvEmpty in its
        // place.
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
        // The up arrow enabled in onCreate arrives as android.R.id.home and simply closes this
        // screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
