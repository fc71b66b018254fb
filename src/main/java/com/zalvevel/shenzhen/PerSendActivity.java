/*
 * Shows the logged-in person's application records, one server page at a time, in a RecyclerView.
 * onCreate reads the username and password from MyAppPrefs and sends the user to PerLoginActivity
 * when either is missing; otherwise it requests page 1. Each pull-to-refresh raises pageNum and
 * requests the next page. fetchJobPositions runs the OkHttp call on a worker thread and hands
 * results back through runOnUiThread, where jobPositions is replaced in place and updateEmptyView
 * picks between the list and the empty text.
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

public class PerSendActivity extends AppCompatActivity {

    private RecyclerView rvPositions;
    private PerSendAdapter adapter;
    /**
     * The adapter is given this same list instance, so it is changed in place with clear and
     * addAll and never reassigned; it is only touched on the UI thread.
     */
    private List<PerSendGson> jobPositions = new ArrayList<>();
    private OkHttpClient client = new OkHttpClient();
    private Gson gson = new Gson();
    private TextView tvEmpty;
    private SharedPreferences sharedPreferences;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Starts at 1 and only ever increases, so each refresh replaces the rows with the next page
     * and never goes back to an earlier page.
     */
    int pageNum = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_per_favorite);
        rvPositions = findViewById(R.id.rv_resumes);
        tvEmpty = findViewById(R.id.tv_empty);
        tvEmpty.setText("暂无投递记录"); // 与收藏页共用布局
        swipeRefreshLayout = findViewById(R.id.swiperereshlayout);
        // 启用左上角的返回按钮
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("投递记录");
        }
        rvPositions.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PerSendAdapter(this, jobPositions);
        rvPositions.setAdapter(adapter);

        // 读取本地存储的用户名，确保用户已登录
        sharedPreferences = getSharedPreferences("MyAppPrefs", MODE_PRIVATE);
        String username = sharedPreferences.getString("username", "");
        String password = sharedPreferences.getString("password", "");
        // Both values must be non-empty; an empty value in either one counts as logged out.
        if (username.isEmpty() || password.isEmpty()) {
            Intent intent = new Intent(this, PerLoginActivity.class);
            startActivity(intent);
            finish();
            // Returning here skips the first fetch and the refresh listener, which both need a
            // username.
            return;
        }

        // Fetch job positions
        fetchJobPositions(pageNum, username);

        // The page number is raised before the fetch, so the first pull asks for page 2.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            pageNum++;
            // Clears the spinner on a fixed delay, whether or not the request has finished.
            refreshData();
            fetchJobPositions(pageNum, username);
        });

    }

    private void refreshData(){
        // The no-argument Handler uses the calling thread's looper, which is the main thread here
        // because it is called from the refresh listener; the spinner is hidden after 100 ms.
        new Handler().postDelayed(() -> swipeRefreshLayout.setRefreshing(false), 100);
    }

    private void fetchJobPositions(int pageNum, String username) {
        // The username is URI-encoded into the query; for example, page 2 and account 13800000000
        // give "...persend.asp?pageNum=2&acount=13800000000".
        String url = HttpUtil.SERVER + "gdjobapi/persend.asp?"+"pageNum=" + pageNum + "&acount=" + Uri.encode(username);
        Request request = new Request.Builder().url(url).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp callbacks run off the main thread, so Toasts must be posted through
                // runOnUiThread.
                runOnUiThread(() -> Toast.makeText(PerSendActivity.this,"网络请求失败: " + e.getMessage(), Toast.LENGTH_SHORT).show());
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    runOnUiThread(() -> Toast.makeText(PerSendActivity.this,"服务器响应错误: " + response.code(), Toast.LENGTH_SHORT).show());
                    // The body is never read on this path, so the response is closed here to
                    // release the connection.
                    response.close();
                    return;
                }
                try {
                    // string() reads and closes the body, so it can be read only once.
                    String responseBody = response.body().string();
                    Log.d("PerSendActivity", "响应对象: " + responseBody);
                    PerSendResponse jobPositionResponse = gson.fromJson(responseBody, PerSendResponse.class);
                    // Only code 200 changes the list; any other code keeps the current rows and
                    // shows no message.
                    if (jobPositionResponse.getCode() == 200) {
                        runOnUiThread(() -> {
                            // 用新数据替换列表内容
                            jobPositions.clear();
                            // The rows are replaced, not appended, so an empty content list clears
                            // the screen and brings up the empty text.
                            jobPositions.addAll(jobPositionResponse.getContent());
                            adapter.notifyDataSetChanged();
                            updateEmptyView();
                        });
                    }
                } catch (Exception e) {
                    // Any exception while reading or parsing shows the last-page message,
                    // including a body that parses to null, which then fails at getCode.
                    runOnUiThread(() -> Toast.makeText(PerSendActivity.this,"已经到最后一页！", Toast.LENGTH_SHORT).show());
                }
            }
        });
    }

    /**
     * Runs after each successful load, so the empty text matches the current contents of
     * jobPositions.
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
        // The home id comes from the up arrow that onCreate enables on the action bar.
        if (item.getItemId() == android.R.id.home) {
            finish(); // 结束当前 Activity
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
