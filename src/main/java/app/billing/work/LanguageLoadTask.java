/*
 * Worker thread that posts the course and phase to a server, parses the returned JSON array of
 * languages, downloads one image per entry, and hands six parallel string arrays plus the bitmaps
 * to a LangListAdapter on the UI thread. When every image loads and every bitmap save succeeds, it
 * also caches the list in preferences as one delimited string. A parse, network or runtime
 * failure, or an empty array, goes through setShowRefresh(activity, true). The closing UI step
 * then hides the loading view and shows the refresh view when activity.showRefresh is set.
 */
package app.billing.work;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.zenrozo.procoding.langhome2;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LanguageLoadTask extends Thread {

    public final langhome2 activity;
    public final String phase;

    public LanguageLoadTask(final langhome2 activity, final String phase) {
        this.activity = activity;
        this.phase = phase;
    }

    @Override
    public final void run() {
        // Refresh starts off; only the empty-list and failure paths below turn it on again.
        langhome2.setShowRefresh(activity, false);

        try {
            JSONObject oDetails = new JSONObject();
            oDetails.put("SfWQeaSDF", "LANGUAGES_SECRET_PLACEHOLDER");
            oDetails.put("course", langhome2.getCourse(activity));
            oDetails.put("phase", phase);

            String jsonData = oDetails.toString();

            URL url = new URL("https://www.content.example/app/all_languages.php");
            HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
            httpConn.setDoOutput(true);
            httpConn.setDoInput(true);
            httpConn.setUseCaches(false);
            httpConn.setRequestMethod("POST");
            // Each timeout is 10000 ms, that is 10 seconds.
            httpConn.setReadTimeout(10000);
            httpConn.setConnectTimeout(10000);
            // Uses the same getBytes() as the write below, so the declared length matches the
            // bytes sent.
            httpConn.setFixedLengthStreamingMode(jsonData.getBytes().length);
            httpConn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            httpConn.setRequestProperty("X-Requested-With", "XMLHttpRequest");

            httpConn.connect();

            OutputStream os = httpConn.getOutputStream();
            os = new BufferedOutputStream(os);
            os.write(jsonData.getBytes());
            os.flush();

            // Opening the input stream waits for the server's reply; HttpURLConnection throws
            // IOException here on an error status, which lands in the outer catch.
            InputStream inputStream = httpConn.getInputStream();
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String line = null;
            StringBuilder stringBuilder = new StringBuilder();

            // Lines are joined without newlines, which JSON parsing does not need.
            while((line = bufferedReader.readLine()) != null){
                stringBuilder.append(line);
            }

            String response = stringBuilder.toString();
            response = response.trim();

            // A reply that is not a JSON array throws JSONException and shows refresh.
            JSONArray jArray = new JSONArray(response);

            os.close();
            inputStream.close();
            httpConn.disconnect();

            ArrayList<String> namList = new ArrayList<>();
            int size = jArray.length();
            // Indexed like the lists below; a slot stays null when its image fails.
            Bitmap[] bitmaps = new Bitmap[size];

            ArrayList<String> hpathList = new ArrayList<>();
            ArrayList<String> ipcodeList = new ArrayList<>();
            ArrayList<String> ipcode2List = new ArrayList<>();
            ArrayList<String> oppathList = new ArrayList<>();
            ArrayList<String> optxtList = new ArrayList<>();

            // Cleared by any image failure, so a partial list is shown but never cached.
            boolean saveNeeded = true;
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject jSubject = jArray.getJSONObject(i);
                // A missing key in any entry throws JSONException and abandons the whole list,
                // unlike an image failure.
                namList.add(jSubject.getString("nam"));
                hpathList.add(jSubject.getString("hpath"));
                ipcodeList.add(jSubject.getString("ipcode"));
                ipcode2List.add(jSubject.getString("ipcode2"));
                oppathList.add(jSubject.getString("oppath"));
                optxtList.add(jSubject.getString("optxt"));
                try {
                    // Image paths are relative to the same host; a missing path key is not caught
                    // here and aborts the load.
                    URL link = new URL("https://www.content.example/app/" + jSubject.getString("path"));
                    InputStream imageStream = link.openConnection().getInputStream();
                    bitmaps[i] = BitmapFactory.decodeStream(imageStream);
                    imageStream.close();
                } catch (IOException | OutOfMemoryError e) {
                    // A missing image keeps the list from being cached
                    bitmaps[i] = null;
                    saveNeeded = false;
                }
            }

            if (namList.size() > 0) {
                // Copied into arrays that the Runnable below captures; all six keep the same index
                // for each language.
                String[] nam = namList.toArray(new String[0]);
                String[] hpath = hpathList.toArray(new String[0]);
                String[] ipcode = ipcodeList.toArray(new String[0]);
                String[] ipcode2 = ipcode2List.toArray(new String[0]);
                String[] oppath = oppathList.toArray(new String[0]);
                String[] optxt = optxtList.toArray(new String[0]);
                // Views must be touched on the UI thread, while the save below runs on this worker
                // thread in the meantime.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        Context context = activity.getApplicationContext();
                        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                        activity.languagesList.setLayoutManager(layoutManager);
                        activity.languagesList.setItemAnimator(new DefaultItemAnimator());
                        LangListAdapter adapter = new LangListAdapter(activity, nam, bitmaps, hpath, ipcode, ipcode2, oppath, optxt, activity.course, phase);
                        activity.languagesList.setAdapter(adapter);
                    }
                });
                if (saveNeeded) {
                    boolean saved = true;
                    String allLanguages = "";
                    for (int i = 0; i < bitmaps.length; i++) {
                        // For course "c", phase "1" and index 2 this gives "c12.png".
                        String binName = langhome2.getCourse(activity) + phase + i + ".png";
                        if (langhome2.saveBitmap(activity, bitmaps[i], binName)) {
                            // Each language becomes seven fields joined by ζ and ended by ξ, with
                            // the image file name as the last field.
                            allLanguages = allLanguages + nam[i] + "ζ" + hpath[i] + "ζ" + ipcode[i] + "ζ" + ipcode2[i] + "ζ" +
                                    oppath[i] + "ζ" + optxt[i] + "ζ" + binName + "ξ";
                        } else {
                            // One failed save stops the loop and skips the preference write,
                            // leaving any files already written.
                            saved = false;
                            break;
                        }
                    }
                    if (saved) {
                        SharedPreferences.Editor editor = langhome2.getPreferences(activity).edit();
                        // The key is course + phase + "langtxt", so each course and phase pair has
                        // its own cached list.
                        editor.putString(langhome2.getCourse(activity) + phase + "langtxt", allLanguages);
                        editor.apply();
                    }
                }
            } else {
                langhome2.setShowRefresh(activity, true);
            }
        } catch (JSONException | RuntimeException | IOException e) {
            langhome2.setShowRefresh(activity, true);
        }

        // Runs after both success and caught failures, hiding the loading view either way.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.loadingLayout.setVisibility(View.GONE);
                if (activity.showRefresh)
                    activity.refreshLayout.setVisibility(View.VISIBLE);
            }
        });

        Thread.currentThread().interrupt();
        super.run();
    }
}
