package com.velbenix;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.android.vending.PlayStoreBillingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host: Robolectric creates AltGApplication from the manifest; the phone's Play Store answers
 * the billing bind intent; the launcher starts MainActivity; the screen goes to target/start.png.
 * Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** The phone's Play Store: the service that the billing bind intent reaches. */
    public static void installPlayStore() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", PlayStoreBillingService.class.getName()),
                new PlayStoreBillingService());
    }

    /** Launches MainActivity as the launcher does. */
    public static MainActivity launch(Intent intent) {
        installPlayStore();
        intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Draws one frame of the screen at the phone's current time, as the display would. */
    public static Bitmap frame(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        Field attachInfo = View.class.getDeclaredField("mAttachInfo");
        attachInfo.setAccessible(true);
        Object info = attachInfo.get(root);
        Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
        drawingTime.setAccessible(true);
        drawingTime.setLong(info, SystemClock.uptimeMillis());
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        return b;
    }

    /** Shows the screen for two seconds, a frame every 50 ms, and writes the last to target/. */
    public static void screenshot(Activity activity, String file) throws Exception {
        Bitmap b = null;
        for (int i = 0; i < 40; i++) {
            b = frame(activity);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        try (FileOutputStream out = new FileOutputStream("target/" + file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void start() throws Exception {
        screenshot(launch(new Intent()), "start.png");
    }
}
