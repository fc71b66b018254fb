/*
 * Lets a logged-in user pick a feedback type from a spinner, type a message, and submit both
 * through PerFeedback.register to the perword endpoint. onCreate redirects to the login screen
 * when no username is stored; otherwise the button runs attemptFeedback with that username. The
 * callbacks arrive on a background thread, so each one switches to the UI thread and shows a
 * toast. In both cases the screen then closes 1.5 seconds later.
 */
package com.zalvevel.shenzhen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class PerFeedbackActivity extends AppCompatActivity {

    private SharedPreferences sharedPreferences;
    private static final String SERVER_URL = HttpUtil.SERVER + "gdjobapi/perword.asp";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_per_feedback);

        sharedPreferences = getSharedPreferences("MyAppPrefs", MODE_PRIVATE);
        String username = sharedPreferences.getString("username", "");
        // Only a non-empty username is required here; the stored password is not read by this
        // screen.
        if (username.isEmpty()) {
            Intent intent = new Intent(this, PerLoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        Button registerButton = findViewById(R.id.btn_feedback);
        registerButton.setOnClickListener(v -> attemptFeedback(username));

        // 启用左上角的返回按钮
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("在线反馈");
        }
    }

    private void attemptFeedback(String username) {
        // 获取Spinner控件并读取选择的选项
        Spinner typeSpinner = findViewById(R.id.sp_type);
        // The spinner item's text itself is sent as the feedback type.
        String type = typeSpinner.getSelectedItem().toString();

        EditText wordEditText = findViewById(R.id.et_word);
        // Trimmed so that input made only of spaces counts as empty and is rejected below with an
        // inline error on the field.
        String word = wordEditText.getText().toString().trim();
        if (TextUtils.isEmpty(word)) {
            wordEditText.setError("请输入内容");
            wordEditText.requestFocus();
            return;
        }
        // The activity is passed as the context for HttpUtil.postJson, and the anonymous callback
        // keeps a reference to it until the background thread calls back.
        PerFeedback.register(this, SERVER_URL, username, type, word, new PerFeedback.RegisterCallback() {
            @Override
            public void onSuccess() {
                runOnUiThread(() -> {
                    Toast.makeText(PerFeedbackActivity.this, "您的反馈已提交", Toast.LENGTH_SHORT).show();
                    // 延迟1.5秒关闭活动
                    getWindow().getDecorView().postDelayed(() -> {
                        // The delayed close first checks that the activity is not already
                        // finishing or destroyed, for example after the user pressed back during
                        // the 1.5 s wait.
                        if (!isFinishing() && !isDestroyed()) {
                            finish();
                        }
                    }, 1500);
                });
            }
            @Override
            public void onFailure(String errorMessage) {
                runOnUiThread(() -> {
                    // The message from PerFeedback is shown as-is, and the screen then closes
                    // after the same delay as on success.
                    Toast.makeText(PerFeedbackActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                    // 延迟1.5秒关闭活动
                    getWindow().getDecorView().postDelayed(() -> {
                        if (!isFinishing() && !isDestroyed()) {
                            finish();
                        }
                    }, 1500);
                });
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish(); // 结束当前 Activity
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
