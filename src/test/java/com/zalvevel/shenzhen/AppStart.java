package com.zalvevel.shenzhen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.zalvevel.shenzhen.stub.BackendStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;

/**
 * The start (README: mvn test -Dtest=AppStart). It does the host's part: starts the backend stand-in,
 * creates Picasso's provider as Android does from the manifest, lets a company post a job through the
 * app's own classes, launches the manifest's MAIN/LAUNCHER activity, prints the texts it shows and
 * writes its screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        BackendStub.start();
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class,
                "com.zalvevel.shenzhen.com.squareup.picasso");
        Context app = RuntimeEnvironment.getApplication();

        CountDownLatch posted = new CountDownLatch(2);
        ComReg.RegisterCallback registered = new ComReg.RegisterCallback() {
            public void onSuccess() { posted.countDown(); }
            public void onFailure(String error) { System.out.println(error); posted.countDown(); }
        };
        ComReg.register(app, HttpUtil.SERVER + "gdjobapi/comregister_android.asp", "深圳市示例科技有限公司",
                "民营企业", "2015", "100万", "20-99人", "软件开发与服务", "张先生", "13800000000", "example_hr",
                "深圳市南山区科技园", "13800000000", "abc12345", "127.0.0.1", "", "android", registered);
        while (posted.getCount() == 2) Thread.sleep(20);
        AddJob.register(app, HttpUtil.SERVER + "gdjobapi/comjob.asp", "13800000000", "软件/互联网", "Android 开发工程师",
                "15000-20000", "深圳市南山区", "本科及以上", "3-5年", "全职", "30天", "熟悉 Java 与 Android",
                new AddJob.RegisterCallback() {
                    public void onSuccess() { posted.countDown(); }
                    public void onFailure(String error) { System.out.println(error); posted.countDown(); }
                });
        posted.await();

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> main = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(main, launcher).setup().get();
        long end = System.currentTimeMillis() + 10_000;
        while (!AppTest.shows(screen, "Android 开发工程师") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        View root = screen.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AppTest.texts(root).forEach(System.out::println);
    }
}
