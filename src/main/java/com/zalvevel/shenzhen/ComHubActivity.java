/*
 * Company hub screen, which first checks for a saved login and otherwise sends the user to the
 * company login and closes itself. The open helper wires each feature row to its own page. The
 * home row returns to the main tabbed screen, and the exit row wipes the saved preferences before
 * going back to login. The check reads the username that the login screens store in the MyAppPrefs
 * preferences.
 */
package com.zalvevel.shenzhen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 企业中心（PerHubActivity 的企业版）：每一行打开一个企业功能页面
 */
public class ComHubActivity extends AppCompatActivity {
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_com_hub);

        // 检查是否已登录
        sharedPreferences = getSharedPreferences("MyAppPrefs", MODE_PRIVATE);
        String comUserName = sharedPreferences.getString("username", "");
        // An empty username counts as logged out. The return skips wiring the rows on an activity
        // that is already finishing.
        if (comUserName.isEmpty()) {
            // 未登录，跳转到企业登录页
            startActivity(new Intent(ComHubActivity.this, ComLoginActivity.class));
            finish();
            return;
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("企业中心");
        }

        // 设置点击监听器
        open(R.id.com_jobs, ComJobsActivity.class);
        open(R.id.com_add_job, AddJobActivity.class);
        open(R.id.com_resumes, ComResumesActivity.class);
        open(R.id.com_favorite, ComFavoriteActivity.class);
        open(R.id.com_interview, ComInterviewActivity.class);
        open(R.id.com_message, ComGetMessageActivity.class);
        open(R.id.com_password, ComPassActivity.class);
        open(R.id.com_feedback, ComFeedbackActivity.class);
        open(R.id.com_pay, ComPay.class);
        open(R.id.com_tel, TelActivity.class);

        TextView home = findViewById(R.id.com_home);
        home.setOnClickListener(v -> {
            startActivity(new Intent(ComHubActivity.this, DefaultActivity.class));
            finish();
        });

        TextView exit = findViewById(R.id.com_exit);
        exit.setOnClickListener(v -> {
            // 清空SharedPreferences中的数据
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // clear removes every key in these preferences, including the saved password and
            // account type, not only the username.
            editor.clear();
            editor.apply();
            // 跳转到企业登录页
            startActivity(new Intent(ComHubActivity.this, ComLoginActivity.class));
            finish();
        });
    }

    /**
     * Each row starts its page on top of the hub, so Back from that page comes back here.
     */
    private void open(int rowId, Class<?> target) {
        TextView row = findViewById(rowId);
        row.setOnClickListener(v -> startActivity(new Intent(ComHubActivity.this, target)));
    }
}
