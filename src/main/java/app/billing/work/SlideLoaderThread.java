/*
 * Downloads a lesson's slides for learningpage2 on a background thread, in two stages. First, if
 * no total is stored under totalKey, one POST with purpose "total" fetches the slide count and the
 * size in MB and saves them. Then each slide from downKey + 1 up to the total is fetched with its
 * own POST and handed to learningpage2.saveSlide, and the count, size and progress bar are updated
 * on the UI thread after every slide. Progress lives in preferences, so a later run starts after
 * the last saved slide. page.downCancel stops further requests and makes the screen show an error.
 */
package app.billing.work;

import android.content.SharedPreferences;
import android.view.View;

import com.zenrozo.procoding.R;
import com.zenrozo.procoding.learningpage2;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public final class SlideLoaderThread extends Thread {
    /**
     * The page supplies the preferences, their keys, the request URL and the views; this thread
     * reads and writes page.downCancel as well.
     */
    public final learningpage2 page;
    public SlideLoaderThread(learningpage2 learningpage2) {
        page = learningpage2;
    }

    @Override
    public void run() {
        // Set only when the first stage fails; it skips the download loop, and downCancel is
        // already true by then, so the error text is shown.
        boolean writeError=false;
        try {
            // -1 marks a total that was never fetched. A stored total of 0 counts as fetched, and
            // then the loop below runs no times.
            if (page.prefs.getInt(page.totalKey, -1) == -1) {
                try {
                    JSONObject objectData = new JSONObject();
                    objectData.put("SfWQeaSDF","YOUR_SLIDES_SECRET");
                    objectData.put("purpose", "total");
                    String requestJsonData = objectData.toString();
                    URL url = new URL(page.videoUrl);
                    HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();
                    httpCon.setDoOutput(true);
                    httpCon.setDoInput(true);
                    httpCon.setUseCaches(false);
                    httpCon.setRequestMethod("POST");
                    httpCon.setReadTimeout(10 * 1000);
                    httpCon.setConnectTimeout(10 * 1000);
                    // The declared length and the written bytes both come from getBytes(), so they
                    // match.
                    httpCon.setFixedLengthStreamingMode(requestJsonData.getBytes().length);
                    //make some HTTP header nicety
                    httpCon.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                    httpCon.setRequestProperty("X-Requested-With", "XMLHttpRequest");
                    //open
                    httpCon.connect();
                    //setup send
                    OutputStream os = new BufferedOutputStream(httpCon.getOutputStream());
                    os.write(requestJsonData.getBytes());
                    //clean up
                    os.flush();
                    InputStream inputStream;
                    inputStream = httpCon.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                    String response;
                    StringBuilder stringBuilder = new StringBuilder();
                    // readLine drops line breaks, so the lines are joined with no separator; JSON
                    // parses the same either way.
                    while ((response = reader.readLine()) != null) {
                        stringBuilder.append(response);
                    }
                    JSONObject json = new JSONObject(stringBuilder.toString().trim());
                    os.close();
                    inputStream.close();
                    httpCon.disconnect();
                    SharedPreferences.Editor editor = page.prefs.edit();
                    // Both getInt calls run before commit, so if "size" is missing or not a number
                    // the JSONException skips commit and nothing is stored; the next run then
                    // fetches the total again.
                    editor.putInt(page.totalKey, json.getInt("total"));
                    editor.putInt(page.sizeKey, json.getInt("size"));
                    // commit writes synchronously, so the second stage can read the new total at
                    // once.
                    editor.commit();
                } catch (IOException | JSONException | RuntimeException e) {
                    writeError=true;
                    page.downCancel=true;
                }
            }
        }
        catch (OutOfMemoryError e) {
            writeError=true;
            page.downCancel=true;
        }
        if (!writeError) {
            try {
                // For example, a total of 12 with 5 already downloaded requests slides 6 to 12; a
                // missing total reads as 0, so nothing is requested.
                int total = page.prefs.getInt(page.totalKey, 0);
                int downloaded = page.prefs.getInt(page.downKey, 0);
                for (int slno = downloaded + 1; slno <= total; slno++) {
                    // Checked before each slide: once the flag is set, the remaining iterations
                    // make no requests, though the loop still counts up to the total.
                    if (!page.downCancel) {
                        try {
                            JSONObject objectData = new JSONObject();
                            objectData.put("SfWQeaSDF","YOUR_SLIDES_SECRET");
                            objectData.put("purpose", "want_img");
                            // Slide numbers start at 1, one past the saved count.
                            objectData.put("slno", slno);
                            String requestJsonData = objectData.toString();
                            URL url = new URL(page.videoUrl);
                            HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();
                            httpCon.setDoOutput(true);
                            httpCon.setDoInput(true);
                            httpCon.setUseCaches(false);
                            httpCon.setRequestMethod("POST");
                            httpCon.setReadTimeout(10 * 1000);
                            httpCon.setConnectTimeout(10 * 1000);
                            httpCon.setFixedLengthStreamingMode(requestJsonData.getBytes().length);
                            //make some HTTP header nicety
                            httpCon.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                            httpCon.setRequestProperty("X-Requested-With", "XMLHttpRequest");
                            //open
                            httpCon.connect();
                            //setup send
                            OutputStream os = new BufferedOutputStream(httpCon.getOutputStream());
                            os.write(requestJsonData.getBytes());
                            //clean up
                            os.flush();
                            InputStream inputStream;
                            inputStream = httpCon.getInputStream();
                            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                            String response;
                            StringBuilder stringBuilder = new StringBuilder();
                            while ((response = reader.readLine()) != null) {
                                stringBuilder.append(response);
                            }
                            JSONObject json = new JSONObject(stringBuilder.toString().trim());
                            os.close();
                            inputStream.close();
                            httpCon.disconnect();
                            // The four texts and the hotkeys are trimmed, but the image field is
                            // passed as received; any missing key throws JSONException, which
                            // cancels the download.
                            String t1 = json.getString("text1").trim();
                            String t2 = json.getString("text2").trim();
                            String t3 = json.getString("text3").trim();
                            String t4 = json.getString("text4").trim();
                            String hk = json.getString("hotkeys").trim();
                            String fn = json.getString("image");
                            learningpage2.saveSlide(page, slno, t1, t2, t3, t4, hk, fn, page.course, page.phase);
                            // The count is read back from preferences after saveSlide instead of
                            // being counted here, so the screen shows what preferences hold.
                            downloaded=page.prefs.getInt(page.downKey,0);
                            // The UI runnables need final copies of values that change as the loop
                            // goes on.
                            final int finalTotal = total;
                            final int finalDownloaded = downloaded;
                            final String mb = "(" + String.valueOf(page.prefs.getInt(page.sizeKey, 0)) + " " + page.getString(R.string.mbtotal) + ")";
                            // The download is complete only when the stored count equals the
                            // total; the finish button then appears and the cancel button is
                            // hidden.
                            if (total == downloaded) {
                                page.runOnUiThread(new Runnable() {
                                    public void run() {
                                        String slstxt = String.valueOf(finalDownloaded) + "/" + String.valueOf(finalTotal) + " " + page.getString(R.string.slides);
                                        page.slideCountText.setText(slstxt);
                                        page.slideSizeText.setText(mb);
                                        page.downloadProgress.setProgress(100);
                                        page.downloadButton.setVisibility(View.VISIBLE);
                                        page.downloadButton.setText(page.getString(R.string.finish));
                                        page.downloadCancelButton.setVisibility(View.GONE);
                                    }
                                });
                            }
                            else {
                                page.runOnUiThread(new Runnable() {
                                    public void run() {
                                        String slstxt=String.valueOf(finalDownloaded) + "/" + String.valueOf(finalTotal) + " " + page.getString(R.string.slides);
                                        page.slideCountText.setText(slstxt);
                                        page.slideSizeText.setText(mb);
                                        // Float division keeps partial progress: 3 of 8 gives
                                        // 37.5, which rounds to 38, where integer division would
                                        // give 0 until the end.
                                        float progress=((float)finalDownloaded/(float)finalTotal)*100;
                                        page.downloadProgress.setProgress(Math.round(progress));
                                    }
                                });
                            }
                        } catch (MalformedURLException e) {
                            page.downCancel=true;
                        } catch (IOException e) {
                            page.downCancel=true;
                        } catch (JSONException | RuntimeException e) {
                            page.downCancel=true;
                        }
                    }
                }
            }
            catch (OutOfMemoryError e) {
                page.downCancel=true;
            }
        }
        // Checked once after both stages, so a failure in either one ends with the error text
        // replacing the last count shown.
        if (page.downCancel) {
            page.runOnUiThread(new Runnable() {
                public void run() {
                    page.slideCountText.setText(page.getString(R.string.error));
                    page.slideSizeText.setText("");
                }
            });
        }
        Thread.currentThread().interrupt();
        super.run();
    }
}
