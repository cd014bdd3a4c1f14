package com.alvaria.callrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.google.android.gms.ads.AdView;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void freshInstallShowsTermsOverlayWarningAndBanner() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.alvaria.callrecorder");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertEquals(View.VISIBLE, AppState.mainLayout.getVisibility());
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning instanceof TermsDialog);
        assertTrue(warning.isShowing());
        LinearLayout ads = activity.findViewById(R.id.advLayoutMain);
        assertTrue(ads.getChildAt(0) instanceof AdView);
    }
}
