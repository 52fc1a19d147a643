/*
 * A background thread that fetches the language list for the activity's course and the given
 * phase, downloads each entry's image, and builds the RecyclerView adapter on the UI thread. The
 * server returns a JSON array, and each object's fields go into parallel lists kept index-aligned
 * with the bitmap array. When every image downloads and saves, the entries are flattened into one
 * string stored in preferences under course+phase+"langtxt". Any load failure sets the activity's
 * refresh flag, and a final UI post hides the loading view and shows the refresh view when that
 * flag is set.
 */
package app.billing.work;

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

@SuppressWarnings({"ConstantConditions", "NestedTryStatement"})
public final class LanguageLoader extends Thread {

	public final langhome2 activity;
	public final String phase;

	public LanguageLoader(langhome2 activity, String phase) {
		this.activity = activity;
		this.phase = phase;
	}

	@Override
	public final void run() {
		// The flag is cleared first so it reflects only this run; the empty-list branch and both
		// catch blocks set it back to true.
		langhome2.setShowRefresh(activity, false);
		try {
			try {
				JSONObject obj = new JSONObject();
				obj.put("SfWQeaSDF", "YOUR_API_KEY");
				obj.put("course", langhome2.getCourse(activity));
				obj.put("phase", phase);
				String jsonData = obj.toString();
				URL url = new URL("https://www.content-host.example/content/all_languages.php");
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.setUseCaches(false);
				conn.setRequestMethod("POST");
				conn.setReadTimeout(10000);
				conn.setConnectTimeout(10000);
				byte[] outputInBytes = jsonData.getBytes();
				conn.setFixedLengthStreamingMode(outputInBytes.length);
				conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
				conn.setRequestProperty("X-Requested-With", "XMLHttpRequest");
				conn.connect();
				OutputStream os = conn.getOutputStream();
				BufferedOutputStream bos = new BufferedOutputStream(os);
				bos.write(outputInBytes);
				bos.flush();
				InputStream is = conn.getInputStream();
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader bReader = new BufferedReader(isr);
				StringBuilder sb = new StringBuilder();
				String line;
				while ((line = bReader.readLine()) != null) {
					sb.append(line);
				}
				// Line breaks are dropped while reading; JSON parsing does not need them.
				String response = sb.toString().trim();
				// A response that is not a JSON array throws JSONException, which the outer
				// handler turns into a refresh prompt.
				final JSONArray langsarray = new JSONArray(response);
				bos.close();
				is.close();
				conn.disconnect();
				final ArrayList<String> namList = new ArrayList<>();
				int count = langsarray.length();
				// Sized from the array length, so langbitmaps[i] pairs with the i-th entry in
				// every list.
				final Bitmap[] langbitmaps = new Bitmap[count];
				final ArrayList<String> hpathList = new ArrayList<>();
				final ArrayList<String> ipcodeList = new ArrayList<>();
				final ArrayList<String> ipcode2List = new ArrayList<>();
				final ArrayList<String> oppathList = new ArrayList<>();
				final ArrayList<String> optxtList = new ArrayList<>();
				boolean saved = true;
				JSONObject json;
				int i = 0;
				while (i < langsarray.length()) {
					// A missing field throws JSONException and abandons the whole load. An image
					// failure below only affects its own entry.
					json = langsarray.getJSONObject(i);
					namList.add(json.getString("nam"));
					hpathList.add(json.getString("hpath"));
					ipcodeList.add(json.getString("ipcode"));
					ipcode2List.add(json.getString("ipcode2"));
					oppathList.add(json.getString("oppath"));
					optxtList.add(json.getString("optxt"));
					// Image failures, including running out of memory while decoding, are absorbed
					// per entry. The slot stays null and saved turns false, so nothing is cached,
					// but the list is still shown.
					try {
						String imageUrl = "https://www.content-host.example/content/" + json.getString("path");
						URL link = new URL(imageUrl);
						InputStream imgIs = link.openConnection().getInputStream();
						langbitmaps[i] = BitmapFactory.decodeStream(imgIs);
						imgIs.close();
					} catch (IOException ignored) {
						langbitmaps[i] = null;
						saved = false;
					} catch (OutOfMemoryError ignored) {
						langbitmaps[i] = null;
						saved = false;
					}
					i++;
				}
				// An empty array shows no list and offers a refresh instead.
				if (namList.size() > 0) {
					// The lists become arrays held in final locals so the anonymous Runnable can
					// pass them to the adapter.
					final String[] nam = namList.toArray(new String[0]);
					final String[] hpath = hpathList.toArray(new String[0]);
					final String[] ipcode = ipcodeList.toArray(new String[0]);
					final String[] ipcode2 = ipcode2List.toArray(new String[0]);
					final String[] oppath = oppathList.toArray(new String[0]);
					final String[] optxt = optxtList.toArray(new String[0]);
					activity.runOnUiThread(new Runnable() {
						@Override
						public final void run() {
							LinearLayoutManager layoutManager = new LinearLayoutManager(activity.getApplicationContext());
							layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
							activity.languagesList.setLayoutManager(layoutManager);
							activity.languagesList.setItemAnimator(new DefaultItemAnimator());
							LangListAdapter adapter = new LangListAdapter(activity, nam,
						langbitmaps, hpath, ipcode, ipcode2, oppath, optxt, activity.course, phase);
							activity.languagesList.setAdapter(adapter);
						}
					});
					// Caching runs on this thread while the adapter is being set on the UI thread.
					if (saved) {
						// fields are separated by ζ, entries by ξ
						String saveTxt = "";
						// Example: for course "c", phase "1" and two entries, files are c10.png
						// and c11.png. Each entry adds seven fields joined by ζ and ending in ξ.
						for (int j = 0; j < count; j++) {
							String loc = langhome2.getCourse(activity) + phase + j + ".png";
							if (langhome2.saveBitmap(activity, langbitmaps[j], loc)) {
								saveTxt += nam[j] + "ζ" + hpath[j] + "ζ" + ipcode[j] +
							"ζ" + ipcode2[j] + "ζ" + oppath[j] + "ζ" + optxt[j] + "ζ" + loc + "ξ";
							} else {
								// Stopping at the first failed save means no partial list string
								// is ever written to preferences.
								saved = false;
								break;
							}
						}
						if (saved) {
							SharedPreferences.Editor saver = langhome2.getPreferences(activity).edit();
							saver.putString(langhome2.getCourse(activity) + phase + "langtxt", saveTxt);
							saver.apply();
						}
					}
				} else {
					langhome2.setShowRefresh(activity, true);
				}
			} catch (IOException ignored) {
				langhome2.setShowRefresh(activity, true);
			}
		} catch (JSONException | RuntimeException ignored) {
			langhome2.setShowRefresh(activity, true);
		}
		// Runs on every path, success or failure, and reads the refresh flag as it was left above.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.loadingLayout.setVisibility(View.GONE);
				if (activity.showRefresh) {
					activity.refreshLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		Thread.currentThread().interrupt();
		super.run();
	}
}
