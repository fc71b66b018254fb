/*
 * Screen tests for a company account. They cover registering from the home tab, the registration
 * form's error messages, logging in from the home tab and the mine tab, and the hub's rows and
 * logout. Each test drives real activities through the AppTest helpers: type and click, wait for a
 * toast, then follow the intent the screen started and launch it. The backend is reset before each
 * test, so a test that needs an existing company registers one first, either through ComRegister
 * or through registerCompany.
 */
package com.zalvevel.shenzhen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;

/** A company's account: register, log in, the hub (issue 6, items 1-3). */
public class ComAccountTest extends AppTest {
    /**
     * The account the company logs in with; the form's contact phone field is filled with a
     * different number.
     */
    private static final String PHONE = "13900000001";

    /**
     * Fills every field of ComRegister with valid values. The tests then blank one field or pass a
     * bad account or password, so each attempt brings up exactly one message; calling it again
     * restores the other fields.
     */
    private static void fillRegister(Activity a, String phone, String password, String confirm) {
        type(a, R.id.com_name, "深圳市测试科技有限公司");
        type(a, R.id.com_introduction, "做软件的公司");
        type(a, R.id.com_contacts, "李小姐");
        type(a, R.id.com_phone, "0755-12345678");
        type(a, R.id.com_addressDetail, "深圳市南山区科技园");
        type(a, R.id.com_account, phone);
        type(a, R.id.com_password, password);
        type(a, R.id.com_confirm_password, confirm);
    }

    @Test
    public void registerFromJobTabOpensHubAndRefusesSamePhone() throws Exception {
        DefaultActivity home = launch(DefaultActivity.class);
        click(home, R.id.company_register);
        ComRegister reg = follow(home, ComRegister.class);
        fillRegister(reg, PHONE, PASSWORD, PASSWORD);
        // A fresh register succeeds with a toast and then opens the hub.
        click(reg, R.id.btn_register);
        waitForToast("注册成功");
        follow(reg, ComHubActivity.class);

        // The second form is launched directly; the same account must be refused with a toast.
        ComRegister again = launch(ComRegister.class);
        fillRegister(again, PHONE, PASSWORD, PASSWORD);
        click(again, R.id.btn_register);
        waitForToast("手机号已注册,请更换手机号！");
        // Waiting for the toast first makes sure the screen has answered before the test checks
        // that nothing else was started.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void registerFormMessages() throws Exception {
        ComRegister a = launch(ComRegister.class);
        // The two arrays are paired by index, so they must stay the same length and order; each
        // blank required field shows its message as that EditText's error.
        int[] required = {R.id.com_name, R.id.com_introduction, R.id.com_contacts, R.id.com_addressDetail};
        String[] messages = {"请输入企业名字", "请输入企业介绍", "请输入联系人", "请输入企业地址"};
        for (int i = 0; i < required.length; i++) {
            fillRegister(a, PHONE, PASSWORD, PASSWORD);
            type(a, required[i], "");
            click(a, R.id.btn_register);
            assertEquals(messages[i], error(a, required[i]));
        }
        // Ten digits give an error on the account field, while eleven digits starting with 12 pass
        // that check and are refused with a toast instead.
        fillRegister(a, "1390000000", PASSWORD, PASSWORD);
        click(a, R.id.btn_register);
        assertEquals("请输入有效的手机号", error(a, R.id.com_account));
        fillRegister(a, "12900000001", PASSWORD, PASSWORD);
        click(a, R.id.btn_register);
        waitForToast("请输入正确的手机号");
        fillRegister(a, PHONE, PASSWORD, "abc12346");
        click(a, R.id.btn_register);
        waitForToast("两次输入的密码不一致");
        fillRegister(a, PHONE, "", "");
        click(a, R.id.btn_register);
        waitForToast("密码不能为空");
        // Eight digits with no letters fail the mix-of-digits-and-letters rule.
        fillRegister(a, PHONE, "12345678", "12345678");
        click(a, R.id.btn_register);
        waitForToast("密码需为6-16位数字和字母的组合");
        // None of the invalid attempts may start another screen.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void logInFromJobTabAndAgainFromMineTab() throws Exception {
        registerCompany(PHONE, "深圳市测试科技有限公司");
        DefaultActivity home = launch(DefaultActivity.class);
        click(home, R.id.company_login);
        ComLoginActivity login = follow(home, ComLoginActivity.class);
        type(login, R.id.usernameInput, PHONE);
        type(login, R.id.passwordInput, "wrong123");
        click(login, R.id.loginButton);
        // The agreement toast comes before any credential check, so the checkbox is tested before
        // the password.
        waitForToast("请先同意用户协议");
        click(login, R.id.agreementCheckbox);
        click(login, R.id.loginButton);
        waitForToast("用户名或密码错误");
        // A wrong password leaves the user on the login screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        type(login, R.id.passwordInput, PASSWORD);
        click(login, R.id.loginButton);
        waitForToast("登录成功");
        follow(login, ComHubActivity.class);

        // After a successful login, the mine tab on a new home screen goes straight to the hub.
        DefaultActivity again = launch(DefaultActivity.class);
        click(again, R.id.tab_mine);
        follow(again, ComHubActivity.class);
    }

    @Test
    public void mineTabEntryAndStaleLogin() throws Exception {
        registerCompany(PHONE, "深圳市测试科技有限公司");
        DefaultActivity home = launch(DefaultActivity.class);
        click(home, R.id.tab_mine);
        click(home, R.id.company_layout);
        // With no login stored, the mine tab's company entry leads to the company login.
        follow(home, ComLoginActivity.class);

        logIn("com", PHONE);
        // The stored password now differs from the registered one, and the mine tab still ends at
        // the login screen.
        context().getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE).edit().putString("password", "old12345").commit();
        DefaultActivity stale = launch(DefaultActivity.class);
        click(stale, R.id.tab_mine);
        follow(stale, ComLoginActivity.class);
    }

    @Test
    public void hubRowsOpenTheirScreensAndLogoutClearsLogin() throws Exception {
        // Only the preferences are set and no company is registered; the hub opens on the stored
        // login alone.
        logIn("com", PHONE);
        ComHubActivity hub = launch(ComHubActivity.class);
        // The rows and the screens are paired by index. getNextStartedActivity removes each intent
        // as it reads it, so each check sees only the intent from its own click.
        int[] rows = {R.id.com_jobs, R.id.com_add_job, R.id.com_resumes, R.id.com_favorite, R.id.com_interview,
                R.id.com_message, R.id.com_password, R.id.com_feedback, R.id.com_pay, R.id.com_tel, R.id.com_home};
        Class<?>[] screens = {ComJobsActivity.class, AddJobActivity.class, ComResumesActivity.class,
                ComFavoriteActivity.class, ComInterviewActivity.class, ComGetMessageActivity.class,
                ComPassActivity.class, ComFeedbackActivity.class, ComPay.class, TelActivity.class, DefaultActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(hub, rows[i]);
            assertEquals(screens[i].getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        }
        // The hub is launched again for logout because the last row opened the home screen.
        hub = launch(ComHubActivity.class);
        click(hub, R.id.com_exit);
        assertEquals(ComLoginActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        // Logout empties the stored username, so a new hub redirects to login.
        assertEquals("", context().getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE).getString("username", ""));
        ComHubActivity out = launch(ComHubActivity.class);
        follow(out, ComLoginActivity.class);
    }
}
