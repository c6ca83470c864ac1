/*
 * Checks under Robolectric that EditNewActivity shows one VideoView, gives it the path from the
 * "uri" extra and starts it.
 */
package com.brivovia.glitchart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class EditNewActivityTest {
    @Test
    public void playsTheVideoItWasGiven() {
        EditNewActivity editor = Robolectric.buildActivity(EditNewActivity.class,
                new Intent().putExtra("uri", "/sdcard/clip.mp4")).setup().get();
        // setContentView places the VideoView as the first child of android.R.id.content.
        VideoView video = (VideoView) ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0);

        assertEquals("/sdcard/clip.mp4", shadowOf(video).getVideoPath());
        // The shadow records START once start() has been called.
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }
}
