/*
 * Tests a company dealing with candidates: interview notices sent from a person's resume, resumes
 * received through applications, and the company's list of notices it has sent. Every test starts
 * with a registered company that has one posted job, a registered person, and a stored company
 * login. The two accounts and the screen helpers come from ComMessagesTest. The paid status is
 * written straight into the backend's company table with sql, and results are checked on both
 * sides by switching the stored login between "com" and "per".
 */
package com.zalvevel.shenzhen;

import static com.zalvevel.shenzhen.ComMessagesTest.COM;
import static com.zalvevel.shenzhen.ComMessagesTest.PER;
import static com.zalvevel.shenzhen.ComMessagesTest.firstRow;
import static com.zalvevel.shenzhen.ComMessagesTest.firstRowView;
import static com.zalvevel.shenzhen.ComMessagesTest.fromHub;
import static com.zalvevel.shenzhen.ComMessagesTest.job;
import static com.zalvevel.shenzhen.ComMessagesTest.resume;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

/** A company and its candidates: interview notices (13, 15) and received resumes (14). */
public class ComCandidatesTest extends AppTest {

    @Before
    public void seed() throws Exception {
        registerCompany(COM, "深圳科技有限公司");
        registerPerson(PER, "李四");
        postJob(COM, "Android 工程师");
        logIn("com", COM);
    }

    /** A paid company's notice to the person, sent from its form. */
    private static void sendNotice() throws Exception {
        // Marks the company paid in the store so the send is not refused for lack of VIP.
        sql("UPDATE company SET vip = TRUE WHERE account = ?", COM);
        ComSendInterviewActivity s = launch(ComSendInterviewActivity.class,
                new Intent(context(), ComSendInterviewActivity.class).putExtra("ComUser", PER));
        // The job spinner fills from an asynchronous answer, so the test waits until it shows the
        // posted job before typing. endsWith is used because the item text carries a prefix in
        // front of the title.
        waitFor(() -> ((Spinner) s.findViewById(R.id.interview_job)).getSelectedItem().toString().endsWith("Android 工程师"));
        type(s, R.id.interview_time, "6月1日 10:00");
        click(s, R.id.btn_send);
        waitForToast("面试通知已发送！");
    }

    @Test
    public void interviewNoticeFromResume() throws Exception {
        // a paid company with no jobs is asked to choose one, and nothing is stored
        registerCompany("13800000002", "深圳无职位有限公司");
        // This company is paid, so the only thing that can block the send is the missing job.
        sql("UPDATE company SET vip = TRUE WHERE account = ?", "13800000002");
        logIn("com", "13800000002");
        ComSendInterviewActivity none = launch(ComSendInterviewActivity.class,
                new Intent(context(), ComSendInterviewActivity.class).putExtra("ComUser", PER));
        waitFor(() -> shows(none, "公司：深圳无职位有限公司"));
        // The header condition can be met before the job list arrives, so the extra pause lets
        // that answer land before the send.
        Thread.sleep(500); // lets the job list's answer arrive too
        type(none, R.id.interview_time, "6月1日 10:00");
        click(none, R.id.btn_send);
        waitForToast("请选择面试职位！");
        // The refused send must leave the interview table empty.
        assertEquals("0", query("SELECT COUNT(*) FROM interview"));
        logIn("com", COM);

        ResumeDetail d = resume(PER);
        click(d, R.id.bottom_apply);
        ComSendInterviewActivity s = follow(d, ComSendInterviewActivity.class);
        Spinner jobs = s.findViewById(R.id.interview_job);
        // Both the company details and the one job must have loaded before the form is checked.
        waitFor(() -> shows(s, "公司：深圳科技有限公司") && jobs.getSelectedItem().toString().endsWith(":Android 工程师"));
        assertEquals(1, jobs.getCount());
        assertTrue(shows(s, "面试地点：深圳市南山区科技园"));
        assertTrue(shows(s, "联系人：张先生"));
        assertTrue(shows(s, "电话：" + COM));

        click(s, R.id.btn_send);
        // Without a time the form reports a field error and sends nothing.
        assertEquals("请输入面试时间！", ((TextView) s.findViewById(R.id.interview_time)).getError().toString());
        type(s, R.id.interview_time, "6月1日 10:00");
        type(s, R.id.et_message, "带上简历");
        click(s, R.id.btn_send);
        // The same form is sent three times: refused while unpaid, accepted once VIP is set, then
        // refused as already sent.
        waitForToast("请升级VIP会员！");
        sql("UPDATE company SET vip = TRUE WHERE account = ?", COM);
        click(s, R.id.btn_send);
        waitForToast("面试通知已发送！");
        click(s, R.id.btn_send);
        waitForToast("您已经发送过！");

        logIn("per", PER);
        // The person's interview list must show every part of the notice that was entered on the
        // form.
        List<String> row = firstRow(launch(PerInterviewActivity.class), R.id.rv_resumes, 1);
        assertTrue(row.contains("Android 工程师"));
        assertTrue(row.contains("面试公司：深圳科技有限公司"));
        assertTrue(row.contains("面试时间：6月1日 10:00"));
        assertTrue(row.contains("面试地址：深圳市南山区科技园"));
        assertTrue(row.contains("面试说明：带上简历"));
    }

    @Test
    public void receivedResumeIsLookedAndContacted() throws Exception {
        logIn("per", PER);
        // The person applies from the job's detail page, so the company then has one received
        // resume.
        JobDetail d = job("Android 工程师");
        click(d, R.id.bottom_apply);
        waitForToast("投递成功！");

        logIn("com", COM);
        ComResumesActivity r = fromHub(R.id.com_resumes, ComResumesActivity.class);
        List<String> row = firstRow(r, R.id.rv_resumes, 1);
        assertTrue(row.contains("李四"));
        assertTrue(row.stream().anyMatch(t -> t.startsWith("应聘职位：Android 工程师")));
        // A new application starts as not viewed and not contacted.
        assertTrue(row.contains("未查看"));
        assertTrue(row.contains("未联系"));
        assertTrue(firstRowView(r, R.id.rv_resumes).findViewById(R.id.resumes_name).performClick());
        ResumeDetail detail = follow(r, ResumeDetail.class);
        // Waiting for the phone number makes sure the detail screen has loaded before the list is
        // read again.
        waitFor(() -> shows(detail, "电话：" + PER));

        r = fromHub(R.id.com_resumes, ComResumesActivity.class);
        assertTrue(firstRow(r, R.id.rv_resumes, 1).contains("已查看"));
        logIn("per", PER);
        // Opening the resume marks it as viewed for the company and as read in the person's
        // PerSendActivity.
        assertTrue(firstRow(launch(PerSendActivity.class), R.id.rv_resumes, 1).contains("已查阅"));

        logIn("com", COM);
        // r is the earlier list instance; marking a contact shows a toast and starts a new list,
        // which shows the new state.
        assertTrue(firstRowView(r, R.id.rv_resumes).findViewById(R.id.resume_contact).performClick());
        waitForToast("已标记联系！");
        assertTrue(firstRow(follow(r, ComResumesActivity.class), R.id.rv_resumes, 1).contains("已联系"));
    }

    @Test
    public void receivedResumesEmptyThenPastLastPage() throws Exception {
        ComResumesActivity r = fromHub(R.id.com_resumes, ComResumesActivity.class);
        // With no applications the list is hidden and the empty text is shown.
        waitFor(() -> r.findViewById(R.id.rv_resumes).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, r.findViewById(R.id.tv_empty).getVisibility());
        SwipeRefreshLayout swipe = r.findViewById(R.id.swiperereshlayout);
        // SwipeRefreshLayout has no public way to fire its listener, so the private field is read
        // by reflection; the refresh asks for page 2, which ends in the last-page toast.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitForToast("已经到最后一页！");
    }

    @Test
    public void sentNoticesShowReadAndAreWithdrawn() throws Exception {
        sendNotice();
        ComInterviewActivity list = fromHub(R.id.com_interview, ComInterviewActivity.class);
        List<String> row = firstRow(list, R.id.rv_resumes, 1);
        assertTrue(row.contains("李四"));
        assertTrue(row.contains("面试职位：Android 工程师"));
        assertTrue(row.contains("面试时间：6月1日 10:00"));
        // A notice shows as unread until the person opens their interview list.
        assertTrue(row.contains("待查阅"));

        logIn("per", PER);
        // Loading the person's list is what marks the notice as read.
        firstRow(launch(PerInterviewActivity.class), R.id.rv_resumes, 1);
        logIn("com", COM);
        list = fromHub(R.id.com_interview, ComInterviewActivity.class);
        assertTrue(firstRow(list, R.id.rv_resumes, 1).contains("已查阅"));

        assertTrue(firstRowView(list, R.id.rv_resumes).findViewById(R.id.resume_look).performClick());
        // Withdrawing shows a toast, then reopens the list, which is now empty.
        waitForToast("已撤回！");
        ComInterviewActivity again = follow(list, ComInterviewActivity.class);
        waitFor(() -> again.findViewById(R.id.rv_resumes).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, again.findViewById(R.id.tv_empty).getVisibility());
    }
}
