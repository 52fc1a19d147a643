/*
 * Opens one web page in a WebView. onCreate wires the views and listeners first, then loads the
 * address taken from the starting Intent. The progress bar stays visible until a page load
 * completes.
 */
package com.zenrozo.procoding;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows a "bytes" article. Its URL comes as the Intent's action.
 */
public class learningweb extends AppCompatActivity {
    public WebView webView;
    public ProgressBar progressBar;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learningweb);
        webView = findViewById(R.id.webview);
        progressBar = findViewById(R.id.probar);
        ImageButton backButton = findViewById(R.id.back);
        WebSettings webSettings = webView.getSettings();
        // This enables pinch zoom; the on-screen zoom buttons are also shown unless
        // setDisplayZoomControls(false) is called.
        webSettings.setBuiltInZoomControls(true);

        //onclick listener for back button
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button steps back through the page history first and closes the screen
                // only when there is no history left.
                if (webView.canGoBack())
                    webView.goBack();
                else
                    finish();
            }
        });

        // The client is set before loadUrl so that the progress bar is hidden when the first page
        // finishes.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished fires for every page, including later navigations; hiding the bar
                // again has no effect, because nothing here shows it again.
                progressBar.setVisibility(View.GONE);
            }
        });
        // The action string is used as the URL exactly as given.
        webView.loadUrl(getIntent().getAction());
    }
}
