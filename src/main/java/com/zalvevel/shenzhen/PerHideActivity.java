/*
 * Lets a logged-in job seeker switch their resume between hidden and public. The starting state
 * comes from the ResumeHide intent extra. Each button press posts the opposite value and the
 * account to the hide endpoint on a worker thread. The local flag, the status text and the button
 * label change only when the server replies with the success word, so the screen moves only after
 * the server agrees.
 */
package com.zalvevel.shenzhen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

// 隐藏/公开简历
public class PerHideActivity extends AppCompatActivity {

    private static final String SERVER_URL = HttpUtil.SERVER + "gdjobapi/perhide.asp";

    private TextView tvHideStatus;
    private Button btnHide;
    /**
     * Starts from the intent extra and changes only after a successful reply.
     */
    private boolean hidden; // 简历当前是否隐藏

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_per_hide);
        tvHideStatus = findViewById(R.id.tv_hide_status);
        btnHide = findViewById(R.id.btn_hide);

        SharedPreferences sharedPreferences = getSharedPreferences("MyAppPrefs", MODE_PRIVATE);
        String username = sharedPreferences.getString("username", "");
        if (username.isEmpty()) {
            startActivity(new Intent(this, PerLoginActivity.class));
            finish();
            return;
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("隐藏简历");
        }

        // PerHubActivity 传入 "True"/"False"
        hidden = "True".equalsIgnoreCase(getIntent().getStringExtra("ResumeHide"));
        showStatus();

        btnHide.setOnClickListener(v -> switchHidden(username));
    }

    private void showStatus() {
        if (hidden) {
            tvHideStatus.setText("您的简历已隐藏，企业无法在简历列表中看到");
            btnHide.setText("公开简历");
        } else {
            tvHideStatus.setText("您的简历已公开，企业可以在简历列表中看到");
            btnHide.setText("隐藏简历");
        }
    }

    private void switchHidden(String username) {
        // The new value is computed here but kept only once the server accepts it.
        boolean newHidden = !hidden;
        JSONObject jsonObject = new JSONObject();
        try {
            // The account is sent under the key acount, and the state is sent under hidden as the
            // text True or False.
            jsonObject.put("acount", username);
            jsonObject.put("hidden", newHidden ? "True" : "False");
        } catch (JSONException e) {
            Log.e("PerHideActivity", "构建JSON对象失败: " + e.getMessage());
            return;
        }
        // Stays disabled during the request, so a double tap cannot send two toggles built from
        // the same old state.
        btnHide.setEnabled(false);
        new Thread(() -> {
            String response = HttpUtil.postJson(this, SERVER_URL, jsonObject);
            runOnUiThread(() -> {
                btnHide.setEnabled(true);
                if (response == null) {
                    Toast.makeText(PerHideActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show();
                } else if ("seccess".equalsIgnoreCase(response.trim())) {
                    hidden = newHidden;
                    showStatus();
                    Toast.makeText(PerHideActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(PerHideActivity.this, "设置失败: " + response, Toast.LENGTH_SHORT).show();
                }
            });
        }).start();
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
