package com.peldetro.draw3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peldetro.draw3d.activity.ImageGallery;
import com.peldetro.draw3d.activity.MainActivity;

import com.peldetro.draw3d.share.Share;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;

import stubserver.StubServers;

/**
 * Shared by the tests: the stub servers (started once, before the app reads their addresses),
 * a fresh Share state per test, and waiting for the app's background work.
 */
public abstract class AppTestSupport {
    protected static StubServers servers;
    private static Path contentData;

    @BeforeClass
    public static void startServers() {
        servers = StubServers.start();
        if (contentData == null) {
            contentData = servers.content().getDataDir();
        }
    }

    @Before
    public void resetSharedState() {
        servers.content().setDataDir(contentData);
        Share.datalist = new ArrayList<>();
        Share.all_list = new ArrayList<>();
        Share.al_appsModels = new ArrayList<>();
        Share.applicationlist = new ArrayList<>();
        Share.PAGE = 1;
        Share.SELECTED = 0;
        Share.OPTION_MENU = false;
        Share.CHECK_BOX = false;
    }

    /**
     * A temporary copy of the content server's data with one file changed (removed when change is
     * null), for the server to answer from (servers.content().setDataDir).
     */
    protected static Path contentData(String file, UnaryOperator<String> change) throws IOException {
        Path to = Files.createTempDirectory("content");
        try (Stream<Path> files = Files.walk(contentData).skip(1)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Files.copy(f, to.resolve(contentData.relativize(f).toString()));
            }
        }
        Path changed = to.resolve("content").resolve(file);
        if (change == null) {
            Files.delete(changed);
        } else {
            Files.writeString(changed, change.apply(Files.readString(changed)));
        }
        return to;
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Runs the main looper until the condition holds; background work runs on real threads. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.nanoTime() + 20_000_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.nanoTime() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity the app started, started in its turn. */
    protected static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no screen started from " + from, intent != null);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits until no loading dialog shows. */
    protected static void settle() {
        waitFor("loading", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog == null || !dialog.isShowing();
        });
    }

    /** Picks an entry of MainActivity's navigation list. */
    protected static void choose(MainActivity main, int entry) {
        ListView nav = main.findViewById(R.id.lv_navigation);
        nav.performItemClick(nav.getChildAt(entry), entry, entry);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row of a list at a position, scrolled into view. */
    protected static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    /** The activity opened a chooser on this link. */
    protected static void assertOpensLink(Activity activity, String link) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(link, view.getDataString());
    }

    /** The activity opened the drawing screen on this lesson of this app, saying where from. */
    protected static Intent assertOpensLesson(Activity activity, int position, String appName, String from) {
        Intent lesson = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageGallery.class.getName(), lesson.getComponent().getClassName());
        assertEquals(position, lesson.getIntExtra("position", -1));
        assertEquals(appName, lesson.getStringExtra("app_name"));
        assertEquals(from, lesson.getStringExtra("from"));
        return lesson;
    }

    /** The texts shown under a view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
