package com.peldetro.draw3d.share;

import android.content.Intent;

public class InAppBillingHandler {

    /** The Play Store's in-app billing service, which the splash screen asks for purchases. */
    public static Intent getBindServiceIntent() {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        return intent;
    }
}
