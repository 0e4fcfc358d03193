/*
 * Drives ImageGallery, the lesson drawing screen, under Robolectric with native graphics, so drawn
 * strokes can be read back as pixels from the PaintView's bitmap. Each test fills the static Share
 * lists the way the list screens do: lessons are fetched from the test content server and parsed
 * with Gson, and apps come from the app list. It then opens the activity with the same extras,
 * keeping the controller and activity in fields for the helpers. Touches are synthetic
 * MotionEvents sent to the zoom layout or to seek bars, and the main looper is idled after each
 * action so posted work and dialogs settle. Dialogs, popups, toasts, permission requests and
 * started intents are read through Robolectric shadows; preferences and the favourites database
 * are checked directly.
 */
package com.peldetro.draw3d;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.graphics.Color.BLACK;
import static android.graphics.Color.RED;
import static android.graphics.Color.TRANSPARENT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.peldetro.draw3d.activity.GallerySlideActivity;
import com.peldetro.draw3d.activity.ImageGallery;
import com.peldetro.draw3d.activity.Splashscreen;
import com.peldetro.draw3d.adapter.MainPagerAdapter;
import com.peldetro.draw3d.database.DBAdapter;
import com.peldetro.draw3d.model.AppsModel;
import com.peldetro.draw3d.model.ImageObject;
import com.peldetro.draw3d.share.Share;
import com.peldetro.draw3d.share.SharedPrefs;
import com.peldetro.draw3d.widgets.PaintView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The drawing screen, opened the way Home, an app's lessons and Favourites open it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageGalleryTest extends AppTestSupport {
    /**
     * Kept so tests can pause, stop, destroy and save the state of the screen they opened.
     */
    private ActivityController<ImageGallery> controller;
    /**
     * Replaced by each open() and by tests that rebuild the activity; every view helper reads from
     * it.
     */
    private ImageGallery g;

    @Test
    public void opensLessonWithPagesCounterButtonsSwipeAndIntroOnce() throws Exception {
        lessons("14");
        // The intro preference is not set in this test, so this first open shows the intro dialog.
        open(1, "Home");
        assertEquals("Stairs", ((Toolbar) view(R.id.toolbar)).getTitle().toString());
        Dialog intro = ShadowDialog.getLatestDialog();
        intro.findViewById(R.id.btn_intro_ok).performClick();
        idle();
        assertFalse(intro.isShowing());
        assertEquals(4, pages().getCount());
        // Waiting on the last of the four pages shows that every step image has loaded.
        waitFor("step images", () -> image(3).getDrawable() != null && visible(image(3)));
        assertEquals("01/04", counter());
        click(R.id.iv_next);
        assertEquals("02/04", counter());
        click(R.id.iv_prev);
        assertEquals("01/04", counter());
        click(R.id.iv_paint_enbale); // painting off: a finger swipes the pages
        // A 260 px right-to-left swipe turns one page; this works only because painting is off,
        // since otherwise the finger would draw.
        drag(280, 150, 20, 150);
        assertEquals("02/04", counter());

        controller.pause().stop().destroy();
        // The number of shown dialogs is noted because dismissing the intro stored that it was
        // seen, so reopening must not add one.
        int dialogs = ShadowDialog.getShownDialogs().size();
        open(1, "Home");
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size()); // no intro the second time
    }

    @Test
    public void drawsWithPenUndoesRedoesErasesAndClearsAll() throws Exception {
        cube();
        // An alpha of 0.4 marks a disabled undo or redo button and 1 an enabled one.
        assertEquals(0.4f, alpha(R.id.iv_undo), 0.01f); // nothing to undo or redo yet
        assertEquals(0.4f, alpha(R.id.iv_redo), 0.01f);
        assertFalse(view(R.id.iv_save).isEnabled());
        // The bitmap stays null until the first stroke; undoing the only stroke returns it to
        // null.
        assertNull(paint().getBitmapTransparent());
        drag(40, 100, 280, 100);
        // The stroke runs along y = 100, so (160, 100) lies on it and (160, 30), 70 px away, lies
        // outside it.
        assertEquals(BLACK, pixel(160, 100));
        assertEquals(TRANSPARENT, pixel(160, 30));
        assertTrue(view(R.id.iv_save).isEnabled() && view(R.id.iv_restart_draw).isEnabled());
        click(R.id.iv_undo);
        assertNull(paint().getBitmapTransparent());
        click(R.id.iv_redo);
        assertEquals(BLACK, pixel(160, 100));

        click(R.id.iv_paint_draw); // the eraser
        // A vertical eraser stroke crosses the line at x = 160 and leaves x = 60 untouched.
        drag(160, 60, 160, 140);
        assertEquals(TRANSPARENT, pixel(160, 100));
        assertEquals(BLACK, pixel(60, 100));
        click(R.id.iv_paint_earse); // the pen again

        click(R.id.iv_restart_draw);
        assertEquals("Clear your drawing?", message());
        // button2 is the dialog's negative button and button1 its positive one, so this first
        // answer keeps the drawing.
        answer(android.R.id.button2);
        assertEquals(BLACK, pixel(60, 100));
        click(R.id.iv_restart_draw);
        answer(android.R.id.button1);
        assertNull(paint().getBitmapTransparent());
        assertEquals(0.4f, alpha(R.id.iv_undo), 0.01f);
    }

    @Test
    public void paintingOffPinchZoomsAndPansTheLessonOnlyThen() throws Exception {
        cube();
        // The zoom layout's first child is the view whose scale and translation the gestures
        // change.
        View content = zoom().getChildAt(0);
        click(R.id.iv_paint_enbale);
        assertEquals("Painting: off", text(R.id.tv_paint_mode));
        pinch();
        float scale = content.getScaleX();
        // The pinch helper spreads the fingers from 100 px to 280 px apart, a 2.8 ratio; the
        // looser bound still proves the zoom happened.
        assertTrue("zoomed: " + scale, scale > 1.2f);
        drag(100, 100, 160, 140);
        // While zoomed, a 60 px drag to the right pans the content by 60 px and draws nothing.
        assertEquals(60f, content.getTranslationX(), 1f);
        assertNull(paint().getBitmapTransparent());

        click(R.id.iv_paint_disable);
        assertEquals("Painting: on", text(R.id.tv_paint_mode));
        pinch();
        // With painting on, the same pinch leaves the scale alone and draws instead.
        assertEquals(scale, content.getScaleX(), 0.001f);
        assertTrue(paint().getBitmapTransparent() != null);
    }

    @Test
    public void colourAndSizePopupsSetTheStrokeAndAreKept() throws Exception {
        cube();
        click(R.id.iv_colorpicker);
        PopupWindow colours = shadowOf(g.getApplication()).getLatestPopupWindow();
        ((ColorPicker) colours.getContentView().findViewById(R.id.picker)).setColor(RED);
        colours.getContentView().findViewById(R.id.iv_color_pic_close).performClick();
        assertFalse(colours.isShowing());
        // Closing the colour popup stores the colour in preferences, which is what lets it outlast
        // the screen.
        assertEquals(RED, SharedPrefs.getInt(context(), "DRAW_COLOR"));

        View sizes = sizePopup();
        touch(sizes.findViewById(R.id.sb_size), 0.4f);
        int pen = SharedPrefs.getInt(context(), "PEN_SIZE");
        // At 40% of the bar's width the pen size falls in this range, and the popup label shows
        // the same number.
        assertTrue(pen > 30 && pen < 50);
        assertEquals(String.valueOf(pen), text(sizes, R.id.tv_pen_erase_size));
        touch(sizes.findViewById(R.id.sb_img_seekbar), 0.5f);
        int opacity = Integer.parseInt(text(sizes, R.id.tv_image_opacity));
        assertTrue(opacity > 100 && opacity < 160);
        // The image-opacity bar sets the alpha of the step images as well as its label; page 2 is
        // checked.
        assertEquals(opacity, image(2).getImageAlpha());
        touch(sizes.findViewById(R.id.opacitybar), 0.5f);
        int brush = Integer.parseInt(text(sizes, R.id.tv_pen_brush_opacity));
        assertTrue(brush > 60 && brush < 200);
        drag(40, 100, 280, 100);
        // The stroke is drawn in the chosen red with the brush opacity as its alpha.
        assertEquals(Color.argb(brush, 255, 0, 0), pixel(160, 100));
        // For a pen of 40 this reads y = 117, 3 px inside the stroke's lower edge, so the stroke
        // is as wide as the pen size.
        assertEquals(brush, Color.alpha(pixel(160, 100 + pen / 2 - 3))); // as wide as the pen

        click(R.id.iv_paint_draw); // the eraser has a size of its own
        touch(sizePopup().findViewById(R.id.sb_size), 0.1f);
        // With the eraser chosen, the same bar writes its own preference and leaves the pen size
        // as it was.
        assertTrue(SharedPrefs.getInt(context(), "ERASER_SIZE") < 15);
        assertEquals(pen, SharedPrefs.getInt(context(), "PEN_SIZE"));

        controller.pause().stop().destroy();
        // After reopening, the colour and pen size come back from preferences, while the edge
        // pixel shows the stroke at full opacity.
        open(0, "Home");
        drag(40, 100, 280, 100);
        assertEquals(RED, pixel(160, 100 + pen / 2 - 3));
    }

    @Test
    public void savesDrawingAsPngThenShowsSavedDrawingsNewestFirst() throws Exception {
        File folder = storage(true);
        folder.mkdirs();
        // A blank 10×10 PNG dated 86,400,000 ms (one day) back, so the new drawing must sort
        // before it.
        File older = new File(folder, "IMG_older.png");
        try (FileOutputStream out = new FileOutputStream(older)) {
            Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // setLastModified sets the file's date, which the newest-first order in the slide screen
        // depends on.
        older.setLastModified(System.currentTimeMillis() - 86_400_000L);
        cube();
        drag(40, 100, 280, 100);
        click(R.id.iv_save);
        assertEquals("Save this drawing to your gallery?", message());
        answer(android.R.id.button1);

        assertEquals("Saved to Pictures/Draw3D", ShadowToast.getTextOfLatestToast());
        // Saving opens the slide screen with every drawing in the folder, newest first, starting
        // at position 0.
        Intent slide = shadowOf(g).getNextStartedActivity();
        assertEquals(GallerySlideActivity.class.getName(), slide.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        List<File> images = (List<File>) slide.getSerializableExtra("images");
        assertEquals(Arrays.asList(images.get(0), older), images);
        assertEquals(0, slide.getIntExtra("position", -1));
        Bitmap saved = decode(images.get(0));
        // The saved PNG keeps transparency: the stroke is black and the rest stays transparent.
        assertEquals(BLACK, saved.getPixel(160, 100));
        assertEquals(TRANSPARENT, saved.getPixel(160, 30));

        // The slide screen is built from the same intent, so it receives the file list the gallery
        // passed.
        GallerySlideActivity slides = Robolectric.buildActivity(GallerySlideActivity.class, slide).setup().get();
        ViewPager pager = slides.findViewById(R.id.vp_slide);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertTrue(((ImageView) ((MainPagerAdapter) pager.getAdapter()).getView(0)).getDrawable() != null);
        assertEquals("Saved to Pictures/Draw3D", message());
    }

    @Test
    public void sharesTheDrawingOrElseTheStepImage() throws Exception {
        cube();
        drag(40, 100, 280, 100);
        // With something drawn, the drawing itself is shared as a PNG through a content URI.
        shadowOf(g).clickMenuItem(R.id.menu_share);
        Intent share = shadowOf(g).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        assertEquals("Draw 3D", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.peldetro.draw3d"));
        assertEquals(BLACK, shared(share).getPixel(160, 100));
        controller.pause().stop().destroy();

        // The second half opens from Draw More, so the subject and package come from the first
        // listed app.
        apps();
        lessons("21");
        open(1, "DrawMore"); // nothing drawn: the step image
        waitFor("step image", () -> image(0).getDrawable() != null);
        shadowOf(g).clickMenuItem(R.id.menu_share);
        waitFor("shared step", () -> shadowOf(g).peekNextStartedActivity() != null);
        share = shadowOf(g).getNextStartedActivity();
        assertEquals("Sketch Pad", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.example.sketchpad"));
        // With nothing drawn, the shared picture is the step image itself, checked by comparing
        // its width with the server's file.
        Bitmap step = decode(servers.content().getDataDir().resolve("content/images/house_1.png").toFile());
        assertEquals(step.getWidth(), shared(share).getWidth());
    }

    @Test
    public void favouriteBoxStoresAndUnstoresTheLessonAndFromFavouritesAsksFirst() throws Exception {
        cube();
        assertFalse(fav().isChecked());
        fav().performClick();
        // DBAdapter reads the same database the activity writes to.
        DBAdapter db = new DBAdapter(context());
        // The stored lesson keeps its three step images, along with the app name and package it
        // came from.
        assertEquals(3, db.getSingleFavData("Cube").get(0).steps.get(0).images.size());
        assertEquals("Draw 3D", db.getSingleAppName("Cube"));
        assertEquals("com.peldetro.draw3d", db.getSinglePackName("Cube"));
        fav().performClick();
        assertTrue(db.getSingleFavData("Cube").isEmpty());
        // The lesson is stored again so it can be reopened from Favourites.
        fav().performClick();
        controller.pause().stop().destroy();

        Share.datalist = db.getFavData(); // as Favourites lists them
        open(0, "Fav");
        // Opened from Favourites the box starts checked, and unchecking it asks first.
        assertTrue(fav().isChecked());
        fav().performClick();
        assertEquals("Remove this from your favourites?", message());
        answer(android.R.id.button2);
        assertTrue(fav().isChecked());
        assertEquals(1, db.getSingleFavData("Cube").size());
        fav().performClick();
        answer(android.R.id.button1);
        assertTrue(db.getSingleFavData("Cube").isEmpty());
        assertTrue(g.isFinishing()); // without the leave-page question
    }

    @Test
    public void fullScreenAndBackAskBeforeLeaving() throws Exception {
        cube();
        // Full screen hides the toolbar and the paint-mode label; the exit button brings them back
        // and hides itself.
        shadowOf(g).clickMenuItem(R.id.menu_full_screen);
        assertFalse(shown(R.id.toolbar));
        assertFalse(shown(R.id.tv_paint_mode));
        click(R.id.iv_zoom_out_screen);
        assertTrue(shown(R.id.toolbar));
        assertFalse(shown(R.id.iv_zoom_out_screen));

        // The toolbar's home button asks the same leave-page question as back.
        shadowOf(g).clickMenuItem(android.R.id.home);
        assertEquals("Are you sure you want to leave this page?", message());
        answer(android.R.id.button2);
        assertFalse(g.isFinishing());
        g.onBackPressed();
        answer(android.R.id.button1);
        assertTrue(g.isFinishing());
    }

    @Test
    public void restoredProcessCarriesOnAndLostListsRestartTheApp() throws Exception {
        seenIntro();
        lessons("14");
        open(2, "Home");
        Bundle state = new Bundle();
        // The state is saved before teardown so the new activity can receive it as a system
        // restore would.
        controller.saveInstanceState(state).pause().stop().destroy();
        Share.datalist = new ArrayList<>(); // the process died with the static lists

        // setup(state) passes the saved bundle to onCreate, so the lesson comes back from the
        // state alone: position 2 is the third lesson.
        g = Robolectric.buildActivity(ImageGallery.class, controller.getIntent()).setup(state).get();
        assertEquals("Hole", ((Toolbar) view(R.id.toolbar)).getTitle().toString());
        assertEquals(4, pages().getCount());
        assertFalse(g.isFinishing());

        Share.datalist = new ArrayList<>(); // no saved state: start again from the launcher
        g = Robolectric.buildActivity(ImageGallery.class, controller.getIntent()).setup().get();
        // With no list and no saved state, the screen restarts the launcher in a cleared task and
        // finishes itself.
        Intent restart = shadowOf(g).getNextStartedActivity();
        assertEquals(Splashscreen.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(g.isFinishing());
    }

    @Test
    public void undoAndRedoFollowTheStrokesAndANewStrokeDropsTheRedo() throws Exception {
        cube();
        drag(40, 60, 280, 60);
        drag(40, 160, 280, 160);
        click(R.id.iv_undo);
        click(R.id.iv_undo);
        click(R.id.iv_undo); // nothing left to undo
        assertEquals(0.4f, alpha(R.id.iv_undo), 0.01f);
        // Two strokes are undone, so redo is enabled while undo is disabled.
        assertEquals(1f, alpha(R.id.iv_redo), 0.01f);
        click(R.id.iv_redo);
        // One redo restores the first stroke only, leaving the second (y = 160) undone.
        assertEquals(BLACK, pixel(160, 60));
        assertEquals(TRANSPARENT, pixel(160, 160));
        assertEquals(1f, alpha(R.id.iv_undo), 0.01f);

        // A short new stroke away from both lines empties the redo list, so the redo after it
        // brings nothing back.
        drag(160, 20, 160, 40);
        assertEquals(0.4f, alpha(R.id.iv_redo), 0.01f);
        click(R.id.iv_redo);
        assertEquals(TRANSPARENT, pixel(160, 160));
    }

    @Test
    public void modeCyclesBothCanvasImageBoth() throws Exception {
        cube();
        waitFor("step image", () -> image(0).getDrawable() != null);
        // Each mode button shows the next mode's button in its place, so the visible button tells
        // the current mode.
        click(R.id.iv_mode_both); // CANVAS: the drawing alone
        assertTrue(shown(R.id.iv_mode_canvas));
        assertFalse(visible(image(0)));
        assertTrue(visible(paint()));
        click(R.id.iv_mode_canvas); // IMAGE: the step alone, painting off
        assertTrue(shown(R.id.iv_mode_img));
        assertTrue(visible(image(0)));
        assertFalse(visible(paint()));
        assertEquals("Painting: off", text(R.id.tv_paint_mode));
        click(R.id.iv_mode_img); // BOTH again
        assertTrue(shown(R.id.iv_mode_both));
        assertFalse(shown(R.id.iv_mode_img));
        assertTrue(visible(paint()));
        assertEquals("Painting: on", text(R.id.tv_paint_mode));
    }

    @Test
    public void emptyDrawingSavesNothing() throws Exception {
        File folder = storage(true);
        cube();
        drag(40, 100, 280, 100);
        // Undoing the only stroke leaves the bitmap empty, so saving has nothing to write.
        click(R.id.iv_undo);
        click(R.id.iv_save);
        answer(android.R.id.button1);
        assertEquals("No Changed Detected", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(g).getNextStartedActivity());
        // The folder may not exist at all, or may exist but be empty.
        assertFalse(folder.exists() && folder.list().length > 0);
    }

    @Test
    public void saveWithoutStoragePermissionAsksForIt() throws Exception {
        File folder = storage(false);
        cube();
        drag(40, 100, 280, 100);
        click(R.id.iv_save);
        ShadowActivity.PermissionsRequest asked = shadowOf(g).getLastRequestedPermission();
        // Both storage permissions are requested together, and nothing is written before an answer
        // comes.
        assertEquals(Arrays.asList(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE), Arrays.asList(asked.requestedPermissions));
        assertFalse(folder.exists());

        // Denied, and the system says to explain: the reason is shown, then it asks again.
        shadowOf(g.getPackageManager()).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, true);
        // -1 is PackageManager.PERMISSION_DENIED, given here for both permissions.
        g.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1, -1});
        assertEquals("Storage permission is needed to save your drawings.", message());
        answer(android.R.id.button1);
        // A new request object proves that the app asked again after the explanation.
        assertNotSame(asked, shadowOf(g).getLastRequestedPermission());
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(g).getLastRequestedPermission().requestedPermissions[1]);
    }

    @Test
    public void missingStepShowsTryAgainWhichReloadsItAndOfflineUsesBundledSteps() throws Exception {
        seenIntro();
        apps();
        lessons("21");
        // A step picture the server lacks (a name nothing else loads, so no image cache holds it).
        Share.datalist.get(0).steps.get(0).images.get(0).image = servers.content().base() + "images/gone_1.png";
        Path original = servers.content().getDataDir();
        // An empty content folder makes the server lack the picture until it is copied in.
        Path data = Files.createTempDirectory("content");
        Files.createDirectories(data.resolve("content/images"));
        servers.content().setDataDir(data);
        open(0, "DrawMore");
        waitFor("failed step", () -> visible(tryAgain()));
        // Copying a picture under the missing name lets the retry succeed without reopening the
        // screen.
        Files.copy(original.resolve("content/images/flower_1.png"), data.resolve("content/images/gone_1.png"));
        tryAgain().performClick();
        waitFor("reloaded step", () -> image(0).getDrawable() != null);
        assertTrue(visible(image(0)));
        assertFalse(visible(tryAgain()));
        controller.pause().stop().destroy();

        // Offline, the step is looked up among the app's bundled images; none matches this one, so
        // the retry button shows at once.
        setOnline(false);
        open(0, "DrawMore"); // no bundled "agone_1"
        assertTrue(visible(tryAgain()));
        controller.pause().stop().destroy();
        servers.content().setDataDir(original);
        lessons("14");
        // Still offline, but Home's lessons have bundled step images, so the third step shows
        // without the server.
        open(0, "Home"); // bundled "acube_1" to "acube_3"
        assertTrue(image(2).getDrawable() != null && visible(image(2)));
    }

    // ---- helpers ----

    /** Share.datalist as the app fills it: the lessons of app `id` from the content server. */
    private static void lessons(String id) throws Exception {
        // Replaces the static list every ImageGallery reads; Gson maps the server's answer and
        // only its data list is kept.
        Share.datalist = new Gson().fromJson(get("apps/" + id), ImageObject.class).data;
    }

    /** Share.al_appsModels as Draw More fills it from the app list. */
    private static void apps() throws Exception {
        // Takes the "Applications" member of the answer's object and wraps the parsed array in a
        // mutable list.
        Share.al_appsModels = new ArrayList<>(Arrays.asList(new Gson().fromJson(
                JsonParser.parseString(get("Applications")).getAsJsonObject().get("Applications"), AppsModel[].class)));
    }

    private static String get(String path) throws Exception {
        // Reads the whole body as UTF-8; any I/O error propagates, so a missing path fails the
        // test.
        return new String(new URL(servers.content().base() + path).openStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void seenIntro() {
        // Setting this preference keeps the intro dialog from opening, as the first test shows.
        SharedPrefs.savePref(context(), "IS_INTODUCED", true);
    }

    /** Home's first lesson, the intro already seen. */
    private void cube() throws Exception {
        seenIntro();
        lessons("14");
        open(0, "Home");
    }

    /** Opens a lesson with the extras its list passes ("DrawMore": from the first app). */
    private void open(int position, String from) {
        // From Draw More the app name and "pos" 0 refer to the first listed app, so apps() must
        // have filled that list first; otherwise the title is fixed.
        boolean more = from.equals("DrawMore");
        Intent intent = new Intent(context(), ImageGallery.class).putExtra("position", position).putExtra("from", from)
                .putExtra("app_name", more ? Share.al_appsModels.get(0).getTitle() : "Draw 3D");
        controller = Robolectric.buildActivity(ImageGallery.class, more ? intent.putExtra("pos", 0) : intent).setup();
        g = controller.get();
        // Idling lets the work that setup posted run before the test inspects the screen.
        idle();
    }

    /** Mounted storage, with or without the storage permissions; returns the drawings' folder. */
    private static File storage(boolean granted) {
        // Storage is always mounted; the permission is granted only on request, so the request
        // path can be tested.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        if (granted) {
            shadowOf((Application) context()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        }
        // The folder matches the one the save toast names.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Draw3D");
    }

    private static void idle() {
        // Advances the simulated clock by 500 ms and runs every main-looper task due in that time,
        // including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private View view(int id) { return g.findViewById(id); }

    private static String text(View root, int id) { return ((TextView) root.findViewById(id)).getText().toString(); }

    private String text(int id) { return text(g.getWindow().getDecorView(), id); }

    private boolean shown(int id) { return visible(view(id)); }

    private static boolean visible(View v) { return v.getVisibility() == View.VISIBLE; }

    private float alpha(int id) { return view(id).getAlpha(); }

    private PaintView paint() { return (PaintView) view(R.id.paintView); }

    private ViewGroup zoom() { return (ViewGroup) view(R.id.zfl_main); }

    private MainPagerAdapter pages() { return (MainPagerAdapter) ((ViewPager) view(R.id.pager)).getAdapter(); }

    private ImageView image(int page) { return pages().getView(page).findViewById(R.id.iv_zoom); }

    private View tryAgain() { return pages().getView(0).findViewById(R.id.btn_tryagain); }

    /**
     * Throws if nothing has been drawn yet, which is why tests check for a null bitmap separately.
     */
    private int pixel(int x, int y) { return paint().getBitmapTransparent().getPixel(x, y); }

    private CheckBox fav() {
        // The favourite checkbox is the action view of a toolbar menu item, not a view in the
        // layout.
        return (CheckBox) ((Toolbar) view(R.id.toolbar)).getMenu().findItem(R.id.manu_fav).getActionView();
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    /** The page counter once the pager has settled (a drawn frame runs its scroller). */
    private String counter() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View root = g.getWindow().getDecorView();
        // The whole decor view is drawn into an off-screen bitmap of its own size; only this
        // drawing moves the pager to its settled page.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        return text(R.id.tv_pagenumber);
    }

    private View sizePopup() {
        // The checkbox opens the size popup; the assertion stops a test early if it did not open.
        click(R.id.cb_size_inc_dec);
        PopupWindow popup = shadowOf(g.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    private static String message() {
        // android.R.id.message is the alert dialog's message view.
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message);
    }

    private static void answer(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        idle();
    }

    /** The picture behind a shared content URI (the provider serves the external cache). */
    private Bitmap shared(Intent share) throws Exception {
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI must use the app's provider authority and the shared_images path; the file with
        // the same last segment is then read from the external cache.
        assertEquals("content://com.peldetro.draw3d.provider/shared_images/" + uri.getLastPathSegment(), uri.toString());
        return decode(new File(g.getExternalCacheDir(), uri.getLastPathSegment()));
    }

    private static Bitmap decode(File file) throws Exception {
        byte[] png = Files.readAllBytes(file.toPath());
        // decodeByteArray gives null for bytes that are not an image, which would fail the
        // caller's next call.
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    /** One finger across the lesson from (x1,y1) to (x2,y2). */
    private void drag(float x1, float y1, float x2, float y2) {
        for (int i = 0; i <= 9; i++) {
            // Ten events: DOWN at the start, eight MOVEs, and UP at the end, 10 ms apart.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 9 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // f runs 0, 1/8 … 1 and stays 1 for UP; drag(40, 100, 280, 100) moves in 30 px steps:
            // 70, 100 … 280.
            float f = Math.min(i, 8) / 8f;
            zoom().dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, action, x1 + (x2 - x1) * f, y1 + (y2 - y1) * f, 0));
        }
        idle();
    }

    /** A press at a fraction of a bar's width. */
    private static void touch(View bar, float fraction) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // Down, move and up all land at the same point, the bar's vertical middle, so the bar
            // jumps to that fraction.
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, action, bar.getWidth() * fraction, bar.getHeight() / 2f, 0));
        }
        idle();
    }

    /** Two fingers moving apart across the lesson, from 100 px to 280 px. */
    private void pinch() {
        // Pointer index 1 shifted into the action bits makes POINTER_DOWN and POINTER_UP refer to
        // the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | second, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | second, MotionEvent.ACTION_UP};
        // Each finger moves outward by this many px, so the gap is 100 + 2 × apart: 100, 100, 190,
        // 280, 280, 280.
        int[] apart = {0, 0, 45, 90, 90, 90};
        for (int i = 0; i < actions.length; i++) {
            // The first DOWN and the last UP carry one finger; every event between carries two.
            int count = i == 0 || i == 5 ? 1 : 2;
            MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
            for (int f = 0; f < count; f++) {
                props[f] = new MotionEvent.PointerProperties();
                props[f].id = f;
                props[f].toolType = MotionEvent.TOOL_TYPE_FINGER;
                coords[f] = new MotionEvent.PointerCoords();
                coords[f].x = f == 0 ? 110 - apart[i] : 210 + apart[i];
                coords[f].y = 150;
            }
            // Besides the pointer arrays, everything is neutral: no meta or button state,
            // precision 1, device 0, no edge flags, touchscreen source, no flags.
            zoom().dispatchTouchEvent(MotionEvent.obtain(0, 10 * i, actions[i], count, props, coords, 0, 0, 1, 1, 0, 0,
                    InputDevice.SOURCE_TOUCHSCREEN, 0));
        }
        idle();
    }
}
