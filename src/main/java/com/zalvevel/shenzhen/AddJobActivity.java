/*
 * Screen where a company account fills in and submits a job posting. On creation it reads the
 * stored username and password. If the username is present, it sends a licence check and redirects
 * to ComLicenceActivity unless the server replies seccess. If either credential is missing, it
 * sends the user to ComLoginActivity and closes. The submit button validates the text fields,
 * gathers the spinner selections and hands everything to AddJob.register. The callbacks from
 * register are moved onto the UI thread to show a toast and, on success, open ComJobsActivity.
 */
package com.zalvevel.shenzhen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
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

public class AddJobActivity extends AppCompatActivity {
    /**
     * Endpoint that receives the job posting; the licence check in onCreate uses a different path
     * on the same server.
     */
    private static final String SERVER_URL = HttpUtil.SERVER + "gdjobapi/comjob.asp";
    private EditText job_name, job_salary, job_introduction;
    private Spinner job_type, job_city, job_year, job_education, job_full, job_time;
    private SharedPreferences sharedPreferences;
    private Gson gson = new Gson();
    /**
     * Used only for the licence check in onCreate; the posting itself goes through AddJob and
     * HttpUtil.
     */
    private OkHttpClient httpClient = new OkHttpClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_job);
        // 初始化控件
        job_name = findViewById(R.id.job_name);
        job_salary = findViewById(R.id.job_salary);
        job_introduction = findViewById(R.id.job_introduction);

        // 初始化 Spinner
        job_type = findViewById(R.id.job_type);
        job_city = findViewById(R.id.job_city);
        job_year = findViewById(R.id.job_year);
        job_education = findViewById(R.id.job_education);
        job_full = findViewById(R.id.job_full);
        job_time = findViewById(R.id.job_time);
        // 1. 获取应用的SharedPreferences
        sharedPreferences = getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE);
        // 2. 读取保存的凭据
        String username = sharedPreferences.getString("username", ""); // 默认值为空字符串
        String password = sharedPreferences.getString("password", "");

        // 1. 检查用户登录状态
        if (!TextUtils.isEmpty(username)) {
            // 2. 构建请求参数
            Map<String, String> params = new HashMap<>();
            // The key here is spelled acount, not account as in the posting body built by AddJob;
            // this one-entry map is serialised by Gson as the request body.
            params.put("acount", username);
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            String jsonParams = gson.toJson(params);
            RequestBody body = RequestBody.create(jsonParams, JSON);

            // 3. 创建请求
            Request request = new Request.Builder()
                    .url(HttpUtil.SERVER + "gdjobapi/photo.asp")
                    .post(body)
                    .build();

            // 4. 发送请求并处理响应
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // enqueue runs these callbacks on OkHttp's background thread, so messages go
                    // through showToast rather than calling Toast directly.
                    showToast("请求失败: " + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        if (response.isSuccessful()) {
                            String responseData = response.body().string();
                            // Any reply other than seccess, compared after trimming and ignoring
                            // case, sends the user to upload a licence; on seccess nothing happens
                            // and the form stays usable.
                            if(!"seccess".equalsIgnoreCase(responseData.trim())){
                            showToast("请上传营业职照！");
                            Intent intent =new Intent(AddJobActivity.this, ComLicenceActivity.class);
                            startActivity(intent); }

                        } else {
                            response.close();
                            showToast("操作失败: " + response.code());
                        }
                    } catch (IOException e) {
                        showToast("操作失败");
                        e.printStackTrace();
                    }
                }
            });
        }
        else {
            Intent intent = new Intent(this, ComLoginActivity.class);
            startActivity(intent);
            Toast.makeText(this, "请先登录企业账号", Toast.LENGTH_SHORT).show();
        }
        // 3. 如果未登录，跳转到登录页面
        if (username.isEmpty() || password.isEmpty()) {
            // Reached when either credential is empty. An empty username was already sent to login
            // above, so only finish runs. A username without a password, whose licence request has
            // already gone out, opens login and then finishes.
            Intent intent = new Intent(this, ComLoginActivity.class);
            if (!username.isEmpty()) startActivity(intent); // 用户名为空时上面已跳转
            finish();
        } else {
                // 提交按钮点击事件
            Button btnSubmit = findViewById(R.id.btn_register);
            btnSubmit.setOnClickListener(v -> {
                AddJob(username);
            });
            // 设置标题
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setTitle("发布招聘职位");
            }
        }
    }

    /**
     * Trimmed fields are checked in the order name, salary, requirements; the first empty one gets
     * an inline error and focus, and nothing is sent. The argument order below matters: the
     * job_type selection goes to the qiye parameter, the name to poster, and the job_full and
     * job_time selections to part and effective.
     */
    private void AddJob(String account) {
        // 获取用户输入数据
        String jobName = job_name.getText().toString().trim();
        String jobSalary = job_salary.getText().toString().trim();
        String jobIntroduction = job_introduction.getText().toString().trim();

        // 输入验证
        if (TextUtils.isEmpty(jobName)) {
            job_name.setError("请输入职位名称");
            job_name.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(jobSalary)) {
            job_salary.setError("请输入月薪");
            job_salary.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(jobIntroduction)) {
            job_introduction.setError("请输入具体要求");
            job_introduction.requestFocus();
            return;
        }

        AddJob.register(
                this,
                SERVER_URL,
                account,
                ((Spinner) findViewById(R.id.job_type)).getSelectedItem().toString(),
                jobName,
                jobSalary,
                ((Spinner) findViewById(R.id.job_city)).getSelectedItem().toString(),
                ((Spinner) findViewById(R.id.job_education)).getSelectedItem().toString(),
                ((Spinner) findViewById(R.id.job_year)).getSelectedItem().toString(),
                ((Spinner) findViewById(R.id.job_full)).getSelectedItem().toString(),
                ((Spinner) findViewById(R.id.job_time)).getSelectedItem().toString(),
                jobIntroduction,
                new AddJob.RegisterCallback() {
                    @Override
                    public void onSuccess() {
                        // AddJob may call back on its worker thread, so both outcomes are posted
                        // to the UI thread before they show toasts or start activities.
                        runOnUiThread(() -> {
                            Toast.makeText(AddJobActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
                            // finish only schedules this screen to close, so starting
                            // ComJobsActivity right after still works and leaves the form off the
                            // back stack.
                            finish();
                            Intent intent = new Intent(AddJobActivity.this, ComJobsActivity.class);
                            startActivity(intent);
                        });
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        runOnUiThread(() -> {
                            Toast.makeText(AddJobActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                        });
                    }
                }
        );
    }

        /**
         * Posts to the main looper so it can be called from any thread, such as OkHttp's callback
         * threads.
         */
        private void showToast(final String message) {
            new Handler(Looper.getMainLooper()).post(() ->
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
            );
        }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 导航栏返回按钮点击事件
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
