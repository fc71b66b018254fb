/*
 * Company sign-up screen. onCreate sets up the action bar, the password visibility toggles, the
 * field references and a background IP lookup, then wires the register button. attemptRegister
 * checks the form in screen order, reads the two spinners, and passes everything with the IP (or
 * fixed fallback text) to ComReg.register. On success the username, password and type "com" are
 * saved to preferences and ComHubActivity is started; failures are shown as toasts. ComReg applies
 * stricter checks, so some input that passes here is still rejected there.
 */
package com.zalvevel.shenzhen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class ComRegister extends AppCompatActivity {

    private static final String TAG = "ResumeRegisterActivity";
    /**
     * Registration endpoint passed to ComReg.register, built from HttpUtil.SERVER when the class
     * loads.
     */
    private static final String SERVER_URL = HttpUtil.SERVER + "gdjobapi/comregister_android.asp";

    private EditText com_name,com_chengli,com_zhuce,com_introduction,com_contacts,com_phone,com_weixin,com_addressDetail;
    private EditText etUsername, etPassword, etConfirmPassword;
    /**
     * Set asynchronously by the IP fetcher; it is null until a lookup succeeds and stays null if
     * the lookup fails.
     */
    private String ipAddress;// 全局变量保存IP
    private IpAddressFetcher ipFetcher;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_com_register);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);  // 显示返回按钮
            getSupportActionBar().setTitle("企业会员注册");  // 设置标题
        }

        //隐藏密码
        EditText etPassword = findViewById(R.id.com_password);
        EditText etConfirmPassword = findViewById(R.id.com_confirm_password);
        ImageButton btnTogglePassword = findViewById(R.id.btn_toggle_password);
        ImageButton btnToggleConfirmPassword = findViewById(R.id.btn_toggle_confirm_password);

        // Both toggle listeners are identical and judge from the password field alone, so both
        // fields and both icons switch together. A masked field (text class plus password
        // variation) becomes plain text with ic_visibility_off, and a plain one is masked again
        // with ic_visibility_on.
        btnTogglePassword.setOnClickListener(v -> {
            int inputType = etPassword.getInputType();
            if (inputType == (InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT) ||
                    inputType == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                etPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                etConfirmPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                btnTogglePassword.setImageResource(R.drawable.ic_visibility_off);
                btnToggleConfirmPassword.setImageResource(R.drawable.ic_visibility_off);
            } else {
                etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                etConfirmPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                btnTogglePassword.setImageResource(R.drawable.ic_visibility_on);
                btnToggleConfirmPassword.setImageResource(R.drawable.ic_visibility_on);
            }
        });

        // Same logic as above, so either button flips both fields.
        btnToggleConfirmPassword.setOnClickListener(v -> {
            int inputType = etPassword.getInputType();
            if (inputType == (InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT) ||
                    inputType == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                etPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                etConfirmPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                btnTogglePassword.setImageResource(R.drawable.ic_visibility_off);
                btnToggleConfirmPassword.setImageResource(R.drawable.ic_visibility_off);
            } else {
                etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                etConfirmPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                btnTogglePassword.setImageResource(R.drawable.ic_visibility_on);
                btnToggleConfirmPassword.setImageResource(R.drawable.ic_visibility_on);
            }
        });



        // 初始化控件
        initViews();
        // 初始化IP获取器
        ipFetcher = new IpAddressFetcher();
        // 获取IP地址
        ipFetcher.fetchIpAddress(new IpAddressFetcher.OnIpFetchedListener() {
            @Override
            public void onSuccess(String ip) {
                // Runs whenever the lookup finishes; a register tap before then sees null and
                // sends the fallback text.
                ipAddress = ip; // 保存IP到全局变量
            }
            // A failed lookup is ignored, which leaves ipAddress null.
            @Override
            public void onFailure(String error) {}
        });

        // The button is wired only after initViews has filled the fields that attemptRegister
        // reads.
        Button btnRegister = findViewById(R.id.btn_register);
        btnRegister.setOnClickListener(v -> attemptRegister());

    }

    /**
     * Fills the fields attemptRegister reads; it must run before the first register tap.
     */
    private void initViews() {
        com_name = findViewById(R.id.com_name);
        com_chengli = findViewById(R.id.com_chengli);
        com_zhuce = findViewById(R.id.com_zhuce);
        com_introduction = findViewById(R.id.com_introduction);
        com_contacts = findViewById(R.id.com_contacts);
        com_phone = findViewById(R.id.com_phone);
        com_weixin = findViewById(R.id.com_weixin);
        com_addressDetail = findViewById(R.id.com_addressDetail);

        etUsername = findViewById(R.id.com_account);
        etPassword = findViewById(R.id.com_password);
        etConfirmPassword = findViewById(R.id.com_confirm_password);

    }


    /**
     * Reads and trims every field, then validates in screen order. It stops at the first problem
     * with an inline error and focus on that field, so the user sees one error at a time.
     */
    private void attemptRegister() {

        String name = com_name.getText().toString().trim();
        String chengli = com_chengli.getText().toString().trim();
        String zhuce = com_zhuce.getText().toString().trim();
        String introduction = com_introduction.getText().toString().trim();
        String contacts = com_contacts.getText().toString().trim();
        String phone = com_phone.getText().toString().trim();
        String weixin = com_weixin.getText().toString().trim();
        String addressDetail = com_addressDetail.getText().toString().trim();

        String username = etUsername.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        String confirmPassword = etConfirmPassword.getText().toString().trim();


        // 输入验证
        if (TextUtils.isEmpty(name)) {
            com_name.setError("请输入企业名字");
            com_name.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(introduction)) {
            com_introduction.setError("请输入企业介绍");
            com_introduction.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(contacts)) {
            com_contacts.setError("请输入联系人");
            com_contacts.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(addressDetail)) {
            com_addressDetail.setError("请输入企业地址");
            com_addressDetail.requestFocus();
            return;
        }

        // Accepts exactly 11 digits. ComReg also demands a leading 1 and a second digit from 3 to
        // 9, so "12000000000" passes here but comes back as a toast from ComReg.
        if (!username.matches("\\d{11}")) {
            etUsername.setError("请输入有效的手机号");
            etUsername.requestFocus();
            return;
        }

        // Only equality is checked here; emptiness and the letter-and-digit format are left to
        // ComReg. An empty password with an empty confirmation passes this step and is rejected
        // there.
        if (!password.equals(confirmPassword)) {
            Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
            etConfirmPassword.requestFocus();
            return;
        }

        // 获取控件

        Spinner com_qiye = findViewById(R.id.com_qiye);
        Spinner com_yuangong = findViewById(R.id.com_yuangong);

        // 获取选中的企业性质和员工人数
        String qiye = com_qiye.getSelectedItem().toString();
        String yuangong = com_yuangong.getSelectedItem().toString();



        // 执行注册
        String finalIp = (ipAddress != null && !ipAddress.isEmpty()) ? ipAddress : "无法获取IP地址";
        // openid is sent empty and comefrom as a fixed label.
        ComReg.register(
                this,
                SERVER_URL,
                name,
                qiye,
                chengli,
                zhuce,
                yuangong,
                introduction,
                contacts,
                phone,
                weixin,
                addressDetail,
                username,
                password,
                finalIp,
                "",
                "安卓深圳",
                new ComReg.RegisterCallback() {
                    @Override
                    public void onSuccess() {
                        // ComReg calls back from its worker thread on server replies, so the
                        // toast, preference write and navigation are posted to the main thread.
                        runOnUiThread(() -> {
                            Toast.makeText(ComRegister.this, "注册成功", Toast.LENGTH_SHORT).show();
                            // 保存数据到 SharedPreferences
                            SharedPreferences sharedPreferences = getSharedPreferences("MyAppPrefs", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            // Saves the same trimmed values that were sent, so the stored login
                            // matches the new account, with type "com".
                            editor.putString("username", username);
                            editor.putString("password", password);
                            editor.putString("type", "com"); // 保存用户类型字段
                            editor.apply();
                            Intent intent = new Intent(ComRegister.this, ComHubActivity.class);
                            // This screen is not finished, so Back from ComHubActivity returns to
                            // the filled form.
                            startActivity(intent);
                        });
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        // Messages from ComReg are shown as-is; validation failures already arrive
                        // on the main thread, and runOnUiThread then runs the toast at once.
                        runOnUiThread(() ->
                                Toast.makeText(ComRegister.this, errorMessage, Toast.LENGTH_SHORT).show()
                        );
                    }
                }
        );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow from the action bar closes the screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
