/*
 * Base class for the tests, with helpers that launch the app, drive the main looper, search views
 * and check which activity started next. Backend.start runs once, in the static block, before any
 * subclass test. start waits for SplashActivity to finish, then overrides the app key and bottom
 * flag in App's settings before building HomeActivity from the splash's intent. HomeActivity
 * therefore sees the overrides from creation on.
 */
package io.valralor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import backend.Backend;
import io.valralor.android.controllers.HomeActivity;
import io.valralor.android.controllers.SplashActivity;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The tests' base: starts the app as the launcher does, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class Run {
    static {
        try {
            Backend.start();
        } catch (Exception e) {
            // A failed backend start fails class initialization, so the tests error out instead of
            // running without the backend.
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Polls up to 1000 times. Each round advances the main looper by 10 ms and sleeps 10 ms of
     * real time, so work on other threads can finish. After about 10 s, the final assert fails the
     * test if the condition is still false.
     */
    static void await(BooleanSupplier done) {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            LockSupport.parkNanos(10_000_000);
        }
        assertTrue(done.getAsBoolean());
    }

    /** SplashActivity loads the settings and starts HomeActivity, created here in the given app. */
    static ActivityController<HomeActivity> start(String app, boolean hasBottom, Intent given) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        await(splash::isFinishing);
        App.INSTANCE.settings.app = app;
        App.INSTANCE.settings.options.has_bottom = hasBottom;
        Intent intent = next(splash, HomeActivity.class);
        // The flags let the action and data of given replace the splash intent's own. Its extras
        // are merged regardless, which is how ARG_LEFT_MENU arrives.
        intent.fillIn(given, Intent.FILL_IN_ACTION | Intent.FILL_IN_DATA);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    static HomeActivity home(String app, boolean hasBottom) {
        return start(app, hasBottom, new Intent()).get();
    }

    static HomeActivity home(String app) {
        return home(app, false);
    }

    static Fragment shown(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static ListView left(HomeActivity home) {
        return home.findViewById(R.id.left_drawer);
    }

    static void left(HomeActivity home, int position) {
        left(home).performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent next(Context context, Class<?> started) {
        Intent intent = shadowOf((ContextWrapper) context).getNextStartedActivity();
        assertEquals(started.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Searches depth-first: returns view itself if it matches, else the first match among its
     * descendants in child order, else null.
     */
    static <T extends View> T find(View view, Class<T> type) {
        for (int i = 0; !type.isInstance(view) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return type.isInstance(view) ? type.cast(view) : null;
    }
}
