/*
 * Builds a settings screen whose controls take their starting state from the "procoding" shared
 * preferences and write each change straight back: toggles go through PreferenceWriter.saveBoolean
 * and the reminder time through a direct commit. Speech rate and pitch work differently, because
 * the seek bars only update the pitch and speechRate fields and onPause is what writes both
 * floats. A TextToSpeech engine is created in each onResume and shut down in each onPause, and the
 * speak button uses it with the current field values to preview the voice. Back navigation, from
 * the system key or the on-screen button, goes through openLearningPage, which may open a learning
 * page and then always finishes this activity.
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

//settings page
public class settings2 extends AppCompatActivity {
    //construct the shared preference
    public SharedPreferences prefs;
    /**
     * Current speech pitch and rate. onCreate replaces the zero initial values with the stored
     * ones (defaults 1 and 0.8) before any control shows them. The seek bars change them, speak
     * and onInit pass them to the engine, and onPause saves them.
     */
    public float pitch=0,speechRate=0;
    /**
     * Holds an engine only between onResume and onPause; it is null before the first onResume and
     * after each onPause.
     */
    public TextToSpeech tts;
    /**
     * Sends the system back key down the same path as the on-screen back button instead of the
     * default finish.
     */
    @Override
    public final void onBackPressed(){
        openLearningPage();
    }
    /**
     * Each control below is set to its stored value before its listener is attached, so the
     * setChecked, setProgress and setHour calls do not fire a listener and save the value again.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings2);
        //initiate
        prefs=getSharedPreferences("procoding",MODE_PRIVATE);
        //References
        Button adButton=(Button)findViewById(R.id.adbutt);
        Switch darkSwitch=(Switch)findViewById(R.id.switheme);
        final TextView speechRateText=(TextView)findViewById(R.id.speechin);
        SeekBar speechBar=(SeekBar)findViewById(R.id.speechrate);
        final TextView pitchText=(TextView)findViewById(R.id.pitchin);
        SeekBar pitchBar=(SeekBar)findViewById(R.id.pitchrate);
        ImageButton speakButton=(ImageButton)findViewById(R.id.spkbut);
        final ImageButton rightbut=(ImageButton)findViewById(R.id.rightscrn);
        final ImageButton leftbut=(ImageButton)findViewById(R.id.leftscrn);
        Button referButton=(Button)findViewById(R.id.referbutt);
        Switch reminderSwitch=(Switch)findViewById(R.id.remswi);
        TimePicker timePicker=(TimePicker)findViewById(R.id.timepic);
        final Button mon=(Button)findViewById(R.id.mon);
        final Button tue=(Button)findViewById(R.id.tue);
        final Button wed=(Button)findViewById(R.id.wed);
        final Button thu=(Button)findViewById(R.id.thu);
        final Button fri=(Button)findViewById(R.id.fri);
        final Button sat=(Button)findViewById(R.id.sat);
        final Button sun=(Button)findViewById(R.id.sun);
        ImageButton back=(ImageButton)findViewById(R.id.back);

        //set onclick listener for Ad button
        adButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // Picks the ad-free screen from the stored "cofcourse" value: "lang" and "extra"
                // each get their own activity, and any other value, including the empty default
                // when the key is unset, opens adfree.
                String course=prefs.getString("cofcourse","");
                if(course.equals("lang"))
                    intent=new Intent(settings2.this,adfreelang.class);
                else if(course.equals("extra"))
                    intent=new Intent(settings2.this,adfreeextra.class);
                else
                    intent=new Intent(settings2.this,adfree.class);
                startActivity(intent);
            }
        });

        //set the theme switch from shared preferences
        if(prefs.getBoolean("darktheme",false)){
            // With nothing stored, darktheme reads as false and the switch starts off.
            darkSwitch.setChecked(true);
        }else{
            darkSwitch.setChecked(false);
        }
        //setting the change listener
        darkSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Only stores the flag; this screen does not re-theme itself when the switch
                // changes.
                PreferenceWriter.saveBoolean(prefs,"darktheme",isChecked);
            }
        });

        //Getting values from shared preferences and setting the initial values
        pitch=prefs.getFloat("pitchval",1);
        speechRate=prefs.getFloat("sprateval",0.8f);
        // String.valueOf shows the raw float, such as 0.8, while the listeners below format to one
        // decimal in the default locale.
        speechRateText.setText(String.valueOf(speechRate));
        pitchText.setText(String.valueOf(pitch));
        // Inverts the listener mappings, rate = 0.3 + progress/100 and pitch = 0.5 + progress/100.
        // The default rate 0.8 gives (0.8-0.3)*100 = 50, and the default pitch 1 gives (1-0.5)*100
        // = 50. SeekBar clamps setProgress to its own range, which the layout sets.
        speechBar.setProgress(Math.round((speechRate-0.3f)*100));
        pitchBar.setProgress(Math.round((pitch-0.5f)*100));

        //setting on seekbar change listener for speech rate
        speechBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Both branches work out to 0.3 + progress/100 and mirror the mapping used for
                // setProgress above, e.g. progress=20 gives 0.5 and progress=70 gives 1.0.
                if(progress<=50)
                    speechRate=0.8f-((50-progress)/100f);
                else
                    speechRate=0.8f+((progress-50)/100f);

                // Only the field and label change here. The value reaches preferences in onPause
                // and reaches the engine on the next speak tap.
                speechRateText.setText(String.format(Locale.getDefault(),"%.1f",speechRate));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        //setting on seekbar change listener for pitch
        pitchBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Both branches work out to 0.5 + progress/100, e.g. 0 gives 0.5 and 50 gives 1.0.
                if(progress<=50)
                    pitch=1-((50-progress)/100f);
                else
                    pitch=1+((progress-50)/100f);

                // %.1f rounds only the label, so 0.87 shows as 0.9, but the unrounded field is
                // what gets spoken and stored.
                pitchText.setText(String.format(Locale.getDefault(),"%.1f",pitch));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The preview sentence is read from resources once, so the click handler can reuse it.
        final String quickText=getString(R.string.thequick);
        speakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioManager audioManager= (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                // Setting the music stream to its own current volume leaves the level unchanged;
                // FLAG_SHOW_UI makes the system volume panel appear, so the user can see and
                // adjust the level as the preview plays.
                int currentVolume=audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,currentVolume,AudioManager.FLAG_SHOW_UI);
                try {
                    // Rate and pitch are applied just before speaking because the seek bars only
                    // change the fields. QUEUE_FLUSH drops any preview still playing, so repeated
                    // taps restart it. When tts is null, the catch turns the tap into a no-op.
                    tts.setSpeechRate(speechRate);
                    tts.setPitch(pitch);
                    tts.speak(quickText, TextToSpeech.QUEUE_FLUSH, null);
                }catch (NullPointerException e){}
            }
        });

        //setting the on click listener to left and right
        //get saved preferences
        if(prefs.getBoolean("isright",true)){
            // Exactly one of the two buttons carries the blueborder background. isright defaults
            // to true, so right is selected when nothing is stored.
            rightbut.setBackground(ContextCompat.getDrawable(settings2.this,R.drawable.blueborder));
            leftbut.setBackground(ContextCompat.getDrawable(settings2.this,R.drawable.whitebord2));
        }else{
            leftbut.setBackground(ContextCompat.getDrawable(settings2.this,R.drawable.blueborder));
            rightbut.setBackground(ContextCompat.getDrawable(settings2.this,R.drawable.whitebord2));
        }
        rightbut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each handler sets both backgrounds to keep the highlight exclusive, then saves
                // the side. openLearningPage later reads that saved side to choose which learning
                // page to open.
                rightbut.setBackground(ContextCompat.getDrawable(settings2.this,R.drawable.blueborder));
                leftbut.setBackground(ContextCompat.getDrawable(settings2.this,R.drawable.whitebord2));
                PreferenceWriter.saveBoolean(prefs,"isright",true);
            }
        });
        leftbut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leftbut.setBackground(ContextCompat.getDrawable(settings2.this,R.drawable.blueborder));
                rightbut.setBackground(ContextCompat.getDrawable(settings2.this,R.drawable.whitebord2));
                PreferenceWriter.saveBoolean(prefs,"isright",false);
            }
        });

        //setting the click listener for refer button
        referButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(settings2.this,refer.class);
                startActivity(intent);
            }
        });

        //setup the reminder
        //get preferences value and apply configuration
        if(prefs.getBoolean("isreminder",false)){
            // Only the on/off flag is stored here. The time and weekday choices below are saved on
            // their own whether the reminder is on or off.
            reminderSwitch.setChecked(true);
        }else{
            reminderSwitch.setChecked(false);
        }
        reminderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                PreferenceWriter.saveBoolean(prefs,"isreminder",isChecked);
            }
        });

        //setting up the timepicker
        timePicker.setIs24HourView(true);
        // setHour and setMinute exist from API 23, so up to API 22 (LOLLIPOP_MR1) the older
        // setCurrentHour and setCurrentMinute are used. With nothing stored, the picker shows
        // 18:00 in 24-hour form.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            timePicker.setCurrentHour(prefs.getInt("phour",18));
            timePicker.setCurrentMinute(prefs.getInt("pminute",0));
        } else {
            timePicker.setHour(prefs.getInt("phour",18));
            timePicker.setMinute(prefs.getInt("pminute",0));
        }
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                // Writes hour and minute in one synchronous commit, so the two stored values
                // always change together; this runs on every step the user moves the picker.
                SharedPreferences.Editor editor=prefs.edit();
                editor.putInt("phour",hourOfDay);
                editor.putInt("pminute",minute);
                editor.commit();
            }
        });

        //setup the days of week for reminder to be active or inactive
        //get the value
        if(prefs.getBoolean("pmon",true)){
            // All seven days follow one pattern: whitebluebord marks the day as active and
            // whitebord2 as inactive. Monday to Friday default to active, while Saturday and
            // Sunday default to inactive.
            mon.setBackground(ContextCompat.getDrawable(settings2.this,R.drawable.whitebluebord));
        }else{
            mon.setBackground(ContextCompat.getDrawable(settings2.this,R.drawable.whitebord2));
        }
        mon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click re-reads the stored flag rather than keeping a local copy, so it flips
                // whatever was last saved. The default here must match the one used for the
                // initial background, or a first tap on an unset day would show one state and save
                // the other.
                if(prefs.getBoolean("pmon",true)){
                    mon.setBackground(ContextCompat.getDrawable(settings2.this,R.drawable.whitebord2));
                    PreferenceWriter.saveBoolean(prefs,"pmon",false);
                }else{
                    mon.setBackground(ContextCompat.getDrawable(settings2.this,R.drawable.whitebluebord));
                    PreferenceWriter.saveBoolean(prefs,"pmon",true);
                }
            }
        });
        if(prefs.getBoolean("ptue",true)){
            tue.setBackground(ContextCompat.getDrawable(settings2.this,R.drawable.whitebluebord));
        }else{
            tue.setBackground(ContextCompat.getDrawable(settings2.this,R.drawable.whitebord2));
        }
        tue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(prefs.getBoolean("ptue",true)){
                    tue.setBackground(ContextCompat.getDrawable(settings2.this,R.drawable.whitebord2));
                    PreferenceWriter.saveBoolean(prefs,"ptue",false);
                }else{
                    tue.setBackground(ContextCompat.getDrawable(settings2.this,R.drawable.whitebluebord));
                    PreferenceWriter.saveBoolean(prefs,"ptue",true);
                }
            }
        });
        if(prefs.getBoolean("pwed",true)){
            wed.setBackground(ContextCompat.getDrawable(settings2.this,R.drawable.whitebluebord));
        }else{
            wed.setBackground(ContextCompat.getDrawable(settings2.this,R.drawable.whitebord2));
        }
        wed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(prefs.getBoolean("pwed",true)){
                    wed.setBackground(ContextCompat.getDrawable(settings2.this,R.drawable.whitebord2));
                    PreferenceWriter.saveBoolean(prefs,"pwed",false);
                }else{
                    wed.setBackground(ContextCompat.getDrawable(settings2.this,R.drawable.whitebluebord));
                    PreferenceWriter.saveBoolean(prefs,"pwed",true);
                }
            }
        });
        if(prefs.getBoolean("pthu",true)){
            thu.setBackground(ContextCompat.getDrawable(settings2.this,R.drawable.whitebluebord));
        }else{
            thu.setBackground(ContextCompat.getDrawable(settings2.this,R.drawable.whitebord2));
        }
        thu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(prefs.getBoolean("pthu",true)){
                    thu.setBackground(ContextCompat.getDrawable(settings2.this,R.drawable.whitebord2));
                    PreferenceWriter.saveBoolean(prefs,"pthu",false);
                }else{
                    thu.setBackground(ContextCompat.getDrawable(settings2.this,R.drawable.whitebluebord));
                    PreferenceWriter.saveBoolean(prefs,"pthu",true);
                }
            }
        });
        if(prefs.getBoolean("pfri",true)){
            fri.setBackground(ContextCompat.getDrawable(settings2.this,R.drawable.whitebluebord));
        }else{
            fri.setBackground(ContextCompat.getDrawable(settings2.this,R.drawable.whitebord2));
        }
        fri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(prefs.getBoolean("pfri",true)){
                    fri.setBackground(ContextCompat.getDrawable(settings2.this,R.drawable.whitebord2));
                    PreferenceWriter.saveBoolean(prefs,"pfri",false);
                }else{
                    fri.setBackground(ContextCompat.getDrawable(settings2.this,R.drawable.whitebluebord));
                    PreferenceWriter.saveBoolean(prefs,"pfri",true);
                }
            }
        });
        if(prefs.getBoolean("psat",false)){
            sat.setBackground(ContextCompat.getDrawable(settings2.this,R.drawable.whitebluebord));
        }else{
            sat.setBackground(ContextCompat.getDrawable(settings2.this,R.drawable.whitebord2));
        }
        sat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as the weekdays but with a false default, matching the initial read
                // above; Sunday repeats it.
                if(prefs.getBoolean("psat",false)){
                    sat.setBackground(ContextCompat.getDrawable(settings2.this,R.drawable.whitebord2));
                    PreferenceWriter.saveBoolean(prefs,"psat",false);
                }else{
                    sat.setBackground(ContextCompat.getDrawable(settings2.this,R.drawable.whitebluebord));
                    PreferenceWriter.saveBoolean(prefs,"psat",true);
                }
            }
        });
        if(prefs.getBoolean("psun",false)){
            sun.setBackground(ContextCompat.getDrawable(settings2.this,R.drawable.whitebluebord));
        }else{
            sun.setBackground(ContextCompat.getDrawable(settings2.this,R.drawable.whitebord2));
        }
        sun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(prefs.getBoolean("psun",false)){
                    sun.setBackground(ContextCompat.getDrawable(settings2.this,R.drawable.whitebord2));
                    PreferenceWriter.saveBoolean(prefs,"psun",false);
                }else{
                    sun.setBackground(ContextCompat.getDrawable(settings2.this,R.drawable.whitebluebord));
                    PreferenceWriter.saveBoolean(prefs,"psun",true);
                }
            }
        });

        //setting the back button onClick
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLearningPage();
            }
        });

    }
    @Override
    public final void onDestroy(){
        finish();
        super.onDestroy();
    }
    @Override
    public final void onResume(){
        // A fresh engine is built on every resume because onPause shuts the previous one down.
        // onInit is called asynchronously; if it reports ERROR the engine keeps its own defaults,
        // although speak still sets rate and pitch on each call.
        tts=new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.ERROR) {
                    try {
                        // Speech uses the device's default locale. If onPause has already cleared
                        // tts before init completes, the NullPointerException is ignored.
                        tts.setLanguage(Locale.getDefault());
                        tts.setSpeechRate(speechRate);
                        tts.setPitch(pitch);
                    }catch (NullPointerException e){}
                }
            }
        });
        super.onResume();
    }

    @Override
    public final void onPause(){
        // stop and shutdown release the engine. Nulling the field lets the next onResume install a
        // new one, and the speak handler treats the gap as no engine.
        if(tts != null){
            tts.stop();
            tts.shutdown();
            tts = null;
        }
        // This is the only place pitch and rate are persisted, with a synchronous commit, so
        // onCreate reads them back on the next visit.
        SharedPreferences.Editor editor = prefs.edit();
        //saving the values of pitch and tts speech rate
        editor.putFloat("pitchval",pitch);
        editor.putFloat("sprateval",speechRate);
        editor.commit();
        super.onPause();
    }
    /**
     * Starts learningpage, or learningpage2 when isright is false, only when the static
     * procodinghome.pendingAdCount equals exactly 3. Any other count, such as 2 or 4, starts
     * nothing, and finishing then returns to the activity underneath. In every case the counter is
     * reset to 0 and this activity finishes, so the count is both read and cleared here.
     */
    public final void openLearningPage(){
        if(procodinghome.pendingAdCount == 3){
            Intent intent=null;
            if(prefs.getBoolean("isright",true))
                intent = new Intent(settings2.this,learningpage.class);
            else
                intent = new Intent(settings2.this,learningpage2.class);
            startActivity(intent);
        }
        procodinghome.pendingAdCount=0;
        finish();
    }

}
