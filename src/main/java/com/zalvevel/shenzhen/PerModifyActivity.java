/*
 * Loads the signed-in job seeker's resume into a form and sends edits back to the server. onCreate
 * takes username and password from "MyAppPrefs", the values PerLoginActivity saves, and goes to
 * the login screen if either is empty. Otherwise fetchUserData requests the record and fills
 * fourteen text fields and seven spinners from the first element of "content". The modify button
 * runs attemptModify, which collects every field plus the device's first non-loopback IPv4 address
 * and passes them to PerModi.register with SERVER_URL. Its callbacks are moved to the UI thread,
 * and a success closes the screen.
 */
package com.zalvevel.shenzhen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人简历修改Activity，允许用户编辑和更新个人简历信息
 */
public class PerModifyActivity extends AppCompatActivity {

    /**
     * Built once when the class loads, from HttpUtil.SERVER. This is the update endpoint passed to
     * PerModi.register, separate from the endpoint fetchUserData reads from.
     */
    private static final String SERVER_URL = HttpUtil.SERVER + "gdjobapi/permodifyone.asp";

    // 定义各个UI组件
    private EditText etName, etAge, etNation, etHeight, etWeight, etHometown, etMajor, etSchool, etEducationExperience,
            etSalary, etJobTitle, etWorkExperience, etAddress, etWechat;
    /**
     * fetchUserData casts each spinner's adapter to ArrayAdapter<String> to match items by text,
     * so the adapters set up for these views must be of that type.
     */
    private Spinner spSex, spMarriage, spEducation, spJobNature, spJobCategory, spJobCity, spWorkExperience;
    private SharedPreferences sharedPreferences;

    /**
     * Activity创建时的初始化方法
     * @param savedInstanceState 保存的实例状态
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_per_modify); // 设置布局

        // 初始化UI组件
        etName = findViewById(R.id.et_name);
        etAge = findViewById(R.id.et_age);
        etNation = findViewById(R.id.et_nation);
        etHeight = findViewById(R.id.et_height);
        etWeight = findViewById(R.id.et_weight);
        etHometown = findViewById(R.id.et_hometown);
        etMajor = findViewById(R.id.et_major);
        etSchool = findViewById(R.id.et_school);
        etEducationExperience = findViewById(R.id.et_education_experience);
        etSalary = findViewById(R.id.et_salary);
        etJobTitle = findViewById(R.id.et_job_title);
        etWorkExperience = findViewById(R.id.et_work_experience);
        etAddress = findViewById(R.id.et_address);
        etWechat = findViewById(R.id.et_wechat);
        spSex = findViewById(R.id.sp_sex);
        spMarriage = findViewById(R.id.sp_marriage);
        spEducation = findViewById(R.id.sp_education);
        spJobNature = findViewById(R.id.sp_job_nature);
        spJobCategory = findViewById(R.id.sp_job_category);
        spJobCity = findViewById(R.id.sp_job_city);
        spWorkExperience = findViewById(R.id.sp_work_experience);

        // 从SharedPreferences中获取用户名和密码
        sharedPreferences = getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE);
        // Both keys default to an empty string, so a missing entry is treated the same as an empty
        // one by the check below.
        String username = sharedPreferences.getString("username", "");
        String password = sharedPreferences.getString("password", "");

        // 检查用户名和密码是否存在，若不存在则跳转到登录页面
        if (username.isEmpty() || password.isEmpty()) {
            Intent intent = new Intent(this, PerLoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        // 获取用户简历信息
        fetchUserData(username);

        // 设置修改按钮点击事件
        Button btnModify = findViewById(R.id.btn_modify);
        // The username and password captured at creation are the ones sent on every modify tap; a
        // later change in the preferences is not picked up.
        btnModify.setOnClickListener(view -> attemptModify(username, password));

        // 设置返回按钮
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("修改简历");
        }
    }

    /**
     * 获取用户简历信息
     * @param username 用户账号
     */
    private void fetchUserData(String username) {
        OkHttpClient client = new OkHttpClient();
        // The account is sent as the "id" query parameter of a GET request.
        String url = HttpUtil.SERVER + "gdjobapi/permodify.asp?id=" + username;
        Request request = new Request.Builder().url(url).build();

        // A new client is created for this single call; both callbacks run off the UI thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                runOnUiThread(() -> Toast.makeText(PerModifyActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // On a non-2xx status the response is only closed, with no toast, so the form
                // stays empty.
                if (response.isSuccessful()) {
                    // Reading the body with string() also consumes and closes it, which is why
                    // only the failure branch closes explicitly.
                    String responseData = response.body().string();
                    try {
                        JSONObject json = new JSONObject(responseData);
                        JSONArray contentArray = json.getJSONArray("content");
                        // Only the first element is used; an empty array throws here and reaches
                        // the outer handler, which shows the format-error toast.
                        JSONObject userData = contentArray.getJSONObject(0);

                        // Parsing is done on the background thread, and only the view updates are
                        // posted, using the already-extracted userData.
                        runOnUiThread(() -> {
                            try {
                                // 设置EditText的文本
                                etName.setText(userData.getString("zhen"));
                                etAge.setText(userData.getString("sui"));
                                etNation.setText(userData.getString("min"));
                                etHeight.setText(userData.getString("shen"));
                                etWeight.setText(userData.getString("ti"));
                                etHometown.setText(userData.getString("ji"));
                                etMajor.setText(userData.getString("zhuan"));
                                etSchool.setText(userData.getString("bi"));
                                etEducationExperience.setText(userData.getString("qi"));
                                etSalary.setText(userData.getString("pay"));
                                etJobTitle.setText(userData.getString("job"));
                                etWorkExperience.setText(userData.getString("jing"));
                                etAddress.setText(userData.getString("address"));
                                etWechat.setText(userData.getString("wei"));

                                // 设置Spinner的选择项
                                String xing = userData.getString("xing");
                                // Items are matched by case-insensitive text; if nothing matches,
                                // the spinner keeps its current selection. The same loop is
                                // repeated for each spinner below.
                                ArrayAdapter<String> xingAdapter = (ArrayAdapter<String>) spSex.getAdapter();
                                for (int i = 0; i < xingAdapter.getCount(); i++) {
                                    if (xingAdapter.getItem(i).toString().equalsIgnoreCase(xing)) {
                                        spSex.setSelection(i);
                                        break;
                                    }
                                }

                                String hun = userData.getString("hun");
                                ArrayAdapter<String> hunAdapter = (ArrayAdapter<String>) spMarriage.getAdapter();
                                for (int i = 0; i < hunAdapter.getCount(); i++) {
                                    if (hunAdapter.getItem(i).toString().equalsIgnoreCase(hun)) {
                                        spMarriage.setSelection(i);
                                        break;
                                    }
                                }

                                String xue = userData.getString("xue");
                                ArrayAdapter<String> xueAdapter = (ArrayAdapter<String>) spEducation.getAdapter();
                                for (int i = 0; i < xueAdapter.getCount(); i++) {
                                    if (xueAdapter.getItem(i).toString().equalsIgnoreCase(xue)) {
                                        spEducation.setSelection(i);
                                        break;
                                    }
                                }

                                // The work-nature spinner value feeds the "part" field on save,
                                // and the job-category spinner below feeds "jobtype".
                                String natureOfWork = userData.getString("gongz");
                                ArrayAdapter<String> natureOfWorkAdapter = (ArrayAdapter<String>) spJobNature.getAdapter();
                                for (int i = 0; i < natureOfWorkAdapter.getCount(); i++) {
                                    if (natureOfWorkAdapter.getItem(i).toString().equalsIgnoreCase(natureOfWork)) {
                                        spJobNature.setSelection(i);
                                        break;
                                    }
                                }

                                String desiredPositions = userData.getString("ni");
                                ArrayAdapter<String> desiredPositionsAdapter = (ArrayAdapter<String>) spJobCategory.getAdapter();
                                for (int i = 0; i < desiredPositionsAdapter.getCount(); i++) {
                                    if (desiredPositionsAdapter.getItem(i).toString().equalsIgnoreCase(desiredPositions)) {
                                        spJobCategory.setSelection(i);
                                        break;
                                    }
                                }

                                String jobCity = userData.getString("di");
                                ArrayAdapter<String> jobCityAdapter = (ArrayAdapter<String>) spJobCity.getAdapter();
                                for (int i = 0; i < jobCityAdapter.getCount(); i++) {
                                    if (jobCityAdapter.getItem(i).toString().equalsIgnoreCase(jobCity)) {
                                        spJobCity.setSelection(i);
                                        break;
                                    }
                                }

                                String workExperience = userData.getString("gong");
                                ArrayAdapter<String> workExperienceAdapter = (ArrayAdapter<String>) spWorkExperience.getAdapter();
                                for (int i = 0; i < workExperienceAdapter.getCount(); i++) {
                                    if (workExperienceAdapter.getItem(i).toString().equalsIgnoreCase(workExperience)) {
                                        spWorkExperience.setSelection(i);
                                        break;
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(PerModifyActivity.this, "数据格式错误", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                        runOnUiThread(() -> Toast.makeText(PerModifyActivity.this, "数据格式错误", Toast.LENGTH_SHORT).show());
                    }
                } else {
                    // Closing releases the connection when the body is not read.
                    response.close();
                }
            }
        });
    }

    /**
     * 尝试修改用户简历
     * @param username 用户账号
     * @param password 用户密码
     */
    private void attemptModify(String username, String password) {
        // No checks are made here; PerModi.register rejects an empty name, job title or address
        // through onFailure, before anything is sent.
        String name = etName.getText().toString().trim();
        String age = etAge.getText().toString().trim();
        String nation = etNation.getText().toString().trim();
        String height = etHeight.getText().toString().trim();
        String weight = etWeight.getText().toString().trim();
        String hometown = etHometown.getText().toString().trim();
        String major = etMajor.getText().toString().trim();
        String school = etSchool.getText().toString().trim();
        String educationExperience = etEducationExperience.getText().toString().trim();
        String salary = etSalary.getText().toString().trim();
        String jobTitle = etJobTitle.getText().toString().trim();
        String workExperience = etWorkExperience.getText().toString().trim();
        String address = etAddress.getText().toString().trim();
        String wechat = etWechat.getText().toString().trim();
        // These lookups return the same spinner views held in the fields, so reading the fields
        // would give the same selections.
        String sex = ((Spinner) findViewById(R.id.sp_sex)).getSelectedItem().toString();
        String marriage = ((Spinner) findViewById(R.id.sp_marriage)).getSelectedItem().toString();
        String education = ((Spinner) findViewById(R.id.sp_education)).getSelectedItem().toString();
        String jobNature = ((Spinner) findViewById(R.id.sp_job_nature)).getSelectedItem().toString();
        String jobCategory = ((Spinner) findViewById(R.id.sp_job_category)).getSelectedItem().toString();
        String jobCity = ((Spinner) findViewById(R.id.sp_job_city)).getSelectedItem().toString();
        String workExperienceYears = ((Spinner) findViewById(R.id.sp_work_experience)).getSelectedItem().toString();

        // 获取用户当前IP地址
        String ip = getDeviceIpAddress();
        // getDeviceIpAddress returns an empty string when nothing is found, so in that case this
        // placeholder text is sent as the ip value. In the call below, nation becomes minzu,
        // hometown becomes nativePlace, jobCategory becomes Jobtype, jobNature becomes part and
        // the spinner years become year.
        if (ip == null || ip.isEmpty()) ip = "无法获取IP地址";

        // 调用PerModi类的register方法进行简历修改请求
        PerModi.register(this, SERVER_URL, username, password, name, sex, age, marriage, nation, height, weight, hometown, major, education,
                school, educationExperience, address, wechat, jobCategory, jobTitle, jobCity,
                salary, jobNature, workExperienceYears, workExperience, ip, new PerModi.RegisterCallback() {
                    @Override
                    public void onSuccess() {
                        // PerModi calls back on its worker thread after a request, but on this UI
                        // thread when validation fails, so both paths go through runOnUiThread,
                        // which runs immediately when already on the UI thread.
                        runOnUiThread(() -> {
                            Toast.makeText(PerModifyActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                            // The screen closes only after a success; a failure leaves the form
                            // open with a toast.
                            finish(); // 关闭当前Activity
                        });
                    }

                    @Override
                    public void onFailure(String message) {
                        runOnUiThread(() -> Toast.makeText(PerModifyActivity.this, message, Toast.LENGTH_SHORT).show());
                    }
                });
    }

    /**
     * 获取设备的IP地址
     * @return IP地址字符串
     */
    public static String getDeviceIpAddress() {
        // Interfaces and their addresses are scanned in the order the system lists them, and the
        // first non-loopback IPv4 address is returned. A link-local IPv6 address on the same
        // interface is skipped, and the dotted one after it is returned.
        try {
            // 获取所有的网络接口
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // 获取每个网络接口的所有IP地址
                for (InetAddress inetAddress : Collections.list(networkInterface.getInetAddresses())) {
                    // 过滤掉回环地址
                    if (!inetAddress.isLoopbackAddress()) {
                        String hostAddress = inetAddress.getHostAddress();
                        // 检查是否是IPv4地址
                        boolean isIPv4 = hostAddress.indexOf(':') < 0;
                        if (isIPv4) {
                            return hostAddress;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception during the scan stops it and falls through to the empty-string result.
            e.printStackTrace();
        }
        // An empty string covers both "no suitable address" and "scan failed"; attemptModify
        // replaces it with a placeholder.
        return "";
    }

    /**
     * 选项菜单点击事件处理
     * @param item 被点击的菜单项
     * @return 是否消费了事件
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the up arrow enabled in onCreate by finishing without saving.
        if (item.getItemId() == android.R.id.home) {
            finish(); // 返回按钮
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
