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

        AppTest.registerCompany("13800000000", "深圳市示例科技有限公司");
        AppTest.postJob("13800000000", "Android 开发工程师");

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
