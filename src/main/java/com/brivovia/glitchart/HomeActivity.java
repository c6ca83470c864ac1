/*
 * Lets the user record or import a video and opens it in EditNewActivity by file path. Videos
 * without an audio track first get a bundled silent track added by FFmpeg. On creation the screen
 * sets up crash reporting and analytics, loads the FFmpeg binary, and queries in-app billing to
 * set the iapvar purchase flags, which also decide whether an ad loads. A pick follows this path:
 * button click, then a picker launch, then onActivityResult, then submit, then onVideosChosen,
 * then checkSound, then the editor directly or after FFmpeg. The static isActive flag, set in
 * onStart and cleared in onStop, gates each step that starts new work.
 */
package com.brivovia.glitchart;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.crashlytics.android.Crashlytics;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.kbeanie.multipicker.api.CacheLocation;
import com.kbeanie.multipicker.api.CameraVideoPicker;
import com.kbeanie.multipicker.api.Picker;
import com.kbeanie.multipicker.api.VideoPicker;
import com.kbeanie.multipicker.api.callbacks.VideoPickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenVideo;
import com.brivovia.glitchart.iap.iapvar;
import com.brivovia.glitchart.util.IabHelper;
import com.brivovia.glitchart.util.IabResult;
import com.brivovia.glitchart.util.Inventory;
import com.brivovia.glitchart.util.Purchase;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements VideoPickerCallback so that both the gallery picker and the camera picker report back
 * to onVideosChosen and onError on this instance.
 */
public class HomeActivity extends AppCompatActivity implements VideoPickerCallback {
    LinearLayout tvImport, tvRecord;
    ImageView ivBg;
    /**
     * The pickers are kept as fields because onActivityResult must hand the returned intent to a
     * picker of the same kind that launched the pick.
     */
    private VideoPicker videoPicker;
    private CameraVideoPicker cameraPicker;
    /**
     * Holds the camera output path returned by pickVideo. It is saved and restored with the
     * instance state so the camera picker can be rebuilt after the activity is recreated.
     */
    private String pickerPath = "";
    /**
     * One shared dialog. It is shown in onActivityResult before a picker result is submitted and
     * dismissed in onVideosChosen, either straight away or after the FFmpeg job finishes.
     */
    ProgressDialog progressExport;
    IabHelper mHelper;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Static, so every instance of this screen shares it. It is true between onStart and onStop.
     * While it is false, the pick methods and onVideosChosen do nothing, so a result that arrives
     * while the screen is stopped is dropped.
     */
    static boolean isActive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting and analytics are set up before the layout is inflated and before any
        // listener is attached.
        Fabric.with(this, new Crashlytics());
        FirebaseApp.initializeApp(this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        setContentView(R.layout.activity_home);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//hide the status bar
        tvImport = findViewById(R.id.tv_import);
        tvRecord = findViewById(R.id.tv_record);
        ivBg = findViewById(R.id.iv_bg);
        // Created once and reused for every import, so the message and the cancel settings are
        // reapplied before each show.
        progressExport = new ProgressDialog(HomeActivity.this);
        // An empty listener still makes the background view clickable, so the view consumes taps
        // on it.
        ivBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // Both buttons follow one pattern. If any of the three permissions is missing, the system
        // request is shown and this tap does not start the action.
        tvRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasPermissions(HomeActivity.this, PERMISSIONS)) {
                    ActivityCompat.requestPermissions(HomeActivity.this, PERMISSIONS, PERMISSION_ALL);
                } else {
                    takeVideo();
                }
            }
        });
        tvImport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!hasPermissions(HomeActivity.this, PERMISSIONS)) {
                    ActivityCompat.requestPermissions(HomeActivity.this, PERMISSIONS, PERMISSION_ALL);
                } else {
                    pickVideoSingle();
                }

            }
        });

        // Asking at launch as well lets the permissions be granted before either button is tapped.
        if (!hasPermissions(HomeActivity.this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(HomeActivity.this, PERMISSIONS, PERMISSION_ALL);
        }
        // Loads the FFmpeg binary ahead of time so the execute call in onVideosChosen can run
        // later. Every callback is empty, and the catch block is empty too, so neither a load
        // failure nor an unsupported device shows anything here.
        FFmpeg ffmpeg = FFmpeg.getInstance(HomeActivity.this);
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {

                @Override
                public void onStart() {
                }

                @Override
                public void onFailure() {
                }

                @Override
                public void onSuccess() {
                }

                @Override
                public void onFinish() {
                }

            });
        } catch (FFmpegNotSupportedException e) {
            // Handle if FFmpeg is not supported by device
        }

        // Starts the asynchronous billing setup. Its callbacks later set the purchase flags and
        // load the ad.
        consumeInApp();
    }

    /**
     * Builds a new gallery picker on each call and caches picked files in the app's internal
     * directory. The result comes back through onActivityResult with PICK_VIDEO_DEVICE.
     */
    private void pickVideoSingle() {
        if (isActive) {
            videoPicker = new VideoPicker(HomeActivity.this);
            videoPicker.setVideoPickerCallback(HomeActivity.this);
            videoPicker.setCacheLocation(CacheLocation.INTERNAL_APP_DIR);
            videoPicker.pickVideo();
        }
    }

    /**
     * pickVideo returns the path the camera will write to. Storing it in pickerPath lets a
     * recreated activity rebuild the camera picker with the same target.
     */
    private void takeVideo() {
        if (isActive) {
            cameraPicker = new CameraVideoPicker(HomeActivity.this);
            cameraPicker.setCacheLocation(CacheLocation.INTERNAL_APP_DIR);
            cameraPicker.setVideoPickerCallback(HomeActivity.this);
            pickerPath = cameraPicker.pickVideo();
        }
    }

    /**
     * Looks up the DATA column of the first row for a content Uri. It returns null when the query
     * gives no cursor or no rows, and the finally block closes the cursor on every path, including
     * those early returns.
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor == null) {
                return null;
            }
            if (cursor.getCount() <= 0)
                return null;
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * Storage write covers the GlitchArt/temp folder, while camera and microphone cover recording.
     * All three are checked together, so if any one is missing both buttons are blocked.
     */
    String[] PERMISSIONS = {
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.RECORD_AUDIO

    };

    /**
     * Request code sent with every permission request made from this screen.
     */
    int PERMISSION_ALL = 1;

    /**
     * Below API 23 permissions are granted at install time, so the loop is skipped and true is
     * returned. A null context or a null array also returns true. Otherwise the check stops at the
     * first permission that is not granted. For example, camera granted but RECORD_AUDIO denied
     * gives false.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }


    //for in-app purchase
    private void consumeInApp() {
        // The key string is read from resources and handed to IabHelper when the helper is built.
        // Setup cannot start until the helper exists.
        String base64EncodedPublicKey = getString(R.string.base64_encoded);
        mHelper = new IabHelper(this, base64EncodedPublicKey);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            // Both branches only log, so the inventory query below starts whether or not setup
            // succeeded.
            public void onIabSetupFinished(IabResult result) {

                if (!result.isSuccess()) {
                    Log.d("pesan", "In-app Billing setup failed ");
                } else {
                    Log.d("pesan", "In-app Billing is set up OK ");
                }

                // Get an inventory of the products we own.
                Log.d("pesan", "Setup successful. Querying inventory.");

                try {

                    // Six product ids are passed to the query. The listener maps each owned one to
                    // a flag on iapvar.
                    List<String> skuList = new ArrayList<String>();
                    skuList.add("com.psd2filter.glitchart.sound_v1");
                    skuList.add("com.psd2filter.glitchart.filter_v1");
                    skuList.add("com.psd2filter.glitchart.watermark_v1");
                    skuList.add("com.psd2filter.glitchart.effect_v1");
                    skuList.add("com.psd2filter.glitchart.font_v1");
                    skuList.add("com.psd2filter.glitchart.allproduct_v1");
                    // Listener that's called when we finish querying the items we own
                    mHelper.queryInventoryAsync(true, skuList, null, new IabHelper.QueryInventoryFinishedListener() {
                        // Returns early if mHelper has been set to null or the query failed. In
                        // both cases no flag is set and the ad block below is never reached.
                        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                            // Have we been disposed of in the meantime? If so, quit.
                            if (mHelper == null) return;
                            // Is it a failure?
                            if (result.isFailure()) {
                                return;
                            }
                            if (inv.hasPurchase("com.psd2filter.glitchart.sound_v1")) {
                                Log.d("pesan", "bayar=com.psd2filter.glitchart.sound_v1");
                                iapvar.sound_v1 = true;
                            }
                            if (inv.hasPurchase("com.psd2filter.glitchart.filter_v1")) {
                                Log.d("pesan", "bayar=com.psd2filter.glitchart.filter_v1");
                                iapvar.filter_v1 = true;
                            }
                            if (inv.hasPurchase("com.psd2filter.glitchart.watermark_v1")) {
                                Log.d("pesan", "bayar=com.psd2filter.glitchart.watermark_v1");
                                iapvar.watermark_v1 = true;
                            }
                            // The effect product sets overlay_v1. The flag name differs from the
                            // product id.
                            if (inv.hasPurchase("com.psd2filter.glitchart.effect_v1")) {
                                Log.d("pesan", "bayar=com.psd2filter.glitchart.effect_v1");
                                iapvar.overlay_v1 = true;
                            }
                            if (inv.hasPurchase("com.psd2filter.glitchart.font_v1")) {
                                Log.d("pesan", "bayar=com.psd2filter.glitchart.font_v1");
                                iapvar.font_v1 = true;
                            }
                            // The bundle product sets all five single flags plus allproduct_v1, so
                            // owning only the bundle leaves sound_v1 through font_v1 all true.
                            // Because it is checked last, it also overrides whatever the single
                            // checks left false.
                            if (inv.hasPurchase("com.psd2filter.glitchart.allproduct_v1")) {
                                iapvar.sound_v1 = true;
                                iapvar.filter_v1 = true;
                                iapvar.watermark_v1 = true;
                                iapvar.overlay_v1 = true;
                                iapvar.font_v1 = true;
                                iapvar.allproduct_v1 = true;
                                Log.d("pesan", "bayar=com.psd2filter.glitchart.allproduct_v1");
                            }
                            // The ad view is looked up and loaded on the UI thread because it is
                            // part of the layout. An ad loads only when the bundle is not owned,
                            // so a user who owns every single item but not the bundle still sees
                            // an ad.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!iapvar.allproduct_v1) {
                                        MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.app_unit_id));
                                        AdView mAdView = findViewById(R.id.adView);
                                        AdRequest adRequest = new AdRequest.Builder().build();
                                        mAdView.loadAd(adRequest);
                                    }
                                }
                            });
                            boolean consume = false;
                            if (consume) {
                                if (inv.hasPurchase("com.psd2filter.glitchart.filter_v1")) {
                                    try {
                                        mHelper.consumeAsync(inv.getPurchase("com.psd2filter.glitchart.filter_v1"),
                                                new IabHelper.OnConsumeFinishedListener() {
                                                    public void onConsumeFinished(Purchase purchase,
                                                                                  IabResult result) {
                                                        Log.d("pesan", "consume finished");
                                                    }
                                                });
                                    } catch (IabHelper.IabAsyncInProgressException e) {
                                    }
                                }

                                if (inv.hasPurchase("com.psd2filter.glitchart.sound_v1")) {
                                    try {
                                        mHelper.consumeAsync(inv.getPurchase("com.psd2filter.glitchart.sound_v1"),
                                                new IabHelper.OnConsumeFinishedListener() {
                                                    public void onConsumeFinished(Purchase purchase,
                                                                                  IabResult result) {
                                                        Log.d("pesan", "consume finished");
                                                    }
                                                });
                                    } catch (IabHelper.IabAsyncInProgressException e) {
                                    }
                                }

                                if (inv.hasPurchase("com.psd2filter.glitchart.watermark_v1")) {
                                    try {
                                        mHelper.consumeAsync(inv.getPurchase("com.psd2filter.glitchart.watermark_v1"),
                                                new IabHelper.OnConsumeFinishedListener() {
                                                    public void onConsumeFinished(Purchase purchase,
                                                                                  IabResult result) {
                                                        Log.d("pesan", "consume finished");
                                                    }
                                                });
                                    } catch (IabHelper.IabAsyncInProgressException e) {
                                    }
                                }

                                if (inv.hasPurchase("com.psd2filter.glitchart.font_v1")) {
                                    try {
                                        mHelper.consumeAsync(inv.getPurchase("com.psd2filter.glitchart.font_v1"),
                                                new IabHelper.OnConsumeFinishedListener() {
                                                    public void onConsumeFinished(Purchase purchase,
                                                                                  IabResult result) {
                                                        Log.d("pesan", "consume finished");
                                                    }
                                                });
                                    } catch (IabHelper.IabAsyncInProgressException e) {
                                    }
                                }

                                if (inv.hasPurchase("com.psd2filter.glitchart.effect_v1")) {
                                    try {
                                        mHelper.consumeAsync(inv.getPurchase("com.psd2filter.glitchart.effect_v1"),
                                                new IabHelper.OnConsumeFinishedListener() {
                                                    public void onConsumeFinished(Purchase purchase,
                                                                                  IabResult result) {
                                                        Log.d("pesan", "consume finished");
                                                    }
                                                });
                                    } catch (IabHelper.IabAsyncInProgressException e) {
                                    }
                                }

                                if (inv.hasPurchase("com.psd2filter.glitchart.allproduct_v1")) {
                                    try {
                                        mHelper.consumeAsync(inv.getPurchase("com.psd2filter.glitchart.allproduct_v1"),
                                                new IabHelper.OnConsumeFinishedListener() {
                                                    public void onConsumeFinished(Purchase purchase,
                                                                                  IabResult result) {
                                                        Log.d("pesan", "consume finished");
                                                    }
                                                });
                                    } catch (IabHelper.IabAsyncInProgressException e) {
                                    }
                                }

                            }
                            // Logs how many purchases and how many product details the inventory
                            // returned.
                            Log.d("pesan", "sudah cek semua pur=" + inv.getAllPurchases().size());
                            Log.d("pesan", "sudah cek semua det=" + inv.mSkuMap.size());

                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                }
                            }, 1000);

                        }
                    });
                } catch (IabHelper.IabAsyncInProgressException e) {
                }
            }
        });
    }

    /**
     * Uses the same DATA-column lookup as getRealPathFromURI but without the row-count check. It
     * returns null only when the query yields no cursor.
     */
    public String getPath(Uri uri) {
        String res = null;
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            res = cursor.getString(column_index);
        }
        return res;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved so that, after recreation, the camera branch of onActivityResult can rebuild
        // cameraPicker with the path the recording was written to.
        outState.putString("picker_path", pickerPath);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The containsKey check keeps the current value when a bundle was saved without the key.
        if (savedInstanceState.containsKey("picker_path")) {
            pickerPath = savedInstanceState.getString("picker_path");
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // From here until onStop, picks may start and chosen videos are handled.
        isActive = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleared so that results delivered while the screen is not visible are ignored by
        // onVideosChosen.
        isActive = false;
    }

    // Copies an asset into GlitchArt/temp on external storage; null on failure
    private File createFileFromInputStream(String assetName, String fileName) {
        AssetManager am = this.getAssets();
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = am.open(assetName);

            // mkdirs creates both GlitchArt and temp when neither exists. An existing folder is
            // reused, and a file of the same name is overwritten by the stream.
            File OUTPUT_DIR = new File(Environment.getExternalStorageDirectory(), "GlitchArt" + "/" + "temp");
            if (!OUTPUT_DIR.exists()) {
                OUTPUT_DIR.mkdirs();
            }
            File f = new File(OUTPUT_DIR.getAbsolutePath() + "/" + fileName);

            outputStream = new FileOutputStream(f);
            byte buffer[] = new byte[1024];
            int length = 0;

            // Copies in 1024-byte chunks until read returns -1. For example, a 2500-byte asset is
            // written as 1024, then 1024, then 452 bytes.
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }

            // Closing before returning makes sure all bytes are written out before the caller
            // passes the file to FFmpeg.
            outputStream.close();
            inputStream.close();

            return f;
        } catch (IOException e) {
            // Both streams are closed on the error path too.
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException ignored) {
            }
        }

        return null;
    }

    @Override
    public void onVideosChosen(List<ChosenVideo> files) {
        // Each chosen video is routed by checkSound. With an audio track it goes straight to the
        // editor; without one it is first rebuilt with a silent track.
        if (isActive) {
            for (ChosenVideo f : files) {
                // The editor receives the original file path under the "uri" extra, the same key
                // used by every path into EditNewActivity in this class.
                if (checkSound(f.getOriginalPath())) {
                    progressExport.dismiss();
                    Log.d("pesanp", "onFilesChosen: " + f.getOriginalPath());
                    Intent i = new Intent(HomeActivity.this, EditNewActivity.class);
                    i.putExtra("uri", f.getOriginalPath());
                    startActivity(i);
                } else {
                    // Video has no audio track: mux in a silent track with ffmpeg first
                    File input1 = createFileFromInputStream("soundkosong2.mp3", "soundkosong2.mp3");
                    // Same folder as the asset copy, so the video, the silent track and the output
                    // all sit in GlitchArt/temp.
                    File OUTPUT_DIR = new File(Environment.getExternalStorageDirectory(), "GlitchArt" + "/" + "temp");
                    if (!OUTPUT_DIR.exists()) {
                        OUTPUT_DIR.mkdirs();
                    }
                    // The output name is fixed, so each conversion replaces the previous file. The
                    // -y flag added below lets FFmpeg overwrite it without asking.
                    File f1 = new File(OUTPUT_DIR.getAbsolutePath() + "/vidsementara.mp4");

                    // Builds the tail of the command. Splitting on spaces gives six tokens: -i,
                    // the track path, -codec, copy, -shortest and the output path. Stream copy
                    // avoids re-encoding, and -shortest ends the output with the shorter input.
                    String comm = "-i " + input1 + " -codec copy -shortest " + f1.getAbsolutePath();
                    Log.d("pesano", "cmd=" + comm);
                    String[] cmd1 = comm.split(" ");
                    // Three leading slots hold -y, -i and the video path, making the video input 0
                    // and the silent track input 1. The result is nine arguments, in the order -y
                    // -i video -i track -codec copy -shortest output.
                    String[] cmd = new String[cmd1.length + 3];
                    cmd[0] = "-y";
                    cmd[1] = "-i";
                    cmd[2] = f.getOriginalPath();
                    for (int i = 0; i < cmd1.length; i++) {
                        cmd[i + 3] = cmd1[i];
                    }
                    // The command starts from a new thread. onFinish switches back with
                    // runOnUiThread before it dismisses the dialog and starts the editor.
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            FFmpeg ffmpeg = FFmpeg.getInstance(HomeActivity.this);
                            try {
                                ffmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {

                                    @Override
                                    public void onStart() {
                                    }

                                    @Override
                                    public void onProgress(String message) {
                                        Log.d("pesano", "cmd =" + message);
                                    }

                                    @Override
                                    public void onFailure(String message) {
                                        Log.d("pesano", "cmd =" + message);
                                    }

                                    @Override
                                    public void onSuccess(String message) {
                                        Log.d("pesano", "cmd =" + message);
                                    }

                                    @Override
                                    public void onFinish() {
                                        Log.d("pesano", "finish =" + System.currentTimeMillis());
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                progressExport.dismiss();

                                                Intent i = new Intent(HomeActivity.this, EditNewActivity.class);
                                                i.putExtra("uri", f1.getAbsolutePath());
                                                startActivity(i);

                                            }
                                        });
                                    }

                                });
                            } catch (FFmpegCommandAlreadyRunningException e) {
                                // Handle if FFmpeg is already running
                            }
                        }
                    });

                    t.start();

                }
                // checkSound runs again here only for this log line, so the file's metadata is
                // read a second time.
                Log.d("pesano", "checkSound=" + checkSound(f.getOriginalPath()));

            }
        }

    }

    /**
     * Parses the path as a Uri and reads the has-audio metadata key. Only the value "yes" gives
     * true, and null or any other value gives false. release sits in a try block because its
     * signature declares IOException.
     */
    public boolean checkSound(String newString) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        retriever.setDataSource(this, Uri.parse(newString));

        String hasAudio = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
        boolean isAudioAvailable = false;
        if (hasAudio != null) {
            isAudioAvailable = hasAudio.equals("yes");
        }
        try {
            retriever.release();
        } catch (IOException e) {
        }
        return isAudioAvailable;
    }

    @Override
    public void onError(String message) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handed to a picker. For a cancelled pick nothing is shown
        // and nothing is submitted.
        if (resultCode == RESULT_OK) {
            // A result for PICK_VIDEO_DEVICE goes to videoPicker. If the activity was recreated, a
            // new picker with this callback is built so onVideosChosen still fires.
            if (requestCode == Picker.PICK_VIDEO_DEVICE) {

                // A null intent is ignored, so the dialog is not shown. When the dialog is shown,
                // it can be dismissed only in onVideosChosen, because it is neither cancelable nor
                // dismissed by an outside touch.
                if (data != null) {
                    if (videoPicker == null) {
                        videoPicker = new VideoPicker(HomeActivity.this);
                        videoPicker.setVideoPickerCallback(HomeActivity.this);
                    }
                    progressExport.setMessage("Import...");
                    progressExport.setCancelable(false);
                    progressExport.setCanceledOnTouchOutside(false);
                    progressExport.show();
                    videoPicker.submit(data);
                }
            } else if (requestCode == Picker.PICK_VIDEO_CAMERA) {
                // A result for PICK_VIDEO_CAMERA goes to cameraPicker. If it is null after
                // recreation, it is rebuilt from the saved pickerPath.
                if (data != null) {
                    // Rebuilding the picker with pickerPath lets it find the recording even if the
                    // activity was recreated while the camera app was open.
                    if (cameraPicker == null) {
                        cameraPicker = new CameraVideoPicker(HomeActivity.this, pickerPath);
                        cameraPicker.setVideoPickerCallback(HomeActivity.this);
                    }
                    progressExport.setMessage("Import......");
                    progressExport.setCancelable(false);
                    progressExport.setCanceledOnTouchOutside(false);
                    progressExport.show();
                    cameraPicker.submit(data);

                }
            }
        }
        if (requestCode == 123 && resultCode == RESULT_OK && data.getData() != null) {
            Uri selectedImageUri = data.getData();
            String filemanagerstring = selectedImageUri.getPath();
            String selectedImagePath = selectedImageUri.getPath();

            if (selectedImageUri.toString().contains("content://")) {
                selectedImagePath = getPath(selectedImageUri);
            }

            if (selectedImagePath != null) {
                Intent i = new Intent(HomeActivity.this, EditNewActivity.class);
                Log.d("pesanp", "isi1 =" + filemanagerstring);
                Log.d("pesanp", "isi2 =" + selectedImagePath);
                i.putExtra("uri", selectedImagePath);
                startActivity(i);
            }
        }
        // Request code 100 follows the same steps as request code 123 but without the logging.
        if (requestCode == 100 && resultCode == RESULT_OK && data.getData() != null) {
            Uri selectedImageUri = data.getData();
            String selectedImagePath = selectedImageUri.getPath();

            if (selectedImageUri.toString().contains("content://")) {
                selectedImagePath = getPath(selectedImageUri);
            }

            if (selectedImagePath != null) {
                Intent i = new Intent(HomeActivity.this, EditNewActivity.class);
                i.putExtra("uri", selectedImagePath);
                startActivity(i);
            }
        }
        // Request code 4 resolves an audio Uri through getPathAudio and only logs the result. No
        // activity is started from this branch.
        if (requestCode == 4 && resultCode == RESULT_OK) {
            if (data.getData() != null) {
                Uri selectedImageUri = data.getData();
                String selectedImagePath = selectedImageUri.getPath();
                Log.d("pesanp", "path=" + selectedImageUri.toString());
                if (selectedImageUri.toString().contains("content://")) {
                    selectedImagePath = getPathAudio(selectedImageUri);
                }
                Log.d("pesanp", "path=" + selectedImagePath);
            } else {
                Log.d("pesanp", "null=");
            }
        }
    }

    /**
     * Works like getPath but reads the audio table's DATA column. It returns null when the query
     * yields no cursor.
     */
    public String getPathAudio(Uri uri) {
        String res = null;
        String[] proj = { MediaStore.Audio.Media.DATA };
        Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            cursor.moveToFirst();
            res = cursor.getString(column_index);
        }
        return res;
    }

}
