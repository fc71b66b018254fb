/*
 * Covers a company's account rows in its hub: feedback, password change, paying for a job, and
 * customer service contacts. Every test starts with the company from ComMessagesTest.COM
 * registered and logged in, and opens each screen through fromHub. The password test checks the
 * change on the server by logging in through the real login screen with the old password and then
 * the new one.
 */
package com.zalvevel.shenzhen;

import static com.zalvevel.shenzhen.ComMessagesTest.COM;
import static com.zalvevel.shenzhen.ComMessagesTest.firstRow;
import static com.zalvevel.shenzhen.ComMessagesTest.firstRowView;
import static com.zalvevel.shenzhen.ComMessagesTest.fromHub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A company's account rows: feedback (18), password (19), pay (20), customer service (21). */
public class ComServiceTest extends AppTest {

    @Before
    public void seed() throws Exception {
        registerCompany(COM, "深圳科技有限公司");
        logIn("com", COM);
    }

    @Test
    public void feedbackIsStored() throws Exception {
        ComFeedbackActivity f = fromHub(R.id.com_feedback, ComFeedbackActivity.class);
        click(f, R.id.btn_feedback);
        // Empty feedback is stopped in the form as a field error, before anything is stored.
        assertEquals("请输入内容", ((EditText) f.findViewById(R.id.et_word)).getError().toString());

        type(f, R.id.et_word, "希望增加筛选");
        click(f, R.id.btn_feedback);
        waitForToast("您的反馈已提交");
        // The stored row is found by account, kind and text. type holds the value the screen
        // writes for this form.
        assertEquals("意见建议", query("SELECT type FROM feedback WHERE account = ? AND kind = 'com' AND word = ?",
                COM, "希望增加筛选"));
    }

    /** Types the new password twice and taps 确认修改. */
    private static void modify(ComPassActivity p, String password, String confirm) {
        type(p, R.id.et_password, password);
        type(p, R.id.et_confirm_password, confirm);
        click(p, R.id.btn_modify);
    }

    /** Logs in on the company login screen; gives the toast it answers. */
    private static ComLoginActivity login(String password) throws Exception {
        // Toasts are cleared first so that the wait below sees only this login's answer. A toast
        // left over from an earlier step would end the wait at once.
        ShadowToast.reset();
        ComLoginActivity l = launch(ComLoginActivity.class);
        click(l, R.id.agreementCheckbox);
        type(l, R.id.usernameInput, COM);
        type(l, R.id.passwordInput, password);
        click(l, R.id.loginButton);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return l;
    }

    @Test
    public void passwordChange() throws Exception {
        ComPassActivity p = fromHub(R.id.com_password, ComPassActivity.class);
        // The screen checks in this order: empty, then format, then mismatch. 123456 fails the
        // format check because it has no letter.
        modify(p, "", "");
        waitForToast("密码不能为空");
        modify(p, "123456", "123456");
        waitForToast("密码需为6-16位数字和字母的组合");
        modify(p, "newpass99", "newpass98");
        waitForToast("两次输入的密码不一致");

        // With the stored password replaced by a wrong one, the change is refused. The request
        // therefore depends on that stored value.
        context().getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE).edit().putString("password", "wrong123").commit();
        modify(launch(ComPassActivity.class), "newpass99", "newpass99");
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("修改失败"));

        // logIn restores the correct stored state before the real change.
        logIn("com", COM);
        ComPassActivity right = launch(ComPassActivity.class);
        modify(right, "newpass99", "newpass99");
        waitForToast("修改成功");
        // A successful change closes the screen.
        assertTrue(right.isFinishing());

        // PASSWORD is the base's default password. After the change it must be refused and the new
        // password accepted.
        login(PASSWORD);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        ComLoginActivity l = login("newpass99");
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        follow(l, ComHubActivity.class);
    }

    @Test
    public void payFromJobStatusNeedsWeChat() throws Exception {
        postJob(COM, "Android 工程师");
        ComJobsActivity jobs = fromHub(R.id.com_jobs, ComJobsActivity.class);
        // A freshly posted job shows as unpaid, and its status view leads to the pay screen.
        assertTrue(firstRow(jobs, R.id.rv_positions, 1).contains("待支付"));
        assertTrue(firstRowView(jobs, R.id.rv_positions).findViewById(R.id.tv_status).performClick());
        follow(jobs, ComPay.class);
        // The payment app is not installed in the test environment, so the pay screen says so.
        waitForToast("请先安装微信");
    }

    @Test
    public void customerServiceDialsAndCopies() throws Exception {
        TelActivity t = fromHub(R.id.com_tel, TelActivity.class);
        assertTrue(shows(t, "客服电话：13900001111"));
        click(t, R.id.tv_phone_number);
        // The tap starts a dial intent, which only fills in the number and does not place a call.
        Intent dial = shadowOf(t).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900001111", dial.getDataString());

        assertTrue(shows(t, "客服微信：13900001111"));
        assertTrue(t.findViewById(R.id.tv_wechat_id).performLongClick());
        ClipboardManager clipboard = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("13900001111", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
