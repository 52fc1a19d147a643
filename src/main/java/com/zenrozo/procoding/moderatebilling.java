package com.zenrozo.procoding;

import androidx.appcompat.app.AppCompatActivity;

public class moderatebilling extends AppCompatActivity {
}
