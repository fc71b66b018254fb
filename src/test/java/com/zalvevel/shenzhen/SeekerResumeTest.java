/*
 * Exercises the job seeker's own screens for editing the resume, changing the password, hiding the
 * resume and uploading a photo. Each runs against the stub backend and is then checked on the
 * screens that show the result. Small helpers read and set spinners, and open the edit form or the
 * resume from a logged-in hub once the server's data has filled them. talent switches to the
 * company login to read the names in the company's talent tab, so callers must log back in as the
 * seeker afterwards. Failures are produced by changing the stored password in SQL or by pointing
 * the default proxy at an unusable address.
 */
package com.zalvevel.shenzhen;

import static com.zalvevel.shenzhen.SeekerHubTest.COM;
import static com.zalvevel.shenzhen.SeekerHubTest.PER;
import static com.zalvevel.shenzhen.SeekerHubTest.hub;
import static com.zalvevel.shenzhen.SeekerHubTest.pref;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The job seeker's own resume: modify, password, hide, photo (issue 5, jobs 13-16). */
public class SeekerResumeTest extends AppTest {
    /**
     * Serves both as the new password and, written in SQL, as the value that makes a saved login
     * stale.
     */
    static final String NEW_PASSWORD = "xyz98765";

    /**
     * Returns the selected item's text, and throws NullPointerException if the spinner has no
     * selection.
     */
    static String chosen(Activity a, int spinner) {
        return ((Spinner) a.findViewById(spinner)).getSelectedItem().toString();
    }

    static void choose(Activity a, int spinner, int position) {
        ((Spinner) a.findViewById(spinner)).setSelection(position);
    }

    /**
     * Waits for the name field to equal the expected name. That proves the stored resume has
     * loaded, and after an edit it proves the new value came back.
     */
    static PerModifyActivity openModify(PerHubActivity hub, String name) throws Exception {
        click(hub, R.id.resume_modification);
        PerModifyActivity form = follow(hub, PerModifyActivity.class);
        waitFor(() -> text(form, R.id.et_name).equals(name));
        return form;
    }

    static ResumeDetail openResume(PerHubActivity hub) throws Exception {
        click(hub, R.id.resume_view);
        ResumeDetail resume = follow(hub, ResumeDetail.class);
        waitFor(() -> !text(resume, R.id.resume_name).isEmpty());
        return resume;
    }

    @Test
    public void modifyLoadsTheStoredResumeAndTheChangeShowsOnTheResume() throws Exception {
        registerPerson(PER, "李小明");
        PerHubActivity hub = hub(PER, PASSWORD);
        PerModifyActivity form = openModify(hub, "李小明");
        // fields and stored are parallel arrays, where stored[i] is the value registerPerson saved
        // for fields[i]; the two must keep the same length.
        int[] fields = {R.id.et_age, R.id.et_nation, R.id.et_height, R.id.et_weight, R.id.et_hometown, R.id.et_major,
                R.id.et_school, R.id.et_education_experience, R.id.et_salary, R.id.et_job_title,
                R.id.et_work_experience, R.id.et_address, R.id.et_wechat};
        String[] stored = {"28", "汉族", "175", "65", "广东深圳", "计算机", "深圳大学", "2014-2018 深圳大学", "15000",
                "Android 开发", "三年 Android 开发", "深圳市南山区科技园", "wx" + PER};
        for (int i = 0; i < fields.length; i++) assertEquals(stored[i], text(form, fields[i]));
        // Spinners are checked by the text of the selected entry, so the form must have matched
        // each stored value to an entry.
        assertEquals("本科", chosen(form, R.id.sp_education));
        assertEquals("IT/互联网", chosen(form, R.id.sp_job_category));
        assertEquals("深圳市南山区", chosen(form, R.id.sp_job_city));
        assertEquals("3-5年", chosen(form, R.id.sp_work_experience));

        // Spinner choices are set by position. The resume below shows what each one maps to:
        // sp_education 5 becomes 硕士 and sp_work_experience 4 becomes 5-10年 in the heading.
        type(form, R.id.et_name, "李大明");
        choose(form, R.id.sp_sex, 1);
        choose(form, R.id.sp_marriage, 1);
        choose(form, R.id.sp_education, 5);
        choose(form, R.id.sp_job_nature, 1);
        choose(form, R.id.sp_job_city, 2);
        choose(form, R.id.sp_work_experience, 4);
        click(form, R.id.btn_modify);
        waitForToast("修改成功");
        // A successful save closes the form.
        assertTrue(form.isFinishing());

        ResumeDetail resume = openResume(hub);
        assertEquals("李大明", text(resume, R.id.resume_name));
        assertEquals("Android 开发 ｜ 5-10年 ｜ 硕士", text(resume, R.id.resume_job));
        for (String s : new String[]{"性别：女", "婚姻情况：已婚", "性质：兼职", "工作地点：深圳市罗湖区"}) {
            assertTrue(s, shows(resume, s));
        }

        // Reopening the form checks that the new choices come back from the server into the
        // spinners, not only onto the resume.
        PerModifyActivity again = openModify(hub, "李大明");
        assertEquals(Arrays.asList("女", "已婚", "硕士", "兼职", "深圳市罗湖区", "5-10年"), Arrays.asList(
                chosen(again, R.id.sp_sex), chosen(again, R.id.sp_marriage), chosen(again, R.id.sp_education),
                chosen(again, R.id.sp_job_nature), chosen(again, R.id.sp_job_city),
                chosen(again, R.id.sp_work_experience)));
    }

    @Test
    public void modifyRefusesMissingFieldsAndAStaleLogin() throws Exception {
        registerPerson(PER, "李小明");
        logIn("per", PER);
        PerModifyActivity form = launch(PerModifyActivity.class);
        waitFor(() -> text(form, R.id.et_name).equals("李小明"));
        // required and messages are parallel arrays: clearing required[i] must give messages[i].
        // Each field is restored before the next one is cleared, so only one is empty at a time.
        int[] required = {R.id.et_name, R.id.et_job_title, R.id.et_address};
        String[] messages = {"姓名不能为空", "具体职位不能为空", "住址不能为空"};
        for (int i = 0; i < required.length; i++) {
            String kept = text(form, required[i]);
            type(form, required[i], "");
            click(form, R.id.btn_modify);
            waitForToast(messages[i]);
            type(form, required[i], kept);
        }
        // Changing the stored password behind the form leaves the saved login stale, and the
        // server then refuses the save.
        sql("UPDATE person SET password = ? WHERE account = ?", NEW_PASSWORD, PER);
        click(form, R.id.btn_modify);
        waitForToast("修改失败: error");
        // Points the default ProxySelector at port 1 on the loopback address so that connections
        // fail. The finally block restores the old selector so later tests have a working network.
        ProxySelector direct = ProxySelector.getDefault();
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 1))); // the network is down
        try {
            PerModifyActivity offline = launch(PerModifyActivity.class);
            waitForToast("网络请求失败");
            click(offline, R.id.btn_modify);
            waitForToast("姓名不能为空"); // no placeholder name to save
        } finally {
            ProxySelector.setDefault(direct);
        }
    }

    @Test
    public void passwordChangeLetsOnlyTheNewPasswordLogIn() throws Exception {
        registerPerson(PER, "李小明");
        PerHubActivity hub = hub(PER, PASSWORD);
        click(hub, R.id.resume_password);
        PerPassActivity pass = follow(hub, PerPassActivity.class);
        type(pass, R.id.et_password, NEW_PASSWORD);
        type(pass, R.id.et_confirm_password, NEW_PASSWORD);
        click(pass, R.id.btn_modify);
        waitForToast("修改成功");
        assertTrue(pass.isFinishing());
        // The saved login's password is updated as well, so the seeker stays logged in with the
        // new one.
        assertEquals(NEW_PASSWORD, pref("password"));

        // The old password must now fail at the login screen and start nothing; the hub helper
        // then logs in with the new one.
        PerLoginActivity login = launch(PerLoginActivity.class);
        type(login, R.id.usernameInput, PER);
        type(login, R.id.passwordInput, PASSWORD);
        click(login, R.id.agreementCheckbox);
        click(login, R.id.loginButton);
        waitForToast("用户名或密码错误");
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("李小明", text(hub(PER, NEW_PASSWORD), R.id.name));
    }

    @Test
    public void passwordRulesAndAWrongOldPasswordAreRefused() throws Exception {
        registerPerson(PER, "李小明");
        logIn("per", PER);
        PerPassActivity pass = launch(PerPassActivity.class);
        // Each case is {password, confirm, expected toast}: both empty, five characters, then two
        // values that differ only in the last digit.
        String[][] cases = {{"", "", "密码不能为空"}, {"abc12", "abc12", "密码需为6-16位数字和字母的组合"},
                {NEW_PASSWORD, "xyz98766", "两次输入的密码不一致"}};
        for (String[] c : cases) {
            type(pass, R.id.et_password, c[0]);
            type(pass, R.id.et_confirm_password, c[1]);
            click(pass, R.id.btn_modify);
            waitForToast(c[2]);
        }
        // The server now holds a password that differs from the saved one.
        sql("UPDATE person SET password = ? WHERE account = ?", "other123", PER); // the stored old one is stale
        // Only the confirm field is retyped. et_password still holds NEW_PASSWORD from the last
        // case, so the two now match and the request reaches the server, which refuses it.
        type(pass, R.id.et_confirm_password, NEW_PASSWORD);
        click(pass, R.id.btn_modify);
        waitForToast("修改失败: error");
        // A refused change leaves the saved password unchanged.
        assertEquals(PASSWORD, pref("password"));
    }

    /** Names in the company's 人才 tab (BusinessFragment), once the list holds the expected one. */
    static List<String> talent(String expected) throws Exception {
        // Leaves the company's login saved; callers who need the seeker again must call logIn
        // themselves.
        logIn("com", COM);
        DefaultActivity home = launch(DefaultActivity.class);
        click(home, R.id.tab_business);
        List<String> names = new ArrayList<>();
        // The list loads asynchronously and may hold rows before the expected name arrives, so
        // names is cleared and rebuilt on each poll. The last poll's names are returned, including
        // any others.
        waitFor(() -> {
            names.clear();
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                // Only BusinessFragment instances are read; any other fragment on the home screen
                // is skipped.
                if (!(f instanceof BusinessFragment)) continue;
                RecyclerView list = f.getView().findViewById(R.id.job_rv);
                for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                    names.add(((TextView) row(list, i).findViewById(R.id.resumes_name)).getText().toString());
                }
            }
            return names.contains(expected);
        });
        return names;
    }

    @Test
    public void hiddenResumeLeavesTheCompanysListAndComesBackWhenShown() throws Exception {
        registerCompany(COM, "深圳市示例科技有限公司");
        // A second person keeps the talent list non-empty while the first is hidden, so the wait
        // still has a name to find.
        registerPerson("13900000002", "王小红");
        registerPerson(PER, "李小明");
        PerHubActivity hub = hub(PER, PASSWORD);
        click(hub, R.id.resume_hide);
        PerHideActivity hide = follow(hub, PerHideActivity.class);
        assertEquals("隐藏简历", text(hide, R.id.btn_hide));
        click(hide, R.id.btn_hide);
        waitForToast("设置成功");
        assertTrue(text(hide, R.id.tv_hide_status).contains("已隐藏"));
        // The hidden seeker is gone from the list, which holds exactly the other person.
        assertEquals(Arrays.asList("王小红"), talent("王小红"));

        // back on the same hub, 隐藏简历 opens hidden and 公开简历 shows the resume again
        hide.finish();
        logIn("per", PER); // talent() looked as the company
        // Restarting the existing hub makes it reload, so its resume_hide row can pass on the new
        // hidden state.
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(hub);
        Intent[] again = new Intent[1];
        // Clicks until the started intent's ResumeHide extra reads True in any case, which waits
        // out the hub's reload. A missing extra compares false and keeps the wait going.
        waitFor(() -> {
            click(hub, R.id.resume_hide);
            again[0] = shadowOf(hub).getNextStartedActivity();
            return "True".equalsIgnoreCase(again[0].getStringExtra("ResumeHide"));
        });
        // The captured intent is launched as it is, so the hide screen gets the extra exactly as
        // the hub sent it.
        PerHideActivity shown = launch(PerHideActivity.class, again[0]);
        assertTrue(text(shown, R.id.tv_hide_status).contains("已隐藏"));
        assertEquals("公开简历", text(shown, R.id.btn_hide));
        click(shown, R.id.btn_hide);
        waitForToast("设置成功");
        assertTrue(text(shown, R.id.tv_hide_status).contains("已公开"));
        // Once the resume is public both people are listed, in the order asserted here.
        assertEquals(Arrays.asList("李小明", "王小红"), talent("李小明"));
    }

    /**
     * Decoded below and served as the picked image; its width and height are what waitForUpload
     * waits for.
     */
    static final String PNG_7X3 =
            "iVBORw0KGgoAAAANSUhEUgAAAAcAAAADCAIAAADQoYKSAAAAEklEQVR4nGP4z8CAibAI4RQFAMeWFOx1QjWwAAAAAElFTkSuQmCC";

    /** Waits for the view to show the 7x3 image uploaded here (the placeholders are larger). */
    static void waitForUpload(ImageView view) throws Exception {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // Picasso delivers in 200 ms batches
            Drawable d = view.getDrawable();
            // Only a bitmap of exactly 7 by 3 counts, so a placeholder or an earlier image keeps
            // the wait going.
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 7
                    && ((BitmapDrawable) d).getBitmap().getHeight() == 3;
        });
    }

    @Test
    public void pickedPhotoUploadsAndShowsOnTheHubAndTheResume() throws Exception {
        registerPerson(PER, "李小明");
        PerHubActivity hub = hub(PER, PASSWORD);
        click(hub, R.id.resume_update);
        PerPicActivity pic = follow(hub, PerPicActivity.class);
        Uri empty = Uri.parse("content://com.example.gallery/picked/1");
        Uri image = Uri.parse("content://com.example.gallery/picked/2");
        // Two content URIs are registered with Robolectric's content resolver: one yields no bytes
        // and the other yields the image bytes.
        shadowOf(pic.getContentResolver()).registerInputStream(empty, new ByteArrayInputStream(new byte[0]));
        shadowOf(pic.getContentResolver()).registerInputStream(image,
                new ByteArrayInputStream(Base64.decode(PNG_7X3, Base64.DEFAULT)));

        // The empty pick goes first. Its failed upload must leave the screen open for a second
        // pick, which then succeeds.
        for (Uri picked : new Uri[]{empty, image}) {
            click(pic, R.id.btn_choose);
            // The pick intent is taken off Robolectric's queue, and receiveResult hands the chosen
            // URI back as a gallery would.
            Intent pick = shadowOf(pic).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
            assertEquals("image/*", pick.getType());
            shadowOf(pic).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
            waitForToast(picked == empty ? "上传失败" : "上传成功");
        }
        // The successful upload closes the photo screen.
        assertTrue(pic.isFinishing());

        // Restarting the hub makes it reload its photo; the resume must then show the same upload.
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(hub);
        waitForUpload(hub.findViewById(R.id.photo));
        ResumeDetail resume = openResume(hub);
        waitForUpload(resume.findViewById(R.id.resume_pic));
    }
}
