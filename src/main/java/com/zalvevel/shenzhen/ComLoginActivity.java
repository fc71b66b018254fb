/*
 * Company login screen. It checks the agreement box, the phone field and the password field, then
 * posts them as a form to the company login endpoint with OkHttp. The request runs asynchronously,
 * and both callbacks return to the UI thread to re-enable the button and report the result. On
 * success it saves the account, the password and a company type marker to MyAppPrefs, then opens
 * the company hub, which reads that username to decide whether anyone is logged in. The same
 * preferences prefill the fields when the last saved login was a company one.
 */
package com.zalvevel.shenzhen;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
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
 * 企业招聘登录界面（PerLoginActivity 的企业版）
 */
public class ComLoginActivity extends AppCompatActivity {

    private EditText usernameInput;      // 用户名输入框
    private EditText passwordInput;      // 密码输入框
    private Button loginButton;          // 登录按钮
    private ImageView togglePassword;    // 密码显示/隐藏切换按钮
    private ImageView agreementCheckbox; // 用户协议勾选框
    /**
     * One client per screen instance serves the login request.
     */
    private OkHttpClient client = new OkHttpClient(); // HTTP客户端实例
    /**
     * Starts false, so the first tap on the eye icon takes the branch that switches to plain text.
     */
    private boolean isPasswordVisible = false;  // 密码可见性状态标志
    /**
     * Starts unchecked, so login is refused until the user taps the agreement box at least once.
     */
    private boolean isAgreementChecked = false; // 协议勾选状态标志

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_com_login);

        usernameInput = findViewById(R.id.usernameInput);
        passwordInput = findViewById(R.id.passwordInput);
        loginButton = findViewById(R.id.loginButton);
        togglePassword = findViewById(R.id.togglePassword);
        agreementCheckbox = findViewById(R.id.agreementCheckbox);
        TextView termsLink = findViewById(R.id.termsLink);
        TextView ysLink = findViewById(R.id.ysLink);
        TextView registerLink = findViewById(R.id.registerLink);

        // 服务条款、隐私政策（跳转外部浏览器）
        termsLink.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.recruit.example/gdweb/shenzhen/server_policy.html"))));
        ysLink.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.recruit.example/gdweb/shenzhen/privacy_policy.html"))));

        // 注册链接（跳转企业注册页）
        registerLink.setOnClickListener(v -> startActivity(new Intent(ComLoginActivity.this, ComRegister.class)));

        loginButton.setOnClickListener(view -> attemptLogin());

        // 协议勾选框切换
        agreementCheckbox.setOnClickListener(view -> {
            // Each tap flips the flag and then sets the matching icon, so icon and flag stay in
            // step.
            isAgreementChecked = !isAgreementChecked;
            agreementCheckbox.setImageResource(isAgreementChecked ? R.drawable.yyx : R.drawable.yx);
        });

        // 密码可见性切换
        togglePassword.setOnClickListener(view -> {
            // Reads the state before it flips: a visible password goes back to masked text, and a
            // hidden one becomes plain text.
            if (isPasswordVisible) {
                passwordInput.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
                togglePassword.setImageResource(R.drawable.ic_visibility_on);
            } else {
                passwordInput.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
                togglePassword.setImageResource(R.drawable.ic_visibility_off);
            }
            isPasswordVisible = !isPasswordVisible;
            // Puts the cursor at the end of the text again after the input type changes.
            passwordInput.setSelection(passwordInput.getText().length());
        });

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("企业招聘登录");
        }

        // 自动填充已保存的企业账号
        SharedPreferences sharedPreferences = getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE);
        // Prefills only a company login. A saved job seeker account is left out, so its
        // credentials do not appear on this screen.
        if ("com".equals(sharedPreferences.getString("type", ""))) {
            usernameInput.setText(sharedPreferences.getString("username", ""));
            passwordInput.setText(sharedPreferences.getString("password", ""));
        }
    }

    private void attemptLogin() {
        // The checks run in this order: agreement, empty phone, empty password, then phone format.
        // Only the first failing check is reported.
        if (!isAgreementChecked) {
            Toast.makeText(this, "请先同意用户协议", Toast.LENGTH_SHORT).show();
            return;
        }

        String username = usernameInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();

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
        // The whole string must be exactly eleven digits. For example 12345678901 passes, while
        // 1234567890 (ten digits) or +12345678901 fails.
        if (!username.matches("\\d{11}")) {
            usernameInput.setError("请输入有效的手机号");
            usernameInput.requestFocus();
            return;
        }

        performLogin(username, password);
    }

    private void performLogin(String username, String password) {
        // Sent as a URL-encoded form with the fields account and pws.
        FormBody body = new FormBody.Builder()
                .add("account", username)
                .add("pws", password)
                .build();
        Request request = new Request.Builder()
                .url(HttpUtil.SERVER + "gdjobapi/comlogin.asp") // 企业登录接口
                .post(body)
                .build();

        // Disabling the button stops a second tap from sending another request while this one is
        // pending.
        loginButton.setEnabled(false);
        loginButton.setText("登录中...");

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp runs this callback on a background thread, so the view changes are posted
                // to the UI thread.
                runOnUiThread(() -> {
                    loginButton.setEnabled(true);
                    loginButton.setText("登录");
                    Toast.makeText(ComLoginActivity.this, "网络错误: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the callback thread, because reading it can block.
                final String responseData = response.body().string();
                runOnUiThread(() -> {
                    loginButton.setEnabled(true);
                    loginButton.setText("登录");
                    try {
                        JSONObject jsonObject = new JSONObject(responseData);
                        // Only the exact code value secess counts as success. Any other code is
                        // shown as a wrong login. A missing code key or a body that is not JSON
                        // lands in the JSONException branch.
                        if ("secess".equals(jsonObject.getString("code"))) {
                            Toast.makeText(ComLoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                            SharedPreferences.Editor editor = getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE).edit();
                            // ComHubActivity checks these saved values, and the prefill in
                            // onCreate reads them back.
                            editor.putString("username", username);
                            editor.putString("password", password);
                            editor.putString("type", "com"); // 标记类型为企业
                            editor.apply();
                            // 跳转到企业中心
                            startActivity(new Intent(ComLoginActivity.this, ComHubActivity.class));
                            // Finishing takes the login screen off the back stack, so Back from
                            // the hub does not return here.
                            finish();
                        } else {
                            Toast.makeText(ComLoginActivity.this, "用户名或密码错误", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(ComLoginActivity.this, "解析响应出错", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar up arrow just closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
