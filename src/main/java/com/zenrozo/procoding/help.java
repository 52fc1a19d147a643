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

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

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
                final String question = questionText.getText().toString();
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonParam = new JSONObject();
                            jsonParam.put("SDghjeb", "YOUR_API_KEY");
                            jsonParam.put("mobile_id", prefs.getString("uniqueid", ""));
                            jsonParam.put("courses", prefs.getString("course", ""));
                            jsonParam.put("message", question);
                            String body = jsonParam.toString();
                            HttpURLConnection conn = (HttpURLConnection) new URL("https://support.example/mobilesend.php").openConnection();
                            conn.setDoOutput(true);
                            conn.setDoInput(true);
                            conn.setUseCaches(false);
                            conn.setRequestMethod("POST");
                            conn.setReadTimeout(10000);
                            conn.setConnectTimeout(10000);
                            conn.setFixedLengthStreamingMode(body.getBytes().length);
                            conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                            conn.setRequestProperty("X-Requested-With", "XMLHttpRequest");
                            conn.connect();
                            OutputStream os = new BufferedOutputStream(conn.getOutputStream());
                            os.write(body.getBytes());
                            os.flush();
                            InputStream in = conn.getInputStream();
                            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                            StringBuilder sb = new StringBuilder();
                            String line;
                            while ((line = reader.readLine()) != null) {
                                sb.append(line);
                            }
                            String answer = new JSONObject(sb.toString().trim()).getString("text1");
                            os.close();
                            in.close();
                            conn.disconnect();
                            if (answer.equals("received")) {
                                prefs.edit().putBoolean("isSent", true).commit();
                                showToast(getString(R.string.qsent));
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
