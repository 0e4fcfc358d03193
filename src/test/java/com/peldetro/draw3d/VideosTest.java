/*
 * Checks the video lists of Home's Video tab and of an app's Draw More screen, with the key coming
 * from the content server and pages of results from the YouTube server. Each list is a
 * RecyclerView. Position 0 is a header with the page label and previous/next buttons, and the last
 * position is a footer with the same controls, whose ids end in 1. The rows in between are the
 * videos, and titles reads only those. Every helper that taps or opens something calls settle
 * before returning, so fetches finish and the adapter is rebound before assertions. Sort order,
 * favourites in DBAdapter and the Share statics set by a thumbnail tap are checked after each
 * action.
 */
package com.peldetro.draw3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peldetro.draw3d.activity.DrawMoreSingleActivity;
import com.peldetro.draw3d.activity.MainActivity;
import com.peldetro.draw3d.database.DBAdapter;
import com.peldetro.draw3d.share.Share;
import com.peldetro.draw3d.share.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Issue 6: the video lists of Home's Video tab and of an app's screen, against the YouTube stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VideosTest extends AppTestSupport {
    /** Top "3d drawing" video (the key's second title, Home) and top "3d art" video (the first, an app's screen). */
    private static final String HOME_FIRST = "3D Drawing: 3D Cube Drawing Trick", APP_FIRST = "3D Art: 3D Street Art";


    @Test
    public void videoTabShowsOnePageOfTheKeysCategory() {
        RecyclerView rv = homeVideos(main());
        // Both header buttons are shown even on page 1; pressing previous there does nothing, as
        // nextAndPreviousFollowThePages checks.
        assertEquals("Page : 01", text(rv, 0, R.id.tv_page));
        assertTrue(row(rv, 0).findViewById(R.id.btn_next).isShown() && row(rv, 0).findViewById(R.id.btn_previous).isShown());
        List<String> titles = titles(rv);
        // Ten rows plus the header and footer make 12 items, so the footer is at position 11.
        assertEquals(10, titles.size());
        assertEquals(HOME_FIRST, titles.get(0));
        assertEquals("How to Draw a 3D Hole", titles.get(9));
        assertEquals("Page : 01", text(rv, 11, R.id.tv_page1));
        ImageView thumb = row(rv, 1).findViewById(R.id.iv_row_img);
        waitFor("thumbnail", () -> thumb.getDrawable() != null);
        // A fresh database holds no favourites, so each row's box starts unchecked.
        assertFalse(((CheckBox) row(rv, 1).findViewById(R.id.cb_fav_row)).isChecked());
    }

    @Test
    public void sortReloadsInTheChosenOrderAndIsKept() {
        MainActivity main = main();
        RecyclerView rv = homeVideos(main);
        Menu menu = shadowOf(main).getOptionsMenu();
        // The first entry is checked when no POS has been stored yet.
        assertOnlyChecked(menu, R.id.submenu1);
        sort(menu, R.id.submenu3, rv);
        assertEquals("3D Letters Drawing", titles(rv).get(0));
        // submenu3 is the third entry and is stored as POS 2, and later submenu2 is stored as 1:
        // POS is the entry's zero-based index.
        assertEquals(2, SharedPrefs.getInt(context(), "POS"));
        assertOnlyChecked(menu, R.id.submenu3);
        menu.performIdentifierAction(R.id.submenu3, 0); // the entry in use: nothing reloads
        assertTrue(rv.isShown());
        sort(menu, R.id.submenu1, rv);
        assertEquals(HOME_FIRST, titles(rv).get(0));
        sort(menu, R.id.submenu4, rv);
        tap(rv, 0, R.id.btn_next); // the order goes with the page token
        assertEquals(Arrays.asList("3D Letters Drawing", "Optical Illusion in 3D", "3D Drawing on Graph Paper"), titles(rv));

        // A new MainActivity reads POS back, so it opens in submenu4's order with that entry
        // checked; its first title differs from the result above because this is page 1.
        MainActivity again = main();
        RecyclerView rv2 = homeVideos(again);
        assertEquals("Anamorphic 3D Drawing", titles(rv2).get(0));
        assertOnlyChecked(shadowOf(again).getOptionsMenu(), R.id.submenu4);
    }

    @Test
    public void nextAndPreviousFollowThePages() {
        RecyclerView rv = homeVideos(main());
        List<String> first = titles(rv);
        row(rv, 0).findViewById(R.id.btn_previous).performClick(); // page 1: nothing happens
        assertTrue(rv.isShown());
        tap(rv, 0, R.id.btn_next);
        assertEquals("Page : 02", text(rv, 0, R.id.tv_page));
        // Page 2 holds three videos, so its footer is at position 4: header, three rows, footer.
        assertEquals(Arrays.asList("Easy 3D Stairs", "Optical Illusion in 3D", "Pencil Shading for 3D"), titles(rv));
        assertEquals("Page : 02", text(rv, 4, R.id.tv_page1));
        // The footer's previous button behaves like the header's and restores the same first page.
        tap(rv, 4, R.id.btn_previous1);
        assertEquals("Page : 01", text(rv, 0, R.id.tv_page));
        assertEquals(first, titles(rv));
        // On page 1 the footer's next button is at position 11, after ten rows.
        tap(rv, 11, R.id.btn_next1);
        assertEquals("Page : 02", text(rv, 0, R.id.tv_page));
        tap(rv, 0, R.id.btn_previous);
        assertEquals(first, titles(rv));
    }

    @Test
    public void thumbnailTapRecordsTheVideo() {
        RecyclerView rv = homeVideos(main());
        row(rv, 1).findViewById(R.id.iv_row_img).performClick();
        // A tapped row copies its video into Share's static fields; the video id forms both the
        // watch link and the thumbnail path on the YouTube server.
        assertEquals("draw3dvid04", Share.VIDEO_ID);
        assertEquals(HOME_FIRST, Share.VIDEO_NAME);
        assertEquals("Two ways of drawing a 3d cube.", Share.DESCRIPTION);
        assertEquals("https://www.youtube.com/watch?v=draw3dvid04", Share.VIDEO_LINK_SHARE);
        assertEquals(servers.youtubeBase() + "thumbnails/draw3dvid04.png", Share.THUMB_URL);
    }

    @Test
    public void favouriteBoxStoresAndRemovesTheVideo() {
        RecyclerView rv = homeVideos(main());
        DBAdapter db = new DBAdapter(context());
        // Ticking the box inserts one row, and columns 0 to 3 of getVideoFavData hold the title,
        // watch link, thumbnail URL and id.
        row(rv, 1).findViewById(R.id.cb_fav_row).performClick();
        try (Cursor c = db.getVideoFavData()) {
            assertTrue(c.moveToFirst());
            assertEquals(Arrays.asList(HOME_FIRST, "https://www.youtube.com/watch?v=draw3dvid04",
                    servers.youtubeBase() + "thumbnails/draw3dvid04.png", "draw3dvid04"),
                    Arrays.asList(c.getString(0), c.getString(1), c.getString(2), c.getString(3)));
        }
        // redraw goes to page 2 and back so row 1 is bound again and its box reflects the
        // database.
        redraw(rv);
        assertTrue(((CheckBox) row(rv, 1).findViewById(R.id.cb_fav_row)).isChecked());
        row(rv, 1).findViewById(R.id.cb_fav_row).performClick();
        try (Cursor c = db.getVideoFavData()) {
            assertEquals(0, c.getCount());
        }
        redraw(rv);
        assertFalse(((CheckBox) row(rv, 1).findViewById(R.id.cb_fav_row)).isChecked());
    }

    @Test
    public void refusedKeyShowsThePanelWhoseRetryFetchesTheNewKey() throws IOException {
        MainActivity main = main();
        RecyclerView rv = homeVideos(main);
        servers.content().setDataDir(contentData("key.json", json -> json.replace("STUB-YT-KEY-draw3d-0001", "STUB-YT-KEY-draw3d-0002"))); // the key the app holds is refused from now on
        // The next page is requested with the old key, which is now refused, so the panel replaces
        // the list.
        tap(rv, 0, R.id.btn_next);
        View panel = main.findViewById(R.id.ll_no_internet_video);
        assertTrue(panel.isShown());
        assertFalse(rv.isShown());
        // Retry fetches the new key and reloads from page 1, not from the page that failed.
        main.findViewById(R.id.tv_retry_video).performClick();
        settle();
        assertFalse(panel.isShown());
        assertEquals(HOME_FIRST, titles(rv).get(0));
        assertEquals("Page : 01", text(rv, 0, R.id.tv_page));
    }

    @Test
    public void keyServerErrorShowsThePanelWhoseRetryLoads() throws IOException {
        Path good = servers.content().getDataDir();
        servers.content().setDataDir(contentData("key.json", null)); // the key answers 404
        // With the key missing, opening the Video tab already shows the panel.
        MainActivity main = main();
        RecyclerView rv = homeVideos(main);
        View panel = main.findViewById(R.id.ll_no_internet_video);
        assertTrue(panel.isShown());
        // The original data directory is restored before retry, so the key fetch succeeds.
        servers.content().setDataDir(good);
        main.findViewById(R.id.tv_retry_video).performClick();
        settle();
        assertEquals(HOME_FIRST, titles(rv).get(0));
    }

    @Test
    public void offlineShowsThePanelWhoseRetryLoads() {
        setOnline(false);
        MainActivity main = main();
        // The tab is opened directly rather than through homeVideos, since the list stays hidden
        // while offline.
        main.findViewById(R.id.ll_video).performClick();
        View panel = main.findViewById(R.id.ll_no_internet_video);
        RecyclerView rv = main.findViewById(R.id.rv_video);
        assertTrue(panel.isShown());
        assertFalse(rv.isShown());
        setOnline(true);
        main.findViewById(R.id.tv_retry_video).performClick();
        settle();
        assertFalse(panel.isShown());
        assertEquals(HOME_FIRST, titles(rv).get(0));
    }

    @Test
    public void appScreenListsPagesAndRecordsATappedVideo() {
        RecyclerView rv = appVideos(appScreen());
        assertEquals("Page : 01", text(rv, 0, R.id.tv_page));
        List<String> first = titles(rv);
        assertEquals(10, first.size());
        assertEquals(APP_FIRST, first.get(0));
        assertEquals("Nail Art in 3D", first.get(9));
        row(rv, 0).findViewById(R.id.btn_previous).performClick();
        assertTrue(rv.isShown());
        // Page 2 of this app's category holds a single video.
        tap(rv, 11, R.id.btn_next1);
        assertEquals("Page : 02", text(rv, 0, R.id.tv_page));
        assertEquals(Arrays.asList("Clay Model in 3D"), titles(rv));
        tap(rv, 0, R.id.btn_previous);
        // Back on page 1 the footer is again at position 11.
        assertEquals("Page : 01", text(rv, 11, R.id.tv_page1));
        assertEquals(first, titles(rv));
        row(rv, 1).findViewById(R.id.iv_row_img).performClick();
        // This screen fills Share the same way Home does, using this category's ids.
        assertEquals("art3dvid_02", Share.VIDEO_ID);
        assertEquals(APP_FIRST, Share.VIDEO_NAME);
        assertEquals("https://www.youtube.com/watch?v=art3dvid_02", Share.VIDEO_LINK_SHARE);
    }

    @Test
    public void appScreenListGetsANewPageOnlyOnTheMainThread() throws Exception {
        RecyclerView rv = appVideos(appScreen());
        ExecutorService background = Executors.newSingleThreadExecutor();
        // The AsyncTask's background work now runs on this one thread. Waiting on an empty task
        // submitted after the click proves the earlier page read has finished, because the
        // executor runs tasks in order.
        ShadowPausedAsyncTask.overrideExecutor(background);
        try {
            row(rv, 0).findViewById(R.id.btn_next).performClick();
            background.submit(() -> { }).get(); // the page has been read
            // Page 1's rows are gone, but page 2 is not shown until settle runs the main looper.
            assertEquals(0, rv.getAdapter().getItemCount()); // and waits for the main thread
            settle();
            assertEquals(Arrays.asList("Clay Model in 3D"), titles(rv));
        } finally {
            // Shutting down in finally stops the thread even when an assertion fails.
            background.shutdown();
        }
    }

    @Test
    public void appScreenSortReloadsInTheChosenOrder() {
        DrawMoreSingleActivity app = appScreen();
        RecyclerView rv = appVideos(app);
        Menu menu = shadowOf(app).getOptionsMenu();
        assertOnlyChecked(menu, R.id.submenu1);
        sort(menu, R.id.submenu2, rv);
        assertEquals("Paper Sculpture 3D Art", titles(rv).get(0));
        // submenu2, the second entry, is stored as POS 1.
        assertEquals(1, SharedPrefs.getInt(context(), "POS"));
        assertOnlyChecked(menu, R.id.submenu2);
        // Choosing the entry already in use reloads nothing, and the list stays shown.
        menu.performIdentifierAction(R.id.submenu2, 0);
        assertTrue(rv.isShown());
        sort(menu, R.id.submenu1, rv);
        assertEquals(APP_FIRST, titles(rv).get(0));
    }

    @Test
    public void appScreenRefusedKeyAndOfflineShowRetryWhichLoads() throws IOException {
        DrawMoreSingleActivity app = appScreen();
        RecyclerView rv = appVideos(app);
        View retry = app.findViewById(R.id.btn_retry);
        // From here on the key the app holds is refused, so the next page fails.
        servers.content().setDataDir(contentData("key.json", json -> json.replace("STUB-YT-KEY-draw3d-0001", "STUB-YT-KEY-draw3d-0002")));
        tap(rv, 11, R.id.btn_next1);
        assertTrue(retry.isShown());
        assertFalse(rv.isShown());
        retry.performClick();
        settle();
        assertFalse(retry.isShown());
        assertEquals(APP_FIRST, titles(rv).get(0));
        assertEquals("Page : 01", text(rv, 0, R.id.tv_page));

        // The second screen opens online and goes offline before its Video tab is opened, so the
        // tab's first load fails and shows btn_retry.
        DrawMoreSingleActivity offline = appScreen();
        setOnline(false);
        offline.findViewById(R.id.ll_video).performClick();
        View retry2 = offline.findViewById(R.id.btn_retry);
        assertTrue(retry2.isShown());
        setOnline(true);
        retry2.performClick();
        settle();
        assertEquals(APP_FIRST, titles(offline.findViewById(R.id.rv_video)).get(0));
    }

    private static MainActivity main() {
        // setup runs the activity through resume, and settle then lets its startup loading finish.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return main;
    }

    private static RecyclerView homeVideos(MainActivity main) {
        main.findViewById(R.id.ll_video).performClick();
        settle();
        return main.findViewById(R.id.rv_video);
    }

    /** The first app's screen, opened from the Draw More tab. */
    private static DrawMoreSingleActivity appScreen() {
        MainActivity main = main();
        // After settling, the first child of ll_draw_more is the first app; clicking it starts
        // DrawMoreSingleActivity, which startNext then builds.
        choose(main, 1);
        settle();
        ((android.view.ViewGroup) main.findViewById(R.id.ll_draw_more)).getChildAt(0).performClick();
        DrawMoreSingleActivity app = startNext(main, DrawMoreSingleActivity.class);
        settle();
        return app;
    }

    private static RecyclerView appVideos(DrawMoreSingleActivity app) {
        app.findViewById(R.id.ll_video).performClick();
        settle();
        return app.findViewById(R.id.rv_video);
    }
    private static String text(RecyclerView rv, int position, int id) {
        return ((TextView) row(rv, position).findViewById(id)).getText().toString();
    }

    /** The titles of the videos between the page header and footer. */
    private static List<String> titles(RecyclerView rv) {
        List<String> titles = new ArrayList<>();
        // Positions 1 to count minus 2 skip the header at 0 and the footer at the last position;
        // with 12 items that is rows 1 to 10.
        for (int p = 1; p < rv.getAdapter().getItemCount() - 1; p++) {
            titles.add(text(rv, p, R.id.tv_title));
        }
        return titles;
    }

    private static void tap(RecyclerView rv, int position, int id) {
        row(rv, position).findViewById(id).performClick();
        settle();
    }

    /**
     * After settling, the list must be shown again; a failed reload would hide it behind the retry
     * controls.
     */
    private static void sort(Menu menu, int id, RecyclerView rv) {
        menu.performIdentifierAction(id, 0);
        settle();
        assertTrue(rv.isShown());
    }

    /**
     * Going to page 2 and back forces page 1's rows to be bound again.
     */
    private static void redraw(RecyclerView rv) {
        tap(rv, 0, R.id.btn_next);
        tap(rv, 0, R.id.btn_previous);
    }

    private static void assertOnlyChecked(Menu menu, int id) {
        // The ids are in menu order, so item i must be checked exactly when ids[i] is the given
        // id; the item's title names the entry that failed.
        int[] ids = {R.id.submenu1, R.id.submenu2, R.id.submenu3, R.id.submenu4};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(menu.getItem(i).getTitle().toString(), ids[i] == id, menu.findItem(ids[i]).isChecked());
        }
    }
}
