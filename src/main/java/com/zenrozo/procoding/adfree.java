package com.zenrozo.procoding;

import androidx.appcompat.app.AppCompatActivity;

public class adfree extends AppCompatActivity {
}
