package com.zenrozo.procoding;

import androidx.appcompat.app.AppCompatActivity;

public class advancebilling extends AppCompatActivity {
}
