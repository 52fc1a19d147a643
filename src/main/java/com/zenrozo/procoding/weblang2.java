/*
 * Shows one lesson's code next to its result: it downloads the code text and either an expected
 * text output or an output image, then displays them with keyword coloring. onCreate reads the
 * course from preferences, finds the views, reads four URL extras from the launching intent and
 * starts a worker thread. The thread fills the three String fields, then posts a Runnable to the
 * UI thread that picks the text layout or the image layout. highlightSyntax is static and builds
 * the colored text from a plain string in two passes: keyword groups first, then quoted strings.
 */
package com.zenrozo.procoding;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.MobileAds;

import util.KeyUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class weblang2 extends AppCompatActivity {

    /**
     * Each field collects downloaded lines, with a newline added after each line. Only the worker
     * thread appends to them. The UI runnables read them after every download in that run has
     * finished, so a slot that was skipped stays empty.
     */
    public String ipCodeText = "", ipCode2Text = "", optTxtText = "";
    public TextView outputView, inputView, input2View;
    /**
     * inputLayout holds the text-output mode and outputLayout the image-output mode; onCreate
     * makes exactly one of them visible per successful load.
     */
    public ConstraintLayout outputLayout, inputLayout;
    public ProgressBar progressBar;
    public ImageView imageOutView;

    /**
     * Each keyword group finds every occurrence with indexOf and puts that group's color span over
     * the match. The search resumes two characters after the match start, or three for the digit
     * group. Groups run in array order and may set spans on the same characters, as with the
     * digits listed in both the key4 and key5 groups. The activity parameter is not read. An empty
     * content string sets no spans.
     */
    public static SpannableStringBuilder highlightSyntax(final weblang2 activity, final String content) {
        final SpannableStringBuilder str = new SpannableStringBuilder();
        final SpannableString spannableString = new SpannableString(content);
        final String[] key1 = {"script", "Script", "button", "Button", "button", "<a ", "<b>", "</b>", "<i>", "</i>", "<u>", "</u>"};
        for (int i = 0; i < key1.length; i++) {
            int indexOfKey = content.indexOf(key1[i]);
            while (indexOfKey != -1) {
                // Flag 0 is passed as the span flags; start and end come straight from the indexOf
                // hit, so end never passes content.length().
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#4CAF50")), indexOfKey, indexOfKey + key1[i].length(), 0);
                indexOfKey = content.indexOf(key1[i], indexOfKey + 2);
            }
        }
        final String[] key2 = {"String", "char", "var", "fstream", "else", "break", "iostream", "stdlib.h", "cmath", "math.h", "ctype", "stl", "namespace", "text-transform", "text-decoration", "text-align", "letter-spacing", "<tr>", "</tr>", "position", "gap", "resize", "<dd>", "</dd>", "iframe", "audio", "video", "marguee", "stdio.h", "html", "id=", "rel", "title", "border-top-width", "border-bottom-width", "border-left-width", "border-right-width", "border-width", "border-height", "border-style", "border-top", "border-bottom", "border-left", "border-right", "border-color", "bordercolor", "border-radius", "border"};
        for (int i = 0; i < key2.length; i++) {
            int indexOfKey = content.indexOf(key2[i]);
            while (indexOfKey != -1) {
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF9800")), indexOfKey, indexOfKey + key2[i].length(), 0);
                indexOfKey = content.indexOf(key2[i], indexOfKey + 2);
            }
        }
        final String[] key3 = {"public", "class", "static", "void", "new ", "include", "package", "import", "if", "for", "while", "goto", "body", "innerHTML", "form", "function ", "display", "overflow", "source", "content", "direction", "return", "max-height", "min-height", "height", "max-width", "min-width", "width"};
        for (int i = 0; i < key3.length; i++) {
            int indexOfKey = content.indexOf(key3[i]);
            while (indexOfKey != -1) {
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#1976D2")), indexOfKey, indexOfKey + key3[i].length(), 0);
                indexOfKey = content.indexOf(key3[i], indexOfKey + 2);
            }
        }
        final String[] key4 = {"system", "switch", "default", "close", "print", "println", "cout", "cin", "endl", "printf", "scanf", "document", "<p>", "window", "console", "input", "href", "img", "background-image", "background-size", "<ul>", "</ul>", "<ol>", "</ol>", "<dl>", "</dl>", "table", "nav", "clear", "box-sizing", "meta", "bgcolor", "color", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
        for (int i = 0; i < key4.length; i++) {
            int indexOfKey = content.indexOf(key4[i]);
            while (indexOfKey != -1) {
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#F44336")), indexOfKey, indexOfKey + key4[i].length(), 0);
                indexOfKey = content.indexOf(key4[i], indexOfKey + 2);
            }
        }
        final String[] key5 = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
        for (int i = 0; i < key5.length; i++) {
            int indexOfKey = content.indexOf(key5[i]);
            while (indexOfKey != -1) {
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#F44336")), indexOfKey, indexOfKey + key5[i].length(), 0);
                indexOfKey = content.indexOf(key5[i], indexOfKey + 3);
            }
        }
        final String[] key6 = {"int ", "float", "double", "case ", "length", "def ", "using ", "value ", "let ", "const ", "h1", "h2", "h3", "h4", "h5", "h6", "type", "div", "link", "src", "<li>", "</li>", "list-style-type", "<th>", "</th>", "<df>", "</df>", "style", "background-color", "background-repeat", "background", "opacity", "list-style", "grid-template-column", "grid-auto-rows", "grid-column", "grid-row", "ondragover", "ondrop"};
        for (int i = 0; i < key6.length; i++) {
            int indexOfKey = content.indexOf(key6[i]);
            while (indexOfKey != -1) {
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#00BCD4")), indexOfKey, indexOfKey + key6[i].length(), 0);
                indexOfKey = content.indexOf(key6[i], indexOfKey + 2);
            }
        }
        final String[] key7 = {"<", ">", ";", "+", "-", "!", "=", "~", "/", "%", "&", "*", ":", "getElementById", "getElementsByClassName", "<br>", "head", "alt", "margin-top", "margin-bottom", "margin-right", "margin-left", "margin", "padding-top", "padding-right", "padding-bottom", "padding-left", "padding", "font-family", "font-size", "font-variant", "word-spacing", "<td>", "</td>", "top", "left", "right", "bottom", "behaviour"};
        for (int i = 0; i < key7.length; i++) {
            int indexOfKey = content.indexOf(key7[i]);
            while (indexOfKey != -1) {
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#009688")), indexOfKey, indexOfKey + key7[i].length(), 0);
                indexOfKey = content.indexOf(key7[i], indexOfKey + 2);
            }
        }
        final String[] key8 = {"main", "value in range", "toupper", "create", "onclick", "OnClick", "ondblclick", "OnDblClick", "onload", "OnLoad", "span ", "name"};
        for (int i = 0; i < key8.length; i++) {
            int indexOfKey = content.indexOf(key8[i]);
            while (indexOfKey != -1) {
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#818181")), indexOfKey, indexOfKey + key8[i].length(), 0);
                indexOfKey = content.indexOf(key8[i], indexOfKey + 2);
            }
        }

        // Double-quote pass. The first quote records its position in colorCheck and opens a
        // string. The next quote sets a green span from colorCheck through itself and resets the
        // state in the same iteration, so a closing quote never reopens. Example: for a="x" b, the
        // quotes sit at 2 and 4, so the span covers 2 to 5, which is "x" with its quotes. A last
        // unmatched quote gets no span.
        int indexOfStrings1 = 0;
        int colorCheck = 0;
        boolean isColor1 = false;
        for (int j = 0; j < content.length(); j++) {
            if (indexOfStrings1 != 0 && String.valueOf(content.charAt(j)).equals("\"")) {
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#4CAF50")), colorCheck, j + 1, 0);
                isColor1 = true;
            }
            if (indexOfStrings1 == 0 && String.valueOf(content.charAt(j)).equals("\"")) {
                colorCheck = j;
                indexOfStrings1 = 1;
            }
            if (isColor1) {
                indexOfStrings1 = 0;
                colorCheck = 0;
                isColor1 = false;
            }
        }
        // Single quotes are paired by the same method but on their own, separate from double
        // quotes. A lone apostrophe, as in it's, pairs with the next apostrophe anywhere later in
        // the text and colors everything between them.
        int indexOfStrings = 0;
        colorCheck = 0;
        boolean isColor = false;
        for (int i = 0; i < content.length(); i++) {
            if (indexOfStrings != 0 && String.valueOf(content.charAt(i)).equals("'")) {
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#4CAF50")), colorCheck, i + 1, 0);
                isColor = true;
            }
            if (indexOfStrings == 0 && String.valueOf(content.charAt(i)).equals("'")) {
                colorCheck = i;
                indexOfStrings = 1;
            }
            if (isColor) {
                indexOfStrings = 0;
                colorCheck = 0;
                isColor = false;
            }
        }
        // The builder gets the whole span-bearing string in one append, so the returned text keeps
        // every span set above.
        str.append(spannableString);
        return str;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weblang2);

        // The course name picks which purchase flag is read through KeyUtils.buildKey.
        SharedPreferences pref = getSharedPreferences("procoding", MODE_PRIVATE);
        // The course string defaults to empty when nothing was saved. Both the purchase-key lookup
        // and the file-header choices below depend on it.
        String course = pref.getString("course", "");
        String key = KeyUtils.buildKey(course, "_full");
        pref.getBoolean("full_adfree", false);

        // Ad loading is switched off
        if (1 == 0 && !pref.getBoolean("basic_full", false) && !pref.getBoolean(key, false)) {
            // The initialization callback is what triggers showAds, so ads would load only after
            // the SDK reports its status.
            MobileAds.initialize(this, status -> showAds());
        } else {
            // The condition above starts with 1 == 0, which is always false, so this branch runs
            // on every launch and hides the ad container.
            findViewById(R.id.rvad).setVisibility(View.GONE);
        }

        progressBar = findViewById(R.id.probar);
        ImageButton backBtn = findViewById(R.id.back);
        inputLayout = findViewById(R.id.rvone);
        inputView = findViewById(R.id.input);
        outputView = findViewById(R.id.output);
        outputLayout = findViewById(R.id.rvtwo);
        input2View = findViewById(R.id.input2);
        imageOutView = findViewById(R.id.imgout);

        // The back button simply ends the activity; nothing is saved first.
        backBtn.setOnClickListener(v -> finish());
        Intent intent = getIntent();
        // The NullPointerException catch below covers only this setup on the main thread, for
        // example getExtras returning null. Exceptions thrown inside the worker thread are not
        // caught by it.
        if (intent != null) {
            try {
                Bundle b = intent.getExtras();
                // ipcode and ipcode2 are the two code files, optxt is the text output and oppath
                // is the image output. Each slot uses the bare content URL to mean it is empty.
                String ipCode = b.getString("ipcode");
                String ipCode2 = b.getString("ipcode2");
                String ouPathTxt = b.getString("oppath");
                String optTxt = b.getString("optxt");

                // Android does not allow network reads on the main thread, so all downloads happen
                // on this thread and every view change goes through runOnUiThread.
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            // The bare content URL means "no file for this slot". If the output
                            // URL equals it, nothing is loaded and the progress bar is never
                            // hidden.
                            if (!optTxt.equals("https://www.lessons.example/content/")) {
                                URL uOPUrl = new URL(optTxt);
                                BufferedReader bOPr = new BufferedReader(new InputStreamReader(uOPUrl.openStream()));
                                String opLine;
                                while ((opLine = bOPr.readLine()) != null) {
                                    optTxtText += opLine + "\n";
                                }
                                bOPr.close();
                                // The first code file is fetched only after the output text has
                                // been read completely; the order fixes what has been filled if a
                                // later download fails.
                                if (!ipCode.equals("https://www.lessons.example/content/")) {
                                    URL uIPUrl = new URL(ipCode);
                                    BufferedReader bIPr = new BufferedReader(new InputStreamReader(uIPUrl.openStream()));
                                    String ipLine;
                                    while ((ipLine = bIPr.readLine()) != null) {
                                        ipCodeText += ipLine + "\n";
                                    }
                                    bIPr.close();
                                    // An html course, or code containing <html>, gets a header
                                    // naming the .html file, followed by three line breaks.
                                    if (course.equals("htmllang") || ipCodeText.contains("<html>")) {
                                        ipCodeText = "In .html File \n\n\n" + ipCodeText;
                                    }
                                }
                                if (!ipCode2.equals("https://www.lessons.example/content/")) {
                                    URL uIP2Url = new URL(ipCode2);
                                    BufferedReader bIP2r = new BufferedReader(new InputStreamReader(uIP2Url.openStream()));
                                    String ip2Line;
                                    while ((ip2Line = bIP2r.readLine()) != null) {
                                        ipCode2Text += ip2Line + "\n";
                                    }
                                    bIP2r.close();
                                    // The second file gets a .css or .js header only for those two
                                    // courses; for any other course it is shown without a header.
                                    if (course.equals("csslang")) {
                                        ipCode2Text = "In .css File \n\n\n" + ipCode2Text;
                                    } else if (course.equals("jslang")) {
                                        ipCode2Text = "In .js File \n\n\n" + ipCode2Text;
                                    }
                                }
                                // matches("") is true only when the output text is empty, meaning
                                // the output file had no lines. In that case the lesson's result
                                // is the image at oppath instead of text.
                                if (optTxtText.matches("")) {
                                    URL url = new URL(ouPathTxt);
                                    URLConnection connection = url.openConnection();
                                    InputStream imageStream = connection.getInputStream();
                                    // The bitmap is decoded here on the worker thread, so the UI
                                    // runnable only has to attach it.
                                    final Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
                                    imageStream.close();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            outputLayout.setVisibility(View.VISIBLE);
                                            // Both code texts are joined with five newlines into
                                            // one highlighted block. When the second slot was
                                            // skipped, the block ends with those blank lines.
                                            String allip = (ipCodeText + "\n\n\n\n\n" + ipCode2Text);
                                            input2View.setText(highlightSyntax(weblang2.this, allip), TextView.BufferType.SPANNABLE);
                                            imageOutView.setImageBitmap(bitmap);
                                            progressBar.setVisibility(View.GONE);
                                        }
                                    });
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Text mode: the code goes in the input view and the
                                            // downloaded output text in the output view, each
                                            // colored separately.
                                            inputLayout.setVisibility(View.VISIBLE);
                                            String allip = (ipCodeText + "\n\n\n\n\n" + ipCode2Text);
                                            inputView.setText(highlightSyntax(weblang2.this, allip), TextView.BufferType.SPANNABLE);
                                            outputView.setText(highlightSyntax(weblang2.this, optTxtText), TextView.BufferType.SPANNABLE);
                                            // Hiding the progress bar is the last step of a
                                            // successful load. The error path below is the only
                                            // other place that hides it.
                                            progressBar.setVisibility(View.GONE);
                                        }
                                    });
                                }
                            }
                        } catch (IOException e) {
                            // A network or file error ends the wait and asks the user to retry.
                            // Text fetched before the failure remains only in the fields.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                    Toast.makeText(weblang2.this, getString(R.string.retry), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                        // This Thread subclass was created without a Runnable, so Thread.run has
                        // no target to call and this line does nothing.
                        super.run();
                    }
                };
                thread.start();
            } catch (NullPointerException er) {
                // ignore
            }
        }
    }

    /**
     * Referenced only as the callback passed to MobileAds.initialize.
     */
    private void showAds() {
        // The view is cast to AdView but held as BaseAdView, which is enough for loadAd. An
        // AdRequest with no options set is built and sent.
        BaseAdView adView = (AdView) findViewById(R.id.adView);
        AdRequest.Builder builder = new AdRequest.Builder();
        adView.loadAd(builder.build());
    }

    @Override
    public final void onDestroy() {
        // finish here has no visible effect, since the activity is already being destroyed; the
        // super call must still run for the lifecycle to complete.
        finish();
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        // These lifecycle overrides only call super; they are final, so subclasses cannot override
        // them.
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }
}
