package com.zenrozo.procoding;

import a2.e_2;
import a2.i_2;
import a2.l_2;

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

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.ads.AdView;

import e2.b_2;

import f.h_2;

import j.f_2;

public class weblang extends h_2 {
    public WebView webView;
    public ProgressBar progressBar;
    public String ipCode="",ipCode2="",opPath="",opText="";
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weblang);
        final SharedPreferences prefs = getSharedPreferences("procoding", MODE_PRIVATE);
        String courseFullKey = f_2.a(prefs.getString("course",""),"_full");
        //ads
        prefs.getBoolean("full_adfree",false);
        if(1 == 0 && !prefs.getBoolean("basic_full",false) && !prefs.getBoolean(courseFullKey,false)){
            l_2.a(weblang.this, new b_2() {
                @Override
                public void a() {
                    i_2 mAdView = (AdView) findViewById(R.id.adView);
                    e_2.a_2 adRequestBuilder = new e_2.a_2();
                    mAdView.a(new e_2(adRequestBuilder));
                }
            });
        }else{
            // When the ad branch is not taken, the ad container is removed from the layout.
            ConstraintLayout cl = findViewById(R.id.rvad);
            cl.setVisibility(View.GONE);
        }
        //References
        webView=(WebView)findViewById(R.id.webview);
        progressBar=(ProgressBar)findViewById(R.id.probar);
        Button changeButton=(Button)findViewById(R.id.change);
        ImageButton backButton=(ImageButton)findViewById(R.id.back);
        WebSettings webSettings=webView.getSettings();
        webSettings.setBuiltInZoomControls(true);

        //onclick listener for change button
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                // The back button steps back through the page history first and closes the screen
                // only when there is no history left.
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
                // A null extras bundle throws here, which skips the page load and leaves the
                // fields at their empty defaults.
                Bundle extras=myIntent.getExtras();
                String hPath=extras.getString("hpath");
                ipCode=extras.getString("ipcode");
                ipCode2=extras.getString("ipcode2");
                opPath=extras.getString("oppath");
                opText=extras.getString("optxt");
                // Hides the change button when the extras mark this as an "isinst" view.
                if(extras.getBoolean("isinst")==true)
                    changeButton.setVisibility(View.GONE);
                // The client is set before loadUrl so that the progress bar is hidden when the
                // first page finishes.
                webView.setWebViewClient(new WebViewClient(){
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        progressBar.setVisibility(View.GONE);
                    }
                });
                webView.loadUrl(hPath);
            }catch (NullPointerException e){}
        }
        // After the first visit, firsttimelearn is set to false.
        if(prefs.getBoolean("firsttimelearn",true))
            y3.b_2.a(prefs,"firsttimelearn",false);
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
