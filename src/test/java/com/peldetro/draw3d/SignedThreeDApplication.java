package com.peldetro.draw3d;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.Signature;

import com.peldetro.draw3d.activity.ThreeDApplication;

/**
 * The app as Robolectric hosts it (robolectric.properties). A device installs an app with its
 * signing certificate, which ThreeDApplication logs; Robolectric installs it unsigned, so the
 * package gets a certificate here first.
 */
public class SignedThreeDApplication extends ThreeDApplication {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        shadowOf(base.getPackageManager()).getInternalMutablePackageInfo(base.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{1, 2, 3, 4})};
    }
}
