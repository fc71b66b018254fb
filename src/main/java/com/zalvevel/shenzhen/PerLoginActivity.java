/*
 * Signs a job-seeker account in and hands off to the personal hub screen. onCreate wires the
 * links, the agreement and password toggles, and the login button, and prefills both inputs from
 * the "MyAppPrefs" preferences when the stored type is "per". A login tap goes through
 * attemptLogin, which checks the agreement flag, empty fields and an 11-digit account before
 * calling performLogin. performLogin posts the fields "account" and "pws" asynchronously with
 * OkHttp and switches back to the UI thread. When the returned code matches, it saves username,
 * password and type "per" to the same preferences and then opens PerHubActivity.
 */
package com.zalvevel.shenzhen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人求职者登录界面，负责用户身份验证
 */
public class PerLoginActivity extends AppCompatActivity {

    // 界面UI元素声明
    private EditText usernameInput;      // 用户名输入框
    private EditText passwordInput;      // 密码输入框
    private Button loginButton;          // 登录按钮
    private ImageView togglePassword;    // 密码显示/隐藏切换按钮
    private ImageView agreementCheckbox; // 用户协议勾选框
    private TextView termsLink;          // 服务条款链接
    private TextView ysLink;             // 隐私政策链接
    private TextView registerLink;       // 注册链接
    /**
     * Created once in onCreate and reused for every login call, so it must exist before the button
     * can be pressed.
     */
    private OkHttpClient client;         // HTTP客户端实例
    /**
     * False means the field currently uses the password input variation; only the toggle listener
     * flips it.
     */
    private boolean isPasswordVisible = false; // 密码可见性状态标志
    private TextView tvType;             // 类型显示文本视图
    private TextView tvUsername;         // 用户名标签文本视图
    private TextView tvPassword;         // 密码标签文本视图
    /**
     * Read by attemptLogin as the first gate; it starts false, so every new instance of this
     * screen needs the agreement tapped before any request is sent.
     */
    private boolean isAgreementChecked = false; // 协议勾选状态标志

    /**
     * 活动创建时的初始化方法
     * @param savedInstanceState 保存的实例状态
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_per_login); // 设置界面布局

        // 初始化UI组件
        usernameInput = findViewById(R.id.usernameInput);
        passwordInput = findViewById(R.id.passwordInput);
        loginButton = findViewById(R.id.loginButton);
        togglePassword = findViewById(R.id.togglePassword);
        agreementCheckbox = findViewById(R.id.agreementCheckbox);
        termsLink = findViewById(R.id.termsLink);
        ysLink = findViewById(R.id.ysLink);
        registerLink = findViewById(R.id.registerLink);

        // 设置服务条款点击事件（跳转外部浏览器）
        termsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 使用Intent启动外部浏览器打开读取服务协议的URL
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.recruit.example/gdweb/shenzhen/server_policy.html"));
                startActivity(intent);
            }
        });

        // 设置隐私政策点击事件（跳转外部浏览器）
        ysLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 使用Intent启动外部浏览器打开读取隐私协议的URL
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.recruit.example/gdweb/shenzhen/privacy_policy.html"));
                startActivity(intent);
            }
        });

        // 设置注册链接点击事件（跳转个人注册页）
        registerLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 启动个人注册页Activity
                Intent intent = new Intent(PerLoginActivity.this, ResumeRegister.class);
                startActivity(intent);
            }
        });

        // Assigned after the listeners are set, but onCreate returns before any click can be
        // delivered, so attemptLogin never sees a null client.
        client = new OkHttpClient(); // 初始化OkHttp客户端

        // 设置登录按钮点击事件
        loginButton.setOnClickListener(view -> attemptLogin());

        // 设置协议勾选框切换功能
        agreementCheckbox.setOnClickListener(view -> {
            // The flag is flipped before the icon is chosen, so the branch below picks the icon
            // for the new state.
            isAgreementChecked = !isAgreementChecked;
            // 根据状态切换勾选框图标
            if (isAgreementChecked) {
                agreementCheckbox.setImageResource(R.drawable.yyx); // 已勾选状态图标
            } else {
                agreementCheckbox.setImageResource(R.drawable.yx);  // 未勾选状态图标
            }
        });

        // 设置密码可见性切换功能
        togglePassword.setOnClickListener(view -> {
            // 根据当前状态切换输入类型和图标
            if (isPasswordVisible) {
                // This branch runs when the password was visible, so it restores the masked input
                // type and shows the "on" icon to offer revealing it again.
                passwordInput.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD); // 隐藏密码
                togglePassword.setImageResource(R.drawable.ic_visibility_on); // 切换为显示图标
            } else {
                passwordInput.setInputType(android.text.InputType.TYPE_CLASS_TEXT); // 显示密码
                togglePassword.setImageResource(R.drawable.ic_visibility_off); // 切换为隐藏图标
            }
            // The flag is flipped after the branch, so the branch above reads the state that was
            // in effect before the tap.
            isPasswordVisible = !isPasswordVisible; // 切换可见性状态
            // Changing the input type can move the cursor, so it is placed after the last
            // character of the current text.
            passwordInput.setSelection(passwordInput.getText().length()); // 将光标移到输入框末尾
        });

        // 初始化标题栏（如有），设置返回按钮和标题
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true); // 显示返回箭头
            getSupportActionBar().setTitle("个人求职登录");       // 设置标题
        }

        // 从SharedPreferences读取保存的登录信息（自动填充）
        SharedPreferences sharedPreferences = getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE);
        // 检查当前类型是否为个人求职者
        if ("per".equals(sharedPreferences.getString("type", ""))) {
            // Prefill only happens when the last saved login was of type "per", which performLogin
            // writes on success; credentials saved under any other type are not shown here.
            usernameInput.setText(sharedPreferences.getString("username", "")); // 自动填充用户名
            passwordInput.setText(sharedPreferences.getString("password", "")); // 自动填充密码
        }
    }

    /**
     * 尝试登录方法，包含输入验证
     */
    private void attemptLogin() {
        // 检查用户是否已同意协议
        if (!isAgreementChecked) {
            // Returns before trimming, validation or any network call, so an unchecked agreement
            // blocks everything else.
            Toast.makeText(this, "请先同意用户协议", Toast.LENGTH_SHORT).show();
            return;
        }

        // 获取并清理输入框文本（去除首尾空格）
        String username = usernameInput.getText().toString().trim();
        // Both values are trimmed, so a password of only spaces counts as empty, and surrounding
        // spaces are never sent or saved.
        String password = passwordInput.getText().toString().trim();

        // 输入验证逻辑
        if (TextUtils.isEmpty(username)) {
            usernameInput.setError("请输入手机号");
            usernameInput.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(password)) {
            passwordInput.setError("请输入密码");
            passwordInput.requestFocus();
            return;
        }

        // 验证手机号格式（11位数字）
        if (!username.matches("\\d{11}")) {
            usernameInput.setError("请输入有效的手机号");
            usernameInput.requestFocus();
            return;
        }

        // 输入验证通过，执行登录请求
        performLogin(username, password);
    }

    /**
     * 执行登录API请求
     * @param username 用户名（手机号）
     * @param password 密码
     */
    private void performLogin(String username, String password) {
        // 构建POST请求体（表单格式）
        FormBody body = new FormBody.Builder()
                .add("account", username)  // 账号字段
                .add("pws", password)      // 密码字段
                .build();

        // 构建HTTP请求（个人登录API接口）
        Request request = new Request.Builder()
                .url(HttpUtil.SERVER + "gdjobapi/perlogin.asp") // 个人登录接口
                .post(body)                                          // POST方法
                .build();

        // 禁用登录按钮防止重复点击
        loginButton.setEnabled(false);
        // The button stays disabled until one of the callbacks re-enables it, so a second request
        // cannot be started while one is pending.
        loginButton.setText("登录中...");

        // 异步执行登录请求
        client.newCall(request).enqueue(new Callback() {
            /**
             * 网络请求失败回调
             * @param call HTTP调用对象
             * @param e 异常信息
             */
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp runs its callbacks on a background thread, so every view and Toast change
                // is posted to the UI thread.
                runOnUiThread(() -> {
                    // 重新启用登录按钮
                    loginButton.setEnabled(true);
                    loginButton.setText("登录");
                    // 显示网络错误提示
                    Toast.makeText(PerLoginActivity.this, "网络错误: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            }

            /**
             * 网络请求成功回调
             * @param call HTTP调用对象
             * @param response 服务器响应
             */
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the background thread, and only once, before switching
                // threads. The HTTP status is not checked, so any body goes on to the JSON parse
                // below.
                final String responseData = response.body().string(); // 获取响应数据
                runOnUiThread(() -> {
                    // 重新启用登录按钮
                    loginButton.setEnabled(true);
                    loginButton.setText("登录");
                    try {
                        // 解析JSON响应
                        JSONObject jsonObject = new JSONObject(responseData);
                        // getString throws if "code" is missing, which lands in the parse-error
                        // toast rather than the failure toast.
                        String code = jsonObject.getString("code"); // 获取状态码

                        // 根据状态码处理登录结果
                        if ("secess".equals(code)) { // 登录成功
                            // Success requires an exact match with that literal; any other code
                            // value shows the wrong-credentials toast.
                            Toast.makeText(PerLoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();

                            // 保存登录信息到SharedPreferences（用于自动填充）
                            SharedPreferences.Editor editor = getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE).edit();
                            // These are the trimmed values from attemptLogin, stored so the next
                            // onCreate and PerModifyActivity can read them back.
                            editor.putString("username", username);
                            editor.putString("password", password);
                            editor.putString("type", "per"); // 标记类型为个人
                            // apply writes asynchronously, and the activity switch below does not
                            // wait for it to finish.
                            editor.apply(); // 异步提交修改

                            // 跳转到个人主页
                            Intent intent = new Intent(PerLoginActivity.this, PerHubActivity.class);
                            startActivity(intent);
                            // Finishing removes the login screen from the back stack, so Back from
                            // the hub does not return here.
                            finish(); // 关闭当前登录Activity
                        } else {
                            // 登录失败（用户名或密码错误）
                            Toast.makeText(PerLoginActivity.this, "用户名或密码错误", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        // JSON解析异常处理
                        Toast.makeText(PerLoginActivity.this, "解析响应出错", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 选项菜单点击事件处理
     * @param item 被点击的菜单项
     * @return 是否消费了事件
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This id comes from the up arrow enabled in onCreate.
        if (item.getItemId() == android.R.id.home) {
            finish(); // 返回按钮关闭当前Activity
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
