/*
 * Shows the positions belonging to the logged-in account and has a button that opens
 * AddJobActivity. onCreate runs the same SharedPreferences login check as ComInterviewActivity. It
 * then loads the list once with fetchJobPositions, an asynchronous OkHttp GET whose JSON Gson maps
 * into ComJobsResponse. A reply with code 200 replaces the contents of jobPositions on the UI
 * thread, and then the adapter and the empty-state view are refreshed. There is no paging and no
 * pull-to-refresh.
 */
package com.zalvevel.shenzhen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ComJobsActivity extends AppCompatActivity {
    private RecyclerView rvPositions;
    private TextView tvEmpty;
    private Button btnAddPosition;
    private ComJobsAdapter adapter;
    private SharedPreferences sharedPreferences;
    /**
     * This list is passed to ComJobsAdapter, and it is changed only in place with clear and
     * addAll, on the UI thread.
     */
    private List<ComJobsGson> jobPositions = new ArrayList<>();
    private OkHttpClient client = new OkHttpClient();
    private Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_com_jobs);

        // 初始化视图
        rvPositions = findViewById(R.id.rv_positions);
        tvEmpty = findViewById(R.id.tv_empty);
        btnAddPosition = findViewById(R.id.btn_add_position);

        // 设置标题和返回按钮
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("管理职位");
        }

        // 初始化RecyclerView
        rvPositions.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ComJobsAdapter (this, jobPositions);
        rvPositions.setAdapter(adapter);

        // 获取登录信息
        sharedPreferences = getSharedPreferences("MyAppPrefs", MODE_PRIVATE);
        // An empty default for either key means no saved login, which sends the user to
        // ComLoginActivity.
        String account = sharedPreferences.getString("username", "");
        String password = sharedPreferences.getString("password", "");

        if (account.isEmpty() || password.isEmpty()) {
            // 未登录，跳转到登录页
            startActivity(new Intent(this, ComLoginActivity.class));
            finish();
            // Returning here skips the fetch and the button setup for an activity that is already
            // finishing.
            return;
        }

        // 获取职位数据
        fetchJobPositions(account);

        // 添加职位按钮点击事件
        btnAddPosition.setOnClickListener(v -> {
            // This activity is not finished, so Back from AddJobActivity returns here; the list is
            // fetched only in onCreate.
            startActivity(new Intent(this, AddJobActivity.class));
        });
    }

    private void fetchJobPositions(String account) {
        // 1. 构建URL并添加账号参数
        String url = HttpUtil.SERVER + "gdjobapi/commodyjob.asp"
                + "?acount=" + account;

        // The account is appended as given, e.g. "abc" gives "gdjobapi/commodyjob.asp?acount=abc"
        // after HttpUtil.SERVER.
        Request request = new Request.Builder()
                .url(url)
                .build();

        // Callbacks run on an OkHttp worker thread, so all UI work is posted with runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                runOnUiThread(() ->
                        Toast.makeText(ComJobsActivity.this,
                                "网络请求失败: " + e.getMessage(),
                                Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // A non-2xx status shows its code in a toast, closes the response and stops.
                if (!response.isSuccessful()) {
                    runOnUiThread(() ->
                            Toast.makeText(ComJobsActivity.this,
                                    "服务器响应错误: " + response.code(),
                                    Toast.LENGTH_SHORT).show());
                    response.close();
                    return;
                }

                try {
                    String responseBody = response.body().string();
                    Log.d("ComJobsActivity", "响应对象: " + responseBody);
                    final ComJobsResponse result = gson.fromJson(responseBody,
                            ComJobsResponse.class);

                    // This is the "code" field inside the JSON, checked after the HTTP status;
                    // other values leave the list as it was.
                    if (result.getCode() == 200) {
                        runOnUiThread(() -> {
                            // 清空现有数据并添加新数据
                            jobPositions.clear();
                            jobPositions.addAll(result.getContent());
                            // 在UI线程中通知适配器数据已变更
                            adapter.notifyDataSetChanged();
                            updateEmptyView();
                        });
                    }
                    // 注意：如果`code`不为200，这里逻辑是空的，不会进行任何提示
                } catch (Exception e) {
                    // Any failure while reading or parsing the body, such as malformed JSON, shows
                    // a parse-error toast.
                    runOnUiThread(() ->
                            Toast.makeText(ComJobsActivity.this,
                                    "数据解析错误",
                                    Toast.LENGTH_SHORT).show());
                }
            }
        });
    }

    /**
     * Shows either the list or the empty text, never both.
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
        // The up arrow finishes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
