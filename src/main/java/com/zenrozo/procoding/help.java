/*
 * Posts the typed question, with the stored device id and course, to the support endpoint on a
 * background thread, then reports the outcome in a toast. Only the reply text "received" counts as
 * success and sets isSent; any other reply or any failure shows the retry message. The last reply
 * is shown from preferences on every resume.
 */
package com.zenrozo.procoding;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Support messages. Shows the last reply (newrcvmsg) and sends the user's question to the support
 * server. A sent question sets isSent, so atmservice and atmservice2 poll for the reply.
 */
public class help extends AppCompatActivity {
    public SharedPreferences prefs;
    public TextView replyText;
    public EditText questionText;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        prefs = getSharedPreferences("procoding", MODE_PRIVATE);
        replyText = (TextView) findViewById(R.id.txt);
        questionText = (EditText) findViewById(R.id.editText);
        Button sendButton = (Button) findViewById(R.id.submit);
        ImageButton backButton = (ImageButton) findViewById(R.id.back);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read on the UI thread before the worker starts, since the views must not be
                // touched from it.
                final String question = questionText.getText().toString();
                // Each click starts a new thread, so repeated taps send the question again.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonParam = new JSONObject();
                            jsonParam.put("SDghjeb", "YOUR_API_KEY");
                            // Empty strings are sent when the id or course was never stored.
                            jsonParam.put("mobile_id", prefs.getString("uniqueid", ""));
                            jsonParam.put("courses", prefs.getString("course", ""));
                            jsonParam.put("message", question);
                            String answer = new JSONObject(adfree.post("https://support.example/mobilesend.php", jsonParam)).getString("text1");
                            // getString throws if text1 is missing, which ends in the catch and
                            // the retry toast.
                            if (answer.equals("received")) {
                                prefs.edit().putBoolean("isSent", true).commit();
                                showToast(getString(R.string.qsent));
                                // Returning here means the retry toast below is reached only when
                                // sending did not succeed.
                                return;
                            }
                        } catch (IOException | JSONException | RuntimeException e) {
                        }
                        showToast(getString(R.string.retry));
                    }
                }.start();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Posts the toast to the UI thread, so the worker thread can call this.
     */
    public final void showToast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(help.this, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public final void onResume() {
        // Read on every resume, so a reply the services stored meanwhile shows on return.
        replyText.setText(prefs.getString("newrcvmsg", ""));
        super.onResume();
    }
}
