package com.zalvevel.shenzhen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvevel.shenzhen.stub.BackendStub;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Shared ground of the screen tests: the backend stand-in, Picasso's provider, and ways to wait for
 * answers, type, click and follow the screens the app opens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void startHost() throws Exception {
        BackendStub.start();
        BackendStub.reset();
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class,
                "com.zalvevel.shenzhen.com.squareup.picasso");
    }

    static final String PASSWORD = "abc12345";

    /** The outcome of one of the app's register helpers, which answer on a worker thread. */
    static class Outcome implements ResumeReg.RegisterCallback, ComReg.RegisterCallback, AddJob.RegisterCallback {
        final CountDownLatch done = new CountDownLatch(1);
        volatile String error;

        public void onSuccess() { done.countDown(); }

        public void onFailure(String errorMessage) { error = errorMessage; done.countDown(); }

        void await() throws Exception {
            assertTrue(done.await(10, TimeUnit.SECONDS));
            assertEquals(null, error);
        }
    }

    /** A person with a resume, registered through the app's own ResumeReg. */
    static void registerPerson(String phone, String name) throws Exception {
        Outcome o = new Outcome();
        ResumeReg.register(context(), HttpUtil.SERVER + "gdjobapi/perregister_android.asp", phone, PASSWORD, name,
                "男", "28", "未婚", "汉族", "175", "65", "广东深圳", "计算机", "本科", "深圳大学", "2014-2018 深圳大学",
                "深圳市南山区科技园", "wx" + phone, "IT/互联网", "Android 开发", "深圳市南山区", "15000", "全职", "3-5年",
                "三年 Android 开发", "127.0.0.1", "", "android", o);
        o.await();
    }

    /** A company, registered through the app's own ComReg. */
    static void registerCompany(String phone, String name) throws Exception {
        Outcome o = new Outcome();
        ComReg.register(context(), HttpUtil.SERVER + "gdjobapi/comregister_android.asp", name, "民营企业", "2015",
                "100万", "20-99人", "软件开发与服务", "张先生", phone, "hr" + phone, "深圳市南山区科技园", phone, PASSWORD,
                "127.0.0.1", "", "android", o);
        o.await();
    }

    /** A job the company posts through the app's own AddJob. */
    static void postJob(String companyPhone, String title) throws Exception {
        Outcome o = new Outcome();
        AddJob.register(context(), HttpUtil.SERVER + "gdjobapi/comjob.asp", companyPhone, "IT/互联网", title,
                "15000-20000", "深圳市南山区", "本科及以上", "3-5年", "全职", "30天", "熟悉 Java 与 Android", o);
        o.await();
    }

    /** Logs in as the login screens do: type "per" or "com", stored in MyAppPrefs. */
    static void logIn(String type, String phone) {
        context().getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE).edit()
                .putString("username", phone).putString("password", PASSWORD).putString("type", type).commit();
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs SQL on the stand-in's store, as only a test may (to set an account paid, say). */
    static int sql(String statement, Object... values) throws Exception {
        try (Connection c = DriverManager.getConnection(BackendStub.JDBC_URL);
             PreparedStatement p = c.prepareStatement(statement)) {
            for (int i = 0; i < values.length; i++) p.setObject(i + 1, values[i]);
            return p.executeUpdate();
        }
    }

    /** One value read from the stand-in's store. */
    static String query(String statement, Object... values) throws Exception {
        try (Connection c = DriverManager.getConnection(BackendStub.JDBC_URL);
             PreparedStatement p = c.prepareStatement(statement)) {
            for (int i = 0; i < values.length; i++) p.setObject(i + 1, values[i]);
            try (ResultSet r = p.executeQuery()) {
                return r.next() ? r.getString(1) : null;
            }
        }
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("timed out waiting");
    }

    static void waitForToast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static <T extends Activity> T launch(Class<T> activity) {
        return launch(activity, new Intent(context(), activity));
    }

    static <T extends Activity> T launch(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** Waits for the activity to start another, checks its class and launches it. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity from, Class<T> expected) throws Exception {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return launch(expected, next[0]);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        assertTrue(a.findViewById(id).performClick());
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** The error an EditText shows, or null. */
    static String error(Activity a, int id) {
        CharSequence e = ((EditText) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    /** Every text shown under the view, in layout order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    static boolean shows(Activity a, String text) {
        return texts(a.getWindow().getDecorView()).stream().anyMatch(t -> t.contains(text));
    }

    /** Lays the list out and gives its row at the position, bound. */
    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
