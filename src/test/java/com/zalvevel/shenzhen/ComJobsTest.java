/*
 * Tests how a company manages its jobs. Posting needs a login and an uploaded licence, and the
 * post form checks its fields. The licence is picked through a content chooser. Each posted job's
 * row offers refresh, hide and show, delete, pay and modify. Public visibility is checked on the
 * home tab's JobFragment list through publicJobs. Rows are laid out with AppTest.row before they
 * are read or clicked. Each row action ends with a toast, after which the screen starts a new
 * ComJobsActivity that the test follows and waits on again.
 */
package com.zalvevel.shenzhen;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

/** A company's jobs: post, licence, manage, modify (issue 6, items 4-7). */
public class ComJobsTest extends AppTest {
    private static final String COM = "13900000002";
    /**
     * Base64 bytes that are registered as the content of the picked image URI, so the upload has
     * data to send.
     */
    private static final byte[] PNG = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0);

    /** The titles the home tab's public job list shows, top first. */
    private static List<String> publicJobs() throws Exception {
        // A new home screen is launched on each call, so the list reflects the backend's current
        // state.
        DefaultActivity home = launch(DefaultActivity.class);
        RecyclerView rv = home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof JobFragment).findFirst().get().getView().findViewById(R.id.job_rv);
        List<String> titles = new ArrayList<>();
        // Every row is read again on each pass, and titles is cleared first so that a partial read
        // does not carry over. The wait ends once no row shows the loading placeholder; an empty
        // adapter ends it at once.
        waitFor(() -> {
            titles.clear();
            for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
                titles.add(text(row(rv, i), R.id.job_position_name));
            }
            return !titles.contains("加载中...");
        });
        return titles;
    }

    private static String selected(Activity a, int id) {
        // Returns the spinner's current selection as text, for comparison with stored values.
        return ((Spinner) a.findViewById(id)).getSelectedItem().toString();
    }

    /** The company's ComJobsActivity once its list has the given number of rows. */
    private static RecyclerView jobsList(ComJobsActivity a, int rows) throws Exception {
        RecyclerView rv = a.findViewById(R.id.rv_positions);
        // Waits for an exact row count, because the list is filled by an asynchronous answer.
        waitFor(() -> rv.getAdapter().getItemCount() == rows);
        return rv;
    }

    private static void clickRow(RecyclerView rv, int position, int id) {
        // performClick returns true only if the view has a click listener, so the assert also
        // checks that the control is wired.
        assertTrue(row(rv, position).findViewById(id).performClick());
    }

    @Test
    public void postAsksForLicenceAndChecksTheForm() throws Exception {
        // When no one is logged in, the post screen goes to the company login.
        AddJobActivity out = launch(AddJobActivity.class);
        follow(out, ComLoginActivity.class);
        assertNull(shadowOf(out).getNextStartedActivity());

        registerCompany(COM, "深圳市职位科技有限公司");
        logIn("com", COM);
        AddJobActivity add = launch(AddJobActivity.class);
        // A logged-in company with no licence gets a toast and the licence screen, but the form
        // stays usable.
        waitForToast("请上传营业职照！");
        follow(add, ComLicenceActivity.class);
        // Each press reports only the first empty field, in this order: name, salary,
        // introduction.
        click(add, R.id.btn_register);
        assertEquals("请输入职位名称", ((EditText) add.findViewById(R.id.job_name)).getError().toString());
        type(add, R.id.job_name, "仓库管理员");
        click(add, R.id.btn_register);
        assertEquals("请输入月薪", ((EditText) add.findViewById(R.id.job_salary)).getError().toString());
        type(add, R.id.job_salary, "6000");
        click(add, R.id.btn_register);
        assertEquals("请输入具体要求", ((EditText) add.findViewById(R.id.job_introduction)).getError().toString());
        assertNull(shadowOf(add).getNextStartedActivity());
    }

    @Test
    public void licenceUploadThenPostListsTheJob() throws Exception {
        registerCompany(COM, "深圳市职位科技有限公司");
        logIn("com", COM);
        ComHubActivity hub = launch(ComHubActivity.class);
        click(hub, R.id.com_add_job);
        AddJobActivity add = follow(hub, AddJobActivity.class);
        waitForToast("请上传营业职照！");
        ComLicenceActivity lic = follow(add, ComLicenceActivity.class);
        click(lic, R.id.btn_choose);
        // Choose asks for content with ACTION_GET_CONTENT and expects a result.
        Intent pick = shadowOf(lic).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri image = Uri.parse("content://com.example.gallery/licence.png");
        shadowOf(lic.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(PNG));
        // The picker intent is cleared so that later checks do not read it.
        shadowOf(lic).clearNextStartedActivities();
        shadowOf(lic).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        waitForToast("上传成功");
        // A successful upload shows a toast and closes the licence screen.
        assertTrue(lic.isFinishing());

        AddJobActivity again = launch(AddJobActivity.class);
        type(again, R.id.job_name, "仓库管理员");
        type(again, R.id.job_salary, "6000");
        type(again, R.id.job_introduction, "会用叉车");
        ((Spinner) again.findViewById(R.id.job_city)).setSelection(3);
        ((Spinner) again.findViewById(R.id.job_year)).setSelection(3);
        ((Spinner) again.findViewById(R.id.job_education)).setSelection(5);
        click(again, R.id.btn_register);
        waitForToast("发布成功");
        ComJobsActivity jobs = follow(again, ComJobsActivity.class);
        assertNull(shadowOf(again).getNextStartedActivity());
        View row = row(jobsList(jobs, 1), 0);
        assertEquals("仓库管理员", text(row, R.id.tv_position_name));
        // The details read education, years, salary with 元, and city, separated by full-width
        // bars.
        assertEquals("本科及以上｜3-5年｜6000元｜深圳市南山区", text(row, R.id.tv_position_details));
        assertEquals("待支付", text(row, R.id.tv_status));
        // A new job is still unpaid and already appears in the public list.
        assertEquals(asList("仓库管理员"), publicJobs());
    }

    @Test
    public void manageRefreshHideShowDeleteAndPay() throws Exception {
        registerCompany(COM, "深圳市职位科技有限公司");
        postJob(COM, "职位甲");
        postJob(COM, "职位乙");
        logIn("com", COM);
        ComJobsActivity jobs = launch(ComJobsActivity.class);
        RecyclerView rv = jobsList(jobs, 2);
        // Row 1 holds the job posted first, so the newest job is on top.
        assertEquals("职位甲", text(row(rv, 1), R.id.tv_position_name));
        assertEquals("待支付", text(row(rv, 1), R.id.tv_status));
        clickRow(rv, 1, R.id.tv_refresh);
        waitForToast("职位已刷新");
        jobs = follow(jobs, ComJobsActivity.class);
        // Refreshing the first job puts it ahead of the second in the public list.
        assertEquals(asList("职位甲", "职位乙"), publicJobs());

        rv = jobsList(jobs, 2);
        // The first row is now the refreshed job; hiding it removes it from the public list and
        // turns its label into 公开.
        assertEquals("隐藏", text(row(rv, 0), R.id.tv_hidden));
        clickRow(rv, 0, R.id.tv_hidden);
        waitForToast("职位已隐藏");
        jobs = follow(jobs, ComJobsActivity.class);
        assertEquals(asList("职位乙"), publicJobs());
        rv = jobsList(jobs, 2);
        assertEquals("公开", text(row(rv, 0), R.id.tv_hidden));
        clickRow(rv, 0, R.id.tv_hidden);
        waitForToast("职位已公开");
        jobs = follow(jobs, ComJobsActivity.class);
        assertEquals(asList("职位甲", "职位乙"), publicJobs());

        rv = jobsList(jobs, 2);
        // Deleting the top row leaves only the second job, both in the company's list and in
        // public.
        clickRow(rv, 0, R.id.tv_delete);
        waitForToast("删除成功！");
        jobs = follow(jobs, ComJobsActivity.class);
        rv = jobsList(jobs, 1);
        assertEquals("职位乙", text(row(rv, 0), R.id.tv_position_name));
        assertEquals(asList("职位乙"), publicJobs());

        clickRow(rv, 0, R.id.tv_status);
        follow(jobs, ComPay.class);
        // The pay screen opens and then reports with a toast that its payment app is missing.
        waitForToast("请先安装微信");
    }

    @Test
    public void modifyLoadsStoredValuesAndSaves() throws Exception {
        registerCompany(COM, "深圳市职位科技有限公司");
        postJob(COM, "职位甲");
        logIn("com", COM);
        ComJobsActivity jobs = launch(ComJobsActivity.class);
        clickRow(jobsList(jobs, 1), 0, R.id.tv_modify);
        ComJobsModifyActivity m = follow(jobs, ComJobsModifyActivity.class);
        // The stored values load asynchronously, so the test waits for the name before checking
        // the rest against the values postJob sent.
        waitFor(() -> "职位甲".equals(text(m, R.id.job_name)));
        assertEquals("15000-20000", text(m, R.id.job_salary));
        assertEquals("熟悉 Java 与 Android", text(m, R.id.job_introduction));
        assertEquals(asList("IT/互联网", "深圳市南山区", "3-5年", "本科及以上", "全职", "30天"),
                asList(selected(m, R.id.job_type), selected(m, R.id.job_city), selected(m, R.id.job_year),
                        selected(m, R.id.job_education), selected(m, R.id.job_full), selected(m, R.id.job_time)));

        type(m, R.id.job_name, "高级职位甲");
        ((Spinner) m.findViewById(R.id.job_full)).setSelection(1);
        ((Spinner) m.findViewById(R.id.job_time)).setSelection(2);
        click(m, R.id.btn_register);
        waitForToast("修改成功");
        jobs = follow(m, ComJobsActivity.class);
        clickRow(jobsList(jobs, 1), 0, R.id.tv_position_name);
        JobDetail detail = follow(jobs, JobDetail.class);
        waitFor(() -> "高级职位甲".equals(text(detail, R.id.job_title)));
        // The detail page builds its line from years and education, so its wording differs from
        // the stored spinner values.
        assertEquals("3-5年经验 · 本科学历", text(detail, R.id.job_location));
        assertEquals("是否兼职：兼职", text(detail, R.id.job_part_time));
        assertEquals("有效期：90天", text(detail, R.id.job_validity));
    }
}
