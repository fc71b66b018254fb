/*
 * Lists resumes received by the logged-in company in a RecyclerView. onCreate checks the stored
 * credentials and either redirects to the company login or loads page 1. Each pull-to-refresh
 * advances pageNum and fetches that page with OkHttp. A reply with code 200 replaces the whole
 * list and updates the empty view on the main thread. A reply that cannot be read or parsed is
 * taken as past the last page and resets paging, so the next pull starts again at page 1.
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

public class ComResumesActivity extends AppCompatActivity {

    private RecyclerView rvPositions;
    private ComResumesAdapter adapter;
    /**
     * Shared with the adapter; it is cleared and refilled only on the main thread, right before
     * notifyDataSetChanged.
     */
    private List<ComResumesGson> jobPositions = new ArrayList<>();
    private OkHttpClient client = new OkHttpClient();
    private Gson gson = new Gson();
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Page last requested; it is set to 0 after a failed parse so that the next pull's increment
     * gives 1.
     */
    int pageNum = 1;
    private SharedPreferences sharedPreferences;
    private TextView tvEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_com_resumes);

        rvPositions = findViewById(R.id.rv_resumes);
        tvEmpty = findViewById(R.id.tv_empty);
        swipeRefreshLayout = findViewById(R.id.swiperereshlayout);
        //设置标题
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);  // 显示返回按钮
            getSupportActionBar().setTitle("收到简历");  // 设置标题
        }

        rvPositions.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ComResumesAdapter(this, jobPositions);
        rvPositions.setAdapter(adapter);

        //检测登录信息
        sharedPreferences = getSharedPreferences("MyAppPrefs", MODE_PRIVATE);
        String username = sharedPreferences.getString("username", "");
        String password = sharedPreferences.getString("password", "");

        if (username.isEmpty() || password.isEmpty()) {
            // 用户未登录，跳转到登录界面
            startActivity(new Intent(this, ComLoginActivity.class));
            finish();
        } else {
            // The first load uses page 1; later pulls request 2, 3 and so on.
            fetchJobPositions(pageNum, username);
            swipeRefreshLayout.setOnRefreshListener(() -> {
                // Each pull moves to the next page rather than reloading the current one, and the
                // list then shows only that page.
                pageNum = pageNum + 1;
                // The refresh spinner is hidden after 100 ms, regardless of when the request
                // finishes.
                refreshData();
                fetchJobPositions(pageNum, username);
            });

        }
    }

    private void refreshData() {
        new Handler().postDelayed(() -> {
            // 刷新完成后隐藏刷新图标
            swipeRefreshLayout.setRefreshing(false);
        }, 100);
    }

    private void fetchJobPositions(int page, String acount) {
        // The username goes in the acount parameter; e.g. page 2 for account u1 gives
        // ...comreceive.asp?pageNum=2&acount=u1.
        String url = HttpUtil.SERVER + "gdjobapi/comreceive.asp?pageNum=" + page + "&acount=" + acount;
        Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // A network failure only shows a toast; pageNum keeps its value, so the next pull
                // moves on past the page that failed.
                runOnUiThread(() -> Toast.makeText(ComResumesActivity.this, "网络请求失败: " + e.getMessage(), Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // An HTTP error status is shown and the response closed; pageNum is left
                // unchanged.
                if (!response.isSuccessful()) {
                    runOnUiThread(() -> Toast.makeText(ComResumesActivity.this, "服务器响应错误: " + response.code(), Toast.LENGTH_SHORT).show());
                    response.close();
                    return;
                }

                try {
                    // 解析JSON数据
                    String jsonResponse = response.body().string();
                    Log.d("ComResumesActivity", "响应对象: " + jsonResponse);
                    ComResumesRespon jobResponse = gson.fromJson(jsonResponse, ComResumesRespon.class);

                    // Any code other than 200 leaves the list and the empty view untouched, with
                    // no message.
                    if (jobResponse.getCode() == 200) {
                        runOnUiThread(() -> {
                            jobPositions.clear();
                            jobPositions.addAll(jobResponse.getContent());
                            adapter.notifyDataSetChanged();
                            updateEmptyView(); // 数据更新后立即检查空状态
                        });
                    }

                } catch (Exception e) {
                    // The next pull adds 1, so paging restarts at page 1. Example: pages 1 to 3
                    // load, page 4 fails to parse, pageNum becomes 0, and the next pull fetches
                    // page 1.
                    pageNum = 0; // 下次刷新从第一页开始
                    runOnUiThread(() -> Toast.makeText(ComResumesActivity.this, "已经到最后一页！", Toast.LENGTH_SHORT).show());
                }
            }
        });
    }

    // 空状态更新方法
    private void updateEmptyView() {
        // Called only after a code-200 reply, so an empty page hides the list and shows tvEmpty.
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
        int id = item.getItemId();

        // The up arrow from the action bar closes the screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
