package com.zenrozo.procoding;

import androidx.appcompat.app.AppCompatActivity;

public class langhome extends AppCompatActivity {
}
