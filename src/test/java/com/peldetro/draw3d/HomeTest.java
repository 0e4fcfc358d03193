/*
 * Exercises the app's main screen under Robolectric. Each test sets the network state through the
 * base class, builds MainActivity and lets it settle, then reads three things through small lookup
 * helpers: the fragment in the container, the Home list and the no-internet panel. Other-app rows
 * reach Home only after the Draw More tab has parsed the app list, so tests that check those rows
 * visit that tab first and then return. Row texts are read for every adapter position, not only
 * the rows on screen, so a whole list can be compared at once.
 */
package com.peldetro.draw3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.peldetro.draw3d.activity.MainActivity;
import com.peldetro.draw3d.fragment.DrawMoreFragment;
import com.peldetro.draw3d.fragment.MainHomeFragment;
import com.peldetro.draw3d.fragment.MyFavoriteFragment;
import com.peldetro.draw3d.model.ImageObject;
import com.peldetro.draw3d.share.Share;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestSupport {

    /** The main screen once its loading dialog (which keeps the user from the tabs) has closed. */
    private static MainActivity open() {
        // setup() runs the activity through create, start and resume, and settle() runs before
        // returning so that callers never see the screen mid-load.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return main;
    }

    /**
     * The navigation list swaps the fragment held by this container; findFragmentById gives null
     * if none is attached.
     */
    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    private static RecyclerView list(MainActivity main) {
        return main.findViewById(R.id.recyclerViewHome);
    }

    private static View panel(MainActivity main) {
        return main.findViewById(R.id.ll_no_internet_home);
    }

    /** Waits until Home shows its list, then gives the texts of each row, scrolling to each. */
    private static List<List<String>> rows(MainActivity main) {
        RecyclerView list = list(main);
        // Both conditions are needed: an adapter may be set before any row is laid out. Once a
        // child exists, getItemCount is the full count, including rows off screen.
        waitFor("home list", () -> list.getAdapter() != null && list.getChildCount() > 0);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(texts(row(list, i)));
        }
        return rows;
    }

    /** Draw More parses the app list, which fills the other-app rows; then back to Home. */
    private static void loadAppsThenHome(MainActivity main) {
        choose(main, 1);
        // One of the parsed app titles appearing in Draw More's view shows that its list is known;
        // only then does going back to Home show the other-app rows.
        waitFor("draw more list", () -> texts(shown(main).getView()).contains("Sketch Pad"));
        choose(main, 0);
    }

    private static Drawable picture(View row) {
        return ((ImageView) row.findViewById(R.id.iv_thumb)).getDrawable();
    }

    private static int background(View row) {
        // The cast expects each navigation row to have a plain colour background; the chosen row
        // carries colorPrimary and the rest another colour.
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    @Test
    public void navigationListSwitchesTabsAndHighlightsTheChosenOne() {
        setOnline(true);
        MainActivity main = open();
        assertTrue(main.getSupportActionBar().isShowing());
        ListView nav = main.findViewById(R.id.lv_navigation);
        assertEquals(Arrays.asList("Home", "Draw More", "Favourites"), texts(nav));
        assertTrue(shown(main) instanceof MainHomeFragment);
        int primary = main.getResources().getColor(R.color.colorPrimary);
        assertEquals(primary, background(nav.getChildAt(0)));

        choose(main, 2);
        assertTrue(shown(main) instanceof MyFavoriteFragment);
        assertEquals(primary, background(nav.getChildAt(2)));
        // Choosing another tab must take the highlight off Home's row, so the highlight follows
        // the choice rather than adding to it.
        assertTrue(primary != background(nav.getChildAt(0)));

        choose(main, 1);
        assertTrue(shown(main) instanceof DrawMoreFragment);
        assertEquals(primary, background(nav.getChildAt(1)));
    }

    @Test
    public void onlineShowsTheLessonsThenTheOtherApps() {
        setOnline(true);
        MainActivity main = open();
        loadAppsThenHome(main);
        // Three lessons from the content server, each with title, step count and level, then three
        // other apps, each with a title and an empty second text.
        assertEquals(Arrays.asList(
                Arrays.asList("Cube", "3 Steps", "Easy"),
                Arrays.asList("Stairs", "4 Steps", "Medium"),
                Arrays.asList("Hole", "4 Steps", "Hard"),
                Arrays.asList("Sketch Pad", ""),
                Arrays.asList("Color Book", ""),
                Arrays.asList("Anime Sketch", "")), rows(main));
        assertEquals(View.GONE, panel(main).getVisibility());
    }

    @Test
    public void otherAppRowsKeepNoLessonPicture() {
        setOnline(true);
        MainActivity main = open();
        loadAppsThenHome(main);
        RecyclerView list = list(main);
        // Lesson pictures load asynchronously, so the test waits for them first; only after that
        // could a reused row carry a stale picture.
        for (int i = 0; i < 3; i++) {
            int lesson = i;
            waitFor("lesson picture " + i, () -> picture(row(list, lesson)) != null);
        }
        for (int i = 3; i < 6; i++) { // rows that may reuse a lesson's row
            // A non-null picture here would mean an other-app row kept the image bound to a
            // lesson's recycled view.
            assertNull(picture(row(list, i)));
        }
    }

    @Test
    public void leavingWhileTheLessonsLoadKeepsTheAppRunning() {
        setOnline(true);
        // The controller is kept, unlike in open(), so the activity can be destroyed while Home's
        // request is still pending.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        MainActivity main = screen.get();
        choose(main, 1); // the other apps are known, as Home's answer lists them
        waitFor("draw more list", () -> texts(shown(main).getView()).contains("Sketch Pad"));
        // Share.datalist is static and shared between screens. Comparing references shows that a
        // new list was assigned after the screen was gone, and the test only passes if that late
        // answer does not break the app.
        List<ImageObject.dataobj> before = Share.datalist;
        synchronized (Looper.getMainLooper().getQueue()) { // Home's answer reaches the main thread only once the screen is gone
            // Choosing Home starts its request, and the screen is torn down before this block lets
            // go of the main queue.
            choose(main, 0);
            screen.pause().stop().destroy();
        }
        waitFor("home's answer", () -> Share.datalist != before);
    }

    @Test
    public void serverErrorShowsTheNoInternetPanelAndAToast() throws Exception {
        servers.content().setDataDir(contentData("apps/14.json", null)); // the server answers 404
        setOnline(true);
        MainActivity main = open();
        waitFor("error panel", () -> panel(main).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list(main).getVisibility());
        // The failing content server should produce both the visible panel and this toast, with
        // the list hidden.
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineShowsTheListKeptOnline() {
        setOnline(true);
        // The online run leaves the lesson list stored; the offline open must show the same rows,
        // compared text by text.
        List<List<String>> online = rows(open());
        setOnline(false);
        MainActivity offline = open();
        assertEquals(online, rows(offline));
        assertEquals(View.GONE, panel(offline).getVisibility());
    }

    @Test
    public void offlineWithNothingKeptShowsThePanelAndRetryLoads() {
        setOnline(false);
        MainActivity main = open();
        assertEquals(View.VISIBLE, panel(main).getVisibility());
        assertEquals(View.GONE, list(main).getVisibility());

        setOnline(true);
        // Retry must reload in place on the same activity; rows() then waits for the list to fill.
        main.findViewById(R.id.tv_retry_home).performClick();
        assertEquals(Arrays.asList("Cube", "3 Steps", "Easy"), rows(main).get(0));
        assertEquals(View.GONE, panel(main).getVisibility());
    }

    @Test
    public void tappingALessonOpensTheGallery() {
        setOnline(true);
        MainActivity main = open();
        // rows() is called only so the list is bound and laid out before row 1, the second lesson,
        // is tapped.
        rows(main);
        row(list(main), 1).performClick();
        assertOpensLesson(main, 1, "Draw 3D", "Home");
    }

    @Test
    public void tappingAnOtherAppOpensItsStoreLinkInAChooser() {
        setOnline(true);
        MainActivity main = open();
        loadAppsThenHome(main);
        rows(main);
        // Position 4 is the second other-app row, after three lessons and the first app.
        row(list(main), 4).performClick();
        assertOpensLink(main, "https://play.google.com/store/apps/details?id=com.example.colorbook");
    }
}
