package com.google.android.gms.dynamite.descriptors.com.google.android.gms.auth.api.fallback;

/**
 * The device of the tests has Google Sign-In's local fallback (no Play services): sign-in and
 * sign-out then run in the app, as on such a device.
 */
public class ModuleDescriptor {
    public static final String MODULE_ID = "com.google.android.gms.auth.api.fallback";
    public static final int MODULE_VERSION = 1;
}
