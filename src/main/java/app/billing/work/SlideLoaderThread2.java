/*
 * Downloads a lesson's slides for a learningpage on a background thread. It first makes sure the
 * slide count and total size are stored in the page's preferences, fetching them with a JSON POST
 * when the count is absent. It then requests each slide not yet saved, passes it to
 * learningpage.saveSlide and posts progress to the page's views. A caught failure sets the page's
 * shared downCancel flag, which stops the loop at its next check.
 */
package app.billing.work;

import android.content.SharedPreferences;
import android.view.View;

import com.zenrozo.procoding.R;
import com.zenrozo.procoding.learningpage;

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

public final class SlideLoaderThread2 extends Thread {

    public final learningpage page;

    public SlideLoaderThread2(learningpage learningPage) {
        this.page = learningPage;
    }

    @Override
    public final void run() {
        // 0 when the totals are available, either stored before or just fetched; 1 when fetching
        // them failed. Only 0 lets the slide loop run.
        int totalsStatus;

        JSONObject json;
        String jsonData;
        HttpURLConnection connection = null;
        OutputStream out;
        InputStream in;
        BufferedReader reader;
        StringBuilder data;
        try {

                // Fetch the slide count and total size once, unless already stored
                if (this.page.prefs.getInt(this.page.totalKey, -1) != -1) {
                    // The default -1 marks an absent total; any other stored value, even 0, skips
                    // the request.
                    totalsStatus = 0;
                } else {
                    try {
                        json = new JSONObject();
                        json.put("SfWQeaSDF", "YOUR_API_SECRET");
                        json.put("purpose", "total");
                        jsonData = json.toString();
                        connection = (HttpURLConnection) new URL(page.videoUrl).openConnection();
                        connection.setDoOutput(true);
                        connection.setDoInput(true);
                        connection.setUseCaches(false);
                        connection.setRequestMethod("POST");
                        // Both timeouts are 10000 ms, so a stalled connect or read fails after
                        // about ten seconds with an IOException, which the catch below turns into
                        // a cancel.
                        connection.setReadTimeout(10000);
                        connection.setConnectTimeout(10000);
                        // The fixed length must equal the bytes written below; both come from
                        // getBytes() of the same string, so they match.
                        connection.setFixedLengthStreamingMode(jsonData.getBytes().length);
                        connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                        connection.setRequestProperty("X-Requested-With", "XMLHttpRequest");
                        connection.connect();
                        out = new BufferedOutputStream(connection.getOutputStream());
                        out.write(jsonData.getBytes());
                        out.flush();

                        in = connection.getInputStream();
                        reader = new BufferedReader(new InputStreamReader(in));
                        data = new StringBuilder();
                        String line;
                        while ((line = reader.readLine()) != null) {
                            data.append(line);
                        }

                        JSONObject totals = new JSONObject(data.toString().trim());

                        out.close();
                        in.close();
                        connection.disconnect();

                        // Both values go into one editor and are committed only after both getInt
                        // calls succeed; a missing or non-numeric total or size throws
                        // JSONException first, so nothing is stored.
                        SharedPreferences.Editor editor = page.prefs.edit();
                        editor.putInt(this.page.totalKey, totals.getInt("total"));
                        editor.putInt(this.page.sizeKey, totals.getInt("size"));
                        editor.commit();
                        totalsStatus = 0;

                    } catch (IOException | JSONException | RuntimeException e) {
                        // The flag set here also triggers the error labels at the end of run,
                        // while totalsStatus 1 keeps the slide loop from starting.
                        totalsStatus = 1;
                        page.downCancel = true;
                    } finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                }
                if (totalsStatus == 0) {
                    // With a stored total of 0 the loop runs zero times and posts no progress.
                    int numberOfSlides = page.prefs.getInt(page.totalKey, 0);
                    // downKey is treated as the number of slides already saved, so the download
                    // resumes after them. Example: a total of 20 and a downKey of 7 start at slide
                    // 8 and request slides 8 to 20.
                    int slideDownloaded = page.prefs.getInt(page.downKey, 0) + 1;

                    // Download the remaining slides one by one, stopping at the first failure
                    while (slideDownloaded <= numberOfSlides) {

                        // The flag can be set by a failed request in the previous pass. Pushing
                        // the counter past the total makes the loop condition false after the
                        // increment below, so no further request is made.
                        if (this.page.downCancel) {
                            slideDownloaded = numberOfSlides + 1;
                        } else {
                            JSONObject json2;
                            String jsonData2;
                            HttpURLConnection connection2 = null;
                            OutputStream out2;
                            InputStream in2;
                            BufferedReader reader2;
                            StringBuilder data2;
                            try {
                                json2 = new JSONObject();
                                json2.put("SfWQeaSDF", "YOUR_API_SECRET");
                                json2.put("purpose", "want_img");
                                json2.put("slno", slideDownloaded);
                                jsonData2 = json2.toString();
                                connection2 = (HttpURLConnection) new URL(this.page.videoUrl).openConnection();
                                connection2.setDoOutput(true);
                                connection2.setDoInput(true);
                                connection2.setUseCaches(false);
                                connection2.setRequestMethod("POST");
                                connection2.setReadTimeout(10000);
                                connection2.setConnectTimeout(10000);
                                connection2.setFixedLengthStreamingMode(jsonData2.getBytes().length);
                                connection2.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                                connection2.setRequestProperty("X-Requested-With", "XMLHttpRequest");
                                connection2.connect();
                                out2 = new BufferedOutputStream(connection2.getOutputStream());
                                out2.write(jsonData2.getBytes());
                                out2.flush();

                                in2 = connection2.getInputStream();
                                reader2 = new BufferedReader(new InputStreamReader(in2));
                                data2 = new StringBuilder();
                                String line;
                                while ((line = reader2.readLine()) != null) {
                                    data2.append(line);
                                }
                                JSONObject slide = new JSONObject(data2.toString().trim());
                                out2.close();
                                in2.close();
                                connection2.disconnect();

                                // All six getString calls run before saveSlide does, so a response
                                // missing any field throws JSONException and saves nothing for
                                // that slide. The four texts and hotkeys are trimmed; the image
                                // string is passed as received.
                                learningpage.saveSlide(this.page, slideDownloaded, slide.getString("text1").trim(), slide.getString("text2").trim(), slide.getString("text3").trim(),
                                        slide.getString("text4").trim(), slide.getString("hotkeys").trim(), slide.getString("image"), page.course, page.phase);
                                // Progress comes from the stored downKey rather than from
                                // slideDownloaded, so the display follows what storage holds after
                                // the save.
                                int downed = page.prefs.getInt(page.downKey, 0);

                                // The label reads "(" then the stored size, a space, the mbtotal
                                // string and ")"; a stored size of 12 gives "(12 " followed by
                                // that string and ")".
                                StringBuilder sizeLabel = new StringBuilder().append("(");
                                sizeLabel = sizeLabel.append(String.valueOf(page.prefs.getInt(page.sizeKey, 0)));
                                sizeLabel = sizeLabel.append(" ").append(page.getString(R.string.mbtotal)).append(")");
                                // sizeLabel is reassigned above, so the Runnables below cannot
                                // capture it; this string is never reassigned and can be captured.
                                String sizeLabelStr = sizeLabel.toString();
                                // Completion is judged by the stored count reaching the total.
                                // That pass fills the bar to 100, shows the download button with
                                // the finish text and hides the cancel button.
                                if (numberOfSlides == downed) {
                                    // Views may only be changed on the UI thread, so each update
                                    // is posted with runOnUiThread. downed and numberOfSlides are
                                    // never reassigned, which lets the Runnable capture them.
                                    page.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            String progressLabel = String.valueOf(downed) + "/" + String.valueOf(numberOfSlides) + " " + page.getString(R.string.slides);
                                            page.slideCountText.setText(progressLabel);
                                            page.slideSizeText.setText(sizeLabelStr);
                                            page.downloadProgress.setProgress(100);
                                            page.downloadButton.setVisibility(View.VISIBLE);
                                            page.downloadButton.setText(page.getString(R.string.finish));
                                            page.downloadCancelButton.setVisibility(View.GONE);
                                        }
                                    });
                                } else {
                                    page.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            String progressLabel = String.valueOf(downed) + "/" + String.valueOf(numberOfSlides) + " " + page.getString(R.string.slides);
                                            page.slideCountText.setText(progressLabel);
                                            page.slideSizeText.setText(sizeLabelStr);
                                            // Example: 7 of 20 gives 35.0, set as 35; 1 of 3 gives
                                            // 33.33, rounded to 33. The float casts keep integer
                                            // division from turning every partial value into 0.
                                            float progress = ((float) downed / (float) numberOfSlides) * 100.0f;
                                            page.downloadProgress.setProgress(Math.round(progress));
                                        }
                                    });
                                }
                            } catch (IOException | JSONException | RuntimeException e) {
                                page.downCancel = true;
                            } finally {
                                if (connection2 != null) {
                                    connection2.disconnect();
                                }
                            }
                        }
                        slideDownloaded++;
                    }
                }
        } catch (OutOfMemoryError error) {
            // OutOfMemoryError is an Error, which the per-request catches do not handle, so this
            // outer catch turns it into a cancel too.
            page.downCancel = true;
        }
        // However downCancel became true, the run ends by showing the error label and
        // clearing the size text.
        if (page.downCancel) {
            page.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    page.slideCountText.setText(page.getString(R.string.error));
                    page.slideSizeText.setText("");
                }
            });
        }
        currentThread().interrupt();

        super.run();
    }
}
