package com.zenrozo.procoding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    final Context app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = app.getSharedPreferences("procoding", Context.MODE_PRIVATE);
    @Rule
    public final Steps steps = new Steps();

    @Test
    public void settingsStoreTheChoicesAndSpeakTheSample() {
        ActivityController<settings> controller = Robolectric.buildActivity(settings.class, new Intent(app, settings.class)).setup();
        settings screen = controller.get();

        screen.findViewById(R.id.switheme).performClick();
        ((SeekBar) screen.findViewById(R.id.speechrate)).setProgress(80);
        ((SeekBar) screen.findViewById(R.id.pitchrate)).setProgress(20);
        assertEquals("1.1", ((TextView) screen.findViewById(R.id.speechin)).getText().toString());
        assertEquals("0.7", ((TextView) screen.findViewById(R.id.pitchin)).getText().toString());
        screen.findViewById(R.id.spkbut).performClick();
        assertEquals(screen.getString(R.string.thequick), shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        screen.findViewById(R.id.leftscrn).performClick();
        screen.findViewById(R.id.remswi).performClick();
        ((TimePicker) screen.findViewById(R.id.timepic)).setHour(7);
        screen.findViewById(R.id.mon).performClick();
        screen.findViewById(R.id.sat).performClick();
        controller.pause();

        assertTrue(prefs.getBoolean("darktheme", false));
        assertEquals(1.1f, prefs.getFloat("sprateval", 0), 0.001f);
        assertEquals(0.7f, prefs.getFloat("pitchval", 0), 0.001f);
        assertFalse(prefs.getBoolean("isright", true));
        assertTrue(prefs.getBoolean("isreminder", false));
        assertEquals(7, prefs.getInt("phour", 18));
        assertFalse(prefs.getBoolean("pmon", true));
        assertTrue(prefs.getBoolean("psat", false));
    }

    @Test
    public void bothSettingsScreensOpenReferAdFreeByCourseKindAndTheirPlayer() {
        prefs.edit().putBoolean("isright", false).commit();
        for (Class<? extends Activity> screenClass : java.util.List.of(settings.class, settings2.class)) {
            Activity screen = Robolectric.buildActivity(screenClass, new Intent(app, screenClass)).setup().get();
            screen.findViewById(R.id.referbutt).performClick();
            assertEquals(refer.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            String[][] kinds = {{"lang", adfreelang.class.getName()}, {"extra", adfreeextra.class.getName()}, {"course", adfree.class.getName()}};
            for (String[] kind : kinds) {
                prefs.edit().putString("cofcourse", kind[0]).commit();
                screen.findViewById(R.id.adbutt).performClick();
                assertEquals(kind[1], shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            }
            // The player sets pendingAdCount to 3 before it opens settings; back returns to it.
            procodinghome.pendingAdCount = 3;
            screen.findViewById(R.id.back).performClick();
            assertEquals(learningpage2.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            assertTrue(screen.isFinishing());
        }
    }
}
