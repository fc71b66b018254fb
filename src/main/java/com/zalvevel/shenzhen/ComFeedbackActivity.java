/*
 * Lets a logged-in company account send feedback made of a type picked in a spinner plus free
 * text. onCreate redirects to ComLoginActivity when no username is stored, otherwise wires the
 * submit button; attemptFeedback checks the text and passes it, the type and the account with
 * SERVER_URL to PerFeedback.register. Either callback shows a toast and closes the screen 1.5
 * seconds later.
 */
package com.zalvevel.shenzhen;

import android.content.Context;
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

public class ComFeedbackActivity extends AppCompatActivity {

    private static final String SERVER_URL = HttpUtil.SERVER + "gdjobapi/comword.asp";
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_com_feedback);

        // 获取 SharedPreferences 中的用户名
        sharedPreferences = getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE);
        String email = sharedPreferences.getString("username", "");

        // Only the username is checked here, not the stored password.
        if (email.isEmpty()) {
            startActivity(new Intent(ComFeedbackActivity.this, ComLoginActivity.class));
            finish();
            // Returning skips the action bar setup, since the screen is already finishing.
            return;
        } else {
            Button btnFeedback = findViewById(R.id.btn_feedback);
            btnFeedback.setOnClickListener(v -> attemptFeedback(email));
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("在线反馈");
        }
    }

    private void attemptFeedback(String email) {
        Spinner spinner = findViewById(R.id.sp_type);
        String type = spinner.getSelectedItem().toString();

        EditText contentEditText = findViewById(R.id.et_word);
        // trim makes whitespace-only input count as empty, e.g. "   " becomes "" and nothing is
        // sent.
        String content = contentEditText.getText().toString().trim();

        if (TextUtils.isEmpty(content)) {
            contentEditText.setError("请输入内容");
            contentEditText.requestFocus();
            return;
        }

        // Each callback wraps its UI work in runOnUiThread, which works on whichever thread
        // PerFeedback calls back.
        PerFeedback.register(this, SERVER_URL, email, type, content, new PerFeedback.RegisterCallback() {
            @Override
            public void onSuccess() {
                runOnUiThread(() -> {
                    Toast.makeText(ComFeedbackActivity.this, "您的反馈已提交", Toast.LENGTH_SHORT).show();
                    getWindow().getDecorView().postDelayed(() -> {
                        // The user may already have left with the up button within the 1.5
                        // seconds, so finish is only called while the screen is still alive.
                        if (!isFinishing() && !isDestroyed()) {
                            finish();
                        }
                    }, 1500); // 延迟 1.5 秒后返回
                });
            }

            @Override
            public void onFailure(String error) {
                // A failure also closes the screen after showing the error, so the typed text is
                // not kept for a retry.
                runOnUiThread(() -> {
                    Toast.makeText(ComFeedbackActivity.this, error, Toast.LENGTH_SHORT).show();
                    getWindow().getDecorView().postDelayed(() -> {
                        if (!isFinishing() && !isDestroyed()) {
                            finish();
                        }
                    }, 1500); // 延迟 1.5 秒后返回
                });
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
