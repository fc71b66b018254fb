/*
 * Picks an image with the system chooser and uploads it as a multipart form to the address from
 * uploadUrl. Subclasses override only uploadUrl, title and loginActivity, which onCreate and
 * upload call, so the whole flow lives here. Without a saved username the screen opens the login
 * page and closes. The upload reads the image into memory on a worker thread, then returns to the
 * UI thread to restore the button and either close on success or show a failure toast.
 */
package com.zalvevel.shenzhen;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Okio;

/**
 * 选择一张图片并上传为个人照片（multipart {acount, file}）。
 * ComLicenceActivity 继承本类，只换上传地址、标题和登录页。
 */
public class PerPicActivity extends AppCompatActivity {

    /**
     * Request code that onActivityResult checks to recognise the picker's result.
     */
    private static final int PICK_IMAGE = 1;
    private OkHttpClient client = new OkHttpClient();
    private Button btnChoose;
    private String username;

    // 上传接口
    protected String uploadUrl() {
        return HttpUtil.SERVER + "gdjobapi/perpic.asp";
    }

    // 标题
    protected String title() {
        return "上传照片";
    }

    // 未登录时跳转的登录页
    protected Class<?> loginActivity() {
        return PerLoginActivity.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_per_pic);
        btnChoose = findViewById(R.id.btn_choose);

        username = getSharedPreferences("MyAppPrefs", MODE_PRIVATE).getString("username", "");
        if (username.isEmpty()) {
            startActivity(new Intent(this, loginActivity()));
            finish();
            return;
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(title());
        }

        // 打开系统图片选择器
        btnChoose.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, PICK_IMAGE);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without a URI, is ignored, and the button stays ready.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            upload(data.getData());
        }
    }

    // 在工作线程读取图片并上传
    private void upload(Uri uri) {
        btnChoose.setEnabled(false);
        btnChoose.setText("上传中...");
        // The content resolver's MIME type is used for the file part; when it gives none, JPEG is
        // assumed.
        String type = getContentResolver().getType(uri);
        MediaType mediaType = MediaType.parse(type != null ? type : "image/jpeg");
        new Thread(() -> {
            String result = null;
            // Any IOException or RuntimeException while reading or sending leaves result null,
            // which the UI step reports as a failure instead of crashing the thread.
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                // The whole image is read into a byte array, so memory use grows with the file
                // size.
                byte[] bytes = Okio.buffer(Okio.source(in)).readByteArray();
                // The account goes in the acount field. The file part is always named upload.jpg,
                // whatever its real type.
                RequestBody body = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("acount", username)
                        .addFormDataPart("file", "upload.jpg", RequestBody.create(bytes, mediaType))
                        .build();
                Request request = new Request.Builder().url(uploadUrl()).post(body).build();
                try (Response response = client.newCall(request).execute()) {
                    if (response.isSuccessful()) {
                        result = response.body().string();
                    }
                }
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
            // A final copy lets the UI lambda capture the result.
            String finalResult = result;
            runOnUiThread(() -> {
                btnChoose.setEnabled(true);
                btnChoose.setText("选择图片");
                // Success needs a 2xx reply whose trimmed body equals the success word, ignoring
                // case. A non-2xx status also leaves result null.
                if (finalResult != null && "seccess".equalsIgnoreCase(finalResult.trim())) {
                    Toast.makeText(PerPicActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                    // Closing on success returns the user to the screen that opened this one.
                    finish();
                } else {
                    Toast.makeText(PerPicActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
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
