// Stand-in for the remote config SDK's FirebaseRemoteConfig: a small working replacement written
// for this project's build, not the vendor's code. The published values are read from a
// java.util.Properties file (UTF-8) whose path is the system property "fenrino.remoteconfig";
// without the property, or when the file cannot be read, the fetch fails as it does offline.
// fetchAndActivate makes the fetched values the active ones that getString reads.
package com.google.firebase.remoteconfig;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class FirebaseRemoteConfig {

    private static final String SOURCE_PROPERTY = "fenrino.remoteconfig";

    private static FirebaseRemoteConfig instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Map<String, String> activeValues = new HashMap<>();
    private FirebaseRemoteConfigSettings settings;

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        handler.post(() -> {
            this.settings = settings;
            source.setResult(null);
        });
        return source.getTask();
    }

    /** Completes with true when the fetched values differ from the active ones they replace. */
    public Task<Boolean> fetchAndActivate() {
        TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
        handler.post(() -> {
            String path = System.getProperty(SOURCE_PROPERTY);
            if (path == null) {
                source.setException(new IOException("No remote config source set"));
                return;
            }
            Properties published = new Properties();
            try (Reader reader = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
                published.load(reader);
            } catch (IOException e) {
                source.setException(e);
                return;
            }
            Map<String, String> fetched = new HashMap<>();
            for (String key : published.stringPropertyNames()) {
                fetched.put(key, published.getProperty(key));
            }
            boolean changed = !fetched.equals(activeValues);
            activeValues = fetched;
            source.setResult(changed);
        });
        return source.getTask();
    }

    public String getString(String key) {
        String value = activeValues.get(key);
        return value != null ? value : "";
    }
}
