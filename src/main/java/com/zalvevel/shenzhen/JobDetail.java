/*
 * Shows one job posting, fetched by the "JobId" intent extra, and lets a personal user reveal
 * contacts, message the company, save the job or apply to it. onCreate binds the views, attaches
 * the click handlers, then starts FetchJobDataTask. Its onPostExecute fills the views and copies
 * job values (comuser, pay and the rest) into instance fields. The message, favorite and apply
 * handlers read those fields, so a tap before the fetch finishes sends nulls. Each action first
 * checks that the stored preference "type" is "per" and otherwise opens PerLoginActivity; OkHttp
 * replies arrive on background threads and reach the UI through showToast or runOnUiThread.
 */
package com.zalvevel.shenzhen;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class JobDetail extends AppCompatActivity {
    private static final String TAG = "JobDetail";
    private TextView job_title;
    private TextView job_salary;
    private TextView job_location;
    private TextView job_post_time;
    private TextView job_gender;
    private TextView job_people_count;
    private TextView job_age;
    private TextView job_part_time;
    private TextView job_location_detail;
    private TextView job_validity;
    private TextView job_contact;
    private TextView job_phone;
    private TextView wechat;
    private TextView job_address;
    private TextView job_detail;
    private TextView company_name;
    private TextView company_size;
    private TextView company_about;
    private ImageView imageView1;
    private ImageView imageView2;
    /**
     * One Gson and one OkHttpClient are shared by every click handler in this activity;
     * FetchJobDataTask builds its own Gson for parsing.
     */
    private Gson gson = new Gson();
    private OkHttpClient httpClient = new OkHttpClient();
    /**
     * These stay null until onPostExecute copies them from the first content record. They are then
     * sent in the favorite and apply bodies, and comuser also goes to the message screen.
     */
    private String favoritejob, comuser, education, address, comtype, pay, experience, comname, ynumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_detail);

        job_title = findViewById(R.id.job_title);
        job_salary = findViewById(R.id.job_salary);
        job_location = findViewById(R.id.job_location);
        job_post_time = findViewById(R.id.job_post_time);
        job_gender = findViewById(R.id.job_gender);
        job_people_count = findViewById(R.id.job_people_count);
        job_age = findViewById(R.id.job_age);
        job_part_time = findViewById(R.id.job_part_time);
        job_location_detail = findViewById(R.id.job_location_detail);
        job_validity = findViewById(R.id.job_validity);
        job_contact = findViewById(R.id.job_contact);
        job_phone = findViewById(R.id.job_phone);
        wechat = findViewById(R.id.wechat);
        job_address = findViewById(R.id.job_address);
        job_detail = findViewById(R.id.job_detail);
        company_name = findViewById(R.id.company_name);
        company_size = findViewById(R.id.company_size);
        company_about = findViewById(R.id.company_about);
        imageView1 = findViewById(R.id.imageView1);
        imageView2 = findViewById(R.id.imageView2);
        Button contactsButton = findViewById(R.id.contacts_button);
        LinearLayout showContactsLayout = findViewById(R.id.show_contacts);
        LinearLayout layoutFavoriteJob = findViewById(R.id.bottom_favorite);
        LinearLayout layoutContact = findViewById(R.id.bottom_message);
        Button layoutJobApp = findViewById(R.id.bottom_apply);
        TextView tvExpandMore = findViewById(R.id.tv_expand_more);

        // The current max-line count is the only toggle state: exactly 3 means collapsed, so the
        // first tap expands only if the layout starts company_about at 3 lines, and any other
        // value makes the tap collapse it.
        tvExpandMore.setOnClickListener(v -> {
            if (company_about.getMaxLines() == 3) {
                company_about.setMaxLines(Integer.MAX_VALUE);
                tvExpandMore.setText("收起 ^");
            } else {
                company_about.setMaxLines(3);
                tvExpandMore.setText("查看更多...");
            }
        });

        // Asks the server whether this personal account may see contacts by posting {"acount":
        // username}. A trimmed reply equal to "seccess", ignoring case, reveals the contacts block
        // and hides the button; any other reply shows an upgrade prompt.
        contactsButton.setOnClickListener(v -> {
            SharedPreferences prefs = getSharedPreferences("MyAppPrefs", MODE_PRIVATE);
            String username = prefs.getString("username", "");
            String type = prefs.getString("type", "");
            // Only a stored type of "per" counts as a logged-in personal user; when the prefs are
            // missing, the default "" falls through to the login screen.
            if ("per".equals(type)) {
                MediaType jsonType = MediaType.parse("application/json; charset=utf-8");
                RequestBody requestBody = RequestBody.create(gson.toJson(Collections.singletonMap("acount", username)), jsonType);
                Request request = new Request.Builder().url(HttpUtil.SERVER + "gdjobapi/pervip.asp").post(requestBody).build();
                httpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        showToast("撤回失败: " + e.getMessage());
                    }
                    @Override
                    public void onResponse(Call call, Response response) {
                        try {
                            if (response.isSuccessful()) {
                                // Reading the body can throw IOException, which lands in the catch
                                // below as a generic failure toast.
                                String responseData = response.body().string().trim();
                                if ("seccess".equalsIgnoreCase(responseData)) {
                                    // onResponse runs on an OkHttp worker thread, so view changes
                                    // are posted to the UI thread here, and toasts go through
                                    // showToast for the same reason.
                                    runOnUiThread(() -> {
                                        showContactsLayout.setVisibility(View.VISIBLE);
                                        contactsButton.setVisibility(View.GONE);
                                    });
                                } else {
                                    showToast("请升级为求职VIP会员！");
                                }
                            } else {
                                showToast("查看失败: " + response.code());
                            }
                        } catch (IOException e) {
                            showToast("查看失败");
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                startActivity(new Intent(this, PerLoginActivity.class));
                Toast.makeText(this, "请先登录个人账号", Toast.LENGTH_SHORT).show();
            }
        });

        // Copies the phone line to the clipboard after stripping the "电话：" prefix that
        // onPostExecute adds, e.g. "电话：12345" becomes "12345"; returning true consumes the long
        // press so no click follows.
        job_phone.setOnLongClickListener(v -> {
            String phoneNumber = job_phone.getText().toString().replace("电话：", "").trim();
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("phone_number", phoneNumber);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(this, "已复制: " + phoneNumber, Toast.LENGTH_SHORT).show();
            return true;
        });

        // Same as the phone handler, but strips the "微信：" prefix; the clip label "phone_number" is
        // reused for the WeChat text.
        wechat.setOnLongClickListener(v -> {
            String phoneNumber = wechat.getText().toString().replace("微信：", "").trim();
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("phone_number", phoneNumber);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(this, "已复制: " + phoneNumber, Toast.LENGTH_SHORT).show();
            return true;
        });

        // The up arrow this enables is handled in onOptionsItemSelected, which finishes the
        // activity on android.R.id.home.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Intent intent = getIntent();
        // A missing extra gives null, which string concatenation turns into the text "null" in the
        // URL below.
        String JobId = intent.getStringExtra("JobId");
        Log.d(TAG, "传递过来的JobId: " + JobId);

        String apiUrl = HttpUtil.SERVER + "gdjobapi/job_android_sz.asp?" + "bianhao=" + JobId;

        // The fetch runs asynchronously, so the handlers below are attached and clickable before
        // any job data has arrived.
        new FetchJobDataTask().execute(apiUrl);

        // 发送消息
        layoutContact.setOnClickListener(v -> {
            SharedPreferences prefs = getSharedPreferences("MyAppPrefs", MODE_PRIVATE);
            String username = prefs.getString("username", "");
            String password = prefs.getString("password", "");
            String type = prefs.getString("type", "");
            if ("per".equals(type)) {
                // comuser comes from getGszh() in onPostExecute; it is null if the job has not
                // loaded yet.
                Intent contactActIntent = new Intent(this, PerSendMessageActivity.class);
                contactActIntent.putExtra("ComUser", comuser);
                startActivity(contactActIntent);
            } else {
                startActivity(new Intent(this, PerLoginActivity.class));
                Toast.makeText(this, "请先登录个人账号", Toast.LENGTH_SHORT).show();
            }
        });

        // 收藏职位
        layoutFavoriteJob.setOnClickListener(v -> {
            SharedPreferences prefs = getSharedPreferences("MyAppPrefs", MODE_PRIVATE);
            String username = prefs.getString("username", "");
            String password = prefs.getString("password", "");
            String type = prefs.getString("type", "");
            if ("per".equals(type)) {
                MediaType jsonType = MediaType.parse("application/json; charset=utf-8");
                // The body mixes the stored username, the intent's JobId and the fields saved by
                // onPostExecute, while gender and number are fixed to "男" and "2" whatever the job
                // shows.
                Map<String, Object> bodyMap = new HashMap<>();
                bodyMap.put("acount", username);
                bodyMap.put("comuser", comuser);
                bodyMap.put("favoritejob", favoritejob);
                bodyMap.put("jobid", JobId);
                bodyMap.put("education", education);
                bodyMap.put("address", address);
                bodyMap.put("comtype", comtype);
                bodyMap.put("gender", "男");
                bodyMap.put("number", "2");
                bodyMap.put("pay", pay);
                bodyMap.put("experience", experience);
                bodyMap.put("comname", comname);
                bodyMap.put("ynumber", ynumber);
                RequestBody requestBody = RequestBody.create(gson.toJson(bodyMap), jsonType);
                Request request = new Request.Builder().url(HttpUtil.SERVER + "gdjobapi/jobsc.asp").post(requestBody).build();
                httpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        showToast("收藏失败: " + e.getMessage());
                    }
                    @Override
                    public void onResponse(Call call, Response response) {
                        try {
                            if (response.isSuccessful()) {
                                String responseData = response.body().string().trim();
                                // Any successful HTTP reply other than "seccess" is reported as
                                // already favorited, so a server error text in a 200 reply reads
                                // the same way.
                                if ("seccess".equalsIgnoreCase(responseData)) {
                                    showToast("收藏成功！");
                                } else {
                                    showToast("您已收藏过");
                                }
                            } else {
                                showToast("请求失败: " + response.code());
                                // Error replies are closed here; on the success path, string() has
                                // already consumed the body.
                                response.close();
                            }
                        } catch (IOException e) {
                            showToast("处理响应时出错");
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                startActivity(new Intent(this, PerLoginActivity.class));
                Toast.makeText(this, "请先登录个人账号", Toast.LENGTH_SHORT).show();
            }
        });

        // 申请职位
        layoutJobApp.setOnClickListener(v -> {
            SharedPreferences prefs = getSharedPreferences("MyAppPrefs", MODE_PRIVATE);
            String username = prefs.getString("username", "");
            String password = prefs.getString("password", "");
            String type = prefs.getString("type", "");
            if ("per".equals(type)) {
                MediaType jsonType = MediaType.parse("application/json; charset=utf-8");
                // Same body as the favorite request, posted to jobsend.asp instead; the reply
                // handling below mirrors the favorite handler.
                Map<String, Object> bodyMap = new HashMap<>();
                bodyMap.put("acount", username);
                bodyMap.put("comuser", comuser);
                bodyMap.put("favoritejob", favoritejob);
                bodyMap.put("jobid", JobId);
                bodyMap.put("education", education);
                bodyMap.put("address", address);
                bodyMap.put("comtype", comtype);
                bodyMap.put("gender", "男");
                bodyMap.put("number", "2");
                bodyMap.put("pay", pay);
                bodyMap.put("experience", experience);
                bodyMap.put("comname", comname);
                bodyMap.put("ynumber", ynumber);
                RequestBody requestBody = RequestBody.create(gson.toJson(bodyMap), jsonType);
                Request request = new Request.Builder().url(HttpUtil.SERVER + "gdjobapi/jobsend.asp").post(requestBody).build();
                httpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        showToast("投递失败: " + e.getMessage());
                    }
                    @Override
                    public void onResponse(Call call, Response response) {
                        try {
                            if (response.isSuccessful()) {
                                String responseData = response.body().string().trim();
                                if ("seccess".equalsIgnoreCase(responseData)) {
                                    showToast("投递成功！");
                                } else {
                                    // Any successful reply other than "seccess" is reported as
                                    // already applied.
                                    showToast("您已投递过");
                                }
                            } else {
                                showToast("投递失败: " + response.code());
                                response.close();
                            }
                        } catch (IOException e) {
                            showToast("投递失败，请稍后再试！");
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                startActivity(new Intent(this, PerLoginActivity.class));
                Toast.makeText(this, "请先登录个人账号", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posting to a main-looper Handler lets OkHttp callback threads show toasts, which need the UI
     * thread; it also works when called from the UI thread itself.
     */
    private void showToast(String message) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Toast.makeText(JobDetail.this, message, Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the action bar's up arrow is handled here; other items go to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Downloads the job JSON in doInBackground and parses and binds it in onPostExecute, which
     * runs on the UI thread, so views can be touched there directly.
     */
    private class FetchJobDataTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            // An IOException leaves result null, and onPostExecute treats that as a load failure.
            String result = null;
            try {
                result = HttpUtil.get(urls[0]);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Only a null download shows the failure toast; malformed JSON or an empty content
            // list leaves the screen as laid out, with no message.
            if (result != null) {
                Gson gson = new Gson();
                ApiJobDetail apiResponse;
                try {
                    apiResponse = gson.fromJson(result, ApiJobDetail.class);
                } catch (JsonSyntaxException e) {
                    apiResponse = null;
                }

                // Only the first record of content is used; any further records are ignored.
                if (apiResponse != null && apiResponse.getContent() != null && !apiResponse.getContent().isEmpty()) {
                    JobDetailContent job = apiResponse.getContent().get(0);

                    // 更新UI
                    job_title.setText(job.getJtzw());

                    // 保存收藏和投递请求所需的数据
                    favoritejob = job.getJtzw();
                    comuser = job.getGszh();
                    education = job.getXlyq();
                    address = job.getGzdd();
                    comtype = job.getGongs();
                    pay = job.getYuexin();
                    experience = job.getGzjy();
                    comname = job.getCname();
                    ynumber = job.getYuang();

                    job_salary.setText(job.getYuexin() + "/月");
                    // Drops the "及以上" suffix from the education text before joining: gzjy "3年" and
                    // xlyq "本科及以上" give "3年经验 · 本科学历".
                    String me = job.getXlyq().replace("及以上","");
                    job_location.setText(job.getGzjy() + "经验 · " + me + "学历");
                    job_post_time.setText("发布于：" + job.getFbrq());
                    job_gender.setText("性别：" + job.getXbyq());
                    job_people_count.setText("人数：" + job.getRenshu());
                    job_age.setText("年龄：" + job.getNlyq());
                    job_part_time.setText("是否兼职：" + job.getSfjz());
                    job_location_detail.setText("工作地点：" + job.getGzdd());
                    job_validity.setText("有效期：" + job.getYxsj());
                    job_contact.setText("联系人：" + job.getLianx());
                    job_phone.setText("电话：" + job.getDianh());
                    wechat.setText("微信：" + job.getDianz());
                    job_address.setText("地址：" + job.getDiz());
                    job_detail.setText(job.getJtyq());
                    company_name.setText(job.getCname());
                    // Joins three company values with "  |  " between them, e.g. "50人  |  100万  |
                    // 民营".
                    company_size.setText(job.getYuang() + "  |  " + job.getZhuc() + "  |  " + job.getGongs());
                    company_about.setText(job.getGsjj());
                    getSupportActionBar().setTitle(job.getJtzw());

                    // 加载图片
                    Picasso.get().load(HttpUtil.SERVER + "gdjobapi/comimg/" + job.getPhoto3()).into(imageView1);
                    Picasso.get().load(HttpUtil.SERVER + "gdjobapi/comimg/" + job.getPhoto4()).into(imageView2);

                    // 根据Chat和Vip的值显示或隐藏相应布局
                    LinearLayout layoutMessage = findViewById(R.id.bottom_message);

                    String chatValue = job.getChat();

                    // "0" hides the message button and "1" shows it; any other value, including
                    // null, leaves the layout's default visibility.
                    if ("0".equals(chatValue)) {
                        layoutMessage.setVisibility(View.GONE);
                    } else if ("1".equals(chatValue)) {
                        layoutMessage.setVisibility(View.VISIBLE);
                    }

                    LinearLayout showContactsLayout = findViewById(R.id.show_contacts);
                    Button contactsButton = findViewById(R.id.contacts_button);

                    // An exact, case-sensitive "True" reveals the contacts at once without the
                    // server check; any other value keeps the button, which then runs the request
                    // in onCreate.
                    if ("True".equals(job.getVip())) {
                        showContactsLayout.setVisibility(View.VISIBLE);
                        contactsButton.setVisibility(View.GONE);
                    }
                }
            } else {
                // Reached only when doInBackground returned null, that is, when the download
                // itself failed.
                Toast.makeText(JobDetail.this, "职位加载失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
