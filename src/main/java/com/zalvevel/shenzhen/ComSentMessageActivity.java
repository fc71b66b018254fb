/*
 * Shows the messages a logged-in account has sent, one server page at a time. onCreate reads the
 * saved username and password. With both present it fetches page pageNum and wires up the button
 * to the received-messages screen and pull-to-refresh; otherwise it sends the user to the login
 * screen. fetchJobPositions runs an OkHttp request off the main thread and parses the JSON with
 * Gson into ComSentMessageResponse. Then, on the UI thread, it replaces the contents of
 * jobPositions, the same list object the adapter renders, and toggles the empty placeholder.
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

public class ComSentMessageActivity extends AppCompatActivity {
    private RecyclerView rvPositions;
    private ComSentMessageAdapter adapter;
    /**
     * Shared by reference with the adapter, so it is only changed in place with clear and addAll
     * on the UI thread; assigning a new list here would leave the adapter rendering the old one.
     */
    private List<ComSentMessageGson> jobPositions = new ArrayList<>();
    private OkHttpClient client = new OkHttpClient();
    private Gson gson = new Gson();
    private SharedPreferences sharedPreferences;
    private TextView tvEmpty, sent_message;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Page to request next: starts at 1, goes up by one on each pull-to-refresh, and is set to 0
     * when a reply can't be read or parsed.
     */
    int pageNum = 1 ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_com_sent_message);

        rvPositions = findViewById(R.id.message_list);
        tvEmpty = findViewById(R.id.empty_view);
        sent_message = findViewById(R.id.sent_message);
        swipeRefreshLayout = findViewById(R.id.swiperereshlayout);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("发送的消息");
        }

        rvPositions.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ComSentMessageAdapter(this, jobPositions);
        rvPositions.setAdapter(adapter);

        sharedPreferences = getSharedPreferences("MyAppPrefs", MODE_PRIVATE);
        String acount = sharedPreferences.getString("username", "");
        String password = sharedPreferences.getString("password", "");

        // The password is only checked for presence; the request itself sends only the account
        // name.
        if (!acount.isEmpty() && !password.isEmpty()) {
            fetchJobPositions(pageNum, acount);
            sent_message.setOnClickListener(v ->{
                Intent intent =  new Intent(this, ComGetMessageActivity.class);
                startActivity(intent);
                finish();
            });
            // Each pull advances the page rather than reloading it, so from 1 a pull asks for page
            // 2, then 3, and each result replaces the list instead of being appended.
            swipeRefreshLayout.setOnRefreshListener(() -> {
                pageNum = pageNum + 1;
                refreshData();
                fetchJobPositions(pageNum, acount);
            });
        } else {
            // 若未登录，跳转至登录页面
            Intent intent = new Intent(ComSentMessageActivity.this, ComLoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Hides the refresh spinner after a fixed 100 ms, independent of when the request finishes.
     */
    private void refreshData() {
        new Handler().postDelayed(() -> swipeRefreshLayout.setRefreshing(false), 100);
    }

    /**
     * The pageNum parameter shadows the field, so a write meant for the field has to go through
     * ComSentMessageActivity.this.pageNum.
     */
    private void fetchJobPositions(int pageNum,  String acount) {

        // The account is URL-encoded so that characters such as & or spaces in the name don't
        // split the query string.
        String url = HttpUtil.SERVER + "jobapi/message.asp?pageNum=" + pageNum +
                "&acount=" + Uri.encode(acount);

        Request request = new Request.Builder()
                .url(url)
                .build();

        // enqueue runs the call on OkHttp's worker threads, which is why every UI change in these
        // callbacks is wrapped in runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> Toast.makeText(
                        ComSentMessageActivity.this,
                        "网络请求失败: " + e.getMessage(),
                        Toast.LENGTH_SHORT
                ).show());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status is reported with its code, and the body is closed without being
                // read.
                if (!response.isSuccessful()) {
                    runOnUiThread(() -> Toast.makeText(
                            ComSentMessageActivity.this,
                            "服务器响应错误: " + response.code(),
                            Toast.LENGTH_SHORT
                    ).show());
                    response.close();
                    return;
                }

                try {
                    String responseData = response.body().string();
                    Log.d("ComSentMessageActivity", "响应对象: " + responseData);
                    ComSentMessageResponse positionResponse = gson.fromJson(responseData, ComSentMessageResponse.class);

                    // Only code 200 updates the list; any other code leaves the current rows as
                    // they are and shows no message.
                    if (positionResponse.getCode() == 200) {
                        runOnUiThread(() -> {
                            // Because the list is cleared first, the screen shows one page at a
                            // time. notifyDataSetChanged redraws every row, and updateEmptyView
                            // then switches between the list and the placeholder.
                            jobPositions.clear();
                            jobPositions.addAll(positionResponse.getContent());
                            adapter.notifyDataSetChanged(); // 通知适配器数据更新
                            updateEmptyView(); // 更新占位符视图
                        });
                    }
                } catch (Exception e) {
                    // Any exception while reading or parsing, for example a body Gson can't map,
                    // is treated as running past the last page. Setting 0 means the next pull's +1
                    // requests page 1 again.
                    ComSentMessageActivity.this.pageNum = 0; // 下次刷新从第一页开始
                    runOnUiThread(() -> Toast.makeText(
                            ComSentMessageActivity.this,
                            "已经到最后一页！",
                            Toast.LENGTH_SHORT
                    ).show());
                }
            }
        });
    }


    /**
     * Must run on the UI thread since it changes view visibility: an empty list shows only the
     * placeholder, otherwise only the list.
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
        // The toolbar up arrow enabled in onCreate simply closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
