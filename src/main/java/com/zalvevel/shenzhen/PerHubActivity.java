/*
 * Serves as the job seeker's personal hub. It reads the username from the MyAppPrefs preferences
 * and sends the user to the login screen when the username is empty. Otherwise it loads the name,
 * counts and avatar from the server and wires each menu row to another screen or to WeChat.
 * fetchUserData runs an asynchronous OkHttp request whose callback stores the resume id and hidden
 * flag in fields and updates the views on the UI thread. onRestart runs the same fetch again, so
 * the values refresh when the user comes back. Both logout controls clear all preferences before
 * returning to login.
 */
package com.zalvevel.shenzhen;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PerHubActivity extends AppCompatActivity {
    private TextView nameTextView;
    private TextView interviewTextView;
    private TextView sendTextView;
    private TextView messageTextView;
    private TextView shoucangTextView;
    private CircleImageView photoImageView;
    private ImageView homeImageView;
    private ImageView exitImageView;
    /**
     * Filled from the "id" key of the server reply; it stays null until the first fetch succeeds,
     * which is why the resume view handler checks it before use.
     */
    private String ResumeId;
    /**
     * Copy of the server's "hidden" key, forwarded as an extra to the hide screen; it is still
     * null if the user taps before the fetch returns.
     */
    private String ResumeHide;
    /**
     * Assigned in onCreate before the login check; onRestart, OpenMiniPay and both logout handlers
     * read or clear it.
     */
    private SharedPreferences sharedPreferences;

    @SuppressLint({"MissingInflatedId", "WrongViewCast"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_per_hub);

        // 初始化视图
        nameTextView = findViewById(R.id.name);
        interviewTextView = findViewById(R.id.interview);
        sendTextView = findViewById(R.id.send);
        messageTextView = findViewById(R.id.message);
        shoucangTextView = findViewById(R.id.shoucang);
        photoImageView = findViewById(R.id.photo);
        homeImageView = findViewById(R.id.home);
        exitImageView = findViewById(R.id.exit);

        LinearLayout resumeViewButton = findViewById(R.id.resume_view);
        LinearLayout resumeModificationButton = findViewById(R.id.resume_modification);
        LinearLayout resume_password = findViewById(R.id.resume_password);
        LinearLayout resume_update = findViewById(R.id.resume_update);
        LinearLayout resume_hide = findViewById(R.id.resume_hide);
        LinearLayout resume_job = findViewById(R.id.resume_job);
        LinearLayout resume_feedback = findViewById(R.id.resume_feedback);
        LinearLayout resume_attention = findViewById(R.id.resume_attention);
        LinearLayout resume_exit = findViewById(R.id.resume_exit);
        LinearLayout tv_send = findViewById(R.id.tv_send);
        LinearLayout favoriteLayout = findViewById(R.id.favorite);
        LinearLayout PerInterview = findViewById(R.id.per_interview);
        LinearLayout message_number = findViewById(R.id.message_number);
        LinearLayout top = findViewById(R.id.top);
        LinearLayout resume_delete = findViewById(R.id.resume_delete);
        LinearLayout resume_privacy = findViewById(R.id.resume_privacy);

        // 获取SharedPreferences
        sharedPreferences = getSharedPreferences("MyAppPrefs", MODE_PRIVATE);
        // An absent key and a stored empty string both yield "", and either counts as not logged
        // in.
        String perUserName = sharedPreferences.getString("username", "");

        // 检查是否已登录
        if (perUserName.isEmpty()) {
            // 用户未登录，跳转到登录页
            Intent loginIntent = new Intent(PerHubActivity.this, PerLoginActivity.class);
            startActivity(loginIntent);
            finish(); // 关闭当前Activity
            return; // 终止执行后续逻辑
        }

        // Starts the asynchronous load before the listeners are attached; the views are filled
        // only later, when the callback posts to the UI thread.
        fetchUserData(perUserName);

        // 设置点击监听器

        PerInterview.setOnClickListener(v -> {
            Intent PerInterviewIntent = new Intent(PerHubActivity.this, PerInterviewActivity.class);
            startActivity(PerInterviewIntent);
        });

        // Launches the WeChat mini program with the stored login values in its page path.
        top.setOnClickListener(v -> OpenMiniPay());

        tv_send.setOnClickListener(v -> {
            Intent tv_sendIntent = new Intent(PerHubActivity.this, PerSendActivity.class);
            startActivity(tv_sendIntent);
        });

        message_number.setOnClickListener(v -> {
            Intent favoriteIntent = new Intent(PerHubActivity.this, PerGetMessageActivity.class);
            startActivity(favoriteIntent);
        });

        favoriteLayout.setOnClickListener(v -> {
            Intent favoriteIntent = new Intent(PerHubActivity.this, PerFavoriteActivity.class);
            startActivity(favoriteIntent);
        });

        photoImageView.setOnClickListener(v -> {
            Intent favoriteIntent = new Intent(PerHubActivity.this, PerPicActivity.class);
            startActivity(favoriteIntent);
        });

        resumeViewButton.setOnClickListener(v -> {
            // ResumeId is set only by a successful fetch, so a tap before the reply arrives shows
            // the not-loaded toast instead of opening ResumeDetail.
            if (ResumeId != null && !ResumeId.isEmpty()) {
                Intent resumeDetailIntent = new Intent(PerHubActivity.this, ResumeDetail.class);
                resumeDetailIntent.putExtra("ResumeId", ResumeId);
                startActivity(resumeDetailIntent);
            } else {
                Toast.makeText(PerHubActivity.this, "简历信息尚未加载完成", Toast.LENGTH_SHORT).show();
            }
        });

        resumeModificationButton.setOnClickListener(v -> {
            Intent modificationIntent = new Intent(PerHubActivity.this, PerModifyActivity.class);
            startActivity(modificationIntent);
        });

        resume_update.setOnClickListener(v -> {
            Intent modificationIntent = new Intent(PerHubActivity.this, PerPicActivity.class);
            startActivity(modificationIntent);
        });

        resume_password.setOnClickListener(v -> {
            Intent modificationIntent = new Intent(PerHubActivity.this, PerPassActivity.class);
            startActivity(modificationIntent);
        });

        resume_hide.setOnClickListener(v -> {
            Intent hideIntent = new Intent(PerHubActivity.this, PerHideActivity.class);
            // The extra is passed as it stands, so it is null when the fetch has not finished yet.
            hideIntent.putExtra("ResumeHide", ResumeHide);
            startActivity(hideIntent);
        });

        resume_job.setOnClickListener(v -> {
            Intent hideIntent = new Intent(PerHubActivity.this, DefaultActivity.class);
            startActivity(hideIntent);
        });

        resume_feedback.setOnClickListener(v -> {
            Intent hideIntent = new Intent(PerHubActivity.this, PerFeedbackActivity.class);
            startActivity(hideIntent);
        });

        resume_delete.setOnClickListener(v -> {
            Intent hideIntent = new Intent(PerHubActivity.this, PerFeedbackActivity.class);
            startActivity(hideIntent);
        });

        resume_privacy.setOnClickListener(v -> {
            Intent hideIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.recruit-portal.example/gdweb/shenzhen/privacy_policy.html"));
            startActivity(hideIntent);
        });

        // Opens the mini program's follow page, whose path carries no stored values.
        resume_attention.setOnClickListener(v -> OpenMini());

        resume_exit.setOnClickListener(v -> {

            // 清空SharedPreferences中的数据
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // clear() removes every key in MyAppPrefs, not only the login values, so the username
            // check in onCreate fails on the next visit.
            editor.clear();
            editor.apply(); // 保存清空操作

            // 跳转到登录页面
            Intent loginIntent = new Intent(PerHubActivity.this, PerLoginActivity.class);
            startActivity(loginIntent);
            finish(); // 关闭当前Activity
        });

        homeImageView.setOnClickListener(v -> {
            Intent homeIntent = new Intent(PerHubActivity.this, DefaultActivity.class);
            startActivity(homeIntent);
            // Finishing the hub removes it from the back stack, so pressing back on the home
            // screen does not return here.
            finish();
        });

        // Performs the same logout sequence as the resume_exit row.
        exitImageView.setOnClickListener(v -> {

            // 清空SharedPreferences中的数据
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.clear();
            editor.apply(); // 保存清空操作

            // 跳转到登录页面
            Intent loginIntent = new Intent(PerHubActivity.this, PerLoginActivity.class);
            startActivity(loginIntent);
            finish(); // 关闭当前Activity
        });

        getSupportActionBar().hide();
    }

    // 打开小程序
    public void OpenMiniPay() {
        // The steps must run in order: create the API, check that WeChat is installed, register
        // the app id, then send the request. When WeChat is missing, the method returns after the
        // toast without registering, and any SDK exception is only printed.
        try {
            //相当于我们的AppId
            String AppID = "YOUR_WECHAT_APP_ID";
            //1、创建IWXAPI 的对象
            IWXAPI api = WXAPIFactory.createWXAPI(this, AppID);
            //2、判断是否安装指定APP
            if (!api.isWXAppInstalled()) {
                Toast.makeText(this, "请先安装微信", Toast.LENGTH_SHORT).show();
                return;
            }
            //3、将应用的appID注册到微信
            api.registerApp(AppID);
            //4、建立Req对象
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            //要打开的微信小程序的原始ID，开发微信小程序必备，这个不是应用的AppID
            req.userName = "YOUR_MINI_PROGRAM_ID"; //微信小程序原始ID，开发微信小程序必备
            //启动指定页面，可以写你需要启动的页面路径，如果不写，会默认到首页
            req.path = "/pages/android/android?username="+sharedPreferences.getString("username","")+
                    "&password="+sharedPreferences.getString("password","")+"&usertype="+
                    sharedPreferences.getString("type","")+"&comtype="+sharedPreferences.getString("comtype","");
            // The path set above appends username, password, type and comtype from MyAppPrefs as
            // query values, and a missing key gives an empty value; for example, a stored username
            // u1 alone yields ?username=u1&password=&usertype=&comtype=.
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
            //5、发送Req对象
            api.sendReq(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 打开小程序
    public void OpenMini() {
        // Uses the same launch sequence as OpenMiniPay but opens the fixed follow page.
        try {
            //相当于我们的AppId
            String AppID = "YOUR_WECHAT_APP_ID";
            //1、创建IWXAPI 的对象
            IWXAPI api = WXAPIFactory.createWXAPI(this, AppID);
            //2、判断是否安装指定APP
            if (!api.isWXAppInstalled()) {
                Toast.makeText(this, "请先安装微信", Toast.LENGTH_SHORT).show();
                return;
            }
            //3、将应用的appID注册到微信
            api.registerApp(AppID);
            //4、建立Req对象
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            //要打开的微信小程序的原始ID，开发微信小程序必备，这个不是应用的AppID
            req.userName = "YOUR_MINI_PROGRAM_ID"; //微信小程序原始ID，开发微信小程序必备
            //启动指定页面，可以写你需要启动的页面路径，如果不写，会默认到首页
            req.path = "/pages/follow/follow";
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
            //5、发送Req对象
            api.sendReq(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 返回个人中心时重新获取用户数据（隐藏状态、照片、数量）
    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs when the user comes back from a screen opened here, so changes made there (hidden
        // state, photo, counts) show up; the username is read fresh from preferences.
        fetchUserData(sharedPreferences.getString("username", ""));
    }

    // 从服务器获取用户数据
    private void fetchUserData(String perUserName) {
        // Creates a new client for each fetch; the call runs on OkHttp's threads, so every view
        // update below has to go through runOnUiThread.
        OkHttpClient client = new OkHttpClient();
        // The username is sent as the user query parameter.
        String url = HttpUtil.SERVER + "gdjobapi/pernumber_android_sz.asp?user=" + perUserName;

        Request request = new Request.Builder()
                .url(url)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                e.printStackTrace();
                runOnUiThread(() -> Toast.makeText(PerHubActivity.this, "网络请求失败", Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // A non-2xx reply is only closed, with no message, and the views keep their
                // previous values.
                if (response.isSuccessful()) {
                    String responseData = response.body().string();
                    try {
                        JSONObject jsonObject = new JSONObject(responseData);
                        // Both fields are set on the OkHttp thread before the UI update is posted;
                        // if either key is missing, getString throws and the outer catch shows the
                        // format toast without touching the views.
                        ResumeId = jsonObject.getString("id");
                        ResumeHide = jsonObject.getString("hidden");

                        runOnUiThread(() -> {
                            try {
                                // 设置用户信息到视图
                                nameTextView.setText(jsonObject.getString("name"));
                                interviewTextView.setText(jsonObject.getString("interview"));
                                sendTextView.setText(jsonObject.getString("send"));
                                messageTextView.setText(jsonObject.getString("message"));
                                shoucangTextView.setText(jsonObject.getString("collect"));

                                // 使用Picasso加载头像
                                String photoUrl = HttpUtil.SERVER + "gdjobapi/comimg/" + jsonObject.getString("photo");
                                // The photo value is treated as a file name under comimg; the
                                // touxiang drawable shows while the image loads and after any load
                                // error.
                                Picasso.get()
                                        .load(photoUrl)
                                        .placeholder(R.drawable.touxiang) // 占位图
                                        .error(R.drawable.touxiang) // 错误时的图片
                                        .into(photoImageView);

                                // These rows are looked up again because the onCreate locals are
                                // out of scope inside this callback.
                                LinearLayout message_number = findViewById(R.id.message_number);
                                LinearLayout Per_pay = findViewById(R.id.Per_pay);
                                LinearLayout PerInterview = findViewById(R.id.per_interview);

                                // 获取 chat 参数
                                String chatValue = jsonObject.getString("chat");

                                // 根据 chat 参数的值决定按钮的可见性
                                if ("0".equals(chatValue)) {
                                    // A chat value of "0" hides the message, pay and interview
                                    // rows, "1" shows them, and any other value leaves their
                                    // visibility as it was.
                                    message_number.setVisibility(View.GONE);  // 隐藏按钮
                                    Per_pay.setVisibility(View.GONE);  // 隐藏按钮
                                    PerInterview.setVisibility(View.GONE);  // 隐藏按钮
                                } else if ("1".equals(chatValue)) {
                                    message_number.setVisibility(View.VISIBLE);  // 显示按钮
                                    Per_pay.setVisibility(View.VISIBLE);  // 显示按钮
                                    PerInterview.setVisibility(View.VISIBLE);  // 显示按钮
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(PerHubActivity.this, "数据格式错误", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                        runOnUiThread(() -> Toast.makeText(PerHubActivity.this, "数据格式错误", Toast.LENGTH_SHORT).show());
                    }
                } else {
                    response.close();
                }
            }
        });
    }
}
