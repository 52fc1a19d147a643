package com.zenrozo.procoding;

import static com.zenrozo.procoding.Steps.serverState;
import static com.zenrozo.procoding.Steps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ReferShareUnlockTest {

    final Context app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = app.getSharedPreferences("procoding", Context.MODE_PRIVATE);

    @Test
    public void shareRecordsTheInviteOpensTheChooserAndRefreshesOnReturn() throws Exception {
        // stubs/data/referrals.tsv starts this device at 3 remaining, 1 used; sharing leaves the counts.
        String id = "device-with-referrals";
        prefs.edit().putString("uniqueid", id).putBoolean("html5moderateadfree", true).commit();
        ActivityController<refer> controller = Robolectric.buildActivity(refer.class, new Intent(app, refer.class)).setup();
        refer screen = controller.get();

        screen.findViewById(R.id.sharebut).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("utm_content%3D" + id));
        waitFor(() -> serverState("invites.tsv").contains(id));

        controller.pause().resume();
        waitFor(() -> screen.remainingText.getText().toString().endsWith(" 3"));
        assertEquals(screen.getString(R.string.usedreferal) + " 1", screen.usedText.getText().toString());
        assertFalse(prefs.getBoolean("isreferedbut", true));
        assertTrue(screen.androidButton.isEnabled());
        // A course activated earlier stays activated and cannot be requested again.
        assertFalse(screen.html5Button.isEnabled());
    }

    @Test
    public void aReferralUnlocksTheTappedCourseAndAnErrorReplyChangesNothing() throws Exception {
        // No mobile_id: the server answers with an error status.
        prefs.edit().putString("uniqueid", "").putInt("remain_referral", 2).commit();
        refer screen = Robolectric.buildActivity(refer.class, new Intent(app, refer.class)).setup().get();
        String before = screen.remainingText.getText().toString();
        tapAndwait(screen);
        assertFalse(prefs.getBoolean("androidmoderateadfree", false));
        assertEquals(before, screen.remainingText.getText().toString());
        assertTrue(screen.androidButton.isEnabled());

        // stubs/data/referrals.tsv starts this device at 2 remaining, 0 used.
        String id = "device-with-two-referrals";
        prefs.edit().putString("uniqueid", id).commit();
        tapAndwait(screen);
        assertTrue(prefs.getBoolean("androidmoderateadfree", false));
        assertEquals(screen.getString(R.string.activated), screen.androidButton.getText().toString());
        assertFalse(screen.androidButton.isEnabled());
        assertEquals(screen.getString(R.string.youreffor) + " 1", screen.remainingText.getText().toString());
        assertEquals(1, prefs.getInt("used_referral", 0));
        assertTrue(serverState("referrals.tsv").contains(id + "\t1\t1"));
    }

    void tapAndwait(refer screen) throws InterruptedException {
        screen.androidButton.performClick();
        assertEquals(View.VISIBLE, screen.loadLayout.getVisibility());
        waitFor(() -> screen.loadLayout.getVisibility() == View.GONE);
    }
}
