/*
 * Drives three things a job seeker does with one posted job: keeping it, applying for it and
 * messaging its company. Each runs from the job detail screen through the seeker's hub lists. For
 * applying and messaging, the test switches to the company's login so that the company's view
 * changes the status the seeker then sees. Every test starts from seed's one company, one job and
 * logged-in person, and opens that job with openJob from SeekerBrowseTest. Each list is checked at
 * exactly one row. Then its delete or withdraw button is clicked, and the reopened screen must
 * show its empty view.
 */
package com.zalvevel.shenzhen;

import static com.zalvevel.shenzhen.SeekerBrowseTest.openJob;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

/** Job seeker's jobs: keep, apply for and write about a job (issue 5, items 6-8). */
public class SeekerDealingsTest extends AppTest {
    static final String COMPANY = "13800000002";
    static final String PERSON = "13900000002";

    /**
     * Runs before each test. The company must exist before postJob can post for it, and the
     * person's login comes last so that openJob and the hub act as the seeker.
     */
    @Before
    public void seed() throws Exception {
        registerCompany(COMPANY, "深圳乙网络有限公司");
        postJob(COMPANY, "Java 后端工程师");
        registerPerson(PERSON, "王五");
        logIn("per", PERSON);
    }

    @Test
    public void keptJobListsUnderHubKeepsWithDateAndDeletes() throws Exception {
        JobDetail d = openJob();
        // The second click checks that a repeat keep is refused with its own toast rather than
        // stored again.
        click(d, R.id.bottom_favorite);
        waitForToast("收藏成功！");
        click(d, R.id.bottom_favorite);
        waitForToast("您已收藏过");

        PerHubActivity hub = launch(PerHubActivity.class);
        // The hub's count must read 1, which confirms the duplicate keep added nothing.
        waitFor(() -> "1".equals(text(hub, R.id.shoucang)));
        click(hub, R.id.favorite);
        PerFavoriteActivity kept = follow(hub, PerFavoriteActivity.class);
        RecyclerView list = kept.findViewById(R.id.rv_resumes);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        List<String> shown = texts(row(list, 0));
        assertTrue(shown.toString(), shown.contains("Java 后端工程师") && shown.contains("深圳乙网络有限公司"));
        // The keep date is matched by pattern, with any 20xx year, because it is whatever day the
        // test runs.
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.matches("收藏时间：20\\d\\d-.*")));

        // On this row resume_look is the delete button. performClick returns true only when a
        // click listener is set, so the assert also proves it is wired.
        assertTrue(row(list, 0).findViewById(R.id.resume_look).performClick());
        waitForToast("已删除！");
        // Deleting reopens the same screen, which must now show its empty view instead of the row.
        PerFavoriteActivity after = follow(kept, PerFavoriteActivity.class);
        waitFor(() -> after.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void applicationListsAsUnreadUntilTheCompanyLooksAndWithdraws() throws Exception {
        JobDetail d = openJob();
        click(d, R.id.bottom_apply);
        waitForToast("投递成功！");
        // A repeat application must be refused, so the hub count below stays 1.
        click(d, R.id.bottom_apply);
        waitForToast("您已投递过");

        PerHubActivity hub = launch(PerHubActivity.class);
        waitFor(() -> "1".equals(text(hub, R.id.send)));
        click(hub, R.id.tv_send);
        // The status of the only application, read from its resume_contact view, starts as not yet
        // viewed.
        assertEquals("待查阅", sendStatus(follow(hub, PerSendActivity.class)));

        // Switching to the company and opening the applicant's resume from its received list is
        // what the seeker's status must reflect.
        logIn("com", COMPANY);
        ComResumesActivity received = launch(ComResumesActivity.class);
        RecyclerView applicants = received.findViewById(R.id.rv_resumes);
        waitFor(() -> applicants.getAdapter().getItemCount() == 1);
        assertTrue(row(applicants, 0).findViewById(R.id.resumes_name).performClick());
        follow(received, ResumeDetail.class);

        // Back as the seeker, a freshly launched list must now read as viewed.
        logIn("per", PERSON);
        PerSendActivity sent = launch(PerSendActivity.class);
        assertEquals("已查阅", sendStatus(sent));
        // resume_look withdraws the application on this screen, and the screen reopens empty.
        assertTrue(row(sent.findViewById(R.id.rv_resumes), 0).findViewById(R.id.resume_look).performClick());
        waitForToast("已撤回！");
        PerSendActivity after = follow(sent, PerSendActivity.class);
        waitFor(() -> after.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void messageListsAsUnreadUntilTheCompanyReadsAndRecalls() throws Exception {
        JobDetail d = openJob();
        click(d, R.id.bottom_message);
        PerSendMessageActivity write = follow(d, PerSendMessageActivity.class);
        type(write, R.id.et_message, "您好，我想了解这个职位");
        click(write, R.id.btn_send);
        waitForToast("消息已发送！");

        PerHubActivity hub = launch(PerHubActivity.class);
        click(hub, R.id.message_number);
        PerGetMessageActivity got = follow(hub, PerGetMessageActivity.class);
        // The seeker's sent messages are reached from the received-message screen, not from the
        // hub directly.
        click(got, R.id.sent_message);
        PerSentMessageActivity sent = follow(got, PerSentMessageActivity.class);
        assertEquals("未读", readStatus(sent));
        assertTrue(shows(sent, "您好，我想了解这个职位"));

        // Only the company's inbox is loaded here, with no message opened, and that alone must
        // show as read on the seeker's side.
        logIn("com", COMPANY);
        ComGetMessageActivity inbox = launch(ComGetMessageActivity.class);
        RecyclerView mail = inbox.findViewById(R.id.message_list);
        waitFor(() -> mail.getAdapter().getItemCount() == 1);

        logIn("per", PERSON);
        PerSentMessageActivity again = launch(PerSentMessageActivity.class);
        assertEquals("已读", readStatus(again));
        assertTrue(row(again.findViewById(R.id.message_list), 0).findViewById(R.id.sent_delete).performClick());
        waitForToast("已撤回！");
        PerSentMessageActivity after = follow(again, PerSentMessageActivity.class);
        waitFor(() -> after.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
    }

    /**
     * Reads the status label of the sent-applications list's single row.
     */
    private static String sendStatus(Activity a) throws Exception {
        return firstRowText(a.findViewById(R.id.rv_resumes), R.id.resume_contact);
    }

    /**
     * Reads the read-status label of the sent-messages list's single row.
     */
    private static String readStatus(Activity a) throws Exception {
        return firstRowText(a.findViewById(R.id.message_list), R.id.read_status);
    }

    /**
     * Waits for exactly one row before reading, so the text is never taken from a list that has
     * not loaded yet.
     */
    private static String firstRowText(RecyclerView list, int id) throws Exception {
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        return ((TextView) row(list, 0).findViewById(id)).getText().toString();
    }
}
