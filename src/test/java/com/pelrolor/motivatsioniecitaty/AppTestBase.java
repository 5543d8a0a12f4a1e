/*
 * Shared base of the Robolectric tests. It holds the server's list address and common strings,
 * starts the picture server on request, writes the link cache, opens preference files and starts
 * MainActivity through Launcher. It also reads back icons, toasts and started intents. After each
 * test it stops the server and drops Picasso's singleton, so the next test gets a fresh instance.
 */
package com.pelrolor.motivatsioniecitaty;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;

import pictureserver.PictureServer;
import start.Launcher;

/** What the tests share: the picture server stand-in, the start, and looks at what the app did. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Picture links in the tests are built under this address; MISSING is one that never loads.
     */
    static final String LIST = "http://127.0.0.1:8765/pictures";
    static final String MISSING = LIST + "/missing.png";
    static final String REPEAT = "Повторите, когда картинка загрузится";
    HttpServer server;

    /**
     * A device gives each start of the app its own Picasso; Robolectric keeps one across tests, with
     * its endless retries and pending batches timed by the clock of a past test. It is shut down.
     */
    @After
    public void stopServerAndPicasso() throws ReflectiveOperationException {
        if (server != null) {
            server.stop(0);
        }
        // Picasso keeps its instance in a private static field, reached here by reflection;
        // setting the field to null makes the next Picasso.get() build a new instance.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        Picasso picasso = (Picasso) singleton.get(null);
        singleton.set(null, null);
        if (picasso != null) {
            // The instance is shut down after the field is cleared, so its threads stop and
            // nothing of it reaches a later test.
            picasso.shutdown();
        }
    }

    void serve() throws IOException {
        server = PictureServer.start();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Writes the cache that a good answer of the server leaves. */
    static void cache(String... links) throws IOException {
        // Example: cache(a, b) writes {"datam":["a","b"]} to datam.txt in the app's private files.
        JsonArray list = new JsonArray();
        for (String link : links) {
            list.add(link);
        }
        JsonObject json = new JsonObject();
        json.add("datam", list);
        // Mode 0 is MODE_PRIVATE, which overwrites any earlier cache.
        try (FileOutputStream out = app().openFileOutput("datam.txt", 0)) {
            out.write(json.toString().getBytes());
        }
    }

    static SharedPreferences prefs(String suffix) {
        // The file name is the package name plus the suffix, for example .prefs for likes or
        // .NUMBER_OF_ENTERS for the launch count.
        return app().getSharedPreferences(app().getPackageName() + suffix, 0);
    }

    static MainActivity startMain() throws ClassNotFoundException {
        // Each call launches a new MainActivity, and each launch adds one to the launch count.
        return (MainActivity) Launcher.startApp().get();
    }

    static void idle(long millis) {
        // Advances the main looper clock by millis and runs everything that falls due.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static int iconOf(ImageView view) {
        // Gives the resource id the drawable was created from, so icons can be compared with
        // R.drawable ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The next activity that the app started, past the host's permission screen. */
    static Intent started() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        // Skips the intents Robolectric records for permission requests, so the tests see only the
        // app's own starts; returns null when none is left.
        while (intent != null && intent.getAction() != null && intent.getAction().endsWith("REQUEST_PERMISSIONS")) {
            intent = shadowOf(app()).getNextStartedActivity();
        }
        return intent;
    }
}
