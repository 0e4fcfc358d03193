/*
 * Robolectric tests of the Favourites tab of MainActivity. Helpers write lessons and videos
 * straight into the app's database through DBAdapter, matching what the drawing screen and video
 * list store, before the screen opens. openFavourites then starts MainActivity, optionally lets
 * Draw More load the other apps, and picks navigation entry 2. Assertions compare the visible
 * rows, read through texts, with what DBAdapter still holds after a removal is confirmed or
 * declined in an AlertDialog.
 */
package com.peldetro.draw3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.google.gson.Gson;
import com.peldetro.draw3d.activity.MainActivity;
import com.peldetro.draw3d.database.DBAdapter;
import com.peldetro.draw3d.model.ImageObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest extends AppTestSupport {

    /** Stores a lesson of app 14 as the drawing screen does. */
    private static void saveDrawing(String category) throws Exception {
        // The "{base}" placeholder in app 14's lesson file is replaced by the content server's
        // address so the stored lesson's image links point at the running server.
        String json = Files.readString(servers.content().getDataDir().resolve("content/apps/14.json"))
                .replace("{base}", servers.contentBase());
        for (ImageObject.dataobj lesson : new Gson().fromJson(json, ImageObject.class).data) {
            // Each lesson whose category equals the argument is saved, under the app's package
            // name and the app name "Draw 3D", which later comes back as the lesson intent's
            // app_name.
            if (lesson.category.equals(category)) {
                new DBAdapter(context()).saveDrawData(category, lesson, context().getPackageName(), "Draw 3D");
            }
        }
    }

    /** Stores a video as the video list does. */
    private static void saveVideo(String id, String title) {
        // The watch link and the thumbnail address are both built from the same video id; the
        // thumbnail is served by the YouTube server under thumbnails/.
        new DBAdapter(context()).saveVideoData(title, "https://www.youtube.com/watch?v=" + id,
                servers.youtubeBase() + "thumbnails/" + id + ".png", id);
    }

    /**
     * Opens the main screen, waits for Home's loading dialog (it keeps the user from the tabs), lets
     * Draw More load the other apps once if asked, then opens Favourites.
     */
    private static MainActivity openFavourites(boolean loadApps) {
        setOnline(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // The other-app rows come from Draw More's loading, so only tests that check them pass
        // true; with false the list holds only stored items.
        if (loadApps) {
            choose(main, 1);
            // The apps load in the background, so the test waits until "Sketch Pad" shows in the
            // container.
            waitFor("draw more list", () -> texts(main.findViewById(R.id.fl_container)).contains("Sketch Pad"));
        }
        choose(main, 2);
        return main;
    }

    /** The texts on the face of each drawing row (the swipe's surface). */
    private static List<List<String>> drawingRows(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.recyclerViewFav);
        List<List<String>> rows = new ArrayList<>();
        // The adapter count covers stored lessons and other apps alike, and row scrolls each one
        // into view before reading it.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add(texts(row(list, i).findViewById(R.id.ll_row)));
        }
        return rows;
    }

    private static List<String> storedDrawings() {
        List<String> categories = new ArrayList<>();
        // The lessons as the database returns them, reduced to their categories.
        for (ImageObject.dataobj lesson : new DBAdapter(context()).getFavData()) {
            categories.add(lesson.category);
        }
        return categories;
    }

    private static List<String> storedVideos() {
        List<String> names = new ArrayList<>();
        // Try-with-resources closes the cursor; column 0 holds the video title, as the assertions
        // on stored titles show.
        try (Cursor cursor = new DBAdapter(context()).getVideoFavData()) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        }
        return names;
    }

    private static AlertDialog confirmation(String message) {
        // The latest shown dialog; the cast fails the test if it is not an AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    private static void answer(AlertDialog dialog, int button) {
        // Idling the main looper after the click lets the dialog's handler update the list before
        // the next assertion.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void drawingsPanelListsTheStoredLessonsThenTheOtherApps() throws Exception {
        saveDrawing("Cube");
        saveDrawing("Hole");
        MainActivity main = openFavourites(true);
        // Stored lessons come first in the order saved, each as title, steps and difficulty, then
        // each other app with an empty second text.
        assertEquals(Arrays.asList(
                Arrays.asList("Cube", "3 Steps", "Easy"),
                Arrays.asList("Hole", "4 Steps", "Hard"),
                Arrays.asList("Sketch Pad", ""),
                Arrays.asList("Color Book", ""),
                Arrays.asList("Anime Sketch", "")), drawingRows(main));
        assertFalse(main.findViewById(R.id.tv_no_fav).isShown());
    }

    @Test
    public void withNoStoredLessonsShowsNoFavourites() {
        MainActivity main = openFavourites(true);
        // The empty message shows and the list hides even though the other apps were loaded, so
        // they alone do not count as favourites.
        assertTrue(main.findViewById(R.id.tv_no_fav).isShown());
        assertEquals("No favourite drawings yet", ((TextView) main.findViewById(R.id.tv_no_fav)).getText().toString());
        assertFalse(main.findViewById(R.id.recyclerViewFav).isShown());
    }

    @Test
    public void tappingALessonOpensTheGalleryFromFavourites() throws Exception {
        saveDrawing("Cube");
        saveDrawing("Hole");
        MainActivity main = openFavourites(false);
        // Row 1 is Hole, which opens the gallery at position 1 with the stored app name and "Fav"
        // as its origin.
        row(main.findViewById(R.id.recyclerViewFav), 1).findViewById(R.id.ll_row).performClick();
        assertOpensLesson(main, 1, "Draw 3D", "Fav");
    }

    @Test
    public void tappingAnOtherAppOpensItsStoreLinkInAChooser() throws Exception {
        saveDrawing("Cube");
        MainActivity main = openFavourites(true);
        // With one stored lesson at row 0 and Sketch Pad at row 1, row 2 is Color Book.
        row(main.findViewById(R.id.recyclerViewFav), 2).findViewById(R.id.ll_row).performClick();
        assertOpensLink(main, "https://play.google.com/store/apps/details?id=com.example.colorbook");
    }

    @Test
    public void swipingADrawingAndConfirmingDeletesIt() throws Exception {
        saveDrawing("Cube");
        saveDrawing("Hole");
        MainActivity main = openFavourites(false);
        RecyclerView list = main.findViewById(R.id.recyclerViewFav);
        View cube = row(list, 0);
        ((SwipeLayout) cube.findViewById(R.id.swipe)).open(false);
        cube.findViewById(R.id.ll_delete).performClick();
        answer(confirmation("Remove this from your favourites?"), DialogInterface.BUTTON_POSITIVE);

        // Confirming removes the row from both the list and the database.
        assertEquals(Arrays.asList(Arrays.asList("Hole", "4 Steps", "Hard")), drawingRows(main));
        assertEquals(Arrays.asList("Hole"), storedDrawings());

        // Hole has moved to position 0; with no other apps loaded, removing it empties the list
        // and brings back the empty message.
        View hole = row(list, 0);
        ((SwipeLayout) hole.findViewById(R.id.swipe)).open(false);
        hole.findViewById(R.id.ll_delete).performClick();
        answer(confirmation("Remove this from your favourites?"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(), storedDrawings());
        assertTrue(main.findViewById(R.id.tv_no_fav).isShown());
    }

    @Test
    public void videosPanelUncheckAsksThenRemovesAndNoKeepsIt() {
        saveVideo("draw3dvid01", "3D Drawing for Beginners");
        saveVideo("draw3dvid02", "How to Draw a 3D Hole");
        MainActivity main = openFavourites(false);
        main.findViewById(R.id.ll_video).performClick();
        RecyclerView list = main.findViewById(R.id.recyclerView_Video);
        assertEquals(Arrays.asList("3D Drawing for Beginners", ""), texts(row(list, 0)));
        assertEquals(Arrays.asList("How to Draw a 3D Hole", ""), texts(row(list, 1)));

        CheckBox box = row(list, 0).findViewById(R.id.cb_fav_row);
        assertTrue(box.isChecked());
        // Unchecking asks first; the negative answer leaves the box checked and both videos
        // stored.
        box.performClick();
        answer(confirmation("Are you sure you want to Remove from Favorite List?"), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(box.isChecked());
        assertEquals(Arrays.asList("3D Drawing for Beginners", "How to Draw a 3D Hole"), storedVideos());

        box.performClick();
        // The positive answer deletes the video and drops its row, leaving the second video at
        // position 0.
        answer(confirmation("Are you sure you want to Remove from Favorite List?"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("How to Draw a 3D Hole"), storedVideos());
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList("How to Draw a 3D Hole", ""), texts(row(list, 0)));
    }

    @Test
    public void switchingBetweenDrawingsAndVideos() {
        // The drawings panel shows first, and the two buttons switch which of the two panels is
        // visible.
        MainActivity main = openFavourites(false);
        View drawings = main.findViewById(R.id.ll_draw_fav);
        View videos = main.findViewById(R.id.ll_video_fav);
        assertTrue(drawings.isShown());
        assertFalse(videos.isShown());
        main.findViewById(R.id.ll_video).performClick();
        assertFalse(drawings.isShown());
        assertTrue(videos.isShown());
        main.findViewById(R.id.ll_draw).performClick();
        assertTrue(drawings.isShown());
        assertFalse(videos.isShown());
    }
}
