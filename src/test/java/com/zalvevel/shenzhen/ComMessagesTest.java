/*
 * Checks the company side of messaging from end to end, through the app's screens and the database
 * behind them. Each test starts from the same seed: one company, one person, one posted job, and
 * the company logged in. The helpers find rows by the seeded phone numbers and job title. A
 * message is sent from a detail screen, then read back through the company hub or the person's
 * message lists, with logIn switching between the two sides. ComServiceTest reuses the static
 * helpers and COM.
 */
package com.zalvevel.shenzhen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;


import org.junit.Before;
import org.junit.Test;

import java.util.List;

/** A company's messages: to a person (12), from people (16), sent and recalled (17). */
public class ComMessagesTest extends AppTest {
    /**
     * These phone numbers are also the account keys. resume() and the SQL updates find their rows
     * by them.
     */
    static final String COM = "13800000001";
    static final String PER = "13900000002";

    /**
     * Order matters here. The job needs its company to exist before postJob, and the login comes
     * last so each test begins as the company.
     */
    @Before
    public void seed() throws Exception {
        registerCompany(COM, "深圳科技有限公司");
        registerPerson(PER, "李四");
        postJob(COM, "Android 工程师");
        logIn("com", COM);
    }

    /** Opens the company hub, taps the row and follows the screen it opens. */
    static <T extends Activity> T fromHub(int rowId, Class<T> screen) throws Exception {
        ComHubActivity hub = launch(ComHubActivity.class);
        click(hub, rowId);
        return follow(hub, screen);
    }

    /** Waits until the list holds n rows and gives the texts of its first. */
    static List<String> firstRow(Activity a, int listId, int n) throws Exception {
        RecyclerView list = a.findViewById(listId);
        // The adapter may be filled after launch returns. The wait needs an exact count, so a list
        // of 2 rows when 1 is expected keeps waiting instead of passing.
        waitFor(() -> list.getAdapter().getItemCount() == n);
        return texts(row(list, 0));
    }

    static View firstRowView(Activity a, int listId) {
        return row(a.findViewById(listId), 0);
    }

    /** The person's resume as the company opens it, loaded. */
    static ResumeDetail resume(String phone) throws Exception {
        // The id is read from the person table by phone. This opens the detail as a list row
        // would, without going through the 人才 tab.
        ResumeDetail d = launch(ResumeDetail.class, new Intent(context(), ResumeDetail.class)
                .putExtra("ResumeId", query("SELECT id FROM person WHERE account = ?", phone)));
        // The phone line appears only once the detail's data has arrived, so it marks the screen
        // as loaded.
        waitFor(() -> shows(d, "电话：" + phone));
        return d;
    }

    /** The job's page as a person opens it, loaded. */
    static JobDetail job(String title) throws Exception {
        JobDetail d = launch(JobDetail.class, new Intent(context(), JobDetail.class)
                .putExtra("JobId", query("SELECT id FROM job WHERE ask = ?", title)));
        // The seed sets the company name, so its appearance shows the job's page is filled.
        waitFor(() -> shows(d, "深圳科技有限公司"));
        return d;
    }

    @Test
    public void messageToPersonFromResume() throws Exception {
        ResumeDetail d = resume(PER);
        click(d, R.id.bottom_message);
        ComSendMessageActivity m = follow(d, ComSendMessageActivity.class);
        type(m, R.id.et_message, "请来面试");
        click(m, R.id.btn_send);
        // The first send is refused while the company is unpaid. The same screen then sends again
        // after the database flips the flag, so the check is made at send time.
        waitForToast("请升级为企业VIP会员");

        sql("UPDATE company SET vip = TRUE WHERE account = ?", COM);
        click(m, R.id.btn_send);
        waitForToast("消息已发送！");
        ComGetMessageActivity got = fromHub(R.id.com_message, ComGetMessageActivity.class);
        click(got, R.id.sent_message);
        ComSentMessageActivity sent = follow(got, ComSentMessageActivity.class);
        assertEquals("发送的消息", sent.getSupportActionBar().getTitle().toString());
        assertTrue(firstRow(sent, R.id.message_list, 1).contains("请来面试"));

        // Switching to the person shows the message was stored for the receiver, not only listed
        // as sent.
        logIn("per", PER);
        List<String> row = firstRow(launch(PerGetMessageActivity.class), R.id.message_list, 1);
        assertTrue(row.contains("深圳科技有限公司"));
        assertTrue(row.contains("请来面试"));
    }

    @Test
    public void messagesFromPeopleAreListedAndRead() throws Exception {
        logIn("per", PER);
        JobDetail d = job("Android 工程师");
        click(d, R.id.bottom_message);
        PerSendMessageActivity m = follow(d, PerSendMessageActivity.class);
        type(m, R.id.et_message, "我想应聘");
        click(m, R.id.btn_send);
        waitForToast("消息已发送！");
        // The sender's list shows the message as unread until the company opens its received list.
        assertTrue(firstRow(launch(PerSentMessageActivity.class), R.id.message_list, 1).contains("未读"));

        logIn("com", COM);
        List<String> row = firstRow(fromHub(R.id.com_message, ComGetMessageActivity.class), R.id.message_list, 1);
        assertTrue(row.contains("李四"));
        assertTrue(row.contains("我想应聘"));

        logIn("per", PER);
        // This check passes only because the company's received list was opened above.
        assertTrue(firstRow(launch(PerSentMessageActivity.class), R.id.message_list, 1).contains("已读"));
    }

    @Test
    public void sentMessageIsRecalled() throws Exception {
        sql("UPDATE company SET vip = TRUE WHERE account = ?", COM);
        ComSendMessageActivity m = launch(ComSendMessageActivity.class,
                new Intent(context(), ComSendMessageActivity.class).putExtra("ComUser", PER));
        type(m, R.id.et_message, "明天来面试");
        click(m, R.id.btn_send);
        waitForToast("消息已发送！");

        ComGetMessageActivity got = fromHub(R.id.com_message, ComGetMessageActivity.class);
        click(got, R.id.sent_message);
        ComSentMessageActivity sent = follow(got, ComSentMessageActivity.class);
        List<String> row = firstRow(sent, R.id.message_list, 1);
        assertTrue(row.contains("明天来面试"));
        assertTrue(row.contains("已送达：李四"));
        // performClick returns true only when the view has a click listener, so this also asserts
        // that the row offers recall.
        assertTrue(firstRowView(sent, R.id.message_list).findViewById(R.id.sent_delete).performClick());
        waitForToast("已撤回！");
        // After the recall the sent list reopens. With no messages left, the list view is hidden
        // rather than shown empty, and the table count shows the row was deleted.
        ComSentMessageActivity again = follow(sent, ComSentMessageActivity.class);
        waitFor(() -> again.findViewById(R.id.message_list).getVisibility() == View.GONE);
        assertEquals("0", query("SELECT COUNT(*) FROM message"));
    }
}
