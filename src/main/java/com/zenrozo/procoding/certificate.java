/*
 * Drives one course's certificate screen: a submission form with a name, two camera photos and
 * Submit, then, once the stored approved flag is set, a certificate image that can be saved as PNG
 * or PDF or shared. Every per-course value lives in the "procoding" preferences under keys built
 * from the stored course id. SubmitListener and UploadThread read and write that state through the
 * public fields. onCreate binds the views and listeners and picks the form or submitted layout.
 * onResume reads the decline and approved flags and either reopens the form, shows the saved PNG,
 * or starts a background thread that draws and saves it. Both save buttons end in saveToDownloads.
 * Storage permission uses request code 23 and parks the file in savefile, camera permission uses
 * 20, and camera results return with code 3.
 */
package com.zenrozo.procoding;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static java.io.File.separator;

public class certificate extends AppCompatActivity {

    public SharedPreferences prefs;
    /**
     * Course id read from preferences that prefixes every per-course key; for example, "java"
     * gives "javacrname" and "javacrsub".
     */
    public String courseKey;
    public String certi_name_key;
    public String certi_date_key;
    public String certi_sub_key;
    public String certi_approved_key;
    public String certi_decline_key;
    /**
     * Readable course label chosen by the switch in onCreate. It forms the course text sent by
     * UploadThread and, upper-cased, the course line drawn on the certificate.
     */
    public String course_name;
    public ConstraintLayout loading_layout;
    public ConstraintLayout camera_layout;
    public EditText name_input;
    public ImageButton photo_a_button;
    public ImageButton photo_b_button;
    public TextView name_text;
    public TextView name_missing_text;
    public TextView course_text;
    public TextView date_text;
    public TextView submitted_text;
    public TextView only_text;
    public TextView only_text_b;
    public TextView approval_text;
    public Button submit_button;
    public Button download_button;
    public ImageView certificate_img;
    /**
     * Records which photo button started the camera: 1 for A, 2 for B, and 0 before either is
     * pressed. onActivityResult uses it to place the returned picture.
     */
    public int photo_click = 0;
    /**
     * Written by UploadThread on its own thread and read by SubmitListener after that thread posts
     * back to the UI thread.
     */
    public boolean uploadFailed = false;
    /**
     * The file waiting on the storage-permission result. onRequestPermissionsResult saves it when
     * code 23 is granted.
     */
    public File savefile = null;
    public DownloadManager dm;
    /**
     * Non-null from the start of certificate generation until onPause. While it is set, onResume
     * will not start a second generation thread.
     */
    public Thread genThread = null;

    /**
     * Request code 3 is the one onActivityResult handles. No output file is given, so the camera
     * returns a small bitmap in the "data" extra.
     */
    public static void launchCamera(certificate o){
        o.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE),3);
    }
    @SuppressLint("BatteryLife")
    @Override
    public final void onCreate(Bundle s){
        super.onCreate(s);
        setContentView(R.layout.activity_certificate);
        // The channel id is the app name string, the same id saveToDownloads passes to
        // NotificationCompat.Builder. The two must stay equal for the download notification to use
        // this channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {CharSequence name = getString(R.string.app_name);
            CharSequence channelName = getString(R.string.crtidownld);
            String description = getString(R.string.downloadcr);

            NotificationChannel channel = new NotificationChannel(name.toString(), channelName, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(description);
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);}
        ImageButton back = (ImageButton) findViewById(R.id.back);
        prefs = getSharedPreferences("procoding", MODE_PRIVATE);
        courseKey = prefs.getString("course","");
        // The keys are all derived from courseKey before anything reads them, so each course keeps
        // its own name, date, submitted, approved and declined values.
        certi_name_key = courseKey + "crname";
        certi_date_key = courseKey + "crdate";
        certi_sub_key = courseKey + "crsub";
        certi_approved_key = courseKey + "approved";
        certi_decline_key = courseKey + "decline";
        name_input = (EditText) findViewById(R.id.editText);
        name_missing_text = (TextView) findViewById(R.id.notinam);
        name_text = (TextView) findViewById(R.id.namtxt);
        course_text = (TextView) findViewById(R.id.course);
        date_text = (TextView) findViewById(R.id.date);
        submitted_text = (TextView) findViewById(R.id.subtxt);
        camera_layout = (ConstraintLayout) findViewById(R.id.rvcam);
        photo_a_button = (ImageButton) findViewById(R.id.imga);
        photo_b_button = (ImageButton) findViewById(R.id.imgb);
        submit_button = (Button) findViewById(R.id.submit);
        only_text = (TextView) findViewById(R.id.onlytxt);
        only_text_b = (TextView) findViewById(R.id.onlytxtb);
        approval_text = (TextView) findViewById(R.id.approvtxt);
        download_button = (Button) findViewById(R.id.download);
        certificate_img = (ImageView) findViewById(R.id.crimage);
        loading_layout = (ConstraintLayout) findViewById(R.id.rvload);
        ConstraintLayout save_dialog_layout = (ConstraintLayout) findViewById(R.id.sdsave);
        ImageButton close = (ImageButton) findViewById(R.id.close);
        ImageButton save_pdf_button = (ImageButton) findViewById(R.id.savpdf);
        ImageButton save_image_button = (ImageButton) findViewById(R.id.savimg);
        ImageButton share_button = (ImageButton) findViewById(R.id.share);
        dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        // Before a submission, Submit stays disabled and dimmed until onActivityResult receives a
        // photo.
        if (!prefs.getBoolean(certi_sub_key,false)) {
            submit_button.setEnabled(false);
            submit_button.setAlpha(0.5f);
            camera_layout.setVisibility(View.VISIBLE);
        }
        else {
            submitted_text.setVisibility(View.VISIBLE);
            submit_button.setVisibility(View.INVISIBLE);
            camera_layout.setVisibility(View.INVISIBLE);
        }

        // matches("") is true only for an empty string, so any saved name switches to the
        // read-only text.
        if (prefs.getString(certi_name_key, "").matches("")){
            name_input.setVisibility(View.VISIBLE);
            name_missing_text.setVisibility(View.VISIBLE);
            name_text.setVisibility(View.INVISIBLE);
        }
        else {
            name_text.setText(prefs.getString(certi_name_key,""));
            // The saved name is also copied into the hidden input because SubmitListener checks
            // the input and UploadThread reads the name from it.
            name_input.setText(prefs.getString(certi_name_key,""));
            name_text.setVisibility(View.VISIBLE);
            name_input.setVisibility(View.INVISIBLE);
            name_missing_text.setVisibility(View.INVISIBLE);
        }

        // The case labels are the stored course ids and the assigned strings are the labels shown
        // and uploaded.
        switch (courseKey) {
            case "android":
                course_name = "android";
                break;
            case "html5":
                course_name = "html5 games";
                break;
            case "website":
                course_name = "web designing";
                break;
            case "unity":
                course_name = "unity games";
                break;
            case "windows":
                course_name = "windows forms";
                break;
            case "aws":
                course_name = "aws cloud";
                break;
            case "gcp":
                course_name = "gcp cloud";
                break;
            case "animation":
                course_name = "3D animation";
                break;
            case "graphic":
                course_name = "graphic designing";
                break;
            case "algorithm":
                course_name = "algorithms";
                break;
            case "mlai":
                course_name = "machine learning and AI";
                break;
            case "mern":
                course_name = "mern";
                break;
            case "flutter":
                course_name = "flutter";
                break;
            case "cadd":
                course_name = "mechanical cadd";
                break;
            case "iot":
                course_name = "iot";
                break;
            case "test":
                course_name = "software testing";
                break;
            case "print":
                course_name = "3D printing";
                break;
            case "animation2":
                course_name = "2D animation";
                break;
            case "interior":
                course_name = "Interior Design";
                break;
            case "cmd":
                course_name = "Command Prompt";
                break;
            case "java":
                course_name = "java";
                break;
            case "python":
                course_name = "python";
                break;
            case "cpp":
                course_name = "c++";
                break;
            case "jslang":
                course_name = "javascript";
                break;
            case "clang":
                course_name = "c";
                break;
            case "php":
                course_name = "php";
                break;
            case "htmllang":
                course_name = "html";
                break;
            case "csslang":
                course_name = "css";
                break;
        }
        // For courseKey "cpp", the label is the course string, a space, then "c++".
        @SuppressLint("StringFormatMatches") String courseLabel = getString(R.string.course) + " " + course_name;
        course_text.setText(courseLabel);

        // With no saved date, today's date is shown in the default locale as day, abbreviated
        // month and four-digit year. SubmitListener later stores date_text's whole text, prefix
        // included.
        if (prefs.getString(certi_date_key,"").matches("")) {
            SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
            String date = format.format(new Date());
            @SuppressLint("StringFormatMatches") String dateLabel = getString(R.string.date) + " " + date;
            date_text.setText(dateLabel);
        }
        else {
            // The saved value already carries the date prefix, so it is shown as-is without adding
            // the label again.
            date_text.setText(prefs.getString(certi_date_key,""));
        }

        photo_a_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // photo_click is set before any permission prompt, so a camera launched from
                // onRequestPermissionsResult still fills the right button.
                photo_click = 1;
                // Runtime permissions exist only from Marshmallow. Older versions granted CAMERA
                // at install, so the camera opens directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if(ContextCompat.checkSelfPermission(certificate.this,
                            Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(certificate.this,new String[]{Manifest.permission.CAMERA},20);
                    }
                    else {
                        launchCamera(certificate.this);
                    }
                }
                else {
                    launchCamera(certificate.this);
                }
            }
        });
        photo_b_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as photo A, with index 2 directing the result to photo B.
                photo_click = 2;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if(ContextCompat.checkSelfPermission(certificate.this,
                            Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(certificate.this,new String[]{Manifest.permission.CAMERA},20);
                    }
                    else {
                        launchCamera(certificate.this);
                    }
                }
                else {
                    launchCamera(certificate.this);
                }
            }
        });
        submit_button.setOnClickListener(new SubmitListener(this));
        download_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The save dialog opens only after the certificate PNG has been generated into the
                // app's files directory.
                File download_file = new File(getFilesDir().getAbsolutePath() + separator + courseKey + "cr.png");
                if (download_file.exists()) {
                    // PdfDocument needs KitKat, so the PDF option is hidden below it.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        save_pdf_button.setVisibility(View.GONE);
                    }
                    Animation anim = AnimationUtils.loadAnimation(certificate.this, R.anim.btot);
                    anim.setDuration(500);
                    save_dialog_layout.startAnimation(anim);
                    save_dialog_layout.setVisibility(View.VISIBLE);
                }
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation anim = AnimationUtils.loadAnimation(certificate.this, R.anim.ttob);
                anim.setDuration(500);
                save_dialog_layout.startAnimation(anim);
                // The dialog is set to GONE at the same time the exit animation starts.
                save_dialog_layout.setVisibility(View.GONE);
            }
        });
        save_pdf_button.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("SetTextI18n")
            public void onClick(View v) {
                // The PDF is cached beside the PNG and built from it only on the first press.
                File filex = new File(getFilesDir().getAbsolutePath() + separator + courseKey + "cr.pdf");
                if (filex.exists()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ContextCompat.checkSelfPermission(certificate.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                                ContextCompat.checkSelfPermission(certificate.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            savefile = filex;
                            ActivityCompat.requestPermissions(certificate.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE}, 23);
                        }
                        else {
                            saveToDownloads(filex);
                        }
                    }
                    else {
                        saveToDownloads(filex);
                    }
                }
                else {
                    PdfDocument pdfDocument = new PdfDocument();
                    Bitmap image = BitmapFactory.decodeFile(getFilesDir().getAbsolutePath() + separator + courseKey + "cr.png");
                    // The page size equals the image's pixel size, so drawing the bitmap at 0,0
                    // fills the single page exactly.
                    PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(image.getWidth(),image.getHeight(),1).create();
                    PdfDocument.Page page = pdfDocument.startPage(pageInfo);
                    Canvas canvas = page.getCanvas();
                    canvas.drawBitmap(image,0,0,null);
                    pdfDocument.finishPage(page);
                    // A failed write removes the partial file, so the next press builds it again.
                    try (FileOutputStream out = new FileOutputStream(filex)) {
                        pdfDocument.writeTo(out);
                    }catch (IOException e) {
                        //noinspection ResultOfMethodCallIgnored
                        filex.delete();
                    }
                        // Closing releases the document's resources after it has been written or
                        // the write has failed.
                        pdfDocument.close();
                    // Without both storage permissions, the file is parked in savefile and the
                    // request result under code 23 finishes the save.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ContextCompat.checkSelfPermission(certificate.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                                ContextCompat.checkSelfPermission(certificate.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            savefile = filex;
                            ActivityCompat.requestPermissions(certificate.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE}, 23);
                        }
                        else {
                            saveToDownloads(filex);
                        }
                    }
                    else {
                        saveToDownloads(filex);
                    }
                }
            }
        });
        save_image_button.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("SetTextI18n")
            public void onClick(View v) {
                // The PNG goes through the same permission flow as the PDF, without the PDF build
                // step.
                File filex = new File(getFilesDir().getAbsolutePath() + separator + courseKey + "cr.png");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(certificate.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                            ContextCompat.checkSelfPermission(certificate.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        savefile = filex;
                        ActivityCompat.requestPermissions(certificate.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE}, 23);
                    }
                    else {
                        saveToDownloads(filex);
                    }
                }
                else {
                    saveToDownloads(filex);
                }
            }
        });
        share_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File newFile = new File(getFilesDir().getAbsolutePath() + separator + courseKey + "cr.png");
                try {
                    // The authority string must match a FileProvider the app declares; the
                    // returned content URI is granted to the receiving app by the read flag below.
                    Uri contentUri = FileProvider.getUriForFile(certificate.this, getString(R.string.packname), newFile);
                    String mime;
                    String fileName = newFile.getName();
                    // The file name ends in ".png", so the extension lookup gives the image MIME
                    // type used for the share intent.
                    String extension = fileName.substring(fileName.lastIndexOf(".") + 1);
                    mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                    Intent sharingIntent = new Intent();
                    sharingIntent.setAction(Intent.ACTION_SEND);
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                    sharingIntent.setType(mime);
                    sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(sharingIntent, getString(R.string.shrto)));
                }
                catch (ActivityNotFoundException a) {
                    Toast.makeText(certificate.this, getString(R.string.rettry), Toast.LENGTH_LONG).show();
                }
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    @Override
    public final void onActivityResult(int req,int res,Intent data){
        super.onActivityResult(req,res,data);
        // When the capture is cancelled, data is null, the NullPointerException is swallowed, and
        // the buttons keep their state.
        if (req==3){
           try {
               Bitmap photo = (Bitmap) data.getExtras().get("data");
               if (photo_click == 1) {
                   photo_a_button.setImageBitmap(photo);
               }
               else if (photo_click == 2) {
                   photo_b_button.setImageBitmap(photo);
               }
               // Either photo alone enables Submit, so Submit can be pressed after a single
               // capture.
               submit_button.setEnabled(true);
               submit_button.setAlpha(1f);
           }
           catch (NullPointerException ignored){}
        }
    }
    @Override
    public final void onDestroy() {
        super.onDestroy();
    }
    @SuppressLint("QueryPermissionsNeeded")
    @Override
    public final void onPause() {
        // Clearing the reference lets the next onResume start a fresh generation if the PNG still
        // does not exist.
        if (genThread != null) {
            genThread.interrupt();
            genThread = null;
        }
        super.onPause();
    }
    @Override
    public final void onRequestPermissionsResult(int req,String[] perms,int[] res) {
        super.onRequestPermissionsResult(req, perms, res);
        if (req == 20) {
            // Only the first result is checked because a single permission was requested.
            if ((res.length > 0) && (res[0] == PackageManager.PERMISSION_GRANTED)) {
                // Same launch as launchCamera, so the result returns under code 3 and goes to the
                // button chosen by photo_click.
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE),3);
            }
            else {
                Toast.makeText(certificate.this, getString(R.string.permdeny),Toast.LENGTH_LONG).show();
            }
        }
        if (req == 23) {
            // Only res[0], the write permission, decides whether savefile is copied.
            if ((res.length > 0) && (res[0] == PackageManager.PERMISSION_GRANTED)) {
                saveToDownloads(savefile);
            }
            else {
                Toast.makeText(certificate.this, getString(R.string.permdeny),Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public final void onResume() {
        NotificationManagerCompat noti = NotificationManagerCompat.from(certificate.this);
        // Id 999 is the download notification posted by saveToDownloads, so returning to this
        // screen clears it.
        noti.cancel(999);
        // A declined submission reopens the form with Submit visible so the user can submit again.
        // Both flag checks run in turn, so when both are true the approved layout below wins.
        if (prefs.getBoolean(certi_decline_key, false)) {
            only_text.setVisibility(View.VISIBLE);
            only_text_b.setVisibility(View.VISIBLE);
            loading_layout.setVisibility(View.INVISIBLE);
            download_button.setVisibility(View.INVISIBLE);
            certificate_img.setVisibility(View.INVISIBLE);
            approval_text.setVisibility(View.INVISIBLE);
            submit_button.setVisibility(View.VISIBLE);
            camera_layout.setVisibility(View.VISIBLE);
        }
        if (prefs.getBoolean(certi_approved_key, false)) {
            submitted_text.setVisibility(View.INVISIBLE);
            submit_button.setVisibility(View.INVISIBLE);
            camera_layout.setVisibility(View.INVISIBLE);
            only_text.setVisibility(View.INVISIBLE);
            only_text_b.setVisibility(View.INVISIBLE);
            download_button.setVisibility(View.INVISIBLE);
            certificate_img.setVisibility(View.INVISIBLE);
            loading_layout.setVisibility(View.VISIBLE);
            approval_text.setVisibility(View.VISIBLE);
            // A certificate saved earlier is decoded and shown directly. If decoding runs out of
            // memory, the loading layout stays visible.
            File file = new File(getFilesDir().getAbsolutePath() + separator + courseKey + "cr.png");
            if (file.exists()){
                try {
                    Bitmap savedBitmap = BitmapFactory.decodeFile(getFilesDir().getAbsolutePath() + separator + courseKey + "cr.png");
                    loading_layout.setVisibility(View.INVISIBLE);
                    certificate_img.setVisibility(View.VISIBLE);
                    certificate_img.setImageBitmap(savedBitmap);
                    download_button.setVisibility(View.VISIBLE);
                }
                catch (OutOfMemoryError ignored){}
            }
            else {
                if (genThread == null) {
                    // Draws the certificate image with name, course, date and a QR code, then saves it as PNG
                    genThread = new Thread() {
                        @Override
                        public void run() {
                            try {
                                String path = getFilesDir().getAbsolutePath() + separator + courseKey + "cr.png";
                                // The template's intrinsic size sets the bitmap's size, and every
                                // text and QR position below is a fraction of it.
                                Drawable drawable = ContextCompat.getDrawable(certificate.this, R.drawable.certificate);
                                @SuppressLint("DrawAllocation")
                                Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                                Canvas canvas = new Canvas(bitmap);
                                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                                drawable.draw(canvas);
                                Paint paint = new Paint();
                                paint.setColor(Color.parseColor("#009688"));
                                paint.setTextSize(120);
                                paint.setTextAlign(Paint.Align.CENTER);
                                // The name is centred horizontally with its baseline at 46% of the
                                // height; on a 3000×2000 template that is x 1500, y 920.
                                canvas.drawText(prefs.getString(certi_name_key, ""), canvas.getWidth() * 0.5f, canvas.getHeight() * 0.46f, paint);
                                // The stored date is date_text's full text, so this line reads
                                // course, the "on" string, then the date label with its prefix.
                                String co_text = course_name.toUpperCase() + " " + getString(R.string.on) + " " + prefs.getString(certi_date_key, "");
                                Paint paintText = new Paint();
                                paintText.setColor(Color.parseColor("#2196F3"));
                                paintText.setTextSize(100);
                                paintText.setTextAlign(Paint.Align.CENTER);
                                canvas.drawText(co_text, canvas.getWidth() * 0.5f, canvas.getHeight() * 0.65f, paintText);
                                // The requested QR side is 15% of the bitmap width in both
                                // directions, so a 2000 px wide template asks for 300×300. qrWidth
                                // and qrHeight are whatever size the encoder returns.
                                int c_height = Math.round(0.15f * bitmap.getWidth());
                                int c_width = Math.round(0.15f * bitmap.getWidth());
                                int X, Y;
                                try {
                                    String url = "https://www.app-vendor.example/pro-coding-certificate.php?id=" + prefs.getString("uniqueid", "");
                                    // QRCodeWriter scales the code to at least the requested size,
                                    // so the matrix can come out larger than c_width by c_height.
                                    BitMatrix bitMatrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, c_width, c_height);
                                    int qrWidth = bitMatrix.getWidth();
                                    int qrHeight = bitMatrix.getHeight();
                                    @SuppressLint("DrawAllocation")
                                    int[] pixels = new int[qrWidth * qrHeight];
                                    for (Y = 0; Y < qrHeight; Y++) {
                                        int offset = Y * qrWidth;
                                        for (X = 0; X < qrWidth; X++) {
                                            // Pixels are stored row by row at Y·qrWidth + X, with
                                            // set modules opaque black and the rest opaque white.
                                            pixels[offset + X] = bitMatrix.get(X, Y) ? 0xFF000000 : 0xFFFFFFFF;
                                        }
                                    }
                                    Bitmap bmp = Bitmap.createBitmap(qrWidth, qrHeight, Bitmap.Config.ARGB_8888);
                                    bmp.setPixels(pixels, 0, qrWidth, 0, 0, qrWidth, qrHeight);
                                    Paint qrPaint = new Paint();
                                    // The QR's top-left corner sits at 80% of the width and 68% of
                                    // the height; a 2000 px wide template with a 300 px code spans
                                    // x 1600–1900.
                                    canvas.drawBitmap(bmp, canvas.getWidth() * 0.8f, canvas.getHeight() * 0.68f, qrPaint);
                                    File file = new File(path);
                                    FileOutputStream fos = null;
                                    try {
                                        fos = new FileOutputStream(file);
                                        // PNG is lossless, so the quality argument has no effect.
                                        // An IOException leaves the file missing, and the next
                                        // onResume tries generation again.
                                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                    } catch (IOException ignored) {
                                    } finally {
                                        if (fos != null) {
                                            try {
                                                fos.close();
                                            } catch (IOException ignored) {}
                                        }
                                    }
                                    // Views can only be changed on the UI thread, so the finished
                                    // bitmap is handed over through runOnUiThread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            loading_layout.setVisibility(View.INVISIBLE);
                                            certificate_img.setVisibility(View.VISIBLE);
                                            certificate_img.setImageBitmap(bitmap);
                                            download_button.setVisibility(View.VISIBLE);
                                        }
                                    });
                                } catch (WriterException a) {
                                    // A QR encoding failure or running out of memory closes the
                                    // screen instead of leaving it stuck on the loading layout.
                                    finish();
                                }
                            }
                            catch (OutOfMemoryError e) {
                                finish();
                            }
                            super.run();
                        }
                    };
                    genThread.start();
                }
            }
        }

        super.onResume();
    }
    @SuppressLint("SetTextI18n")
    public final void saveToDownloads(File source){
        String fileName = source.getName();
        String extension = fileName.substring(fileName.lastIndexOf(".") + 1);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        // From Android 10, the copy is inserted through MediaStore Downloads; older versions write
        // into the public Downloads directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(MediaStore.Downloads.TITLE, fileName);
            contentValues.put(MediaStore.Downloads.DISPLAY_NAME, fileName);
            contentValues.put(MediaStore.Downloads.MIME_TYPE, mime);
            contentValues.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis());
            contentValues.put(MediaStore.Downloads.DATE_TAKEN, System.currentTimeMillis());
            ContentResolver resolver = getContentResolver();
            Uri uri = null;
            try {
                uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues);
                if (uri != null) {
                    InputStream in = new FileInputStream(source);
                    OutputStream out = resolver.openOutputStream(uri);
                    if (out != null) {
                        byte[] buf = new byte[1024];
                        int len;
                        // Copies in 1024-byte chunks until read returns -1 at end of file.
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                        }
                        out.close();
                        in.close();
                        Intent seen = new Intent(Intent.ACTION_VIEW,uri);
                        // Tapping the notification opens the saved item. Its id 999 is the one
                        // onResume cancels.
                        PendingIntent viewIntent = PendingIntent.getActivity(certificate.this, 0, seen, PendingIntent.FLAG_IMMUTABLE);
                        CharSequence name = getString(R.string.app_name);
                        NotificationCompat.Builder note = new NotificationCompat.Builder(certificate.this, name.toString());
                        note.setSmallIcon(R.mipmap.ic_launcher);
                        note.setContentTitle(getString(R.string.crtidownld));
                        note.setContentText(getString(R.string.clkview));
                        note.setAutoCancel(true);
                        note.setPriority(NotificationCompat.PRIORITY_HIGH);
                        note.setContentIntent(viewIntent);
                        NotificationManagerCompat noti = NotificationManagerCompat.from(this);
                        noti.notify(999,note.build());
                        Toast.makeText(certificate.this, getString(R.string.savdown), Toast.LENGTH_LONG).show();
                    }
                }
            }
            catch (IOException e) {
                resolver.delete(uri, null, null);
            }
        }
        else {
            File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if (!downloadsDir.exists()) {
                downloadsDir.mkdirs();
            }
            // A file already in Downloads with the same name is overwritten, because
            // FileOutputStream truncates it.
            File destFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + separator + fileName);
            try {
                InputStream in = new FileInputStream(source);
                OutputStream out = new FileOutputStream(destFile);
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                out.close();
                in.close();
                Uri uri = Uri.fromFile(destFile);
                // The scan broadcast and addCompletedDownload make the copy visible in the gallery
                // and the Downloads app. The toast shows only if the registration does not throw.
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                mediaScanIntent.setData(uri);
                sendBroadcast(mediaScanIntent);
                try {
                    dm.addCompletedDownload(destFile.getName(), destFile.getName(), true, mime,
                            destFile.getAbsolutePath(), destFile.length(), true);
                    Toast.makeText(certificate.this, getString(R.string.savdown), Toast.LENGTH_LONG).show();
                }catch (IllegalArgumentException ignored){}
            }
            catch (IOException e) {
                // A failed copy removes the partly written destination file.
                if (destFile.exists()) {
                    //noinspection ResultOfMethodCallIgnored
                    destFile.delete();
                }
            }
        }
    }

}
