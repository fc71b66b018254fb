/*
 * Customer service screen showing a fixed phone number and a WeChat id. Tapping the number opens
 * the dialer with it filled in, long-pressing the WeChat id copies it to the clipboard and
 * confirms with a toast, and the up arrow closes the screen.
 */
package com.zalvevel.shenzhen;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class TelActivity extends AppCompatActivity {


    private static final String PHONE_NUMBER = "13900001111";
    private static final String WECHAT_ID = "13900001111";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tel);


        // 初始化视图
        TextView phoneTextView = findViewById(R.id.tv_phone_number);
        TextView wechatTextView = findViewById(R.id.tv_wechat_id);
        //显示返回箭头
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // 标题
            getSupportActionBar().setTitle("客服电话");
        }
        // 设置电话号码点击事件
        phoneTextView.setOnClickListener(v -> {
            // ACTION_DIAL only opens the dialer with the number prefilled and the user still
            // places the call, so no call permission is involved.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + PHONE_NUMBER));
            startActivity(intent);
        });

        // 长按复制微信号
        wechatTextView.setOnLongClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("微信号", WECHAT_ID);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(TelActivity.this, "微信号已复制：" + WECHAT_ID, Toast.LENGTH_SHORT).show();
            // Returning true marks the long press as handled.
            return true;
        });
    }

    // 处理返回按钮点击事件
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow enabled in onCreate arrives as android.R.id.home.
        if (id == android.R.id.home) {
            // 执行返回操作
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
