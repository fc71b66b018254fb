/*
 * Shows a paged list of favorited resumes for the stored company account through
 * ComFavoriteAdapter. onCreate wires the RecyclerView first, then checks the saved username and
 * password: if either is blank it opens ComLoginActivity and finishes, otherwise it loads page 1
 * and installs a pull-to-refresh listener that moves on one page per pull. fetchJobPositions sends
 * an asynchronous GET, parses the reply with Gson into ComFavoriteResponse and, on the UI thread,
 * replaces the list contents, notifies the adapter and toggles the empty view. pageNum is shared
 * by the refresh listener and the response callback.
 */
package com.zalvevel.shenzhen;

import android.content.Context;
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

public class ComFavoriteActivity extends AppCompatActivity {
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The adapter keeps this exact list object, so it is only changed in place with clear and
     * addAll; assigning a new list here would leave the adapter showing the old one.
     */
    private List<ComFavoriteGson> jobPositions = new ArrayList<>();
    private RecyclerView rvPositions;
    private TextView tvEmpty;
    private ComFavoriteAdapter adapter;
    private OkHttpClient client = new OkHttpClient();
    private Gson gson = new Gson();
    private SharedPreferences sharedPreferences;
    /**
     * Page last requested; the refresh listener increments it before each fetch, and a failed
     * parse sets it to 0 so the next increment lands on 1.
     */
    int pageNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_com_favorite);
        rvPositions = findViewById(R.id.rv_resumes);
        tvEmpty = findViewById(R.id.tv_empty);
        swipeRefreshLayout = findViewById(R.id.swiperereshlayout);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("感兴趣的简历");
        }
        rvPositions.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ComFavoriteAdapter(this, jobPositions);
        rvPositions.setAdapter(adapter);
        sharedPreferences = getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE);
        String email = sharedPreferences.getString("username", "");
        String password = sharedPreferences.getString("password", "");
        // getString returns the empty-string default when a key was never saved, so a missing
        // login and a blank one both go to the login screen; only the email is used afterwards.
        if (email.isEmpty() || password.isEmpty()) {
            startActivity(new Intent(ComFavoriteActivity.this, ComLoginActivity.class));
            finish();
        } else {
            fetchJobPositions(pageNum, email);
            // Each pull replaces the shown page instead of appending: the first pull fetches page
            // 2, the next page 3, and so on.
            swipeRefreshLayout.setOnRefreshListener(() -> {
                // 每次刷新时增加页数
                pageNum++;
                refreshData();
                fetchJobPositions(pageNum, email);
            });
        }
    }
    /**
     * Clears the spinner 100 ms after the pull whether or not fetchJobPositions has answered yet;
     * the Handler is bound to the main thread because the refresh listener runs there.
     */
    private void refreshData() {
        // 手动模拟刷新操作，延迟 100 毫秒
        new Handler().postDelayed(() -> {
            // 刷新完成后取消刷新状态
            swipeRefreshLayout.setRefreshing(false);
        }, 100);
    }
    private void fetchJobPositions(int pageNum, String acount) {
        String url = HttpUtil.SERVER + "gdjobapi/comsc.asp?pageNum="+pageNum+"&acount=" + Uri.encode(acount);
        Request request = new Request.Builder()
                .url(url)
                .build();
        // OkHttp calls these methods on a background thread, so every Toast and view change below
        // goes through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() ->
                        Toast.makeText(ComFavoriteActivity.this,
                        "网络请求失败: " + e.getMessage(), Toast.LENGTH_SHORT).show());
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // Any exception in this block, such as malformed JSON or a null result from an
                    // empty body, is treated as having run past the last page.
                    try {
                        String responseBody = response.body().string();
                        Log.d("ComFavoriteActivity", "响应对象: " + responseBody);  // 打印原始响应，检查是否为空
                        ComFavoriteResponse jobResponse = gson.fromJson(responseBody, ComFavoriteResponse.class);
                        // Other codes leave the current list untouched and show no message.
                        if (jobResponse.getCode() == 200) {
                            runOnUiThread(() -> {
                                // 清空旧数据
                                jobPositions.clear();
                                // 添加新数据
                                jobPositions.addAll(jobResponse.getContent());
                                // 通知适配器更新数据
                                adapter.notifyDataSetChanged();
                                // 更新空视图显示状态
                                updateEmptyView();
                            });
                        }
                    } catch (Exception e) {
                        ComFavoriteActivity.this.pageNum = 0; // 下次刷新从第一页开始
                        runOnUiThread(() ->
                                Toast.makeText(ComFavoriteActivity.this,
                                "已经到最后一页！", Toast.LENGTH_SHORT).show());
                    }
                } else {
                    // An HTTP error status keeps pageNum as it is, so the next pull asks for the
                    // page after the failed one.
                    runOnUiThread(() ->
                            Toast.makeText(ComFavoriteActivity.this,
                            "服务器响应错误: " + response.code(), Toast.LENGTH_SHORT).show());
                    response.close();
                }
            }
        });
    }
    /**
     * Shows exactly one of the list and the empty text; it is only called after new data has
     * replaced the list.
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
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish(); // 结束当前 Activity，返回上一页
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
