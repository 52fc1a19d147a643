/*
 * A settings screen that loads stored values from the private "procoding" SharedPreferences file
 * into its widgets in onCreate and writes changes back. Voice pitch and speech rate are kept in
 * fields: onCreate loads them, the seek bars change them, onResume builds a TextToSpeech engine
 * that applies them, the sample button speaks with them, and onPause shuts the engine down and
 * saves them. The theme, reading-side, reminder, time and weekday settings are saved as soon as
 * each one changes. The back key and the back image both go through openLearningPage, which may
 * start a learning page depending on the shared counter procodinghome.pendingAdCount, then closes
 * this screen.
 */
package com.zenrozo.procoding;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.billing.work.PreferenceWriter;

import java.util.Locale;

public class settings extends AppCompatActivity {
    /**
     * Assigned in onCreate and read by onPause, openLearningPage and every listener, so it must be
     * set before any of them runs.
     */
    public SharedPreferences prefs;
    /**
     * Rebuilt on each onResume and set to null in onPause, so it is null while the activity is
     * paused; code that uses it catches NullPointerException.
     */
    public TextToSpeech tts;
    /**
     * Stays 0 until onCreate loads the stored pitch, which defaults to 1; the seek bar keeps it
     * between 0.5 and 0.5 plus max progress / 100.
     */
    public float pitch = 0;
    /**
     * Stays 0 until onCreate loads the stored rate, which defaults to 0.8; the seek bar keeps it
     * at 0.3 plus progress / 100.
     */
    public float speechRate = 0;
    @Override
    public final void onPause() {
        // Stops speech and frees the engine; clearing the field means onResume always builds a
        // fresh engine instead of reusing a shut-down one.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }
        // Pitch and rate are saved only here, not in the seek bar listeners, so a value moved on
        // screen becomes stored when the activity pauses; commit writes synchronously before
        // super.onPause runs.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat("pitchval",pitch);
        editor.putFloat("sprateval",speechRate);
        editor.commit();
        super.onPause();
    }
    @Override
    public final void onBackPressed(){
        // Replaces the default back behaviour so the back key follows the same path as the back
        // image.
        openLearningPage();
    }
    @Override
    public final void onDestroy() {
        finish();
        super.onDestroy();
    }
    @Override
    public final void onResume(){
        // The engine starts asynchronously and onInit runs later with the field values current at
        // that time; if onPause has already set tts to null, the calls inside throw
        // NullPointerException, which is caught.
        tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // Any status other than ERROR is treated as a successful start.
                if (status != TextToSpeech.ERROR) {
                    try {
                        tts.setLanguage(Locale.getDefault());
                        tts.setSpeechRate(speechRate);
                        tts.setPitch(pitch);
                    } catch (NullPointerException e) {
                        //ignore this exception
                    }
                }
            }
        });
        super.onResume();
    }
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        prefs = getSharedPreferences("procoding", Context.MODE_PRIVATE);
        Button tapad = (Button)findViewById(R.id.adbutt);
        Switch darkSwitch = (Switch)findViewById(R.id.switheme);
        final TextView spcheck = (TextView)findViewById(R.id.speechin);
        SeekBar spseek = (SeekBar)findViewById(R.id.speechrate);
        final TextView pitcheck = (TextView)findViewById(R.id.pitchin);
        SeekBar pitseek = (SeekBar)findViewById(R.id.pitchrate);
        ImageButton speech = (ImageButton) findViewById(R.id.spkbut);
        final ImageButton rightimg = (ImageButton)findViewById(R.id.rightscrn);
        final ImageButton leftimg = (ImageButton)findViewById(R.id.leftscrn);
        Button tapref = (Button)findViewById(R.id.referbutt);
        Switch reminderSwitch = (Switch)findViewById(R.id.remswi);
        TimePicker timePicker = (TimePicker)findViewById(R.id.timepic);
        final Button monbut = (Button)findViewById(R.id.mon);
        final Button tuebut = (Button)findViewById(R.id.tue);
        final Button wedbut = (Button)findViewById(R.id.wed);
        final Button thubut = (Button)findViewById(R.id.thu);
        final Button fribut = (Button)findViewById(R.id.fri);
        final Button satbut = (Button)findViewById(R.id.sat);
        final Button sunbut = (Button)findViewById(R.id.sun);
        ImageButton backimg = (ImageButton)findViewById(R.id.back);
        tapad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // The stored course picks the ad-free screen: "lang" opens adfreelang, "extra"
                // opens adfreeextra, and a missing key or any other value opens adfree.
                String course = prefs.getString("cofcourse", "");
                if (course.equals("lang")){
                    intent = new Intent(settings.this, adfreelang.class);
                }
                else if(course.equals("extra")){
                    intent = new Intent(settings.this, adfreeextra.class);
                }
                else{
                    intent = new Intent(settings.this, adfree.class);
                }
                startActivity(intent);
            }
        });
        // The switch is set before its listener is attached, so loading the stored state does not
        // fire a save.
        if(prefs.getBoolean("darktheme",false)){
            darkSwitch.setChecked(true);
        }
        else {
            darkSwitch.setChecked(false);
        }
        darkSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                PreferenceWriter.saveBoolean(prefs,"darktheme",isChecked);
            }
        });
        // Defaults of 1 for pitch and 0.8 for rate apply when nothing has been saved yet.
        pitch = prefs.getFloat("pitchval", 1);
        speechRate = prefs.getFloat("sprateval", 0.8f);
        spcheck.setText(String.valueOf(speechRate));
        pitcheck.setText(String.valueOf(pitch));
        // Inverts the listener's mapping, rate = 0.3 + progress / 100; the default rate 0.8 gives
        // progress 50, the middle, and 0.3 gives 0. The listener is attached afterwards, so this
        // call does not overwrite the field.
        spseek.setProgress(Math.round(100*(speechRate-0.3f)));
        // Pitch maps as pitch = 0.5 + progress / 100, so the default 1.0 gives progress 50 and 0.7
        // gives 20.
        pitseek.setProgress(Math.round(100*(pitch-0.5f)));
        spseek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Both branches reduce to 0.3 + progress / 100, split around the midpoint 50 that
                // stands for 0.8; for example progress 30 gives 0.8 - 0.2 = 0.6 and progress 70
                // gives 0.8 + 0.2 = 1.0.
                if(progress<=50){
                    speechRate = 0.8f - ((50 - progress) / 100f);
                }
                else {
                    speechRate = (0.8f + ((progress-50)/ 100f));
                }
                // Shown to one decimal with the device locale, so the separator may be a comma,
                // while onCreate shows the loaded value unformatted.
                spcheck.setText(String.format(Locale.getDefault(), "%.1f", speechRate));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        pitseek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same midpoint scheme around 1.0; progress 80 gives 1.0 + 0.3 = 1.3 and progress
                // 20 gives 0.7.
                if(progress<=50){
                    pitch = 1.0f- ((50 - progress) / 100f);
                }
                else {
                    pitch = (1f + ((progress-50)/ 100f));
                }
                pitcheck.setText(String.format(Locale.getDefault(), "%.1f", pitch));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Read once here and captured by the click listener below.
        final String sampleText = getString(R.string.thequick);
        speech.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the music stream to its own current level, so the volume does not change
                // but FLAG_SHOW_UI brings up the system volume indicator.
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, AudioManager.FLAG_SHOW_UI);
                // The seek bars change only the fields, so the latest values are pushed to the
                // engine before each sample; QUEUE_FLUSH drops anything still being spoken. A null
                // tts throws and the click does nothing.
                try {
                    tts.setSpeechRate(speechRate);
                    tts.setPitch(pitch);
                    tts.speak(sampleText, TextToSpeech.QUEUE_FLUSH, null);
                } catch (NullPointerException e) {
                }
            }
        });
        // The chosen side, right by default, gets the blueborder background and the other side
        // gets whitebord2.
        if(prefs.getBoolean("isright",true)){
            rightimg.setBackground(ContextCompat.getDrawable(settings.this,R.drawable.blueborder));
            leftimg.setBackground(ContextCompat.getDrawable(settings.this,R.drawable.whitebord2));
        }
        else{
            leftimg.setBackground(ContextCompat.getDrawable(settings.this,R.drawable.blueborder));
            rightimg.setBackground(ContextCompat.getDrawable(settings.this,R.drawable.whitebord2));
        }
        // The two image buttons act as a pair: each click repaints both and stores isright, which
        // openLearningPage later reads to choose the learning page.
        rightimg.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                rightimg.setBackground(ContextCompat.getDrawable(settings.this,R.drawable.blueborder));
                leftimg.setBackground(ContextCompat.getDrawable(settings.this,R.drawable.whitebord2));
                PreferenceWriter.saveBoolean(prefs,"isright",true);
            }
        });
        leftimg.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                leftimg.setBackground(ContextCompat.getDrawable(settings.this,R.drawable.blueborder));
                rightimg.setBackground(ContextCompat.getDrawable(settings.this,R.drawable.whitebord2));
                PreferenceWriter.saveBoolean(prefs,"isright",false);
            }
        });
        tapref.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(settings.this, refer.class);
                startActivity(intent);
            }
        });
        // Set before the listener is attached, as with the theme switch, so the stored state is
        // not saved again on load.
        if(prefs.getBoolean("isreminder",false)){
            reminderSwitch.setChecked(true);
        }
        else{
            reminderSwitch.setChecked(false);
        }
        reminderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                PreferenceWriter.saveBoolean(prefs,"isreminder",isChecked);
            }
        });
        timePicker.setIs24HourView(Boolean.TRUE);
        // setHour and setMinute exist only from API 23; older devices use the deprecated setters.
        // Without stored values the picker shows 18:00.
        if(Build.VERSION.SDK_INT>22){
            timePicker.setHour(prefs.getInt("phour",18));
            timePicker.setMinute(prefs.getInt("pminute",0));
        }
        else{
            timePicker.setCurrentHour(prefs.getInt("phour",18));
            //noinspection deprecation
            timePicker.setCurrentMinute(prefs.getInt("pminute",0));
        }
        // Attached after the initial time is set, so loading does not write; each change commits
        // hour and minute together.
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("phour",hourOfDay);
                editor.putInt("pminute",minute);
                editor.commit();
            }
        });
        //MONDAY
        if(prefs.getBoolean("pmon",true)){
            // whitebluebord marks a selected day and whitebord2 an unselected one; Monday to
            // Friday default to selected.
            monbut.setBackground(ContextCompat.getDrawable(settings.this,R.drawable
                    .whitebluebord));
        }
        else{
            monbut.setBackground(ContextCompat.getDrawable(settings.this,R.drawable
                    .whitebord2));
        }
        // The toggle reads the stored flag rather than the button's look, so with no stored value
        // the first click turns the default true into false and saves it.
        monbut.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean f;
                if(prefs.getBoolean("pmon",true)){
                    monbut.setBackground(ContextCompat.getDrawable(settings.this,R.drawable.whitebord2));
                    f = false;
                }
                else{
                    monbut.setBackground(ContextCompat.getDrawable(settings.this,R.drawable
                            .whitebluebord));
                    f = true;
                }
                PreferenceWriter.saveBoolean(prefs,"pmon",f);
            }
        });
        //TUESDAY
        if(prefs.getBoolean("ptue",true)){
            tuebut.setBackground(ContextCompat.getDrawable(settings.this,R.drawable
                    .whitebluebord));
        }
        else{
            tuebut.setBackground(ContextCompat.getDrawable(settings.this,R.drawable
                    .whitebord2));
        }
        // Same toggle as Monday, for the ptue key with default true.
        tuebut.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean f;
                if(prefs.getBoolean("ptue",true)){
                    tuebut.setBackground(ContextCompat.getDrawable(settings.this,R.drawable.whitebord2));
                    f = false;
                }
                else{
                    tuebut.setBackground(ContextCompat.getDrawable(settings.this,R.drawable
                            .whitebluebord));
                    f = true;
                }
                PreferenceWriter.saveBoolean(prefs,"ptue",f);
            }
        });
        //WEDNESDAY
        if(prefs.getBoolean("pwed",true)){
            wedbut.setBackground(ContextCompat.getDrawable(settings.this,R.drawable
                    .whitebluebord));
        }
        else{
            wedbut.setBackground(ContextCompat.getDrawable(settings.this,R.drawable
                    .whitebord2));
        }
        // Same toggle, for the pwed key with default true.
        wedbut.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean f;
                if(prefs.getBoolean("pwed",true)){
                    wedbut.setBackground(ContextCompat.getDrawable(settings.this,R.drawable.whitebord2));
                    f = false;
                }
                else{
                    wedbut.setBackground(ContextCompat.getDrawable(settings.this,R.drawable
                            .whitebluebord));
                    f = true;
                }
                PreferenceWriter.saveBoolean(prefs,"pwed",f);
            }
        });
        //THURSDAY
        if(prefs.getBoolean("pthu",true)){
            thubut.setBackground(ContextCompat.getDrawable(settings.this,R.drawable
                    .whitebluebord));
        }
        else{
            thubut.setBackground(ContextCompat.getDrawable(settings.this,R.drawable
                    .whitebord2));
        }
        // Same toggle, for the pthu key with default true.
        thubut.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean f;
                if(prefs.getBoolean("pthu",true)){
                    thubut.setBackground(ContextCompat.getDrawable(settings.this,R.drawable.whitebord2));
                    f = false;
                }
                else{
                    thubut.setBackground(ContextCompat.getDrawable(settings.this,R.drawable
                            .whitebluebord));
                    f = true;
                }
                PreferenceWriter.saveBoolean(prefs,"pthu",f);
            }
        });
        //FRIDAY
        if(prefs.getBoolean("pfri",true)){
            fribut.setBackground(ContextCompat.getDrawable(settings.this,R.drawable
                    .whitebluebord));
        }
        else{
            fribut.setBackground(ContextCompat.getDrawable(settings.this,R.drawable
                    .whitebord2));
        }
        // Same toggle, for the pfri key with default true.
        fribut.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean f;
                if(prefs.getBoolean("pfri",true)){
                    fribut.setBackground(ContextCompat.getDrawable(settings.this,R.drawable.whitebord2));
                    f = false;
                }
                else{
                    fribut.setBackground(ContextCompat.getDrawable(settings.this,R.drawable
                            .whitebluebord));
                    f = true;
                }
                PreferenceWriter.saveBoolean(prefs,"pfri",f);
            }
        });
        //SATURDAY
        if(prefs.getBoolean("psat",false)){
            // Saturday and Sunday default to unselected, unlike the weekdays.
            satbut.setBackground(ContextCompat.getDrawable(settings.this,R.drawable
                    .whitebluebord));
        }
        else{
            satbut.setBackground(ContextCompat.getDrawable(settings.this,R.drawable
                    .whitebord2));
        }
        // With default false, the first click on a day never saved turns it on and stores true.
        satbut.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean f;
                if(prefs.getBoolean("psat",false)){
                    satbut.setBackground(ContextCompat.getDrawable(settings.this,R.drawable.whitebord2));
                    f = false;
                }
                else{
                    satbut.setBackground(ContextCompat.getDrawable(settings.this,R.drawable
                            .whitebluebord));
                    f = true;
                }
                PreferenceWriter.saveBoolean(prefs,"psat",f);
            }
        });
        //SUNDAY
        if(prefs.getBoolean("psun",false)){
            sunbut.setBackground(ContextCompat.getDrawable(settings.this,R.drawable
                    .whitebluebord));
        }
        else{
            sunbut.setBackground(ContextCompat.getDrawable(settings.this,R.drawable
                    .whitebord2));
        }
        // Same toggle as Saturday, for the psun key with default false.
        sunbut.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean f;
                if(prefs.getBoolean("psun",false)){
                    sunbut.setBackground(ContextCompat.getDrawable(settings.this,R.drawable.whitebord2));
                    f = false;
                }
                else{
                    sunbut.setBackground(ContextCompat.getDrawable(settings.this,R.drawable
                            .whitebluebord));
                    f = true;
                }
                PreferenceWriter.saveBoolean(prefs,"psun",f);
            }
        });
        // Same path as the back key.
        backimg.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLearningPage();
            }
        });
    }
    /**
     * Starts a learning page only when procodinghome.pendingAdCount equals exactly 3: learningpage
     * when isright is true or unset, learningpage2 otherwise. With any other count, for example 2,
     * no activity is started and this screen simply closes.
     */
    public final void openLearningPage() {
        if (procodinghome.pendingAdCount == 3) {
            Intent intent;
            if(prefs.getBoolean("isright",true)) {
                intent = new Intent(this, learningpage.class);
            }
            else{
                intent = new Intent(this, learningpage2.class);
            }
            startActivity(intent);
        }
        // The counter is reset in both cases, so a later call will not start a page until
        // something sets it back to 3.
        procodinghome.pendingAdCount = 0;
        finish();
    }
}
