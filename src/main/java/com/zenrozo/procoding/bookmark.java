package com.zenrozo.procoding;

import androidx.appcompat.app.AppCompatActivity;

public class bookmark extends AppCompatActivity {
}
