/*
 * Tests the job seeker's browsing: the launcher with its privacy prompt and five tabs, the paged
 * job list, search, and the job detail with its gated contacts. Jobs come from a company
 * registered and posted through the test base. Several tests change network behaviour by swapping
 * the process-wide default ProxySelector. One swap points at a dead address to simulate an outage.
 * Another stalls the first request so that answers arrive out of order. Each swap is undone in a
 * finally block, because the selector is global and would affect later tests. The page on screen
 * is identified by the one resumed fragment.
 */
package com.zalvevel.shenzhen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.LockSupport;

/** Job seeker's jobs: start, job list, search, job detail and its contacts (issue 5, items 1-5). */
public class SeekerBrowseTest extends AppTest {
    static final String COMPANY = "13800000001";

    @Test
    public void startOpensJobTabAsksPrivacyOnceAndTabsSwitchPages() throws Exception {
        DefaultActivity a = launch(DefaultActivity.class);
        ViewPager vp = a.findViewById(R.id.main_vp);
        assertEquals(0, vp.getCurrentItem());
        // The privacy dialog shows on first launch. getLatestDialog returns the most recently
        // created dialog.
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        first.findViewById(R.id.tv_privacy_link).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The link opens the policy page through a VIEW intent.
        assertTrue(web.getDataString().endsWith("/gdweb/shenzhen/privacy_policy.html"));
        first.findViewById(R.id.btn_disagree).performClick();
        assertFalse(first.isShowing());

        // Declining is not remembered, so the next launch shows a new dialog.
        launch(DefaultActivity.class); // not agreed: asked again
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(first, second);
        second.findViewById(R.id.btn_agree).performClick();
        assertFalse(second.isShowing());
        launch(DefaultActivity.class); // agreed: not asked again
        // The latest dialog is unchanged, which means no new dialog was created.
        assertSame(second, ShadowDialog.getLatestDialog());

        int[] tabs = {R.id.tab_job, R.id.tab_business, R.id.tab_search, R.id.tab_message, R.id.tab_mine};
        List<Class<?>> pages = Arrays.asList(JobFragment.class, BusinessFragment.class, JobSearchFragment.class,
                MessageFragment.class, MineFragment.class);
        // Tabs are visited from last to first, so each click leaves the page the previous step
        // opened. Idling lets the pager settle before the checks.
        for (int i = tabs.length - 1; i >= 0; i--) {
            click(a, tabs[i]);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i, vp.getCurrentItem());
            assertEquals(pages.get(i), shown(a).getClass());
        }
    }

    @Test
    public void jobListShowsPostedJobsNewestFirstAndPages() throws Exception {
        registerCompany(COMPANY, "深圳甲科技有限公司");
        // Eleven jobs make one full page of 10 and a second page with 1.
        for (int i = 1; i <= 11; i++) postJob(COMPANY, "职位" + i);
        DefaultActivity a = launch(DefaultActivity.class);
        RecyclerView list = a.findViewById(R.id.job_rv);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        // A drag past the end loads the next page. The second drag finds no more jobs.
        drag(list);
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        drag(list);
        waitForToast("已经到最后一页！");
        assertEquals(11, list.getAdapter().getItemCount());
        // The list is newest first: the eleventh posted job comes first and the first posted job
        // comes last.
        assertEquals(Arrays.asList("职位11", "15000-20000", "深圳甲科技有限公司"), texts(row(list, 0)));
        assertEquals("职位2", texts(row(list, 9)).get(0));
        assertEquals("职位1", texts(row(list, 10)).get(0));

        ViewPager vp = a.findViewById(R.id.main_vp);
        vp.setCurrentItem(4, false);
        vp.setCurrentItem(0, false); // the tab's view is built again: the same jobs, once each
        RecyclerView again = shown(a).getView().findViewById(R.id.job_rv);
        // Waiting for 10 rows, not 21, shows the rebuilt list starts again from the first page.
        waitFor(() -> again.getAdapter().getItemCount() == 10);

        ProxySelector direct = ProxySelector.getDefault();
        // Connections to port 1 on the loopback address are refused, so every request fails. The
        // refresh spinner must still stop rather than spin forever.
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 1))); // the network is down
        try {
            SwipeRefreshLayout spinner = shown(launch(DefaultActivity.class)).getView().findViewById(R.id.swiperereshlayout);
            waitFor(() -> !spinner.isRefreshing());
        } finally {
            ProxySelector.setDefault(direct);
        }

        // tabs left before their answers arrive (the 我的 tab's auto-login too) crash nothing
        logIn("per", "13900000001");
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());
        // An exception thrown off the main thread would not fail the test by itself. This handler
        // collects such exceptions so the final assertion can catch them.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            ActivityController<DefaultActivity> left = Robolectric.buildActivity(DefaultActivity.class).setup();
            ViewPager tabs = left.get().findViewById(R.id.main_vp);
            tabs.setCurrentItem(3, false);
            tabs.setCurrentItem(0, false);
            // Destroying the activity right away leaves its requests still waiting for answers.
            left.pause().stop().destroy();
            // The sleep lets those requests answer after the destroy, and idle then runs any
            // callbacks they posted to the main thread.
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertEquals(Collections.emptyList(), crashes);
    }

    @Test
    public void searchBoxOpensSearchTabAndListsOnlyMatches() throws Exception {
        registerCompany(COMPANY, "深圳甲科技有限公司");
        postJob(COMPANY, "前端工程师");
        postJob(COMPANY, "测试工程师");
        DefaultActivity a = launch(DefaultActivity.class);
        ViewPager vp = a.findViewById(R.id.main_vp);
        // Tapping the job tab's search box switches the pager to the search tab at index 2.
        assertTrue(shown(a).getView().findViewById(R.id.search_box).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, vp.getCurrentItem());
        View page = shown(a).getView();
        RecyclerView list = page.findViewById(R.id.job_rv);
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        ProxySelector direct = ProxySelector.getDefault();
        AtomicBoolean late = new AtomicBoolean(true);
        // Only the first request is stalled, for half a second, so the answer for 测试 arrives after
        // the answer for 前端.
        ProxySelector.setDefault(new ProxySelector() { // the first keyword's answer comes late
            @Override
            public List<Proxy> select(URI uri) {
                if (late.getAndSet(false)) LockSupport.parkNanos(500_000_000L);
                return Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) { }
        });
        try {
            search(page, "测试");
            search(page, "前端");
            // The sleep outlasts the 500 ms stall, so both answers are in before the selector is
            // restored.
            Thread.sleep(1000);
        } finally {
            ProxySelector.setDefault(direct);
        }
        // The list must show the result for the last keyword, one job, and not the late answer for
        // 测试.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("前端工程师", texts(row(list, 0)).get(0));
        search(page, "销售");
        waitForToast("没有搜索到您的职位！");
    }

    @Test
    public void rowOpensJobDetailWithJobAndCompanyAndLongPressCopies() throws Exception {
        registerCompany(COMPANY, "深圳甲科技有限公司");
        postJob(COMPANY, "Android 开发工程师");
        sql("UPDATE company SET vip = TRUE WHERE account = ?", COMPANY); // a paid company shows its contacts
        JobDetail d = openJob();
        assertEquals("15000-20000/月", text(d, R.id.job_salary));
        assertEquals("3-5年经验 · 本科学历", text(d, R.id.job_location));
        // Only the 20 prefix of the year is checked, because the date is the time the job was
        // posted.
        assertTrue(text(d, R.id.job_post_time).startsWith("发布于：20"));
        assertEquals("性别：不限", text(d, R.id.job_gender));
        assertEquals("人数：1", text(d, R.id.job_people_count));
        assertEquals("年龄：18-50", text(d, R.id.job_age));
        assertEquals("是否兼职：全职", text(d, R.id.job_part_time));
        assertEquals("工作地点：深圳市南山区", text(d, R.id.job_location_detail));
        assertEquals("有效期：30天", text(d, R.id.job_validity));
        assertEquals("熟悉 Java 与 Android", text(d, R.id.job_detail));
        assertEquals("深圳甲科技有限公司", text(d, R.id.company_name));
        assertEquals("20-99人  |  100万  |  民营企业", text(d, R.id.company_size));
        assertEquals("软件开发与服务", text(d, R.id.company_about));
        assertEquals(View.VISIBLE, d.findViewById(R.id.show_contacts).getVisibility());
        assertEquals("联系人：张先生", text(d, R.id.job_contact));
        assertEquals("地址：深圳市南山区科技园", text(d, R.id.job_address));

        assertTrue(d.findViewById(R.id.job_phone).performLongClick());
        assertEquals(COMPANY, clip());
        assertTrue(d.findViewById(R.id.wechat).performLongClick());
        assertEquals("hr" + COMPANY, clip());
    }

    @Test
    public void contactsNeedALoginAndAPaidPerson() throws Exception {
        registerCompany(COMPANY, "深圳甲科技有限公司");
        postJob(COMPANY, "Android 开发工程师");
        JobDetail d = openJob();
        // While logged out, the contacts stay hidden and the button leads to the login screen.
        assertEquals(View.GONE, d.findViewById(R.id.show_contacts).getVisibility());
        click(d, R.id.contacts_button);
        follow(d, PerLoginActivity.class);

        registerPerson("13900000001", "李四");
        logIn("per", "13900000001");
        click(d, R.id.contacts_button);
        waitForToast("请升级为求职VIP会员！");
        assertEquals(View.GONE, d.findViewById(R.id.show_contacts).getVisibility());

        // Only the paid flag changes, and the same detail screen is tapped again. This shows the
        // check is made on each tap.
        sql("UPDATE person SET vip = TRUE WHERE account = ?", "13900000001");
        click(d, R.id.contacts_button);
        waitFor(() -> d.findViewById(R.id.show_contacts).getVisibility() == View.VISIBLE);
        assertEquals("电话：" + COMPANY, text(d, R.id.job_phone));
        assertEquals("微信：hr" + COMPANY, text(d, R.id.wechat));
    }

    /** From the launcher: the job tab's first row opens its detail, loaded. */
    static JobDetail openJob() throws Exception {
        DefaultActivity a = launch(DefaultActivity.class);
        RecyclerView list = a.findViewById(R.id.job_rv);
        // Rows showing 加载中... are placeholders, so the wait skips them before reading the title.
        waitFor(() -> list.getAdapter().getItemCount() > 0 && !texts(row(list, 0)).contains("加载中..."));
        String title = texts(row(list, 0)).get(0);
        assertTrue(row(list, 0).performClick());
        JobDetail d = follow(a, JobDetail.class);
        // The detail's title matching the tapped row shows that it loaded the same job.
        waitFor(() -> title.equals(text(d, R.id.job_title)));
        return d;
    }

    private static String clip() {
        ClipboardManager cm = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The page DefaultActivity shows (the only resumed one). */
    private static Fragment shown(DefaultActivity a) {
        // Other pages can exist in the fragment manager, but only the page on screen is resumed.
        // get() fails if no page is resumed.
        return a.getSupportFragmentManager().getFragments().stream().filter(Fragment::isResumed).findFirst().get();
    }

    private static void search(View page, String word) {
        EditText box = page.findViewById(R.id.search_box);
        box.setText(word);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** A finger drags the list up by far more than it holds. */
    private static void drag(RecyclerView list) {
        // The three events share one down time. The move goes from y 150 to y -5000, far more than
        // the list can scroll, which drives it to its end.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 150, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, -5000, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, -5000, 0));
    }
}
