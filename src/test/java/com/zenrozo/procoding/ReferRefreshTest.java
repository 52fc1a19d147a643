package com.zenrozo.procoding;

import static com.zenrozo.procoding.Steps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** refer's refresh button against the referral counts the course server stand-in keeps per device. */
@RunWith(RobolectricTestRunner.class)
public class ReferRefreshTest {

    @Test
    public void refreshShowsThisDevicesReferralCounts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A device nobody joined has no referrals: the course buttons stay disabled.
        app.getSharedPreferences("procoding", 0).edit().putString("uniqueid", "new-" + System.nanoTime()).commit();
        refer screen = Robolectric.buildActivity(refer.class, new Intent(app, refer.class)).setup().get();
        screen.findViewById(R.id.refreshbut).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.youreffor) + " 0", screen.remainingText.getText().toString());
        assertFalse(screen.androidButton.isEnabled());

        // stubs/data/referrals.tsv starts this device at 3 remaining, 1 used.
        ShadowToast.reset();
        app.getSharedPreferences("procoding", 0).edit().putString("uniqueid", "device-with-referrals").commit();
        screen.findViewById(R.id.refreshbut).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.youreffor) + " 3", screen.remainingText.getText().toString());
        assertEquals(app.getString(R.string.usedreferal) + " 1", screen.usedText.getText().toString());
        assertEquals(app.getString(R.string.refreshed), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.androidButton.isEnabled());
        assertEquals(3, app.getSharedPreferences("procoding", 0).getInt("remain_referral", 0));
    }
}
