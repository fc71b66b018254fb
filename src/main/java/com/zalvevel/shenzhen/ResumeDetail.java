/*
 * Activity that shows one resume, fetched by the id passed in the "ResumeId" intent extra, and
 * offers company-account actions on it. onCreate binds the views, starts FetchResumeDataTask, and
 * registers the click handlers. The task's onPostExecute parses the JSON with Gson, takes the
 * first content entry, fills the views, and copies selected values into the string fields. Later
 * handlers read those fields: the favorite handler posts them, and the message and interview
 * handlers pass peruser on. Every action handler first reads "type" from "MyAppPrefs", proceeds
 * only for "com", and otherwise opens ComLoginActivity. OkHttp callbacks run off the main thread,
 * so they reach the UI only through runOnUiThread or showToast.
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

public class ResumeDetail extends AppCompatActivity {

    private static final String TAG = "ResumeId";

    /**
     * Filled only by onPostExecute after a successful load; until then they show the layout's own
     * text.
     */
    private TextView resume_name, resume_job, resume_age, resume_gender, resume_nation, resume_height,
            resume_weight, resume_nation_place, resume_specialty, resume_school, resume_marriage,
            resume_time, resume_job_one, resume_class, resume_full, resume_salary, resume_city,
            resume_work, resume_education, resume_name_all, resume_phone, resume_wechat, resume_address;

    private ImageView resume_pic;

    // Gson object for JSON parsing
    private Gson gson = new Gson();
    /**
     * One client is shared by the contact and favorite POST requests.
     */
    private OkHttpClient httpClient = new OkHttpClient();

    /**
     * These stay null until a load succeeds. The favorite handler checks perid to tell whether
     * data is there. The message and interview handlers pass peruser even while it is still null.
     */
    private String peruser, name, gender, age, job, area, speciality, educational, school, pay, nian, perid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resume_detail);

        // Initialize views
        resume_name = findViewById(R.id.resume_name);
        resume_job = findViewById(R.id.resume_job);
        resume_pic = findViewById(R.id.resume_pic);
        resume_age = findViewById(R.id.resume_age);
        resume_gender = findViewById(R.id.resume_gender);
        resume_nation = findViewById(R.id.resume_nation);
        resume_height = findViewById(R.id.resume_height);
        resume_weight = findViewById(R.id.resume_weight);
        resume_nation_place = findViewById(R.id.resume_nation_place);
        resume_specialty = findViewById(R.id.resume_specialty);
        resume_school = findViewById(R.id.resume_school);
        resume_marriage = findViewById(R.id.resume_marriage);
        resume_time = findViewById(R.id.resume_time);
        resume_job_one = findViewById(R.id.resume_job_one);
        resume_class = findViewById(R.id.resume_class);
        resume_full = findViewById(R.id.resume_full);
        resume_salary = findViewById(R.id.resume_salary);
        resume_city = findViewById(R.id.resume_city);
        resume_work = findViewById(R.id.resume_work);
        resume_education = findViewById(R.id.resume_education);
        resume_name_all = findViewById(R.id.resume_name_all);
        resume_phone = findViewById(R.id.resume_phone);
        resume_wechat = findViewById(R.id.resume_wechat);
        resume_address = findViewById(R.id.resume_address);

        // These locals are captured by the lambdas below; the contact callback changes the
        // visibility of contactsButton and showContactsLayout.
        Button contactsButton = findViewById(R.id.contacts_button);
        LinearLayout showContactsLayout = findViewById(R.id.show_contacts);
        LinearLayout bottomFavorite = findViewById(R.id.bottom_favorite);
        LinearLayout bottomMessage = findViewById(R.id.bottom_message);
        // 获取面试邀请按钮对象
        Button bottomApply = findViewById(R.id.bottom_apply);

        // 启用 ActionBar 返回按钮
        if (getSupportActionBar() != null) {
            // A tap on the Up arrow is handled in onOptionsItemSelected, which finishes the
            // activity.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // 获取传递过来的 resumeId
        String resumeId = getIntent().getStringExtra("ResumeId");
        // If the extra is missing, resumeId is null, and string concatenation puts the text "null"
        // into the query.
        Log.d(TAG, "传递过来的ResumeId: " + resumeId);

        // 准备 API URL 并执行异步任务以获取简历数据
        String url = HttpUtil.SERVER + "gdjobapi/resume_android_sz.asp?id=" + resumeId;
        // AsyncTask runs doInBackground on a worker thread and onPostExecute on the main thread,
        // so the views are only touched after the download finishes.
        new FetchResumeDataTask().execute(url);

        // 设置按钮的点击事件
        contactsButton.setOnClickListener(v -> {
            SharedPreferences sharedPreferences = getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE);
            String acount = sharedPreferences.getString("username", "");
            String type = sharedPreferences.getString("type", ""); // Retrieve the user type

            // Any type other than "com" takes the login branch, including the "" default used when
            // nothing is stored.
            if ("com".equals(type)) { // Check if the user type is "com"
                MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                // Serializes to a one-key JSON object whose key is "acount" and whose value is the
                // stored username.
                Map<String, String> requestMap = Collections.singletonMap("acount", acount);
                RequestBody body = RequestBody.create(gson.toJson(requestMap), JSON);

                Request contactsRequest = new Request.Builder()
                        .url(HttpUtil.SERVER + "gdjobapi/vip.asp")
                        .post(body)
                        .build();

                // enqueue delivers both callbacks on an OkHttp background thread, which is why
                // they use runOnUiThread and showToast instead of touching the views directly.
                httpClient.newCall(contactsRequest).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        showToast("撤回失败: " + e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        try {
                            // The body is trimmed and compared case-insensitively. For example, "
                            // SECCESS\n" matches "seccess" and reveals the contacts, "minus" shows
                            // the quota message, and any other text shows the upgrade prompt.
                            if (response.isSuccessful()) {
                                // string() reads the whole body and can throw IOException, which
                                // the catch below turns into a toast.
                                String responseData = response.body().string();
                                // 检查响应数据
                                if ("seccess".equalsIgnoreCase(responseData.trim())) {
                                    runOnUiThread(() -> {
                                        // The contact layout was already filled by onPostExecute;
                                        // here it only becomes visible in place of the button.
                                        contactsButton.setVisibility(View.GONE);
                                        showContactsLayout.setVisibility(View.VISIBLE);
                                    });
                                } else if ("minus".equalsIgnoreCase(responseData.trim())) {
                                    showToast("您VIP中的查看简历100份/次已用完，请联系客服增加！");
                                } else {
                                    showToast("请升级为VIP会员");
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
                // If not "com", navigate to ComLoginActivity
                Intent loginIntent = new Intent(this, ComLoginActivity.class);
                startActivity(loginIntent);
                Toast.makeText(this, "请先登录企业账号", Toast.LENGTH_SHORT).show();
            }
        });

        // Setup long press listener for phone number
        resume_phone.setOnLongClickListener(v -> {
            // Strips the label prefix that onPostExecute added. For example, "电话： 12345" becomes
            // "12345" after replace and trim.
            String phoneNumberOnly = resume_phone.getText().toString().replace("电话：", "").trim();
            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("phone_number", phoneNumberOnly);
            clipboardManager.setPrimaryClip(clip);

            Toast.makeText(this, "已复制: " + phoneNumberOnly, Toast.LENGTH_SHORT).show();
            // Returning true consumes the long press, so no ordinary click is also delivered.
            return true;
        });

        // Setup long press listener for WeChat number
        resume_wechat.setOnLongClickListener(v -> {
            String weixinNumberOnly = resume_wechat.getText().toString().replace("微信：", "").trim();
            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // Uses the same clip label as the phone copy; only the copied text differs.
            ClipData clip = ClipData.newPlainText("phone_number", weixinNumberOnly);
            clipboardManager.setPrimaryClip(clip);

            Toast.makeText(this, "已复制: " + weixinNumberOnly, Toast.LENGTH_SHORT).show();
            return true;
        });

        bottomFavorite.setOnClickListener(v -> {
            SharedPreferences sharedPreferences = getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE);
            String acount = sharedPreferences.getString("username", "");
            String type = sharedPreferences.getString("type", ""); // Retrieve the user type

            if ("com".equals(type)) { // Check if the user type is "com"
                // perid is set only by a successful load, so a null value means there is nothing
                // to favorite and no request is sent.
                if (perid == null) {
                    Toast.makeText(this, "简历尚未加载", Toast.LENGTH_SHORT).show();
                    return;
                }
                MediaType JSON = MediaType.parse("application/json; charset=utf-8");

                // Create a map to hold both acount and other data
                Map<String, String> favoriteData = new HashMap<>();
                favoriteData.put("acount", acount);  // Add acount
                favoriteData.put("peruser", peruser);
                favoriteData.put("name", name);
                favoriteData.put("gender", gender);
                favoriteData.put("age", age);
                favoriteData.put("job", job);
                favoriteData.put("area", area);
                favoriteData.put("speciality", speciality);
                favoriteData.put("educational", educational);
                favoriteData.put("school", school);
                favoriteData.put("pay", pay);
                favoriteData.put("nian", nian);
                favoriteData.put("perid", perid);

                RequestBody body = RequestBody.create(gson.toJson(favoriteData), JSON);  // Convert map to JSON

                Request request = new Request.Builder()
                        .url(HttpUtil.SERVER + "gdjobapi/jianlisc.asp")
                        .post(body)
                        .build();

                httpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        showToast("收藏失败: " + e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        try {
                            if (response.isSuccessful()) {
                                String responseData = response.body().string();
                                // 检查响应数据
                                if ("seccess".equalsIgnoreCase(responseData.trim())) {
                                    showToast("收藏成功！");
                                } else {
                                    showToast("您已收藏过");
                                }
                            } else {
                                showToast("请求失败: " + response.code());
                                // On the success path string() consumes and closes the body; this
                                // path closes it explicitly.
                                response.close();
                            }
                        } catch (IOException e) {
                            showToast("处理响应时出错");
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                // If not "com", navigate to ComLoginActivity
                Intent loginIntent = new Intent(this, ComLoginActivity.class);
                startActivity(loginIntent);
                Toast.makeText(this, "请先登录企业账号", Toast.LENGTH_SHORT).show();
            }
        });

        bottomMessage.setOnClickListener(v -> {
            SharedPreferences sharedPreferences = getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE);
            String username = sharedPreferences.getString("username", "");
            String password = sharedPreferences.getString("password", "");
            String type = sharedPreferences.getString("type", ""); // Retrieve the user type

            if ("com".equals(type)) { // Check if the user type is "com"
                // Navigate to ComSendMessageActivity
                Intent intent = new Intent(this, ComSendMessageActivity.class);
                // Passed as "ComUser"; it is null if the resume has not loaded yet.
                intent.putExtra("ComUser", peruser); // Pass the ComUser data
                startActivity(intent);
            } else {
                // If not "com", navigate to ComLoginActivity
                Intent loginIntent = new Intent(this, ComLoginActivity.class);
                startActivity(loginIntent);
                Toast.makeText(this, "请先登录企业账号", Toast.LENGTH_SHORT).show();
            }
        });
        // 为面试邀请按钮设置点击事件监听器
        bottomApply.setOnClickListener(v -> {
            SharedPreferences sharedPreferences = getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE);
            String username = sharedPreferences.getString("username", "");
            String password = sharedPreferences.getString("password", "");
            String type = sharedPreferences.getString("type", ""); // 获取用户类型

            if ("com".equals(type)) { // 检查用户类型是否为 "com"
                // 企业用户跳转到 ComSendInterviewActivity
                Intent intent = new Intent(this, ComSendInterviewActivity.class);
                // Same hand-off as the message button, but the target is the interview screen.
                intent.putExtra("ComUser", peruser); // 传递 ComUser 数据
                startActivity(intent);
            } else {
                // 如果不是 "com" 类型，跳转到 ComLoginActivity
                Intent loginIntent = new Intent(this, ComLoginActivity.class);
                startActivity(loginIntent);
                Toast.makeText(this, "请先登录企业账号", Toast.LENGTH_SHORT).show();
            }
        });
    }
    // Helper method to show Toast on the UI thread
    private void showToast(final String message) {
        // Posting to the main looper lets this be called from OkHttp callback threads, where Toast
        // cannot be shown directly.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(ResumeDetail.this, message, Toast.LENGTH_SHORT).show());
    }

    // AsyncTask to fetch resume data
    private class FetchResumeDataTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            try {
                // Use HttpUtil to make the GET request
                return HttpUtil.get(urls[0]);
            } catch (IOException e) {
                e.printStackTrace();
                // A null return is the only case onPostExecute reports as a load failure.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String jsonResponse) {
            // Only a null response shows the failure toast. A parse error or an empty content list
            // leaves the screen with its layout defaults and no message.
            if (jsonResponse != null) {
                // Parse the JSON response
                Gson gson = new Gson();
                ApiResumeDetail resumeDetail;
                try {
                    resumeDetail = gson.fromJson(jsonResponse, ApiResumeDetail.class);
                } catch (JsonSyntaxException e) {
                    // A malformed body is treated like missing content, so the check below skips
                    // all view updates.
                    resumeDetail = null;
                }

                // Ensure we have content
                if (resumeDetail != null && resumeDetail.getContent() != null && !resumeDetail.getContent().isEmpty()) {
                    // Only the first entry of the content list is used; any others are ignored.
                    ResumeDetailContent resumeDetailContent = resumeDetail.getContent().get(0);

                    // Assign the data to class-level variables
                    peruser = resumeDetailContent.getUsername();
                    perid = resumeDetailContent.getId();
                    name = resumeDetailContent.getPname();
                    gender = resumeDetailContent.getXing();
                    age = resumeDetailContent.getSui();
                    job = resumeDetailContent.getJob();
                    area = resumeDetailContent.getDi();
                    speciality = resumeDetailContent.getZhuan();
                    educational = resumeDetailContent.getXue();
                    school = resumeDetailContent.getBi();
                    pay = resumeDetailContent.getPay();
                    nian = resumeDetailContent.getGong();

                    // Populate the views with the fetched content
                    resume_name.setText(resumeDetailContent.getPname());
                    resume_job.setText(resumeDetailContent.getJob() + " ｜ " + resumeDetailContent.getGong() + " ｜ " + resumeDetailContent.getXue());
                    // The image URL is the server base plus "gdjobapi/comimg/" plus the pic value.
                    // Picasso loads it asynchronously into the view.
                    Picasso.get().load(HttpUtil.SERVER + "gdjobapi/comimg/" + resumeDetailContent.getPic()).into(resume_pic);
                    resume_age.setText("年龄：" + resumeDetailContent.getSui() + " 岁");
                    resume_gender.setText("性别：" + resumeDetailContent.getXing());
                    resume_nation.setText("民族：" + resumeDetailContent.getMin());
                    resume_height.setText("身高：" + resumeDetailContent.getShen() + " cm");
                    resume_weight.setText("体重：" + resumeDetailContent.getTi() + " kg");
                    resume_nation_place.setText("籍贯：" + resumeDetailContent.getJi());
                    resume_specialty.setText("专业：" + resumeDetailContent.getZhuan());
                    resume_school.setText("毕业院校：" + resumeDetailContent.getBi());
                    resume_marriage.setText("婚姻情况：" + resumeDetailContent.getHun());
                    resume_time.setText("简历更新：" + resumeDetailContent.getZhu());
                    resume_job_one.setText("职务：" + resumeDetailContent.getJob());
                    resume_class.setText("分类：" + resumeDetailContent.getNi());
                    resume_full.setText("性质：" + resumeDetailContent.getGongz());
                    resume_salary.setText("月薪：" + resumeDetailContent.getPay() + " 元");
                    resume_city.setText("工作地点：" + resumeDetailContent.getDi());
                    resume_work.setText(resumeDetailContent.getJing());
                    resume_education.setText(resumeDetailContent.getQi());
                    resume_name_all.setText("姓名：" + resumeDetailContent.getZhen());
                    resume_phone.setText("电话：" + resumeDetailContent.getDian());
                    resume_wechat.setText("微信：" + resumeDetailContent.getWei());
                    resume_address.setText("住址：" + resumeDetailContent.getAddress());

                    // Set the title
                    getSupportActionBar().setTitle(resumeDetailContent.getPname() + "的简历");

                    // 获取底部的两个按钮对应的视图对象
                    LinearLayout bottomMessage = findViewById(R.id.bottom_message); // 消息按钮
                    Button bottomApply = findViewById(R.id.bottom_apply); // 面试邀请按钮

                    // "0" hides both buttons and "1" shows them. Any other value, or null, leaves
                    // their current visibility unchanged.
                    String chat = resumeDetailContent.getChat();

                    if ("0".equals(chat)) {
                        // 隐藏两个按钮
                        bottomMessage.setVisibility(View.GONE);
                        bottomApply.setVisibility(View.GONE);
                    } else if ("1".equals(chat)) {
                        // 显示两个按钮
                        bottomMessage.setVisibility(View.VISIBLE);
                        bottomApply.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                Toast.makeText(ResumeDetail.this, "简历加载失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the Up arrow enabled in onCreate; other items go to the default
        // handling.
        if (item.getItemId() == android.R.id.home) {
            finish(); // Close the activity on back button press
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
