package com.zenrozo.procoding;

import androidx.appcompat.app.AppCompatActivity;

public class extrabilling extends AppCompatActivity {
}
