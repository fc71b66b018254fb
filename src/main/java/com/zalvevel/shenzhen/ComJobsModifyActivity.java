/*
 * Screen for editing an existing job posting named by the JobId extra; it needs both username and
 * password in MyAppPrefs, otherwise it opens ComLoginActivity and finishes. On start it GETs
 * commojobone.asp for that id, then on the UI thread fills the text fields and selects the spinner
 * entries whose text matches the server values. The submit button reads the fields and spinners
 * and hands them to ComJobsModify.register with the commojobtwo.asp URL. On success it finishes
 * and starts ComJobsActivity; on failure it shows the returned message. OpenMiniPay separately
 * launches a WeChat mini program, passing the stored account values in its path.
 */
package com.zalvevel.shenzhen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComJobsModifyActivity extends AppCompatActivity {
    /**
     * Update endpoint handed to ComJobsModify.register on submit; the read request in
     * fetchUserData builds its own commojobone.asp URL.
     */
    private static final String SERVER_URL = HttpUtil.SERVER + "gdjobapi/commojobtwo.asp";

    private EditText job_name;
    private EditText job_salary;
    private EditText job_introduction;
    private Spinner job_type;
    private Spinner job_city;
    private Spinner job_year;
    private Spinner job_education;
    private Spinner job_full;
    private Spinner job_time;

    /**
     * Assigned in onCreate and read again by OpenMiniPay, so that method relies on onCreate having
     * run first.
     */
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_com_jobs_modify);

        // 初始化控件
        job_name = findViewById(R.id.job_name);
        job_salary = findViewById(R.id.job_salary);
        job_introduction = findViewById(R.id.job_introduction);

        job_type = findViewById(R.id.job_type);
        job_city = findViewById(R.id.job_city);
        job_year = findViewById(R.id.job_year);
        job_education = findViewById(R.id.job_education);
        job_full = findViewById(R.id.job_full);
        job_time = findViewById(R.id.job_time);

        sharedPreferences = getSharedPreferences("MyAppPrefs", MODE_PRIVATE);
        String savedUsername = sharedPreferences.getString("username", "");
        String savedPassword = sharedPreferences.getString("password", "");

        // Both credentials must be non-empty; return skips the rest of setup, so no fetch or
        // listener is set up for a screen that is already finishing.
        if (savedUsername.isEmpty() || savedPassword.isEmpty()) {
            Intent intent = new Intent(this, ComLoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        // Null when the extra is absent; the value is used as-is for both the fetch URL and the
        // update.
        String jobId = getIntent().getStringExtra("JobId");
        Log.d("ComJobsModifyActivity", "传递过来的JobId: " + jobId);

        //  toolbar 返回按钮
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("修改职位");
        }

        // 获取职位数据
        fetchUserData(jobId);

        Button btn_register = findViewById(R.id.btn_register);
        // jobId and savedUsername are captured here from onCreate, so every submit sends the same
        // id and account.
        btn_register.setOnClickListener(v -> AddJob(jobId, savedUsername));
    }

    private void fetchUserData(String jobId) {
        OkHttpClient client = new OkHttpClient();

        // String concatenation puts a null jobId into the query as the text "null".
        String url = HttpUtil.SERVER + "gdjobapi/commojobone.asp?id=" + jobId;

        Request request = new Request.Builder()
                .url(url)
                .build();


        // Both callbacks run on an OkHttp worker thread; views are only touched inside
        // runOnUiThread.
        client.newCall(request).enqueue(new Callback() {


            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                runOnUiThread(() -> {
                    Toast.makeText(ComJobsModifyActivity.this, "网络请求失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // Reads the whole body as text on the worker thread before parsing, so no
                    // network reading happens on the UI thread.
                    String responseData = response.body().string();
                    try {
                        JSONObject json = new JSONObject(responseData);
                        // Expects an object with a "content" array and uses its first element; a
                        // missing key or an empty array throws JSONException, the outer catch only
                        // prints it, and the form stays unfilled.
                        JSONArray contentArray = json.getJSONArray("content");
                        JSONObject userData = contentArray.getJSONObject(0);

                        runOnUiThread(() -> {
                            try {
                                // 填充 EditText 数据
                                job_name.setText(userData.getString("ask"));
                                job_salary.setText(userData.getString("pay"));
                                job_introduction.setText(userData.getString("specific"));

                                // 设置 Spinner 的选中项
                                String job = userData.getString("job");
                                // Assumes the spinner's adapter is an ArrayAdapter. The first
                                // entry whose text equals the server value, ignoring case, is
                                // selected, so "sales" matches "Sales"; with no match the spinner
                                // keeps its current selection.
                                ArrayAdapter<CharSequence> adapter_job = (ArrayAdapter<CharSequence>) job_type.getAdapter();
                                for (int i = 0; i < adapter_job.getCount(); i++) {
                                    if (adapter_job.getItem(i).toString().equalsIgnoreCase(job)) {
                                        job_type.setSelection(i);
                                        break;
                                    }
                                }

                                String address = userData.getString("address");
                                ArrayAdapter<CharSequence> adapter_address = (ArrayAdapter<CharSequence>) job_city.getAdapter();
                                for (int i = 0; i < adapter_address.getCount(); i++) {
                                    if (adapter_address.getItem(i).toString().equalsIgnoreCase(address)) {
                                        job_city.setSelection(i);
                                        break;
                                    }
                                }

                                String experience = userData.getString("experience");
                                ArrayAdapter<CharSequence> adapter_experience = (ArrayAdapter<CharSequence>) job_year.getAdapter();
                                for (int i = 0; i < adapter_experience.getCount(); i++) {
                                    if (adapter_experience.getItem(i).toString().equalsIgnoreCase(experience)) {
                                        job_year.setSelection(i);
                                        break;
                                    }
                                }

                                String education = userData.getString("education");
                                ArrayAdapter<CharSequence> adapter_education = (ArrayAdapter<CharSequence>) job_education.getAdapter();
                                for (int i = 0; i < adapter_education.getCount(); i++) {
                                    if (adapter_education.getItem(i).toString().equalsIgnoreCase(education)) {
                                        job_education.setSelection(i);
                                        break;
                                    }
                                }

                                String parttime = userData.getString("parttime");
                                ArrayAdapter<CharSequence> adapter_parttime = (ArrayAdapter<CharSequence>) job_full.getAdapter();
                                for (int i = 0; i < adapter_parttime.getCount(); i++) {
                                    if (adapter_parttime.getItem(i).toString().equalsIgnoreCase(parttime)) {
                                        job_full.setSelection(i);
                                        break;
                                    }
                                }

                                String effective = userData.getString("effective");
                                ArrayAdapter<CharSequence> adapter_time = (ArrayAdapter<CharSequence>) job_time.getAdapter();
                                for (int i = 0; i < adapter_time.getCount(); i++) {
                                    if (adapter_time.getItem(i).toString().equalsIgnoreCase(effective)) {
                                        job_time.setSelection(i);
                                        break;
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs on both paths; a non-successful HTTP status is not reported and leaves the
                // form as it was.
                response.close();
            }
        });
    }

    /**
     * Trimming means whitespace-only input reaches register as an empty string and fails its
     * required-field check.
     */
    private void AddJob(String jobId, String savedUsername) {
        // 从各个输入控件中获取值
        String jobName = job_name.getText().toString().trim();
        String salary = job_salary.getText().toString().trim();
        String introduction = job_introduction.getText().toString().trim();

        // 调用注册方法
        ComJobsModify.register(this, SERVER_URL, jobId, savedUsername, ((Spinner) findViewById(R.id.job_type)).getSelectedItem().toString(),
                jobName, salary, ((Spinner) findViewById(R.id.job_city)).getSelectedItem().toString(),
                ((Spinner) findViewById(R.id.job_education)).getSelectedItem().toString(),
                ((Spinner) findViewById(R.id.job_year)).getSelectedItem().toString(),
                ((Spinner) findViewById(R.id.job_full)).getSelectedItem().toString(),
                ((Spinner) findViewById(R.id.job_time)).getSelectedItem().toString(),
                introduction, new ComJobsModify.RegisterCallback() {
                    @Override
                    public void onSuccess() {
                        // register calls onSuccess from its background thread, so the toast,
                        // finish and navigation are moved onto the UI thread.
                        runOnUiThread(() -> {
                            Toast.makeText(ComJobsModifyActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                            finish();
                            Intent intent = new Intent(ComJobsModifyActivity.this, ComJobsActivity.class);
                            startActivity(intent);
                        });
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        // onFailure may already be on the UI thread, for validation errors, in
                        // which case runOnUiThread runs the toast at once; network failures arrive
                        // from the background thread.
                        runOnUiThread(() -> {
                            Toast.makeText(ComJobsModifyActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                        });
                    }
                });
    }

    /**
     * Shows a toast and stops when WeChat is not installed; otherwise it registers the app and
     * sends a launch request for the mini program.
     */
    public void OpenMiniPay() {
        try {
            // 初始化 IWXAPI 对象
            IWXAPI wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
            // 检查是否安装了微信
            if (!wxapi.isWXAppInstalled()) {
                Toast.makeText(this, "请先安装微信", Toast.LENGTH_SHORT).show();
                return;
            }
            // Registration happens only after the install check passes and before sendReq is
            // called.
            wxapi.registerApp("YOUR_WECHAT_APP_ID");
            // 构造打开小程序的请求
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = "YOUR_MINI_PROGRAM_ID";

            // 从 SharedPreferences 读取用户信息
            String Uusername = sharedPreferences.getString("username", "");
            String Upassword = sharedPreferences.getString("password", "");
            String Utype = sharedPreferences.getString("type", "");
            String Ucomtype = sharedPreferences.getString("comtype", "");

            // 拼接路径参数
            req.path = "/pages/android/android?username=" + Uusername +
                    "&password=" + Upassword +
                    "&usertype=" + Utype +
                    "&comtype=" + Ucomtype;

            req.miniprogramType = 0; // 0 表示正式版，1 表示开发版，2 表示体验版
            wxapi.sendReq(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 处理返回按钮点击事件
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the up arrow enabled in onCreate by closing this screen; other items go to the
        // default handling.
        if (item.getItemId() == android.R.id.home) {
            finish(); // 返回上一个页面
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
