package com.zenrozo.procoding;

public class CourseDownloadThread extends Thread {
    public final CourseLoadClickListener owner;

    public CourseDownloadThread(CourseLoadClickListener owner) {
        this.owner = owner;
    }
}
