/*
 * Drives the splash screen and the start screen under Robolectric, with the main looper's clock
 * moved on by hand so the splash's hand-off can be timed to the millisecond. Each splash test
 * opens the app through openApp, which pauses frame callbacks. movesOn then idles the looper to
 * one millisecond before the expected delay, checks that nothing has started, and lets the last
 * millisecond pass. Grid tests wait in loaded until the grid's adapter is set, and serve and
 * setOnline change what the content server answers and whether the device is online. Results are
 * read back from SharedPrefs and from the started intents.
 */
package com.peldetro.draw3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.vending.billing.IInAppBillingService;
import com.facebook.FacebookSdk;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.peldetro.draw3d.activity.MainActivity;
import com.peldetro.draw3d.activity.Splashscreen;
import com.peldetro.draw3d.activity.StartActivity;
import com.peldetro.draw3d.share.InAppBillingHandler;
import com.peldetro.draw3d.share.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Issue 3: the splash screen and the start screen with its grid of other apps. */
@RunWith(RobolectricTestRunner.class)
public class SplashStartTest extends AppTestSupport {
    /**
     * Titles of the grid's cells in display order; tests compare grid(start) to the whole list, so
     * both order and count matter.
     */
    private static final List<String> OTHER_APPS = Arrays.asList("Sketch Pad", "Color Book", "Anime Sketch");


    @Test
    public void openingTheAppShowsTheSplashAndMovesOnToTheStartScreenUnpaid() {
        // These SDKs are already initialised here although no activity has been built yet, so the
        // application class sets them up.
        assertTrue(FacebookSdk.isInitialized());
        assertTrue(Fresco.hasBeenInitialized());
        assertTrue(ImageLoader.getInstance().isInited());

        Splashscreen splash = openApp();
        assertTrue(splash.findViewById(R.id.progressBar).isShown());
        assertTrue(splash.findViewById(R.id.process_dots).isShown());
        assertTrue(texts(splash.getWindow().getDecorView()).contains("Loading..."));
        // The open counter is 1 after the first splash; the second openApp below expects 2, so
        // each splash creation adds one.
        assertEquals(1, SharedPrefs.getInt(context(), SharedPrefs.COUNT_EVENT_FOR_APP_OPEN));
        DisplayMetrics screen = new DisplayMetrics();
        // getRealMetrics gives the full display size, not the size minus system bars, and that is
        // what the splash stores.
        splash.getWindowManager().getDefaultDisplay().getRealMetrics(screen);
        assertEquals(screen.widthPixels, SharedPrefs.getInt(context(), "screen_width"));
        assertEquals(screen.heightPixels, SharedPrefs.getInt(context(), "screen_height"));

        // No billing service answers and no interstitial loads: the start screen after 5 s online.
        movesOn(splash, 5000);
        // The ads flag reads false, which is why the longer 5000 ms delay applied.
        assertFalse(SharedPrefs.getBoolean(context(), "IS_ADS_REMOVED"));
        assertTrue(splash.isFinishing()); // back from the start screen does not land on it again

        openApp();
        assertEquals(2, SharedPrefs.getInt(context(), SharedPrefs.COUNT_EVENT_FOR_APP_OPEN));
    }

    @Test
    public void paidAppMovesOnAfterOneSecondAndItsStartButtonOpensMainActivity() {
        // With the ads flag set before the splash opens, the delay drops to 1000 ms; movesOn
        // checks that nothing starts at 999 ms.
        SharedPrefs.savePref(context(), "IS_ADS_REMOVED", true);
        StartActivity start = movesOn(openApp(), 1000);
        loaded(start);
        start.findViewById(R.id.iv_start).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPurchaseTheAppCannotVerifyKeepsAdsOn() {
        // A billing service that lists remove_ads with a signature that no key of the app can check.
        Bundle owned = new Bundle();
        // Response code 0 is the billing API's OK code, so the bundle reads as a successful
        // purchase listing; the three lists are parallel, and index 0 of each describes the same
        // purchase.
        owned.putInt("RESPONSE_CODE", 0);
        owned.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", list("remove_ads"));
        owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", list("{\"productId\":\"remove_ads\"}"));
        owned.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", list("c2lnbmF0dXJl"));
        Binder binder = new Binder();
        // attachInterface makes queryLocalInterface return this proxy for the billing descriptor,
        // so the app's asInterface call gets the proxy directly rather than a remote wrapper.
        binder.attachInterface((IInAppBillingService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IInAppBillingService.class}, (proxy, method, args) -> {
                    // Only getPurchases returns data and asBinder must return the binder itself;
                    // every other method returns 0 when it returns int (the OK code) or null
                    // otherwise, so the other billing calls succeed without data.
                    if (method.getName().equals("getPurchases")) return owned;
                    if (method.getName().equals("asBinder")) return binder;
                    return method.getReturnType() == int.class ? 0 : null;
                }), IInAppBillingService.class.getName());
        // Binding with the app's own billing intent now connects to this binder, so the app reads
        // the proxy's purchase list.
        shadowOf((Application) context()).setComponentNameAndServiceForBindServiceForIntent(
                InAppBillingHandler.getBindServiceIntent(), new ComponentName("com.android.vending", "Billing"), binder);

        movesOn(openApp(), 5000);
        // The flag is written, since contain is true, but it holds false: the unverifiable
        // purchase is not counted, and the unpaid 5000 ms delay is used.
        assertTrue(SharedPrefs.contain(context(), "IS_ADS_REMOVED"));
        assertFalse(SharedPrefs.getBoolean(context(), "IS_ADS_REMOVED"));
    }

    @Test
    public void onlineTheGridShowsTheOtherAppsInThreeColumnsAndKeepsTheAnswer() throws IOException {
        StartActivity start = loaded(startScreen());
        assertEquals(OTHER_APPS, grid(start));
        RecyclerView rv = start.findViewById(R.id.rv_load_ads);
        // The grid shows three columns; with three apps they fill one row.
        assertEquals(3, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        // The kept copy equals the served file with its {base} placeholder replaced by the content
        // server's base URL, so the app stores the body exactly as received.
        String answer = Files.readString(servers.content().getDataDir().resolve("content/advertise/12.json"))
                .replace("{base}", servers.contentBase());
        assertEquals(answer, SharedPrefs.getString(context(), "AD_OFFLINE_DATA"));
    }

    @Test
    public void offlineTheGridComesFromTheKeptAnswer() throws IOException {
        // The first screen keeps the online answer. After that the server answers not found and
        // the device is offline, so the second screen can only use the kept copy.
        loaded(startScreen());
        serve(null);
        setOnline(false);
        StartActivity start = loaded(startScreen());
        assertEquals(OTHER_APPS, grid(start));
        assertFalse(start.findViewById(R.id.ll_no_internet).isShown());
    }

    @Test
    public void offlineWithNothingKeptShowsNoInternetAndRetryLoadsOnceOnline() {
        setOnline(false);
        StartActivity start = movesOn(openApp(), 1000);
        View panel = start.findViewById(R.id.ll_no_internet);
        // With nothing kept and no connection, the panel holds exactly these two texts and the
        // grid is empty.
        assertEquals(Arrays.asList("No internet connection", "Retry"), texts(panel));
        assertEquals(Collections.emptyList(), grid(start));

        // Retry while still offline keeps the panel up and loads nothing.
        start.findViewById(R.id.tv_retry_start).performClick();
        assertTrue(panel.isShown());

        setOnline(true);
        start.findViewById(R.id.tv_retry_start).performClick();
        // Loading finishes asynchronously after retry, so the test polls until the grid matches
        // rather than asserting at once.
        waitFor("the grid", () -> grid(start).equals(OTHER_APPS));
        assertFalse(panel.isShown());
    }

    @Test
    public void anAnswerWithStatusNotOneShowsNoApps() throws IOException {
        // The answer is well formed, but its status is "0". The grid stays empty, and this is not
        // treated as a connection failure, so the no-internet panel stays hidden.
        serve("{\"status\":\"0\",\"message\":\"no apps\",\"data\":[]}");
        StartActivity start = loaded(startScreen());
        assertEquals(Collections.emptyList(), grid(start));
        assertFalse(start.findViewById(R.id.ll_no_internet).isShown());
    }

    @Test
    public void tappingAnAppOpensItsStorePage() {
        StartActivity start = loaded(startScreen());
        RecyclerView rv = start.findViewById(R.id.rv_load_ads);
        View cell = null;
        // Cells are found by text because child order follows layout. If no cell holds "Color
        // Book", cell stays null and performClick throws.
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (texts(rv.getChildAt(i)).contains("Color Book")) cell = rv.getChildAt(i);
        }
        cell.performClick();
        Intent intent = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The store link is built from the tapped app's package id.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.example.colorbook"), intent.getData());
    }

    @Test
    public void startButtonOpensMainActivityWithItsAnimation() {
        StartActivity start = loaded(startScreen());
        start.findViewById(R.id.iv_start).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        // The start screen sets right_in and left_out as the pending transition when it launches
        // MainActivity.
        assertEquals(R.anim.right_in, shadowOf(start).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.left_out, shadowOf(start).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void backAsksBeforeLeavingNoStaysYesLeaves() {
        StartActivity start = loaded(startScreen());
        start.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList("Do you want to exit?", "No", "Yes"), texts(dialog.getWindow().getDecorView()));
        // The button click dismisses through a message on the main looper, so the looper is idled
        // before the dialog's state is checked.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(start.isFinishing());

        start.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Yes finishes the start screen; No left it running.
        assertTrue(start.isFinishing());
    }

    /**
     * Opens the app at its launcher screen. Robolectric's frames move its clock on (15 ms each, as
     * many as the splash's animation asks for); paused, they leave the clock to the test, so the
     * splash's delay is counted from its start.
     */
    private static Splashscreen openApp() {
        ShadowChoreographer.setPaused(true);
        return Robolectric.buildActivity(Splashscreen.class).setup().get();
    }

    /** Lets the splash run for its delay: nothing starts 1 ms before it, the start screen at it. */
    private static StartActivity movesOn(Splashscreen splash, long delayMs) {
        // For a 5000 ms delay the clock reaches 4999 ms here, and no activity may have been
        // started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(delayMs - 1));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        // Frames resume only after the full delay. Idling for one frame delay lets any
        // frame-driven work run before startNext reads the activity the splash started.
        ShadowChoreographer.setPaused(false);
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        return startNext(splash, StartActivity.class);
    }

    private static StartActivity startScreen() {
        return Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    /** Waits until the grid has its list (online answer or kept copy). */
    private static StartActivity loaded(StartActivity start) {
        RecyclerView rv = start.findViewById(R.id.rv_load_ads);
        // Tests read the grid only after this poll sees an adapter set.
        waitFor("the grid's list", () -> rv.getAdapter() != null);
        return start;
    }

    private static List<String> grid(StartActivity start) {
        return texts(start.findViewById(R.id.rv_load_ads));
    }

    /** Makes the content server answer the grid with this body (null: not found). */
    private static void serve(String body) throws IOException {
        // The lambda ignores the original file and returns body unchanged.
        servers.content().setDataDir(contentData("advertise/12.json", body == null ? null : json -> body));
    }

    private static ArrayList<String> list(String item) {
        // Bundle.putStringArrayList needs an ArrayList, so the singleton list is copied into one.
        return new ArrayList<>(Collections.singletonList(item));
    }
}
