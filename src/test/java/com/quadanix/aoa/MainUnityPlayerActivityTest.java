package com.quadanix.aoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.facebook.internal.FacebookInitProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainUnityPlayerActivityTest {
    private MainUnityPlayerActivity activity;

    @Before
    public void start() {
        // On a device, Facebook's init provider initializes its SDK at process start.
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.quadanix.newroa.gp.FacebookInitProvider");
        activity = Robolectric.buildActivity(MainUnityPlayerActivity.class).setup().get();
    }

    @Test
    public void startsWithBillingNotReady() {
        assertFalse(activity.isBillingServerReady());
        assertEquals(1000, activity.GetChannelId());
    }
}
