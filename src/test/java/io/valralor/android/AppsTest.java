package io.valralor.android;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.time.Duration;

import io.valralor.android.controllers.HomeActivity;
import io.valralor.android.controllers.QrCodeScannerActivity;
import io.valralor.android.controllers.ResultFragment;
import io.valralor.android.controllers.menu.MenuPagesFragment;
import io.valralor.android.request.RequestModel;
import io.valralor.android.utils.MyStreamService;

import me.toptas.fancyshowcase.FancyShowCaseView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowToast;

public class AppsTest extends Run {
    static final String CODE = RequestModel.API + "getMenu/101/html";

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The scanner that HomeActivity started gets that picture from the camera app and answers. */
    static void scan(HomeActivity home, Bitmap picture) {
        Intent scanning = next(home, QrCodeScannerActivity.class);
        QrCodeScannerActivity scanner = Robolectric.buildActivity(QrCodeScannerActivity.class, scanning).setup().get();
        Intent camera = shadowOf(scanner).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(scanner).receiveResult(camera, picture == null ? RESULT_CANCELED : RESULT_OK, new Intent().putExtra("data", picture));
        shadowOf(home).receiveResult(scanning, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String result(HomeActivity home) {
        ResultFragment result = (ResultFragment) home.getSupportFragmentManager().findFragmentByTag("Results");
        return shadowOf((WebView) result.getView()).getLastLoadedUrl();
    }

    @Test
    public void scanButtonOnlyOnTheMapAppsHome() {
        HomeActivity map = home("map");
        assertEquals(View.VISIBLE, map.fabScanView.getVisibility());
        left(map, 6);
        assertEquals(View.GONE, map.fabScanView.getVisibility());
        assertEquals(View.GONE, home("news").fabScanView.getVisibility());
    }

    @Test
    public void scannedCodeShowsItsResultAndCancelGoesHome() throws Exception {
        HomeActivity home = home("map");
        home.fabScanView.performClick();
        ListView left = home.findViewById(R.id.left_drawer);
        assertEquals(5, left.getCheckedItemPosition());
        BitMatrix code = new QRCodeWriter().encode(CODE, BarcodeFormat.QR_CODE, 120, 120);
        Bitmap picture = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 120; x++) {
            for (int y = 0; y < 120; y++) {
                picture.setPixel(x, y, code.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        scan(home, picture);
        assertEquals(CODE, result(home));
        left(home, 5);
        scan(home, null);
        assertEquals(0, left.getCheckedItemPosition());
        assertTrue(shown(home) instanceof MenuPagesFragment);
    }

    @Test
    public void deepLinkShowsItsResultLater() {
        HomeActivity home = start("map", false, new Intent(Intent.ACTION_VIEW, Uri.parse(CODE))).get();
        assertFalse(shown(home) instanceof ResultFragment);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(CODE, result(home));
    }

    @Test
    public void tutorialsChainOnce() {
        HomeActivity home = home("map");
        for (int tutorial : new int[]{R.string.fab_tut1, R.string.fab_tut1_1, R.string.fab_tut2}) {
            FancyShowCaseView shown = find(home.getWindow().getDecorView(), FancyShowCaseView.class);
            assertEquals(home.getString(tutorial), find(shown, TextView.class).getText());
            shown.performClick();
        }
        assertNull(find(home.getWindow().getDecorView(), FancyShowCaseView.class));
        assertNull(find(home("map").getWindow().getDecorView(), FancyShowCaseView.class));
    }

    static String service() {
        return shadowOf(App.INSTANCE).getNextStartedService().getStringExtra("playStop");
    }

    @Test
    public void radioPlaysAndStopsWithFocusAndNetwork() {
        ActivityController<HomeActivity> controller = start("boom93", true, new Intent());
        HomeActivity home = controller.get();
        ShadowAudioManager audio = shadowOf((AudioManager) home.getSystemService(Context.AUDIO_SERVICE));
        AudioManager.OnAudioFocusChangeListener focus = audio.getLastAudioFocusRequest().listener;
        FloatingActionButton play = find(shown(home).getView(), FloatingActionButton.class);
        play.performClick();
        assertEquals("play", service());
        assertTrue(home.getIsPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals("stop", service());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals("play", service());
        home.startStopPlaying();
        assertEquals("stop", service());
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        home.startStopPlaying();
        assertEquals("No internet", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(App.INSTANCE).getNextStartedService());
        controller.destroy();
        assertEquals(MyStreamService.class.getName(), shadowOf(App.INSTANCE).getNextStoppedService().getComponent().getClassName());
        assertFalse(home.getIsPlaying());
        assertEquals(focus, audio.getLastAbandonedAudioFocusListener());
    }

    @Test
    public void weatherInTheToolbarOnlyForTheRadio() {
        HomeActivity home = home("boom93");
        MenuItem weather = home.getMenu().findItem(R.id.action_right_weather_with_temp);
        assertTrue(weather.isVisible());
        assertEquals("21 °", ((TextView) weather.getActionView().findViewById(R.id.tv_temp)).getText().toString());
        ImageView icon = weather.getActionView().findViewById(R.id.iv_weather_icon);
        await(() -> icon.getDrawable() != null);
        assertFalse(home("news").getMenu().findItem(R.id.action_right_weather_with_temp).isVisible());
    }
}
