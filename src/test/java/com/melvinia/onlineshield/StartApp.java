package com.melvinia.onlineshield;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvinia.onlineshield.communication.ServerCountry;
import com.melvinia.onlineshield.main.MainActivity2;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The start command's host, in the place of a device: it starts the stub server on loopback,
 * points the app at it, gives the device a Wi-Fi with a loopback address, launches MainActivity2,
 * lets its start-up requests finish, then prints the texts on the screen and writes a PNG of it.
 * Kept out of the plain test run; see README.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = TestServer.start();
        System.out.println("Stub server: http://127.0.0.1:" + server.port() + "/");

        Context app = RuntimeEnvironment.getApplication();
        // 255.255.255.248: eight addresses to probe
        TestServer.loopbackWifi("Loopback", "127.0.0.1", 0xF8FFFFFF);

        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestServer.await(() -> activity.mLicenseStatus != null && ServerCountry.areCountriesReady());
        // the intro animation, then a few seconds of the radar with the discovered hosts
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(250);
        }

        View decor = activity.getWindow().getDecorView();
        System.out.println("Texts on the screen:");
        printTexts(decor);
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
