package com.zenrozo.procoding;

import androidx.appcompat.app.AppCompatActivity;

public class learningweb extends AppCompatActivity {
}
