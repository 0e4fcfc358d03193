package com.peldetro.draw3d;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.peldetro.draw3d.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Issue 3, job 7. StartActivity is instrumented here, so its System.currentTimeMillis() reads
 * Robolectric's clock (100 ms after 1970) instead of the host's. That is a Robolectric sandbox of
 * its own, so this class starts no stub servers: the grid is not fetched before its date.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.peldetro.draw3d.activity.StartActivity")
public class StartGridDateTest {

    @Test
    public void beforeTheGridDateTheGridStaysHidden() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(start.findViewById(R.id.ll_rv_bottom).isShown());
        assertFalse(start.findViewById(R.id.ll_no_internet).isShown());
    }
}
