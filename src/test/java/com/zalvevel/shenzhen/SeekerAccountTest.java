/*
 * Tests a job seeker's registration and login screens, both reached from the launcher's job tab.
 * Each test submits the form repeatedly, adding one field each time and checking the message for
 * the first rule still broken. The order in which the screen applies its checks is therefore part
 * of what is tested. Errors found in the form are read from the fields, while later checks show up
 * as toasts.
 */
package com.zalvevel.shenzhen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;

/** Job seeker's jobs: register a resume and log in (issue 5, items 9-10). */
public class SeekerAccountTest extends AppTest {
    static final String PHONE = "13700000003";

    @Test
    public void registerResumeChecksEachFieldThenOpensHubOnceAPhone() throws Exception {
        ResumeRegister r = fromJobTab(R.id.register_resume, ResumeRegister.class);
        register(r);
        assertEquals("请输入姓名", error(r, R.id.et_name));
        type(r, R.id.et_name, "赵六");
        register(r);
        assertEquals("请输入求职职位", error(r, R.id.et_job_title));
        type(r, R.id.et_job_title, "Android 开发");
        register(r);
        assertEquals("请输入住址", error(r, R.id.et_address));
        type(r, R.id.et_address, "深圳市福田区");
        // Ten digits fail the form's length check, which shows as a field error.
        type(r, R.id.et_username, "1370000000");
        register(r);
        assertEquals("请输入有效的手机号", error(r, R.id.et_username));
        // An eleven-digit number starting with 12 passes the form but is refused by a later check,
        // shown as a toast.
        type(r, R.id.et_username, "12700000003");
        register(r);
        waitForToast("请输入正确的手机号");
        type(r, R.id.et_username, PHONE);
        register(r);
        waitForToast("密码不能为空");
        // Letters only are refused even when both entries match.
        type(r, R.id.et_password, "abcdefgh");
        type(r, R.id.et_confirm_password, "abcdefgh");
        register(r);
        waitForToast("密码需为6-16位数字和字母的组合");
        // Only the password changes here. The confirm field still holds abcdefgh, so the two
        // entries differ.
        type(r, R.id.et_password, PASSWORD);
        register(r);
        waitForToast("两次输入的密码不一致");
        type(r, R.id.et_confirm_password, PASSWORD);
        register(r);
        waitForToast("注册成功");
        PerHubActivity hub = follow(r, PerHubActivity.class);
        waitFor(() -> "赵六".equals(text(hub, R.id.name)));

        // Registering the same phone a second time is refused.
        ResumeRegister again = fromJobTab(R.id.register_resume, ResumeRegister.class);
        type(again, R.id.et_name, "赵六");
        type(again, R.id.et_job_title, "Android 开发");
        type(again, R.id.et_address, "深圳市福田区");
        type(again, R.id.et_username, PHONE);
        type(again, R.id.et_password, PASSWORD);
        type(again, R.id.et_confirm_password, PASSWORD);
        register(again);
        waitForToast("手机号已注册,请更换手机号！");
    }

    @Test
    public void loginChecksAgreementFieldsAndPasswordThenOpensHub() throws Exception {
        registerPerson(PHONE, "赵六");
        PerLoginActivity l = fromJobTab(R.id.job_login, PerLoginActivity.class);
        click(l, R.id.loginButton);
        waitForToast("请先同意用户协议");
        click(l, R.id.agreementCheckbox);
        click(l, R.id.loginButton);
        assertEquals("请输入手机号", error(l, R.id.usernameInput));
        // Login first checks that both fields are filled. The short number passes that check, so
        // the empty password is reported next. Only with both fields filled is the number itself
        // rejected.
        type(l, R.id.usernameInput, "1370000");
        click(l, R.id.loginButton);
        assertEquals("请输入密码", error(l, R.id.passwordInput));
        type(l, R.id.passwordInput, "wrong123");
        click(l, R.id.loginButton);
        assertEquals("请输入有效的手机号", error(l, R.id.usernameInput));
        type(l, R.id.usernameInput, PHONE);
        click(l, R.id.loginButton);
        waitForToast("用户名或密码错误");
        type(l, R.id.passwordInput, PASSWORD);
        click(l, R.id.loginButton);
        waitForToast("登录成功");
        follow(l, PerHubActivity.class);
    }

    @Test
    public void mineTabLogsInAgainFromTheStoredAccount() throws Exception {
        registerPerson(PHONE, "赵六");
        logIn("per", PHONE);
        DefaultActivity a = launch(DefaultActivity.class);
        click(a, R.id.tab_mine);
        PerHubActivity hub = follow(a, PerHubActivity.class);
        waitFor(() -> "赵六".equals(text(hub, R.id.name)));

        // The stored account is unknown, so the automatic login fails and the tab falls back to
        // the login screen.
        logIn("per", "13700000009"); // an account the server does not know
        DefaultActivity b = launch(DefaultActivity.class);
        click(b, R.id.tab_mine);
        follow(b, PerLoginActivity.class);
    }

    /** From the launcher, one of the job tab's four entries. */
    private static <T extends Activity> T fromJobTab(int entry, Class<T> screen) throws Exception {
        DefaultActivity a = launch(DefaultActivity.class);
        click(a, entry);
        return follow(a, screen);
    }

    private static void register(ResumeRegister r) {
        click(r, R.id.btn_register);
        // Idling the main looper lets the click's posted work finish, so field errors are in place
        // before the checks read them.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
