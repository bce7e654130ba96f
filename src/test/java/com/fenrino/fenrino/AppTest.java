/*
 * Base class for the app's Robolectric tests. Its Device application starts a local backend HTTP
 * server on a free port, points the app's API at it, gives the device an ANDROID_ID and then runs
 * ApplicationClass. ApiClient posts Retrofit callbacks to the main looper, so waitFor and settle
 * repeatedly idle that looper and sleep to let network threads answer. call, user and orders post
 * forms straight to the same backend, so tests can arrange state before opening a page and check
 * what the app stored afterwards. resetDevice stops the server and clears static flags after each
 * test.
 */
package com.fenrino.fenrino;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.appodeal.ads.Appodeal;
import com.facebook.internal.FacebookInitProvider;
import com.fenrino.backend.Backend;
import com.revenuecat.purchases.Purchases;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as its device would: ApplicationClass on a device with an ANDROID_ID and the
 * manifest's providers, talking to its own backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppTest.Device.class)
public abstract class AppTest {
    /**
     * Used both as the ANDROID_ID and as the uuid in direct backend calls, so what the tests query
     * is the same user the app creates.
     */
    static final String DEVICE_ID = "device-1";
    static final String LOAD_FAILED = "Bir hata oluştu. Lütfen tekrar deneyin.";
    static final String NOT_SENT = "Özel fal gönderilemedi. Lütfen tekrar deneyin ya da destek ekibimizle iletişime geçin.";
    /**
     * Static because Device.onCreate sets it and tests read it, for example to stop it and check
     * offline behaviour.
     */
    static HttpServer backend;

    public static class Device extends ApplicationClass {
        @Override
        public void onCreate() {
            try {
                // Port 0 lets the system choose a free port, which is read back on the next line
                // to build the URL.
                backend = Backend.start(0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            // ApiClient reads this property on every call and rebuilds its Retrofit when the URL
            // differs, so each test's new port takes effect.
            System.setProperty("fenrino.api", "http://127.0.0.1:" + backend.getAddress().getPort() + "/");
            Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
            Robolectric.setupContentProvider(FacebookInitProvider.class, getPackageName() + ".FacebookInitProvider");
            // Runs last so the app's own startup already sees the API URL, the ANDROID_ID and the
            // registered provider.
            super.onCreate();
        }
    }

    @After
    public void resetDevice() {
        // Each test's Device starts its own server, so stopping it here frees the port and ends
        // the test's backend state.
        backend.stop(0);
        // These statics would otherwise carry into the next test; clearing them gives every test
        // an unpaid, ad-free, unread start.
        Purchases.paid = false;
        Appodeal.reset();
        AppObjects.isAdsViewed = false;
        AppObjects.isFortuneRead = false;
        System.clearProperty("fenrino.remoteconfig");
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper, where the backend's answers arrive, until the condition holds. */
    static void waitFor(BooleanSupplier condition) {
        // About 300 rounds of 20 ms, roughly six seconds, before the test fails with "timed out".
        for (int i = 0; i < 300; i++) {
            // Idling runs every task posted so far, including Retrofit callbacks; the condition is
            // checked right after, before sleeping.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Lets pending requests and callbacks finish. */
    static void settle() {
        // A fixed wait of about 15 × 20 ms with no condition, used before checking that something
        // did not happen.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    static <T extends Activity> T open(Class<T> page, Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), page);
        // Extras come as key, value pairs: an Integer value becomes an int extra, any other value
        // is cast to String, so an odd count or a non-String value throws.
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) {
                intent.putExtra((String) extras[i], (int) (Integer) extras[i + 1]);
            } else {
                intent.putExtra((String) extras[i], (String) extras[i + 1]);
            }
        }
        // setup drives the activity through create, start and resume, so its first requests are
        // already sent when this returns.
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    /** The next page the activity started, waiting for it. */
    static Intent next(Activity activity) {
        // One-element array because the lambda cannot assign a local; getNextStartedActivity
        // consumes the intent, so each call yields the next one.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    static String pageOf(Intent intent) {
        // The short class name starts with a dot when the activity is in the package, for example
        // ".MainActivity" becomes "MainActivity".
        return intent.getComponent().getShortClassName().replaceFirst("^\\.", "");
    }

    static AlertDialog alert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String alertMessage() {
        AlertDialog alert = alert();
        // Null when no alert has been shown yet, so comparisons with an expected message simply
        // fail.
        return alert == null ? null : shadowOf(alert).getMessage().toString();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The view showing this text in the dialog, or null. */
    static View withText(Dialog dialog, String text) {
        return find(dialog.getWindow().getDecorView(), text);
    }

    private static View find(View view, String text) {
        // Only an exact match of the whole text counts; the search is depth-first and returns the
        // first match.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A form POST to the backend, as the app and the reader make them. */
    static String call(String endpoint, String... fields) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < fields.length; i += 2) {
                // Names are appended as given and only values are URL-encoded; for example ("cr",
                // "2", "uuid", "device-1") gives "cr=2&uuid=device-1".
                body.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                        .append(URLEncoder.encode(fields[i + 1], "UTF-8"));
            }
            // Uses the URL Device.onCreate stored, so this only works once the application has
            // started.
            HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("fenrino.api") + endpoint).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // An error status makes getInputStream throw, which surfaces as UncheckedIOException.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // read returns -1 at the end of the stream, which stops the loop.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static JSONObject user() {
        try {
            // Reads the user as the backend holds it, independent of what the app cached in
            // preferences.
            return new JSONObject(call("getprofile.php", "uuid", DEVICE_ID));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONArray orders() {
        try {
            // Parsed as an array; the tests read index 0 as the most recent order.
            return new JSONArray(call("getfortunes.php", "uuid", DEVICE_ID));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
