/*
 * Drives a company's view of job seekers' resumes: the 人才 tab on the launcher, the resume detail,
 * the gated contact details, and the list of kept resumes. Persons are registered through the test
 * base, adjusted with SQL, and found by name in the tab's list. openFirstResume needs the tab to
 * hold exactly the one expected resume. Each gate is tested in order on one detail screen: logged
 * out, logged in, unpaid, out of views, then allowed. Each tap therefore sees the state left by
 * the step before it.
 */
package com.zalvevel.shenzhen;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A company and the resumes: the 人才 tab, the detail, contacts, kept resumes (issue 6, items 8-11). */
public class ComResumesTest extends AppTest {
    private static final String PER = "13700000001";
    private static final String COM = "13900000003";

    /** The launcher on its 人才 tab. */
    private static BusinessFragment talentTab() {
        DefaultActivity home = launch(DefaultActivity.class);
        click(home, R.id.tab_business);
        // The tab is found among the activity's fragments by type, because the pager can hold
        // several pages at once. get() fails the test if the tab was never created.
        return (BusinessFragment) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof BusinessFragment).findFirst().get();
    }

    /**
     * Reads the name field of each row, for as many rows as the adapter reports.
     */
    private static List<String> names(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            out.add(text(row(rv, i), R.id.resumes_name));
        }
        return out;
    }

    private static void search(BusinessFragment tab, String word) {
        EditText box = tab.getView().findViewById(R.id.search_box);
        box.setText(word);
        // Sends the keyboard's search action, so the search runs as it would from the soft
        // keyboard.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Opens the first resume of the 人才 tab and waits for its fields. */
    private static ResumeDetail openFirstResume(String name) throws Exception {
        BusinessFragment tab = talentTab();
        RecyclerView rv = tab.getView().findViewById(R.id.job_rv);
        // The wait needs a list of exactly this one name, so the tap cannot land on a stale or
        // partial list.
        waitFor(() -> names(rv).equals(asList(name)));
        assertTrue(row(rv, 0).performClick());
        ResumeDetail d = follow(tab.requireActivity(), ResumeDetail.class);
        waitFor(() -> name.equals(text(d, R.id.resume_name)));
        return d;
    }

    @Test
    public void talentTabListsShownResumesAndSearches() throws Exception {
        registerPerson(PER, "王一");
        registerPerson("13700000002", "王二");
        registerPerson("13700000003", "赵三");
        // hidden is stored as the text 'True'. The hidden person must stay out of both the list
        // and the search results.
        sql("UPDATE person SET hidden = 'True' WHERE account = ?", "13700000003");
        BusinessFragment tab = talentTab();
        RecyclerView rv = tab.getView().findViewById(R.id.job_rv);
        // 王二, who registered later, comes first, so the list is newest first. 赵三 is left out
        // because that person is hidden.
        waitFor(() -> names(rv).equals(asList("王二", "王一")));
        assertEquals(asList("王二", "15000", "Android 开发", "28岁", "本科", "计算机专业", "深圳市南山区"),
                texts(row(rv, 0)));
        search(tab, "王一");
        waitFor(() -> names(rv).equals(asList("王一")));
        search(tab, "赵三");
        // Searching for the hidden person's name gives the no-match toast instead of showing the
        // hidden resume.
        waitForToast("没有搜索到匹配的简历！");
    }

    @Test
    public void talentTabPastTheLastPage() throws Exception {
        // "1370000001" + i gives ten different phones, ...10 to ...19. That is one full page of
        // ten rows, so the next page request comes back empty.
        for (int i = 0; i < 10; i++) {
            registerPerson("1370000001" + i, "求职者" + i);
        }
        BusinessFragment tab = talentTab();
        RecyclerView rv = tab.getView().findViewById(R.id.job_rv);
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
        // Scrolling far past the end makes the list ask for the next page.
        rv.smoothScrollBy(0, 20000);
        waitFor(() -> {
            // Each poll moves the main looper ahead 100 ms, so the smooth scroll and the page
            // request it causes get to run. Polling alone would not move the scroll animation.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return "已经到最后一页！".equals(ShadowToast.getTextOfLatestToast());
        });
        // The count is still 10, so the empty last page added nothing and repeated nothing.
        assertEquals(10, rv.getAdapter().getItemCount());

        ViewPager pages = tab.requireActivity().findViewById(R.id.main_vp);
        // Jumping to the last page and back rebuilds the tab's view, so the list is looked up
        // again.
        pages.setCurrentItem(4, false);
        pages.setCurrentItem(1, false);
        RecyclerView back = tab.getView().findViewById(R.id.job_rv);
        // The rebuilt list shows the first page again: 10 rows, not 20, so the reload does not add
        // to the rows held before.
        waitFor(() -> back.getAdapter().getItemCount() == 10);
    }

    @Test
    public void detailShowsTheResumeAndCopiesContacts() throws Exception {
        registerPerson(PER, "王一");
        ResumeDetail d = openFirstResume("王一");
        // The ids follow the order of the expected list below. A new field needs an entry at the
        // same place in both.
        int[] ids = {R.id.resume_job, R.id.resume_age, R.id.resume_gender, R.id.resume_nation, R.id.resume_height,
                R.id.resume_weight, R.id.resume_nation_place, R.id.resume_specialty, R.id.resume_school,
                R.id.resume_marriage, R.id.resume_job_one, R.id.resume_class, R.id.resume_full, R.id.resume_salary,
                R.id.resume_city, R.id.resume_work, R.id.resume_education, R.id.resume_name_all, R.id.resume_phone,
                R.id.resume_wechat, R.id.resume_address};
        List<String> shown = new ArrayList<>();
        for (int id : ids) {
            shown.add(text(d, id));
        }
        assertEquals(asList("Android 开发 ｜ 3-5年 ｜ 本科", "年龄：28 岁", "性别：男", "民族：汉族", "身高：175 cm",
                "体重：65 kg", "籍贯：广东深圳", "专业：计算机", "毕业院校：深圳大学", "婚姻情况：未婚", "职务：Android 开发",
                "分类：IT/互联网", "性质：全职", "月薪：15000 元", "工作地点：深圳市南山区", "三年 Android 开发",
                "2014-2018 深圳大学", "姓名：王一", "电话：" + PER, "微信：wx" + PER, "住址：深圳市南山区科技园"), shown);

        // A long press copies only the value, without its label. The phone reads 电话：PER on screen
        // but copies as PER.
        ClipboardManager clip = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(d.findViewById(R.id.resume_phone).performLongClick());
        assertEquals(PER, clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(d.findViewById(R.id.resume_wechat).performLongClick());
        assertEquals("wx" + PER, clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void contactsNeedACompanyThatPaidAndHasViewsLeft() throws Exception {
        registerPerson(PER, "王一");
        registerCompany(COM, "深圳市简历科技有限公司");
        ResumeDetail d = openFirstResume("王一");
        // Logged out, the contacts button leads to the company login screen.
        click(d, R.id.contacts_button);
        waitForToast("请先登录企业账号");
        follow(d, ComLoginActivity.class);

        logIn("com", COM);
        click(d, R.id.contacts_button);
        waitForToast("请升级为VIP会员");
        // At views = 100 the allowance is used up. Setting it to 99 lets one more view through.
        sql("UPDATE company SET vip = TRUE, views = 100 WHERE account = ?", COM);
        click(d, R.id.contacts_button);
        waitForToast("您VIP中的查看简历100份/次已用完，请联系客服增加！");
        sql("UPDATE company SET views = 99 WHERE account = ?", COM);
        click(d, R.id.contacts_button);
        // Once contacts are allowed, the contact block replaces the button.
        waitFor(() -> d.findViewById(R.id.show_contacts).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, d.findViewById(R.id.contacts_button).getVisibility());
    }

    @Test
    public void keepResumeThenMarkContactedAndDelete() throws Exception {
        registerPerson(PER, "王一");
        registerCompany(COM, "深圳市简历科技有限公司");
        ResumeDetail d = openFirstResume("王一");
        // Keeping a resume also needs a company login. Logged out, the tap opens the login screen.
        click(d, R.id.bottom_favorite);
        follow(d, ComLoginActivity.class);

        logIn("com", COM);
        click(d, R.id.bottom_favorite);
        waitForToast("收藏成功！");
        // A second keep of the same resume is refused, so a company keeps each resume only once.
        click(d, R.id.bottom_favorite);
        waitForToast("您已收藏过");

        ComHubActivity hub = launch(ComHubActivity.class);
        click(hub, R.id.com_favorite);
        ComFavoriteActivity fav = follow(hub, ComFavoriteActivity.class);
        RecyclerView rv = fav.findViewById(R.id.rv_resumes);
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        // Only the first eight texts are compared. The row's later views include the contact and
        // remove controls checked next.
        assertEquals(asList("王一", "15000元/月", "男", "28岁", "本科", "3-5年", "深圳市南山区",
                "毕业学校：深圳大学    专业：计算机"), texts(row(rv, 0)).subList(0, 8));
        assertEquals("未联系", text(row(rv, 0), R.id.resume_contact));
        // Marking a resume as contacted reopens the list, and follow picks up the new screen,
        // whose row then reads 已联系.
        assertTrue(row(rv, 0).findViewById(R.id.resume_contact).performClick());
        waitForToast("已标记联系！");
        ComFavoriteActivity marked = follow(fav, ComFavoriteActivity.class);
        RecyclerView rv2 = marked.findViewById(R.id.rv_resumes);
        waitFor(() -> rv2.getAdapter().getItemCount() == 1);
        assertEquals("已联系", text(row(rv2, 0), R.id.resume_contact));
        // Tapping resume_look removes the kept resume. The reopened list then shows its empty
        // view.
        assertTrue(row(rv2, 0).findViewById(R.id.resume_look).performClick());
        waitForToast("已删除！");
        ComFavoriteActivity emptied = follow(marked, ComFavoriteActivity.class);
        waitFor(() -> emptied.findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);
    }
}
