package com.fenrino.fenrino;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.internal.FacebookInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric is the device. It gives the device an ANDROID_ID and installs the
 * manifest's content providers, creates ApplicationClass, launches SplashScreen as the launcher
 * would, follows the screen it routes to, and prints that screen with its visible texts.
 * The README's start command runs it after starting the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.Device.class)
public class StartApp {

    /** ApplicationClass on a device that has an ANDROID_ID and its manifest's providers. */
    public static class Device extends ApplicationClass {
        @Override
        public void onCreate() {
            Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID,
                    System.getProperty("device.id", "9774d56d682e549c"));
            Robolectric.setupContentProvider(FacebookInitProvider.class, getPackageName() + ".FacebookInitProvider");
            super.onCreate();
        }
    }

    @Test
    public void start() throws InterruptedException {
        Activity screen = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 300 && next == null; i++) {
            next = settle(screen);
        }
        if (next != null) {
            screen = Robolectric.buildActivity(classOf(next), next).setup().get();
            for (int i = 0; i < 100; i++) {
                settle(screen);
            }
        }
        System.out.println("Shown: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    private static Intent settle(Activity screen) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
        return shadowOf(screen).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
