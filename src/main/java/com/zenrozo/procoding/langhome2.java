package com.zenrozo.procoding;

import androidx.appcompat.app.AppCompatActivity;

public class langhome2 extends AppCompatActivity {
}
