/*
 * Collects a job seeker's resume and account details from a form, checks a few fields locally,
 * then passes everything to ResumeReg.register. ResumeReg validates again, posts the data as JSON
 * on a background thread and reports back through a callback. onCreate wires the password
 * visibility toggle, binds the form fields via initViews, starts an IP lookup whose result lands
 * in ipAddress, and attaches attemptRegister to the register button. The callbacks switch to the
 * UI thread; on success the account is saved in the MyAppPrefs preferences with type per and
 * PerHubActivity is opened, and on failure the message is toasted.
 */
package com.zalvevel.shenzhen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class ResumeRegister extends AppCompatActivity {

    // UI控件引用
    private EditText etName, etAge, etNation, etHeight, etWeight, etHometown, etMajor, etSchool,
            etEducationExperience, etSalary, etJobTitle, etWorkExperience, etAddress, etWechat, etUsername, etPassword, etConfirmPassword;

    private static final String TAG = "ResumeRegisterActivity";
    // 服务器接口URL
    private static final String SERVER_URL = HttpUtil.SERVER + "gdjobapi/perregister_android.asp";
    /**
     * Stays null until the IP lookup succeeds; if the user registers before then, or the lookup
     * fails, attemptRegister sends a fixed placeholder text instead.
     */
    private String ipAddress;
    private IpAddressFetcher ipFetcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_reg);

        //显示返回箭头
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // 标题
            getSupportActionBar().setTitle("注册简历");
        }

        // These local lookups return the same views that initViews later stores in the fields of
        // the same names; the toggle listener below captures these locals.
        final EditText etPassword = findViewById(R.id.et_password);
        final EditText etConfirmPassword = findViewById(R.id.et_confirm_password);
        final ImageButton btnTogglePassword = findViewById(R.id.btn_toggle_password);
        final ImageButton btnToggleConfirmPassword = findViewById(R.id.btn_toggle_confirm_password);

        // 创建一个通用的切换逻辑
        View.OnClickListener togglePasswordListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first field's input type decides the current state; both fields and
                // both icons are then set together, so the two fields never show different modes.
                int inputType = etPassword.getInputType();
                // The second check matches the usual password type, TYPE_CLASS_TEXT (1) OR
                // TYPE_TEXT_VARIATION_PASSWORD (128) = 129; the first also accepts a bare
                // variation value of 128.
                if (inputType == InputType.TYPE_TEXT_VARIATION_PASSWORD || inputType == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                    // 当前隐藏，切换为明文
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                    etConfirmPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                    btnTogglePassword.setImageResource(R.drawable.ic_visibility_off);
                    btnToggleConfirmPassword.setImageResource(R.drawable.ic_visibility_off);
                } else {
                    // Restores the combined class and variation (129), which the check above
                    // recognizes as hidden on the next tap.
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    etConfirmPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    btnTogglePassword.setImageResource(R.drawable.ic_visibility_on);
                    btnToggleConfirmPassword.setImageResource(R.drawable.ic_visibility_on);
                }
            }
        };

        // One listener serves both buttons, so tapping either one shows or hides both passwords.
        btnTogglePassword.setOnClickListener(togglePasswordListener);
        btnToggleConfirmPassword.setOnClickListener(togglePasswordListener);

        initViews();
        // The lookup is started but not awaited; attemptRegister reads whatever ipAddress holds at
        // the moment the button is pressed.
        ipFetcher = new IpAddressFetcher();
        ipFetcher.fetchIpAddress(new IpAddressFetcher.OnIpFetchedListener() {
            @Override
            public void onSuccess(String ip) {
                ipAddress = ip;
            }

            // A failed lookup leaves ipAddress null, which attemptRegister later replaces with the
            // placeholder text.
            @Override
            public void onFailure(String error) {
            }
        });
        Button register = findViewById(R.id.btn_register);
        // 为注册按钮设置点击事件
        register.setOnClickListener(v -> {
            attemptRegister();
        });
    }

    /**
     * Must run after setContentView, because every lookup searches the inflated
     * activity_resume_reg layout; an id absent from it would leave its field null and make
     * attemptRegister throw.
     */
    private void initViews() {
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
        etUsername = findViewById(R.id.et_username);
        etPassword = findViewById(R.id.et_password);
        etConfirmPassword = findViewById(R.id.et_confirm_password);
    }

    /**
     * 尝试注册的主要方法
     */
    private void attemptRegister() {
        // 从所有EditText中获取值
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
        // 验证必填项
        if (TextUtils.isEmpty(name)) {
            etName.setError("请输入姓名");
            etName.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(jobTitle)) {
            etJobTitle.setError("请输入求职职位");
            etJobTitle.requestFocus();
            return;
        }
        String workExperience = etWorkExperience.getText().toString().trim();
        String address = etAddress.getText().toString().trim();
        if (TextUtils.isEmpty(address)) {
            etAddress.setError("请输入住址");
            etAddress.requestFocus();
            return;
        }
        String wechat = etWechat.getText().toString().trim();
        String username = etUsername.getText().toString().trim();
        // 用户名就是手机号
        if (!username.matches("\\d{11}")) {
            etUsername.setError("请输入有效的手机号");
            etUsername.requestFocus();
            return;
        }
        // Both passwords are trimmed before comparing, so surrounding spaces are dropped. Two
        // empty fields count as matching here and are then rejected by ResumeReg, which also
        // demands 6 to 16 letters and digits containing at least one of each.
        String password = etPassword.getText().toString().trim();
        String confirmPassword = etConfirmPassword.getText().toString().trim();
        if (!password.equals(confirmPassword)) {
            Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
            etConfirmPassword.requestFocus();
            return;
        }
        // 获取下拉菜单的选中值
        Spinner spSex= findViewById(R.id.sp_sex);
        String sex=spSex.getSelectedItem().toString();
        Spinner spMarriage = findViewById(R.id.sp_marriage);
        String marriage = spMarriage.getSelectedItem().toString();
        Spinner spEducation = findViewById(R.id.sp_education);
        String education = spEducation.getSelectedItem().toString();
        Spinner spJobNature = findViewById(R.id.sp_job_nature);
        String jobNature = spJobNature.getSelectedItem().toString();
        Spinner spJobCategory = findViewById(R.id.sp_job_category);
        String jobCategory = spJobCategory.getSelectedItem().toString();
        Spinner spJobCity = findViewById(R.id.sp_job_city);
        String jobCity = spJobCity.getSelectedItem().toString();
        Spinner spWorkExperience = findViewById(R.id.sp_work_experience);
        String workYear = spWorkExperience.getSelectedItem().toString();

        // ResumeReg calls back synchronously on this thread when its own validation fails, and
        // from its worker thread for the network result, so both callbacks below post to the UI
        // thread. When no IP has arrived, the fixed text 无法获取IP地址 is sent in its place, openid is
        // sent empty and the source is always 深圳.
        ResumeReg.register(ResumeRegister.this,
                SERVER_URL, // 传递接口地址
                username, // account
                password, // password
                name,     // name
                sex,      // sex
                age,      // age
                marriage, // merr
                nation,   // minzu
                height,   // height
                weight,   // weight
                hometown, // native
                major,    // speciality
                education,// edu
                school,   // school
                educationExperience, // educationalex
                address,  // address
                wechat,   // wechat
                jobCategory, // jobtype
                jobTitle, // job
                jobCity,  // city
                salary,   // pay
                jobNature,// part
                workYear, // year
                workExperience, // experience
                (ipAddress == null || ipAddress.isEmpty()) ? "无法获取IP地址" : ipAddress, // ip
                "",       // openid
                "深圳",   // source
                new ResumeReg.RegisterCallback() {
                    @Override
                    public void onSuccess() {
                        // The toast, preference write and navigation must run on the UI thread
                        // because this callback arrives from ResumeReg's background thread once
                        // the reply contains the success text.
                        runOnUiThread(() -> {
                            Toast.makeText(ResumeRegister.this, "注册成功", Toast.LENGTH_SHORT).show();
                            // 成功后保存登录状态并跳转页面
                            SharedPreferences settings = getSharedPreferences("MyAppPrefs", MODE_PRIVATE);
                            // Saves the phone number as username, the password and the type per
                            // into MyAppPrefs; apply writes the edit in the background without
                            // blocking the UI.
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putString("username", username);
                            editor.putString("password", password);
                            editor.putString("type", "per");
                            editor.apply();
                            //跳转页面
                            Intent intent = new Intent(ResumeRegister.this,
                                    PerHubActivity.class);
                            // This activity is not finished, so pressing Back from PerHubActivity
                            // returns to the filled form.
                            startActivity(intent);
                        });

                    }

                    @Override
                    public void onFailure(String message) {
                        // UI线程的代码需要用runOnUiThread包裹
                        runOnUiThread(() -> {
                            // The message is one of ResumeReg's texts: a validation error, the
                            // duplicate phone notice, a network failure, or the raw server reply
                            // after the failure label.
                            Toast.makeText(ResumeRegister.this, message, Toast.LENGTH_SHORT).show();
                        });
                    }
                });
    }

    // 处理返回按钮点击事件
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar up arrow enabled in onCreate reports android.R.id.home, and it simply
        // closes this screen.
        if (id == android.R.id.home) {
            // 执行返回操作
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
