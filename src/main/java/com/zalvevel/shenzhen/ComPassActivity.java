/*
 * Lets a logged-in user change their password. onCreate reads the stored username and password. If
 * either is missing it opens the login screen and closes; otherwise it wires the modify button and
 * two visibility toggles. A tap on modify hands the stored credentials and the two typed fields to
 * PerPass.register at the address from serverUrl(). On success the new password replaces the
 * stored one and the screen closes, and serverUrl() and loginActivity() are the two protected
 * hooks a subclass can override to reuse this flow.
 */
package com.zalvevel.shenzhen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class ComPassActivity extends AppCompatActivity {

    /**
     * Endpoint returned by serverUrl(); built once from HttpUtil.SERVER when the class loads.
     */
    private static final String SERVER_URL = HttpUtil.SERVER + "gdjobapi/compass.asp";

    private EditText etPassword, et_confirm_password;
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_com_pass);


        etPassword = findViewById(R.id.et_password);
        et_confirm_password = findViewById(R.id.et_confirm_password);
        ImageButton btnTogglePassword = findViewById(R.id.btn_toggle_password);
        ImageButton btnToggleConfirmPassword = findViewById(R.id.btn_toggle_confirm_password);

        //检测登录信息
        sharedPreferences = getSharedPreferences("MyAppPrefs", MODE_PRIVATE);
        // Both values default to an empty string, so a missing key counts as logged out in the
        // check below.
        String username = sharedPreferences.getString("username", "");
        String password = sharedPreferences.getString("password", "");

        if (username.isEmpty() || password.isEmpty()) {
            // 用户未登录，跳转到登录界面
            startActivity(new Intent(this, loginActivity()));
            // finish() takes this screen off the back stack, so Back from the login page does not
            // return to a form with no user behind it.
            finish();
        } else {
            // 用户已登录
            Button btnModify = findViewById(R.id.btn_modify);
            // The lambda captures the username and password read here, so the old password sent is
            // the one stored when the screen opened.
            btnModify.setOnClickListener(v -> attemptModify(username, password));
            //设置标题
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);  // 显示返回按钮
                getSupportActionBar().setTitle("修改密码");  // 设置标题
            }
            // Both toggle listeners are identical and decide only from etPassword's input type, so
            // the two fields and both icons switch together. Example: if etPassword is text class
            // plus password variation (masked), both fields become plain text and both icons show
            // ic_visibility_off; the next tap masks them again with ic_visibility_on.
            btnTogglePassword.setOnClickListener(v -> {
                int inputType = etPassword.getInputType();
                // The bare password variation without the text class is also treated as masked.
                if (inputType == (InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT) ||
                        inputType == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                    et_confirm_password.setInputType(InputType.TYPE_CLASS_TEXT);
                    btnTogglePassword.setImageResource(R.drawable.ic_visibility_off);
                    btnToggleConfirmPassword.setImageResource(R.drawable.ic_visibility_off);
                } else {
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    et_confirm_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    btnTogglePassword.setImageResource(R.drawable.ic_visibility_on);
                    btnToggleConfirmPassword.setImageResource(R.drawable.ic_visibility_on);
                }
            });

            // Same logic as the first toggle, so tapping either button has the same effect on both
            // fields.
            btnToggleConfirmPassword.setOnClickListener(v -> {
                int inputType = etPassword.getInputType();
                if (inputType == (InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT) ||
                        inputType == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                    et_confirm_password.setInputType(InputType.TYPE_CLASS_TEXT);
                    btnTogglePassword.setImageResource(R.drawable.ic_visibility_off);
                    btnToggleConfirmPassword.setImageResource(R.drawable.ic_visibility_off);
                } else {
                    etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    et_confirm_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    btnTogglePassword.setImageResource(R.drawable.ic_visibility_on);
                    btnToggleConfirmPassword.setImageResource(R.drawable.ic_visibility_on);
                }
            });
        }
    }





    private void attemptModify(String username,String oldpassword) {

        // Trimmed, so leading and trailing spaces never become part of the new password; the
        // confirm text is trimmed the same way below.
        String newpass = etPassword.getText().toString().trim();


        // PerPass.register receives the stored old password and both new entries, and the outcome
        // arrives only through the callback.
        PerPass.register(
                this,
                serverUrl(),
                username,
                oldpassword,
                newpass,
                et_confirm_password.getText().toString().trim(),
                new PerPass.RegisterCallback() {
                    @Override
                    public void onSuccess() {
                        // runOnUiThread keeps the toast, the preference write and finish() on the
                        // main thread whichever thread the callback runs on.
                        runOnUiThread(() -> {
                            Toast.makeText(ComPassActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                            // 保存数据到 SharedPreferences
                            SharedPreferences sharedPreferences = getSharedPreferences("MyAppPrefs", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            // Storing the new password keeps the "password" preference, which
                            // other screens read, in step with the change just made.
                            editor.putString("password", newpass);
                            editor.apply();
                            // Closes only after success; on failure the form stays open for
                            // another try.
                            finish();
                        });
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        runOnUiThread(() ->
                                Toast.makeText(ComPassActivity.this, errorMessage, Toast.LENGTH_SHORT).show()
                        );
                    }
                }
        );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow enabled in onCreate arrives as android.R.id.home; finishing and returning
        // true consumes the event.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    // 个人版 PerPassActivity 只换接口和登录页
    protected String serverUrl() {
        return SERVER_URL;
    }

    /**
     * Target of the not-logged-in redirect in onCreate.
     */
    protected Class<?> loginActivity() {
        return ComLoginActivity.class;
    }
}
