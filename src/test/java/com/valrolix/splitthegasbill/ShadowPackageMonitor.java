package com.valrolix.splitthegasbill;

import android.content.Context;
import android.os.Looper;
import android.os.UserHandle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part for ShareActionProvider: Robolectric 4.18.1 on SDK 35 has no package monitor
 * callbacks (registerPackageMonitorCallback throws), so registering one does nothing here.
 */
@Implements(className = "com.android.internal.content.PackageMonitor")
public class ShadowPackageMonitor
{
    @Implementation
    protected void register(Context context, Looper thread, UserHandle user, boolean externalStorage)
    {
    }

    @Implementation
    protected void unregister()
    {
    }
}
