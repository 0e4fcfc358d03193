/*
 * Robolectric tests of MainActivity's Draw More tab and of DrawMoreSingleActivity, the screen of
 * one app, run against local stub servers. Each test reaches the tab through drawMoreTab, which
 * opens the main screen, picks navigation entry 1 and waits out both loading dialogs. Failures are
 * produced by pointing the content server at a temporary copy of its data with one file removed or
 * rewritten; AppTestSupport puts the real data back before each test. Row contents are read
 * through texts, which walks the visible TextViews of a row in layout order.
 */
package com.peldetro.draw3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.peldetro.draw3d.activity.DrawMoreSingleActivity;
import com.peldetro.draw3d.activity.MainActivity;
import com.peldetro.draw3d.model.AppsModel;
import com.peldetro.draw3d.share.DisplayMetricsHandler;
import com.peldetro.draw3d.share.Share;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Issue 7: the Draw More tab and an app's screen, against the content stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DrawMoreTest extends AppTestSupport {
    /**
     * The other apps in the order the content server lists them, which is also the order kept in
     * the "splashdata" preference.
     */
    private static final List<String> OTHER_APPS = Arrays.asList("Sketch Pad", "Color Book", "Anime Sketch");


    @Test
    public void drawMoreTabListsTheOtherApps() {
        ViewGroup rows = drawMoreTab().findViewById(R.id.ll_draw_more);
        // Each row yields its app's name followed by its description, so the list alternates the
        // two.
        assertEquals(Arrays.asList("Sketch Pad", "Flowers and houses step by step", "Color Book", "Fish and birds to draw",
                "Anime Sketch", "Anime eyes and faces"), texts(rows));
        ImageView icon = rows.getChildAt(0).findViewById(R.id.iv_draw_more);
        // The icon is square, both sides taken from imageWidthCalc.
        assertEquals(DisplayMetricsHandler.imageWidthCalc(), icon.getLayoutParams().width);
        assertEquals(DisplayMetricsHandler.imageWidthCalc(), icon.getLayoutParams().height);
        // The icon arrives asynchronously, so the test waits for a drawable before reading what
        // the app kept.
        waitFor("icon", () -> icon.getDrawable() != null);
        // The fetched list is kept as JSON under "splashdata"; the "[]" default turns a missing
        // key into an empty list, which fails the comparison below.
        String kept = PreferenceManager.getDefaultSharedPreferences(context()).getString("splashdata", "[]");
        List<String> names = new ArrayList<>();
        for (AppsModel app : new Gson().fromJson(kept, AppsModel[].class)) {
            names.add(app.getName());
        }
        assertEquals(OTHER_APPS, names);
    }

    @Test
    public void offlineAndServerErrorShowThePanelWhoseRetryLoads() throws IOException {
        // Going offline before the tab loads makes the first load show the no-internet panel
        // instead of rows.
        setOnline(false);
        MainActivity main = drawMoreTab();
        View panel = main.findViewById(R.id.ll_no_internet_drow_more), retry = main.findViewById(R.id.tv_retry_drow_more);
        ViewGroup rows = main.findViewById(R.id.ll_draw_more);
        assertTrue(panel.isShown());
        assertFalse(rows.isShown());
        setOnline(true);
        Path good = servers.content().getDataDir();
        // The first retry runs online but hits a server error, so the panel must also cover failed
        // answers and not only a lost connection.
        servers.content().setDataDir(contentData("applications.json", null)); // the app list now answers 404
        retry.performClick();
        settle();
        assertTrue(panel.isShown());
        // With the data restored, the second retry fills the rows and hides the panel.
        servers.content().setDataDir(good);
        retry.performClick();
        settle();
        assertFalse(panel.isShown());
        assertEquals(Arrays.asList("Sketch Pad", "Color Book", "Anime Sketch"), Arrays.asList(name(rows, 0), name(rows, 1), name(rows, 2)));
        // Exactly three rows after two retries, so each app appears once.
        assertEquals(3, rows.getChildCount());
    }

    @Test
    public void tappingAnAppOpensItsScreenWithItsPosition() {
        MainActivity main = drawMoreTab();
        ((ViewGroup) main.findViewById(R.id.ll_draw_more)).getChildAt(2).performClick();
        // Row 2 starts the app screen with that row index as its "pos" extra.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(DrawMoreSingleActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("pos", -1));
    }

    @Test
    public void appScreenShowsItsLessonsThenTheOtherApps() {
        // Row 1 is Color Book, whose lessons the content server answers from apps/22.
        DrawMoreSingleActivity app = openApp(drawMoreTab(), 1);
        assertEquals("Color Book", ((TextView) app.findViewById(R.id.tv_menu_titleDrawMore)).getText().toString());
        ViewGroup rows = app.findViewById(R.id.ll_draw_more);
        // Each lesson gives title, step count and difficulty; a "More Apps" title follows, then
        // each other app with an empty second text.
        assertEquals(Arrays.asList("Fish", "2 Steps", "Easy", "Bird", "2 Steps", "Medium", "More Apps",
                "Sketch Pad", "", "Color Book", "", "Anime Sketch", ""), texts(rows));

        rows.getChildAt(1).performClick();
        // A lesson row passes its index both as "position" and as "pos".
        Intent lesson = assertOpensLesson(app, 1, "Color Book", "DrawMore");
        assertEquals(1, lesson.getIntExtra("pos", -1));

        // Children 0 and 1 are the lessons, 2 the title, and 3 to 5 the other apps, so child 5 is
        // Anime Sketch.
        rows.getChildAt(2).performClick(); // the "More Apps" title
        assertNull(shadowOf(app).getNextStartedActivity());
        rows.getChildAt(5).performClick();
        assertOpensLink(app, "https://play.google.com/store/apps/details?id=com.example.animedraw");
    }

    @Test
    public void appWithoutLessonsShowsTheOtherApps() throws IOException {
        // Color Book's lesson file is rewritten to an empty data array, leaving only the
        // other-apps part.
        servers.content().setDataDir(contentData("apps/22.json", json -> "{\"data\":[]}"));
        DrawMoreSingleActivity app = openApp(drawMoreTab(), 1);
        assertEquals(Arrays.asList("More Apps", "Sketch Pad", "", "Color Book", "", "Anime Sketch", ""),
                texts(app.findViewById(R.id.ll_draw_more)));
    }

    @Test
    public void unknownAppIdShowsThePanelWhoseRetryLoads() throws IOException {
        // The app list now points Color Book at id 99, for which the server has no file, so its
        // lessons fail to load.
        Path data = contentData("applications.json", json -> json.replace("{base}apps/22", "{base}apps/99"));
        servers.content().setDataDir(data);
        DrawMoreSingleActivity app = openApp(drawMoreTab(), 1);
        View panel = app.findViewById(R.id.ll_no_internet_draw_more_single);
        ViewGroup rows = app.findViewById(R.id.ll_draw_more);
        assertTrue(panel.isShown());
        assertFalse(rows.isShown());
        Files.copy(data.resolve("content/apps/22.json"), data.resolve("content/apps/99.json")); // the server learns the id
        app.findViewById(R.id.tv_retry_draw_more_single).performClick();
        RecyclerView videos = app.findViewById(R.id.rv_video);
        // The retry loads both the lessons and the videos, so the test waits for both before
        // checking.
        waitFor("lessons and videos", () -> rows.isShown() && videos.getAdapter() != null);
        assertFalse(panel.isShown());
        assertEquals("Fish", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void moreAppsButtonStaysHiddenWithTheAdStandIn() {
        // Row 0, Sketch Pad, is opened; neither button shows at first nor after switching to
        // videos and back.
        DrawMoreSingleActivity app = openApp(drawMoreTab(), 0);
        assertFalse(app.findViewById(R.id.iv_more_app).isShown());
        app.findViewById(R.id.ll_video).performClick();
        settle();
        app.findViewById(R.id.ll_draw).performClick();
        // Runs the work the tab switch posted to the main looper before checking visibility.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(app.findViewById(R.id.iv_more_app).isShown());
        assertFalse(app.findViewById(R.id.iv_blast).isShown());
    }

    /**
     * Imitates a process restart: the first screen saves its state, the Share statics are emptied,
     * and a second screen is built from the same intent and that bundle.
     */
    @Test
    public void restoredScreenGetsTheAppListBackFromItsSavedState() {
        MainActivity main = drawMoreTab();
        ((ViewGroup) main.findViewById(R.id.ll_draw_more)).getChildAt(2).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<DrawMoreSingleActivity> first = Robolectric.buildActivity(DrawMoreSingleActivity.class, intent).setup();
        settle();
        Bundle state = new Bundle();
        first.pause().stop().saveInstanceState(state);
        Share.al_appsModels = new ArrayList<>(); // the process is gone: its statics start empty
        Share.applicationlist = new ArrayList<>();
        Share.datalist = new ArrayList<>();

        // setup(state) hands the bundle to the new activity's creation and restore steps.
        DrawMoreSingleActivity app = Robolectric.buildActivity(DrawMoreSingleActivity.class, intent).setup(state).get();
        ViewGroup rows = app.findViewById(R.id.ll_draw_more);
        // The lessons load in the background, so the test waits for rows to appear.
        waitFor("lessons", () -> rows.getChildCount() > 0);
        assertNull(shadowOf(app).getNextStartedActivity()); // no restart from the launcher
        assertEquals("Anime Sketch", ((TextView) app.findViewById(R.id.tv_menu_titleDrawMore)).getText().toString());
        // Row 2 was Anime Sketch, so its title and its lessons Eye and Face come back from the
        // saved state.
        assertEquals(Arrays.asList("Eye", "2 Steps", "Medium", "Face", "2 Steps", "Hard", "More Apps",
                "Sketch Pad", "", "Color Book", "", "Anime Sketch", ""), texts(rows));
    }

    /**
     * The first settle waits for Home's loading dialog, the second for the Draw More list's.
     */
    private static MainActivity drawMoreTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        choose(main, 1);
        settle();
        return main;
    }

    /**
     * Clicks the row, builds the activity it started from the recorded intent, and waits for its
     * loading.
     */
    private static DrawMoreSingleActivity openApp(MainActivity main, int row) {
        ((ViewGroup) main.findViewById(R.id.ll_draw_more)).getChildAt(row).performClick();
        DrawMoreSingleActivity app = startNext(main, DrawMoreSingleActivity.class);
        settle();
        return app;
    }
    /**
     * Reads the name TextView of row i, skipping the description.
     */
    private static String name(ViewGroup rows, int i) {
        return ((TextView) rows.getChildAt(i).findViewById(R.id.tv_draw_more_name)).getText().toString();
    }
}
