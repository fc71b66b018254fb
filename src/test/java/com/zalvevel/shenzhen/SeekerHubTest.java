/*
 * Checks the job seeker's hub against figures seeded straight into the backend. It registers
 * accounts, posts jobs and reads their ids over JDBC from the BackendStub database. It then calls
 * the same endpoints the app uses, through post, so that each of the hub's four counters gets a
 * distinct count. The static helpers post, hub and pref are shared with the other seeker tests;
 * hub logs in through the real login screen and returns a filled hub. The other tests cover where
 * each hub row leads, both exit buttons, the resume view, feedback, the WeChat rows and the policy
 * links.
 */
package com.zalvevel.shenzhen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalvevel.shenzhen.stub.BackendStub;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

/** The job seeker's hub and the rows around it (issue 5, jobs 11, 12, 19, 20, 21). */
public class SeekerHubTest extends AppTest {
    static final String PER = "13900000001";
    static final String COM = "13800000001";

    /** Posts a JSON call the way the app's helpers do (HttpUtil.postJson), from key/value pairs. */
    static String post(String path, String... kv) throws Exception {
        JSONObject json = new JSONObject();
        // Pairs are read as kv[0]=key, kv[1]=value and so on. An odd count makes the last kv[i +
        // 1] throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < kv.length; i += 2) json.put(kv[i], kv[i + 1]);
        // Returns the server's reply text unchanged, which callers compare with the success
        // string.
        return HttpUtil.postJson(context(), HttpUtil.SERVER + path, json);
    }

    /** Logs in through the person login screen and follows it to the hub, loaded. */
    static PerHubActivity hub(String phone, String password) throws Exception {
        PerLoginActivity login = launch(PerLoginActivity.class);
        type(login, R.id.usernameInput, phone);
        type(login, R.id.passwordInput, password);
        click(login, R.id.agreementCheckbox);
        click(login, R.id.loginButton);
        PerHubActivity hub = follow(login, PerHubActivity.class);
        // An empty name means the hub's data has not arrived yet; returning earlier would let
        // callers read blank counters.
        waitFor(() -> !((TextView) hub.findViewById(R.id.name)).getText().toString().isEmpty());
        return hub;
    }

    static String pref(String key) {
        // Reads the same MyAppPrefs file the app keeps its login in. A missing key yields "", so a
        // cleared login can be asserted as "".
        return context().getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE).getString(key, "");
    }

    @Test
    public void hubShowsTheServersFiguresAndEveryRowOpensItsScreen() throws Exception {
        registerPerson(PER, "李小明");
        registerCompany(COM, "深圳市示例科技有限公司");
        // Flags the company as VIP directly in the stub database before any of the calls made as
        // that company.
        sql("UPDATE company SET vip = TRUE WHERE account = ?", COM);
        for (int i = 1; i <= 4; i++) postJob(COM, "职位" + i);
        Long[] jobs = new Long[4];
        try (Connection c = DriverManager.getConnection(BackendStub.JDBC_URL);
             ResultSet rs = c.createStatement().executeQuery("SELECT id FROM job ORDER BY id")) {
            // Fills jobs in id order. With the four posted jobs each slot is filled once, and a
            // fifth row would overflow the array.
            for (int i = 0; rs.next(); i++) jobs[i] = rs.getLong(1);
        }
        // 1 interview, 2 applications, 3 messages, 4 kept jobs: each figure in its own place
        assertEquals("seccess", post("gdjobapi/cominterview.asp", "comuser", COM, "password", PASSWORD,
                "peruser", PER, "jobid", "" + jobs[0], "intertime", "明天上午").trim());
        // i runs from 0 to 3. Applications go to jobs[0] and jobs[1], messages 你好0 to 你好2 are
        // sent, and each of the four jobs is kept once.
        for (int i = 0; i < 4; i++) {
            if (i < 2) assertEquals("seccess", post("gdjobapi/jobsend.asp", "acount", PER, "jobid", "" + jobs[i]));
            if (i < 3) assertEquals("seccess", post("gdjobapi/comchat.asp", "interid", PER, "peraccount", COM,
                    "password", PASSWORD, "word", "你好" + i));
            assertEquals("seccess", post("gdjobapi/jobsc.asp", "acount", PER, "jobid", "" + jobs[i]));
        }

        // Logs in only after all seeding, so the hub loads every figure at once.
        PerHubActivity hub = hub(PER, PASSWORD);
        assertEquals("李小明", text(hub, R.id.name));
        assertEquals("1", text(hub, R.id.interview));
        assertEquals("2", text(hub, R.id.send));
        assertEquals("3", text(hub, R.id.message));
        assertEquals("4", text(hub, R.id.shoucang));

        // LinkedHashMap keeps the rows in insertion order. The map holds 13 rows, with
        // PerPicActivity and PerFeedbackActivity each the target of two ids.
        Map<Integer, Class<?>> rows = new LinkedHashMap<>();
        rows.put(R.id.per_interview, PerInterviewActivity.class);
        rows.put(R.id.tv_send, PerSendActivity.class);
        rows.put(R.id.message_number, PerGetMessageActivity.class);
        rows.put(R.id.favorite, PerFavoriteActivity.class);
        rows.put(R.id.photo, PerPicActivity.class);
        rows.put(R.id.resume_view, ResumeDetail.class);
        rows.put(R.id.resume_modification, PerModifyActivity.class);
        rows.put(R.id.resume_update, PerPicActivity.class);
        rows.put(R.id.resume_password, PerPassActivity.class);
        rows.put(R.id.resume_hide, PerHideActivity.class);
        rows.put(R.id.resume_job, DefaultActivity.class);
        rows.put(R.id.resume_feedback, PerFeedbackActivity.class);
        rows.put(R.id.resume_delete, PerFeedbackActivity.class);
        for (Map.Entry<Integer, Class<?>> row : rows.entrySet()) {
            click(hub, row.getKey());
            // Each click's intent is taken off Robolectric's queue and checked on its own. If a
            // row starts nothing, null comes back and getComponent throws, failing the test.
            Intent next = shadowOf(hub).getNextStartedActivity();
            assertEquals(row.getValue().getName(), next.getComponent().getClassName());
        }

        // Both exit buttons are tried on the same hub. logIn restores the saved login each pass
        // because the previous pass cleared it.
        for (int exit : new int[]{R.id.exit, R.id.resume_exit}) {
            logIn("per", PER);
            click(hub, exit);
            // Idling the main looper lets work posted by the click run before the preferences and
            // the started intent are checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("", pref("username"));
            assertEquals(PerLoginActivity.class.getName(),
                    shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
            assertTrue(hub.isFinishing());
        }
    }

    @Test
    public void ownResumeFromTheHubShowsTheRegisteredFields() throws Exception {
        registerPerson(PER, "李小明");
        PerHubActivity hub = hub(PER, PASSWORD);
        click(hub, R.id.resume_view);
        ResumeDetail resume = follow(hub, ResumeDetail.class);
        // Fields are only read once the name shows that the resume has loaded.
        waitFor(() -> text(resume, R.id.resume_name).equals("李小明"));
        assertEquals("Android 开发 ｜ 3-5年 ｜ 本科", text(resume, R.id.resume_job));
        String[] shown = {"年龄：28 岁", "性别：男", "民族：汉族", "身高：175 cm", "体重：65 kg", "籍贯：广东深圳",
                "专业：计算机", "毕业院校：深圳大学", "婚姻情况：未婚", "职务：Android 开发", "分类：IT/互联网",
                "性质：全职", "月薪：15000 元", "工作地点：深圳市南山区", "三年 Android 开发", "2014-2018 深圳大学",
                "姓名：李小明", "电话：" + PER, "微信：wx" + PER, "住址：深圳市南山区科技园"};
        // The values are those registerPerson stores for a person. Each string is its own failure
        // message, so a miss names the missing field.
        for (String s : shown) assertTrue(s, shows(resume, s));
    }

    @Test
    public void feedbackIsRefusedEmptyAndStoredWhenSent() throws Exception {
        registerPerson(PER, "李小明");
        PerHubActivity hub = hub(PER, PASSWORD);
        // resume_delete opens the feedback screen too; only its intent is checked, and the test
        // goes on from resume_feedback.
        click(hub, R.id.resume_delete);
        assertEquals(PerFeedbackActivity.class.getName(),
                shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        click(hub, R.id.resume_feedback);
        PerFeedbackActivity feedback = follow(hub, PerFeedbackActivity.class);

        // Sending with no text must put an error on the text field and store nothing, so query
        // finds no feedback row and returns null.
        click(feedback, R.id.btn_feedback);
        assertEquals("请输入内容", ((EditText) feedback.findViewById(R.id.et_word)).getError().toString());
        assertEquals(null, query("SELECT word FROM feedback"));

        ((Spinner) feedback.findViewById(R.id.sp_type)).setSelection(1);
        // The spinner selection of position 1 just above is what gets stored as the type 功能异常 in
        // the row checked below.
        type(feedback, R.id.et_word, "列表加载太慢");
        click(feedback, R.id.btn_feedback);
        waitForToast("您的反馈已提交");
        // Joins account, kind, type and word with | so that one comparison also checks the sender
        // was stored as per.
        assertEquals(PER + "|per|功能异常|列表加载太慢",
                query("SELECT account || '|' || kind || '|' || type || '|' || word FROM feedback"));
        // The screen closes itself after sending, and 1500 ms of main-looper time is enough for
        // that close to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void weChatRowsAskForWeChat() throws Exception {
        registerPerson(PER, "李小明");
        PerHubActivity hub = hub(PER, PASSWORD);
        // ShadowToast.reset clears the first row's toast, so the second wait can only match the
        // toast from its own click.
        for (int row : new int[]{R.id.resume_attention, R.id.top}) {
            ShadowToast.reset();
            click(hub, row);
            waitForToast("请先安装微信");
        }
    }

    @Test
    public void privacyAndTermsLinksOpenTheirPages() throws Exception {
        PerLoginActivity login = launch(PerLoginActivity.class);
        click(login, R.id.termsLink);
        Intent terms = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        // Only the file name at the end of each link is checked, not the host before it.
        assertTrue(terms.getDataString().endsWith("/server_policy.html"));
        click(login, R.id.ysLink);
        Intent privacy = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertTrue(privacy.getDataString().endsWith("/privacy_policy.html"));

        // The person is registered only after the login-screen checks, because those links need no
        // account.
        registerPerson(PER, "李小明");
        PerHubActivity hub = hub(PER, PASSWORD);
        click(hub, R.id.resume_privacy);
        Intent hubPrivacy = shadowOf(hub).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, hubPrivacy.getAction());
        assertTrue(hubPrivacy.getDataString().endsWith("/privacy_policy.html"));
    }
}
