package com.zenrozo.procoding;

public class learningpage2 extends learningpage {
}
