/*
 * Covers the two things a paid company sends a job seeker: interview notices and messages. The
 * test acts as the company on its send screens, then as the seeker on the matching lists, then as
 * the company again where its view shows read state. paidCompanyAndPerson sets up a VIP company
 * and a person. onlyRow and shown read single-row lists, and pull triggers the paging these lists
 * do on refresh. Opening a notice or message as the seeker is what the later checks expect to have
 * changed its status.
 */
package com.zalvevel.shenzhen;

import static com.zalvevel.shenzhen.SeekerHubTest.COM;
import static com.zalvevel.shenzhen.SeekerHubTest.PER;
import static com.zalvevel.shenzhen.SeekerHubTest.hub;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;

import java.lang.reflect.Field;
import java.time.LocalDate;

/** What paid companies send the job seeker: interview notices and messages (issue 5, jobs 17, 18). */
public class SeekerNoticesTest extends AppTest {
    static final String COMPANY = "深圳市示例科技有限公司";

    static void paidCompanyAndPerson() throws Exception {
        registerCompany(COM, COMPANY);
        // The company is made VIP in the stub database, since these tests need a paid company.
        sql("UPDATE company SET vip = TRUE WHERE account = ?", COM);
        registerPerson(PER, "李小明");
    }

    static String shown(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The list's row once it holds exactly one. */
    static View onlyRow(RecyclerView list) throws Exception {
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        return row(list, 0);
    }

    /** The user's pull-to-refresh, which these lists use to load the next page. */
    static void pull(SwipeRefreshLayout layout) throws Exception {
        // Reads SwipeRefreshLayout's private mListener by reflection and calls onRefresh directly,
        // as a swipe would. If no listener is set, the cast value is null and the call throws
        // NullPointerException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    @Test
    public void interviewNoticesListTheirFieldsReadAsSeenAndOpenTheJob() throws Exception {
        follow(launch(PerInterviewActivity.class), PerLoginActivity.class); // no saved login: the person's login
        paidCompanyAndPerson();
        postJob(COM, "Android 开发工程师");
        PerHubActivity hub = hub(PER, PASSWORD);
        click(hub, R.id.per_interview);
        PerInterviewActivity none = follow(hub, PerInterviewActivity.class);
        // Before any notice is sent, the list must show its empty view.
        waitFor(() -> none.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);

        logIn("com", COM);
        // The ComUser extra carries the person's account that the notice is addressed to.
        ComSendInterviewActivity send = launch(ComSendInterviewActivity.class,
                new Intent(context(), ComSendInterviewActivity.class).putExtra("ComUser", PER));
        Spinner jobs = send.findViewById(R.id.interview_job);
        // Waits until the company name has loaded and the job spinner holds an entry starting with
        // ID, so the send picks the posted job rather than a placeholder.
        waitFor(() -> text(send, R.id.comname).length() > 3 && jobs.getSelectedItem().toString().startsWith("ID"));
        type(send, R.id.interview_time, "2025-07-01 10:00");
        type(send, R.id.et_message, "请带简历");
        click(send, R.id.btn_send);
        waitForToast("面试通知已发送！");

        // Logs in again as the seeker, because logIn above switched the saved account to the
        // company.
        hub = hub(PER, PASSWORD);
        click(hub, R.id.per_interview);
        PerInterviewActivity list = follow(hub, PerInterviewActivity.class);
        View row = onlyRow(list.findViewById(R.id.rv_resumes));
        assertEquals("Android 开发工程师", shown(row, R.id.job_job_name));
        assertEquals("面试公司：" + COMPANY, shown(row, R.id.comname));
        assertEquals("面试时间：2025-07-01 10:00", shown(row, R.id.intertime));
        assertEquals("联系人：张先生", shown(row, R.id.contacts));
        assertEquals("联系电话：" + COM, shown(row, R.id.phone));
        assertEquals("面试地址：深圳市南山区科技园", shown(row, R.id.interaddress));
        assertEquals("面试说明：请带简历", shown(row, R.id.notess));
        // The send date is compared with today's LocalDate in yyyy-MM-dd form, so app and test
        // must agree on the current day.
        assertEquals("发送时间：" + LocalDate.now(), shown(row, R.id.applydate));
        assertEquals("待查阅", shown(row, R.id.button_look));
        // With a single notice there is no further page, so the pull reports the last page instead
        // of loading more.
        pull(list.findViewById(R.id.swiperereshlayout));
        waitForToast("已经到最后一页！");

        // Reopening the list from the hub must show the notice as seen, which opening the list the
        // first time is expected to have done.
        click(hub, R.id.per_interview);
        PerInterviewActivity seen = follow(hub, PerInterviewActivity.class);
        View seenRow = onlyRow(seen.findViewById(R.id.rv_resumes));
        assertEquals("已查阅", shown(seenRow, R.id.button_look));
        // Tapping the job name opens that job's detail screen.
        seenRow.findViewById(R.id.job_job_name).performClick();
        JobDetail job = follow(seen, JobDetail.class);
        waitFor(() -> text(job, R.id.job_title).equals("Android 开发工程师"));
    }

    @Test
    public void messagesFromACompanyListAndTheCompanySeesThemRead() throws Exception {
        paidCompanyAndPerson();
        logIn("com", COM);
        ComSendMessageActivity send = launch(ComSendMessageActivity.class,
                new Intent(context(), ComSendMessageActivity.class).putExtra("ComUser", PER));
        type(send, R.id.et_message, "您好，欢迎来面试");
        click(send, R.id.btn_send);
        waitForToast("消息已发送！");
        ComSentMessageActivity sent = launch(ComSentMessageActivity.class);
        // Before the seeker opens anything, the company's sent list shows the message as unread.
        assertEquals("未读", shown(onlyRow(sent.findViewById(R.id.message_list)), R.id.read_status));

        PerHubActivity hub = hub(PER, PASSWORD);
        click(hub, R.id.message_number);
        PerGetMessageActivity got = follow(hub, PerGetMessageActivity.class);
        View row = onlyRow(got.findViewById(R.id.message_list));
        assertEquals(COMPANY, shown(row, R.id.message_sender));
        assertEquals("您好，欢迎来面试", shown(row, R.id.message_text));
        // Only the leading yyyy-MM-dd part of the send time is compared, so anything after it is
        // ignored; a value shorter than ten characters would throw.
        assertEquals(LocalDate.now().toString(), shown(row, R.id.message_sendtime).substring(0, 10));

        logIn("com", COM);
        ComSentMessageActivity again = launch(ComSentMessageActivity.class);
        // The company sees the message as read after the seeker's list has shown it.
        assertEquals("已读", shown(onlyRow(again.findViewById(R.id.message_list)), R.id.read_status));
    }
}
