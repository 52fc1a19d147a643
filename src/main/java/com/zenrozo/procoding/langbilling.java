package com.zenrozo.procoding;

import androidx.appcompat.app.AppCompatActivity;

public class langbilling extends AppCompatActivity {
}
