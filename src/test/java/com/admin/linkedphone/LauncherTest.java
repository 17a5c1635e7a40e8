package com.admin.linkedphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherIsTheSplashScreenWithItsLayout() {
        AppHost.resetBackend();
        Intent launcher = AppHost.context().getPackageManager().getLaunchIntentForPackage(AppHost.context().getPackageName());
        assertEquals(SplashScreenActivity.class.getName(), launcher.getComponent().getClassName());
        Activity splash = AppHost.launch(launcher);
        assertNotNull(splash.findViewById(R.id.logo));
    }
}
