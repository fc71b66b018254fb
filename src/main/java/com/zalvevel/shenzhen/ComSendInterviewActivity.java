/*
 * Lets a company account send an interview notice to one applicant, whose username arrives as the
 * "ComUser" extra. onCreate checks the stored login, then starts two GET requests in parallel.
 * fetchUserData fills the company, address, contact and phone labels, and fetchJobData fills the
 * job spinner with "ID<id>:<name>" entries. The send button reads those labels back and strips
 * their prefixes. It splits the chosen spinner entry into id and name and posts everything with
 * the stored credentials to cominterview.asp. Network callbacks run off the main thread, so views
 * are touched via runOnUiThread and messages via showToast.
 */
package com.zalvevel.shenzhen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComSendInterviewActivity extends AppCompatActivity {

    /**
     * The label text carries the "公司：" prefix set by fetchUserData; the send handler strips it
     * before use.
     */
    private TextView comname;
    private TextView et_message;
    private TextView interview_time;
    private TextView interaddress;
    private TextView interview_contacts;
    private TextView interview_phone;
    private Spinner interviewJobSpinner;

    private Gson gson = new Gson();
    private OkHttpClient httpClient = new OkHttpClient();
    /**
     * Holds the login saved under "MyAppPrefs". It is read once in onCreate, so the click handler
     * uses the values captured there.
     */
    private SharedPreferences sharedPreferences;

    /**
     * Pairs a job id with its name; toString returns only the name, which is what an ArrayAdapter
     * would display for it.
     */
    public class Job {
        private String id;
        private String jobName;

        public Job(String id, String jobName) {
            this.id = id;
            this.jobName = jobName;
        }

        public String getId() {
            return id;
        }

        public String getJobName() {
            return jobName;
        }

        @Override
        public String toString() {
            return jobName;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_com_send_interview);

        comname=findViewById(R.id.comname);
        interview_time=findViewById(R.id.interview_time);
        interaddress=findViewById(R.id.interaddress);
        interview_contacts=findViewById(R.id.interview_contacts);
        interview_phone=findViewById(R.id.interview_phone);
        interviewJobSpinner=findViewById(R.id.interview_job);

        et_message = findViewById(R.id.et_message);
        Button btnSend = findViewById(R.id.btn_send);

        // 从 Intent 中获取传递的 ComUser
        Intent intent = getIntent();
        // Applicant username, sent as "peruser"; it is null if the caller put no such extra.
        String comuser = intent.getStringExtra("ComUser");
        Log.d("ComSendInterviewActivity","个人username:"+comuser);
        // 显示返回按钮
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("发送面试通知");
        }
        // 获取 SharedPreferences 实例
        sharedPreferences = getSharedPreferences("MyAppPrefs", MODE_PRIVATE);
        String username = sharedPreferences.getString("username", "");
        String password = sharedPreferences.getString("password", "");
        String type = sharedPreferences.getString("type", ""); // type 表示登录类型
        // An empty username means no stored login: open ComLoginActivity and finish, and return so
        // neither fetch is started.
        if(username.isEmpty()){
            Intent loginIntent = new Intent(this, ComLoginActivity.class);
            startActivity(loginIntent);
            finish();
            return;
        }
        else {
            // Both requests are asynchronous and independent, so either may finish first. Until
            // they do, the labels and spinner keep their layout defaults.
            fetchUserData(username);
            fetchJobData(username);
        }

        btnSend.setOnClickListener(v -> {

            // The login type is checked at click time, not in onCreate, so a signed-in non-company
            // user reaches the screen but cannot send.
            if (!"com".equals(type)) {
                Intent loginIntent = new Intent(this, ComLoginActivity.class);
                startActivity(loginIntent);
                Toast.makeText(this, "请先登录企业账号", Toast.LENGTH_SHORT).show();
                return;
            }
            // replace removes every occurrence of the prefix, recovering the raw value written by
            // fetchUserData, e.g. "公司：<name>" gives "<name>".
            String Company = comname.getText().toString().replace("公司：", "");
            String time = interview_time.getText().toString();
            String address =  interaddress.getText().toString().replace("面试地点：", "");
            String phone =interview_phone.getText().toString().replace("电话：", "");
            String contacts =interview_contacts.getText().toString().replace("联系人：", "");
            String message = et_message.getText().toString();
            // With no adapter set yet, or an empty job list, there is no selected item. The
            // placeholder text "选择面试职位" then stands in and is rejected just below.
            String selectedJob = interviewJobSpinner.getSelectedItem() == null ? "选择面试职位" : interviewJobSpinner.getSelectedItem().toString();
            // Entries have the form "ID<jobid>:<jobname>", e.g. "ID12:Sales" splits into "ID12"
            // and "Sales".
            String[] parts = selectedJob.split(":");
            if (selectedJob.equals("选择面试职位")) {
                Toast.makeText(this, "请选择面试职位！", Toast.LENGTH_SHORT).show();
                return;
            }

            // Only the time is required; address, phone, contacts and notes may be empty.
            if (TextUtils.isEmpty(time)) {
                interview_time.setError("请输入面试时间！");
                interview_time.requestFocus();
                return;
            }

            // substring(2) drops the "ID" prefix added in fetchJobData, so "ID12" becomes "12".
            String jobid = parts[0].substring(2);
            String jobName = parts[1];

            MediaType JSON = MediaType.parse("application/json; charset=utf-8");

            // 创建请求参数的JSON字符串
            Map<String, String> paramsMap = new HashMap<>();
            // The keys are the server's field names. The body is the flat JSON object Gson makes
            // of this map, including the stored password.
            paramsMap.put("comuser", username);
            paramsMap.put("password", password);

            paramsMap.put("comname", Company);
            paramsMap.put("peruser", comuser);
            paramsMap.put("intertime", time);
            paramsMap.put("interaddress", address);
            paramsMap.put("phone", phone);
            paramsMap.put("contacts", contacts);
            paramsMap.put("notes", message);
            paramsMap.put("job", jobName);
            paramsMap.put("jobid", jobid);

            RequestBody body = RequestBody.create(gson.toJson(paramsMap), JSON);


            Request request = new Request.Builder()
                    .url(HttpUtil.SERVER + "gdjobapi/cominterview.asp")
                    .post(body)
                    .build();
            // 发送请求
            httpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    showToast("收藏失败: " + e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        if (response.isSuccessful()) {
                            String responseData = response.body().string();
                            // The body is compared after trimming and ignoring case. "seccess"
                            // means sent and "vip" means the company needs a VIP upgrade. Any
                            // other 2xx body is reported as a notice already sent.
                            if ("seccess".equalsIgnoreCase(responseData.trim())) {
                                showToast("面试通知已发送！");

                            } else if    ("vip".equalsIgnoreCase(responseData.trim())){
                                showToast("请升级VIP会员！");
                            }
                            else
                                showToast("您已经发送过！");

                        } else {
                            // Only the status code is used after this, so the response is closed
                            // first.
                            response.close();
                            showToast("发送失败: " + response.code());
                        }
                    } catch (IOException e) {
                        // Reading the body can throw; the user then sees only a generic error.
                        showToast("处理响应时出错");
                        e.printStackTrace();
                    }
                }
            });
        });


    }


    /**
     * Loads the company's jobs for the spinner by a GET on cominterjob.asp, with the account in
     * the query string. Each {"jobid","jobname"} item becomes "ID<jobid>:<jobname>", the format
     * the send handler parses.
     */
    private void fetchJobData(String acount) {
        // A fresh client per call, separate from the httpClient field used for sending.
        OkHttpClient client = new OkHttpClient();
        String url = HttpUtil.SERVER + "gdjobapi/cominterjob.asp?acount="+acount;
        // 构建请求
        Request request = new Request.Builder()
                .url(url)
                .build();

        // 发送请求
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                showToast("网络请求失败: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String responseData = response.body().string();
                    Log.d("TAG", "onResponse: " + responseData);

                    try {
                        JSONObject jsonObject = new JSONObject(responseData);
                        JSONArray jsonArray = jsonObject.getJSONArray("content");

                        // 将 JSON 数组转换为 List<String>
                        List<String> jobList = new ArrayList<>();
                        // A missing jobid or jobname key throws a JSONException, caught below, so
                        // the spinner is left without an adapter.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject job = jsonArray.getJSONObject(i);
                            String jobId = job.getString("jobid");
                            String jobName = job.getString("jobname");
                            jobList.add("ID" + jobId + ":" + jobName);
                        }

                        // 更新 UI
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(ComSendInterviewActivity.this, android.R.layout.simple_spinner_item, jobList);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        // The adapter is built on the callback thread but attached on the UI
                        // thread, since views may only be changed there.
                        runOnUiThread(() -> interviewJobSpinner.setAdapter(adapter));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Closes the response whether or not it succeeded; on success the body was already
                // consumed by string().
                response.close();
            }
        });
    }

    /**
     * Fetches the company profile by a GET on cominterinfo.asp?id=<username> and shows the first
     * record of "content" in the four labels. An empty array leaves them unchanged.
     */
    private void fetchUserData(String id) {
        OkHttpClient client = new OkHttpClient();
        String url = HttpUtil.SERVER + "gdjobapi/cominterinfo.asp?id=" + id;

        // 构建请求
        Request request = new Request.Builder()
                .url(url)
                .build();

        // 发送请求
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                showToast("网络请求失败: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String responseData = response.body().string();
                    Log.d("TAG", "onResponse: " + responseData);

                    try {
                        JSONObject jsonObject = new JSONObject(responseData);
                        JSONArray jsonArray = jsonObject.getJSONArray("content");

                        if (jsonArray.length() > 0) {
                            JSONObject user = jsonArray.getJSONObject(0);

                            runOnUiThread(() -> {
                                try {
                                    // The prefixes written here must match the strings the send
                                    // handler strips, or they end up in the request.
                                    comname.setText("公司：" + user.getString("comname"));
                                    interaddress.setText("面试地点：" + user.getString("address"));
                                    interview_contacts.setText("联系人：" + user.getString("contacts"));
                                    interview_phone.setText("电话：" + user.getString("phone"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                response.close();
            }
        });
    }
    /**
     * Callbacks run on an OkHttp worker thread; posting to the main looper lets them show a Toast.
     */
    private void showToast(String message) {
        new Handler(Looper.getMainLooper()).post(() ->
                Toast.makeText(ComSendInterviewActivity.this, message, Toast.LENGTH_SHORT).show()
        );
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar Up arrow, enabled in onCreate, just closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
