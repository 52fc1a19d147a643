package com.zenrozo.procoding;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class procodinghome extends AppCompatActivity {
    public static boolean adsAllowed = false, pendingAdFlag = false, adsDisplayedFlag = false, adsLoadedFlag = false;
    public static String savedCourse = "";
    public static Bitmap cachedBitmap = null;
    public static int pendingAdCount = 0, postActionAdCount = 0;
    public SharedPreferences prefs;
    public int ratingCount = 0;
    public boolean pendingNavigation = false;
    public Button fullOfferButton;
    public TextView priceBeforeText, priceText;
    public String oldPrice = "", newPrice = "";

    public void openCourseActivity() {
    }
}
