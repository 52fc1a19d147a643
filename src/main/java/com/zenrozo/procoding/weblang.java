/*
 * Shows the page named by the launching intent's "hpath" extra in a WebView, with a progress bar
 * that hides once the first load finishes. Four more string extras are copied into fields in
 * onCreate and forwarded unchanged to weblang2 when the change button is tapped; an "isinst" extra
 * of true hides that button. The back button walks the WebView history before closing the screen,
 * and opening the screen clears the firsttimelearn preference.
 */
package com.zenrozo.procoding;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import util.KeyUtils;

public class weblang extends AppCompatActivity {
    public WebView webView;
    public ProgressBar progressBar;
    /**
     * These start as empty strings and are replaced from the extras, and getString yields null for
     * any key the intent lacks.
     */
    public String ipCode="",ipCode2="",opPath="",opText="";
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weblang);
        final SharedPreferences prefs = getSharedPreferences("procoding", MODE_PRIVATE);
        String courseFullKey = KeyUtils.buildKey(prefs.getString("course",""),"_full");
        //ads
        prefs.getBoolean("full_adfree",false);
        if(1 == 0 && !prefs.getBoolean("basic_full",false) && !prefs.getBoolean(courseFullKey,false)){
            MobileAds.initialize(weblang.this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    BaseAdView mAdView = (AdView) findViewById(R.id.adView);
                    AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                    mAdView.loadAd(adRequestBuilder.build());
                }
            });
        }else{
            ConstraintLayout cl = findViewById(R.id.rvad);
            cl.setVisibility(View.GONE);
        }
        //References
        webView=findViewById(R.id.webview);
        progressBar=findViewById(R.id.probar);
        Button changeButton=findViewById(R.id.change);
        ImageButton backButton=findViewById(R.id.back);
        WebSettings webSettings=webView.getSettings();
        webSettings.setBuiltInZoomControls(true);

        //onclick listener for change button
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bundles the four fields as they stand at the moment of the tap, under the same
                // keys they were read with, so weblang2 receives what this screen was given.
                Bundle bundle=new Bundle();
                bundle.putString("ipcode",ipCode);
                bundle.putString("ipcode2",ipCode2);
                bundle.putString("oppath",opPath);
                bundle.putString("optxt",opText);
                Intent intent =new Intent(weblang.this,weblang2.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        //onclick listener for back button
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back through pages visited inside the WebView first and closes the screen
                // only when no history is left.
                if(webView.canGoBack())
                    webView.goBack();
                else
                    finish();
            }
        });

        //get the path of html code and load the website
        Intent myIntent = getIntent(); // gets the previously created intent
        if (myIntent != null) {
            try {
                // getExtras returns null when the intent carries no extras. The
                // NullPointerException is then caught, and no page loads.
                Bundle extras=myIntent.getExtras();
                String hPath=extras.getString("hpath");
                ipCode=extras.getString("ipcode");
                ipCode2=extras.getString("ipcode2");
                opPath=extras.getString("oppath");
                opText=extras.getString("optxt");
                // A missing isinst reads as false, so the change button stays visible unless the
                // launcher sets it.
                if(extras.getBoolean("isinst")==true)
                    changeButton.setVisibility(View.GONE);
                // The client is set before loadUrl so that the first load's onPageFinished hides
                // the bar. Nothing here shows the bar again for later navigation.
                webView.setWebViewClient(new WebViewClient(){
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        progressBar.setVisibility(View.GONE);
                    }
                });
                webView.loadUrl(hPath);
            }catch (NullPointerException e){}
        }
        // The check limits the write to the first visit; after that the flag reads false and
        // nothing is saved.
        if(prefs.getBoolean("firsttimelearn",true))
            app.billing.work.PreferenceWriter.saveBoolean(prefs,"firsttimelearn",false);
    }
    @Override
    public final void onDestroy(){
        finish();
        super.onDestroy();
    }
    @Override
    public final void onResume() {
        super.onResume();
    }
    @Override
    public final void onPause(){
        super.onPause();
    }
}
