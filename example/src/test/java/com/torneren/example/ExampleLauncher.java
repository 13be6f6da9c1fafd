package com.torneren.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.VideoView;

import com.torneren.ads.base.TestSupport;
import com.torneren.ads.mediation.adbanner.BannerAdContainer;
import com.torneren.ads.rtb.AdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs ExampleActivity on Robolectric and does the host's part: the stand-in server, a connected
 * network, the activity's lifecycle, presses on its buttons, and the screen and player of the full
 * screen ads. What the example logs is printed as it comes.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

    private ActivityController<ExampleActivity> controller;

    @Test
    public void run() {
        // Sends the example's log to stdout as it happens, and keeps it for the asserts.
        ShadowLog.stream = System.out;
        TestSupport.server();
        controller = Robolectric.buildActivity(ExampleActivity.class);
        // The network is connected before setup, because initialization starts in onCreate.
        TestSupport.connectNetwork(controller.get());
        ExampleActivity activity = controller.setup().get();

        BannerAdContainer banner = activity.findViewById(R.id.banner);
        TestSupport.await(() -> banner.getChildCount() > 0);

        // Robolectric records started activities but does not run them, so each press is followed
        // by running AdActivity by hand.
        press(R.id.show_interstitial);
        closeAdActivity(false);
        press(R.id.show_video);
        closeAdActivity(true);
        press(R.id.show_rewarded);
        closeAdActivity(true);

        press(R.id.load_native);
        TestSupport.await(() -> logged("native ad bound"));
        controller.pause().stop().destroy();

        // Each message is matched by prefix against the "Example" log tag.
        for (String event : new String[]{"SDK initialized", "banner shown from RTB", "interstitial shown",
                "interstitial closed", "video shown", "video closed", "reward: 10 coins", "native ad bound"}) {
            assertTrue(event, logged(event));
        }
    }

    private void press(int button) {
        controller.get().findViewById(button).performClick();
    }

    private static boolean logged(String text) {
        return ShadowLog.getLogsForTag("Example").stream().anyMatch(log -> log.msg.startsWith(text));
    }

    /**
     * The device starts AdActivity from the intent; the user closes an HTML ad, and a video plays
     * to its end, which closes it.
     */
    private void closeAdActivity(boolean video) {
        // Waits until the press has started an activity, then builds AdActivity from that intent.
        TestSupport.await(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        ActivityController<AdActivity> ad = Robolectric.buildActivity(AdActivity.class, intent).setup();
        View root = ad.get().getWindow().getDecorView();
        if (video) {
            VideoView player = TestSupport.find(root, VideoView.class);
            // Preparing starts playback. The await lets the player run before completion ends the
            // video, which closes the ad.
            shadowOf(player).getOnPreparedListener().onPrepared(null);
            TestSupport.await(() -> true);
            shadowOf(player).getOnCompletionListener().onCompletion(null);
        } else {
            // The HTML ad is closed through the first Button found in its window.
            TestSupport.find(root, Button.class).performClick();
        }
        ad.pause().stop().destroy();
        // Lets pending work from the closed ad run before the next press.
        TestSupport.await(() -> true);
    }
}
