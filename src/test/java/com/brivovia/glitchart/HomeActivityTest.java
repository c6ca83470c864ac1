/*
 * Tests HomeActivity under Robolectric: the launch screen and permission request, the billing
 * inventory outcome, and the import, record and pick flows that end in EditNewActivity with a
 * "uri" extra. HomeActivity.isActive and the iapvar flags are static, so they are reset before
 * each test to keep one test's values out of the next. Work done on other threads is awaited with
 * waitFor. Test videos are made by running ffmpeg and inspected with ffprobe, so both tools must
 * be on the PATH.
 */
package com.brivovia.glitchart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.TextView;

import com.brivovia.glitchart.iap.iapvar;
import com.kbeanie.multipicker.api.entity.ChosenVideo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Collections;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * assertArrayEquals compares order, so these must match the order in which the activity
     * requests them.
     */
    private static final String[] PERMISSIONS = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO};
    /**
     * Used only as the productId of the owned purchase in the signature test.
     */
    private static final String ALL_PRODUCTS = "com.psd2filter.glitchart.allproduct_v1";

    @Before
    public void reset() {
        resetStaticState();
    }

    static void resetStaticState() {
        HomeActivity.isActive = false;
        iapvar.sound_v1 = iapvar.filter_v1 = iapvar.watermark_v1 = false;
        iapvar.overlay_v1 = iapvar.font_v1 = iapvar.allproduct_v1 = false;
    }

    /** Runs the main looper until done holds, for work that other threads hand to it. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs up to 600 rounds of 50 ms, about 30 seconds. The sleep lets other threads progress,
        // and the idle runs what they posted. The final assert turns a timeout into a test
        // failure.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Matches on the message prefix across all logged entries, whatever their tag.
     */
    static boolean logged(String start) {
        return ShadowLog.getLogs().stream().anyMatch(item -> item.msg.startsWith(start));
    }

    private static String run(String... command) throws Exception {
        // stderr is merged into stdout. The "\A" delimiter makes next() return the whole output,
        // which becomes the failure message if the exit code is not 0.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new Scanner(process.getInputStream()).useDelimiter("\\A").next();
        assertEquals(output, 0, process.waitFor());
        return output;
    }

    private static File makeVideo(File file) throws Exception {
        file.getParentFile().mkdirs();
        // Writes a one-second 64x64 test pattern at 5 frames per second. It has no audio track,
        // and -y overwrites any existing file.
        run("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=duration=1:size=64x64:rate=5", file.getPath());
        return file;
    }

    /**
     * After this, a retriever opened on that path reports METADATA_KEY_HAS_AUDIO as "yes", though
     * the file has no audio.
     */
    private static void statesSound(Context context, String path) {
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(context, Uri.parse(path)),
                MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
    }

    /**
     * Permissions are granted before setup, so they already hold during onCreate. setup runs the
     * activity through create, start and resume.
     */
    private static HomeActivity launch(boolean permissionsGranted) {
        if (permissionsGranted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        }
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * Waits until the next started intent names a component, then checks that it targets
     * EditNewActivity and returns its "uri" extra.
     */
    private static String editorUri(Activity activity) throws InterruptedException {
        waitFor(() -> {
            Intent started = shadowOf(activity).peekNextStartedActivity();
            return started != null && started.getComponent() != null;
        });
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditNewActivity.class.getName(), editor.getComponent().getClassName());
        return editor.getStringExtra("uri");
    }

    @Test
    public void launcherShowsTheControlsFullScreenAndAsksForThePermissions() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(HomeActivity.class.getName(), launcher.getComponent().getClassName());
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();

        assertTrue(activity.findViewById(R.id.tv_import).isShown());
        assertTrue(activity.findViewById(R.id.tv_record).isShown());
        // Masks the window flags, so the test passes only when FLAG_FULLSCREEN is set.
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertArrayEquals(PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void launchWithTheStoreReadsNothingOwnedAndLoadsTheAd() throws Exception {
        // With Launch.bindBilling's service bound and nothing owned, setup succeeds and the
        // inventory read finds no purchase. The ad view getting text is what the test waits for.
        Launch.bindBilling();
        TextView ad = launch(false).findViewById(R.id.adView);

        waitFor(() -> ad.getText().length() > 0);
        assertTrue(logged("sudah cek semua pur=0"));
        assertFalse(iapvar.allproduct_v1);
    }

    @Test
    public void launchWithoutBillingServiceLoadsNoAd() {
        // No billing service is bound here, so setup fails, that failure is logged, and the ad
        // view keeps no text.
        TextView ad = launch(false).findViewById(R.id.adView);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(logged("In-app Billing setup failed"));
        assertEquals("", ad.getText().toString());
    }

    @Test
    public void ownedPurchaseWhoseSignatureDoesNotVerifySetsNoFlag() throws Exception {
        // The signature does not verify against the app's key, so queryPurchases drops this
        // purchase and no iapvar flag is set.
        Launch.bindBilling().addPurchase(ALL_PRODUCTS,
                "{\"productId\":\"" + ALL_PRODUCTS + "\",\"purchaseToken\":\"token\"}", "c2lnbmF0dXJl");
        TextView ad = launch(false).findViewById(R.id.adView);

        waitFor(() -> ad.getText().length() > 0);
        assertTrue(logged("sudah cek semua pur=0"));
        assertFalse(iapvar.allproduct_v1 || iapvar.sound_v1);
    }

    @Test
    public void importWithoutThePermissionsOnlyAsks() {
        HomeActivity activity = launch(true);
        // Permissions granted at launch are taken back before the click, so the import has to ask
        // again.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSIONS);
        activity.findViewById(R.id.tv_import).performClick();

        // Exactly one activity was started for result, with request code 1, and no picker follows
        // it.
        assertEquals(1, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertArrayEquals(PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void importedVideoWithSoundOpensTheEditorOnItsPath() throws Exception {
        HomeActivity activity = launch(true);
        activity.findViewById(R.id.tv_import).performClick();
        IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // The request code the import picker is started with. receiveResult below sends the answer
        // back through it.
        assertEquals(5333, picker.requestCode);

        // The source video is written in the cache dir. The editor is expected to get a copy of it
        // under the same name in the files dir.
        File video = makeVideo(new File(activity.getCacheDir(), "clip.mp4"));
        String copy = new File(activity.getFilesDir(), "clip.mp4").getPath();
        statesSound(activity, copy);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));

        assertEquals("Import...", shadowOf(activity.progressExport).getMessage());
        assertEquals(copy, editorUri(activity));
    }

    /**
     * Covers saving the picker's path across recreation: the path is read from the saved Bundle
     * before recreate, and the video is only written there after it.
     */
    @Test
    public void recordedVideoReachesTheEditorAfterTheActivityIsRecreated() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        controller.get().findViewById(R.id.tv_record).performClick();
        IntentForResult camera = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(6444, camera.requestCode);
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        // The recording's target path, which the activity saves under "picker_path".
        String path = saved.getString("picker_path");

        controller.recreate();
        HomeActivity activity = controller.get();
        makeVideo(new File(path));
        // The rebuilt picker copies the recording into its default place, under the app's name.
        String copy = new File(Environment.getExternalStorageDirectory(),
                "GlitchArt/GlitchArt Movies/" + new File(path).getName()).getPath();
        statesSound(activity, copy);
        // The result carries an empty Intent, so the recorded file can only be found through the
        // path restored from saved state.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());

        // The record flow's progress message differs from the import flow's "Import...".
        assertEquals("Import......", shadowOf(activity.progressExport).getMessage());
        assertEquals(copy, editorUri(activity));
    }

    @Test
    public void videoWithoutSoundGetsTheSilentTrackBeforeTheEditorOpens() throws Exception {
        HomeActivity activity = launch(true);
        ChosenVideo video = new ChosenVideo();
        video.setOriginalPath(makeVideo(new File(activity.getFilesDir(), "silent.mp4")).getPath());
        // Bypasses the picker by handing the chosen video straight to the callback. No sound
        // metadata is declared, so the activity has to add an audio track.
        activity.onVideosChosen(Collections.singletonList(video));

        String muxed = new File(Environment.getExternalStorageDirectory(), "GlitchArt/temp/vidsementara.mp4").getPath();
        assertEquals(muxed, editorUri(activity));
        // ffprobe prints one codec type per stream, so the output contains "audio" only if the
        // muxed file gained an audio stream.
        String streams = run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0", muxed);
        assertTrue(streams, streams.contains("audio"));
    }

    /** Answers a query with one row whose DATA column is /storage/ and the URI's last segment. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The row has one value, so the query must ask for exactly one column.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"/storage/" + uri.getLastPathSegment()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void pickedResultsOpenTheEditorOnTheirFilePath() {
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
        HomeActivity activity = launch(true);

        // A file URI goes straight to its path. A video content URI goes to the DATA value from
        // MediaProvider, here /storage/b.mp4. An audio content URI only logs its path and starts
        // nothing.
        activity.onActivityResult(123, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/a.mp4")));
        assertEquals("/sdcard/a.mp4", shadowOf(activity).getNextStartedActivity().getStringExtra("uri"));
        activity.onActivityResult(100, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/video/media/b.mp4")));
        assertEquals("/storage/b.mp4", shadowOf(activity).getNextStartedActivity().getStringExtra("uri"));
        activity.onActivityResult(4, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/audio/media/c.mp3")));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(logged("path=/storage/c.mp3"));
    }
}
