/*
 * Robolectric tests that drive banner, interstitial, video, rewarded video and native ads end to
 * end against the HTTP server that TestSupport controls, then parse VAST XML directly. Every
 * listener callback is recorded as a short string in the shared events list, and each test asserts
 * on that list, on the requests the server received and on the intents the ad views started. A
 * typical test sets a key and listener, loads, waits for the load event, shows, and then fires
 * touches, clicks and player callbacks by hand through the VideoView shadow. Video duration is
 * fixed by a custom shadow so quartile and skip timing can be predicted. tearDown points the
 * server back at the default data, because one test serves an empty folder instead.
 */
package com.torneren.ads.rtb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.VideoView;

import com.torneren.ads.base.SdkPlugin;
import com.torneren.ads.base.TestSupport;
import com.torneren.ads.vast.InLine;
import com.torneren.ads.vast.VAST;
import com.torneren.ads.vast.VASTAdView;
import com.torneren.ads.vast.VASTHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVideoView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RtbTest.ShadowPlayingVideoView.class)
public class RtbTest {

    /**
     * A video of 4 seconds: the stand-in VideoView has no player to ask.
     */
    @Implements(VideoView.class)
    public static class ShadowPlayingVideoView extends ShadowVideoView {
        @Implementation
        protected int getDuration() {
            // A quarter of 4000 ms is 1000 ms, which is the step the video test seeks forward to
            // reach firstQuartile, midpoint and thirdQuartile in turn.
            return 4000;
        }
    }

    /**
     * JUnit creates a fresh empty directory for each test and deletes it afterwards; serving it
     * leaves the server with no ad data to answer with.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Replaced in setUp before every test, so no test sees another test's activity.
     */
    private Activity activity;
    /**
     * A copy-on-write list, so the test thread can read and search it while listener callbacks may
     * be appending to it from other threads.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    /**
     * The load entry carries the provider id, so "load 12" means provider 12 answered; show,
     * click, close and reward keep their order in the list.
     */
    private final InterstitialAdEventListener listener = new InterstitialAdEventListener() {
        @Override
        public void onAdLoadSuccess(int providerId, Ad.Ext ext) {
            events.add("load " + providerId);
        }

        @Override
        public void onAdLoadFailure(String error) {
            events.add("fail " + error);
        }

        @Override
        public void onAdShow() {
            events.add("show");
        }

        @Override
        public void onAdShowFailed() {
            events.add("show failed");
        }

        @Override
        public void onAdClick() {
            events.add("click");
        }

        @Override
        public void onAdClose() {
            events.add("close");
        }

        @Override
        public void onAdRewardComplete() {
            events.add("reward");
        }
    };

    /**
     * The load entry adds the "hb_pb" targeting value from the ext's prebid data, so "load 12
     * 1.20" checks the provider and that price value in one exact string.
     */
    private final BannerAdEventListener bannerListener = new BannerAdEventListener() {
        @Override
        public void onAdLoad(int providerId, Ad.Ext ext) {
            events.add("load " + providerId + " " + ext.getPrebid().getTargeting().get("hb_pb"));
        }

        @Override
        public void onAdFailedToLoad(String exception) {
            events.add("fail " + exception);
        }

        @Override
        public void onAdClicked() {
            events.add("click");
        }
    };

    @Before
    public void setUp() {
        activity = TestSupport.startActivity();
    }

    /**
     * Restores the default served data after a test such as the no-fill one has replaced it.
     */
    @After
    public void tearDown() {
        TestSupport.serve(TestSupport.DATA);
    }

    /**
     * Matching is by whole string, so awaiting "load 12" is not met by "load 12 1.20".
     */
    private void awaitEvent(String event) {
        TestSupport.await(() -> events.contains(event));
    }

    @Test
    public void bannerAdViewShowsTheHtmlAndATouchOpensTheClickUrl() {
        BannerAdView banner = new BannerAdView(activity);
        banner.setKey("key-1", null, SdkPlugin.ANDROID);
        banner.setBannerAdEventListener(bannerListener);
        // The load reaches the server as a GET to /sdk/v4/ad?js=1 with format=banner in its query,
        // as the next assertions check.
        banner.load(null);
        awaitEvent("load 12 1.20");

        // The WebView shadow keeps the last HTML passed to loadDataWithBaseURL, which shows what
        // the banner rendered.
        assertTrue(shadowOf(banner).getLastLoadDataWithBaseURL().data.contains("Stand-in RTB banner"));
        assertTrue(TestSupport.awaitRequest("GET /sdk/v4/ad?js=1").contains("format=banner"));

        // A single ACTION_DOWN at (10, 10) is enough to count as a click; no ACTION_UP is sent.
        banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        // The click opens the click URL from the ad reply as the started intent's data.
        assertEquals(TestSupport.server().getBaseUrl() + "/click/banner", opened.getDataString());
        assertTrue(events.contains("click"));
    }

    @Test
    public void aClickFromTheApplicationStartsANewTaskAndOneNoAppCanOpenIsIgnored() {
        Application app = activity.getApplication();
        // Built on the Application instead of the Activity, which changes how the click intent has
        // to be started.
        BannerAdView banner = new BannerAdView(app);
        banner.setKey("key-1", null, SdkPlugin.ANDROID);
        banner.setBannerAdEventListener(bannerListener);
        banner.load(null);
        awaitEvent("load 12 1.20");

        banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Intent opened = shadowOf(app).getNextStartedActivity();
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // From here Robolectric throws when no activity resolves the intent, so the second touch
        // checks that the failure does not escape the view.
        shadowOf(app).checkActivities(true);
        banner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The click is reported on both touches, even though the second intent could not be
        // opened.
        assertEquals(2, events.stream().filter("click"::equals).count());
    }

    @Test
    public void bannerReplyWithAnotherStatusReportsTheFailure() throws Exception {
        TestSupport.serve(folder.newFolder());
        BannerAdView banner = new BannerAdView(activity);
        banner.setKey("key-1", null, SdkPlugin.ANDROID);
        banner.setBannerAdEventListener(bannerListener);
        banner.load(null);

        // The message ends with the status from the reply, here "no fill", because the served
        // folder is empty.
        awaitEvent("fail There is no data downloaded, status: no fill");
    }

    @Test
    public void interstitialShowsInAdActivityAndCloseReportsTheClose() {
        InterstitialAd ad = new InterstitialAd(activity, "key-1", null, SdkPlugin.ANDROID, "interstitial");
        ad.setInterstitialAdEventListener(listener);
        ad.load();
        awaitEvent("load 12");

        ad.show();
        // show() starts AdActivity from the given activity; the ad HTML is hosted in an HtmlAdView
        // inside it.
        AdActivity adActivity = TestSupport.awaitStartedActivity(activity, AdActivity.class);
        HtmlAdView view = TestSupport.find(adActivity.getWindow().getDecorView(), HtmlAdView.class);
        assertTrue(shadowOf(view).getLastLoadDataWithBaseURL().data.contains("Stand-in RTB interstitial"));
        assertTrue(events.contains("show"));

        Button close = TestSupport.find(adActivity.getWindow().getDecorView(), Button.class);
        // The interstitial's Close button is visible at once, unlike the video ad's, which waits
        // for the skip delay.
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(events.contains("close"));
        // Closing both reports the close and finishes AdActivity.
        assertTrue(adActivity.isFinishing());
    }

    @Test
    public void videoFollowsTheWrapperPlaysClosableAfterTheSkipDelayAndTracks() {
        VideoAd ad = new VideoAd(activity, "key-1", null, SdkPlugin.ANDROID);
        ad.setInterstitialAdEventListener(listener);
        ad.load();
        awaitEvent("load 12");
        String base = TestSupport.server().getBaseUrl();
        // The wrapper's macros carry the ad's domain and price.
        TestSupport.awaitRequest("GET /vast/inline.xml?domain=http%3A%2F%2F127.0.0.1%3A");
        TestSupport.awaitRequest("&price=2.5");

        ad.show();
        AdActivity adActivity = TestSupport.awaitStartedActivity(activity, AdActivity.class);
        TestSupport.await(() -> true);
        VideoView video = TestSupport.find(adActivity.getWindow().getDecorView(), VideoView.class);
        ShadowVideoView player = shadowOf(video);
        // The media URL from the inline VAST is the one handed to the VideoView.
        assertEquals(base + "/media/video.mp4", player.getVideoURIString());
        // The shadow never prepares a player by itself, so onPrepared is fired by hand; that is
        // what triggers the show event and the impression and start tracking.
        player.getOnPreparedListener().onPrepared(null);
        assertTrue(events.contains("show"));
        TestSupport.awaitRequest("GET /track/impression");
        TestSupport.awaitRequest("GET /track/start");

        // Not closable before the skip delay: Close is hidden and Back does nothing.
        Button close = TestSupport.find(adActivity.getWindow().getDecorView(), Button.class);
        assertEquals(View.GONE, close.getVisibility());
        adActivity.onBackPressed();
        assertFalse(adActivity.isFinishing());
        // Close appears once the skip delay has passed without any further input from the test.
        TestSupport.await(() -> close.getVisibility() == View.VISIBLE);

        // Each 1000 ms seek crosses the next quarter of the 4000 ms video: positions 1000, 2000
        // and 3000 should fire these three in order.
        for (String quartile : new String[]{"firstQuartile", "midpoint", "thirdQuartile"}) {
            video.seekTo(video.getCurrentPosition() + 1000);
            TestSupport.awaitRequest("GET /track/" + quartile);
        }

        ((View) video.getParent()).performClick();
        TestSupport.awaitRequest("GET /track/click");
        assertEquals(base + "/click/video", shadowOf(adActivity).getNextStartedActivity().getDataString());
        assertTrue(events.contains("click"));

        // Completion tracks "complete", reports the close and finishes AdActivity without the
        // Close button being pressed.
        player.getOnCompletionListener().onCompletion(null);
        TestSupport.awaitRequest("GET /track/complete");
        assertTrue(events.contains("close"));
        assertTrue(adActivity.isFinishing());
    }

    @Test
    public void aDetachedVideoViewStopsTrackingAndAPlayerErrorIsNoCompletion() throws Exception {
        VideoAd ad = new VideoAd(activity, "key-1", null, SdkPlugin.ANDROID);
        ad.setInterstitialAdEventListener(listener);
        ad.load();
        awaitEvent("load 12");
        ad.show();
        AdActivity adActivity = TestSupport.awaitStartedActivity(activity, AdActivity.class);
        TestSupport.await(() -> true);
        VideoView video = TestSupport.find(adActivity.getWindow().getDecorView(), VideoView.class);
        shadowOf(video).getOnPreparedListener().onPrepared(null);

        View view = (View) video.getParent();
        ((ViewGroup) view.getParent()).removeView(view);
        // 1500 ms is past the first quartile mark at 1000 ms, so a quartile request would follow
        // if tracking were still running.
        video.seekTo(1500);
        // About 1.4 seconds of waiting in total, with a TestSupport.await after each sleep.
        for (int i = 0; i < 2; i++) {
            Thread.sleep(700);
            TestSupport.await(() -> true);
        }
        // Zero quartile requests shows that tracking stopped when the view was detached.
        assertEquals(0, TestSupport.requestCount("GET /track/firstQuartile"));

        // Handled by the view, so the player does not go on to report the video as completed.
        assertTrue(shadowOf(video).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
        // The error is reported to the ad listener as a failure to show.
        assertTrue(events.contains("show failed"));
    }

    @Test
    public void rewardedVideoReportsTheRewardBeforeItCloses() {
        RewardedVideoAd ad = new RewardedVideoAd(activity, "key-1", null, SdkPlugin.ANDROID);
        ad.setInterstitialAdEventListener(listener);
        ad.load();
        awaitEvent("load 12");
        // The rewarded ad asks for format=reward in the same ad request that banners use.
        assertTrue(TestSupport.awaitRequest("GET /sdk/v4/ad?js=1").contains("format=reward"));

        ad.show();
        AdActivity adActivity = TestSupport.awaitStartedActivity(activity, AdActivity.class);
        TestSupport.await(() -> true);
        VideoView video = TestSupport.find(adActivity.getWindow().getDecorView(), VideoView.class);
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        // Preparing and starting the video is not enough to earn the reward.
        assertFalse(events.contains("reward"));

        shadowOf(video).getOnCompletionListener().onCompletion(null);
        // The whole list is compared, so it also checks that no click or other event slipped in
        // and that the reward comes before the close.
        assertEquals(List.of("load 12", "show", "reward", "close"), events);
    }

    @Test
    public void nativeAdContentComesFromTheReply() {
        List<NativeAdContent> contents = new CopyOnWriteArrayList<>();
        NativeAd ad = new NativeAd(activity, "key-1", null, SdkPlugin.ANDROID);
        ad.setNativeAdEventListener(new NativeAdEventListener() {
            @Override
            public void onAdLoad(NativeAdContent nativeAdContent) {
                contents.add(nativeAdContent);
            }

            @Override
            public void onAdFailedToLoad(String error) {
                events.add("fail " + error);
            }
        });
        ad.load();
        // Content arrives through onAdLoad; the test waits for exactly one.
        TestSupport.await(() -> contents.size() == 1);

        String base = TestSupport.server().getBaseUrl();
        NativeAdContent content = contents.get(0);
        assertEquals("Stand-in native ad", content.getTitle());
        assertEquals("A native ad from the stand-in server", content.getDescription());
        assertEquals(base + "/media/icon.png", content.getIconUrl());
        assertEquals(1200, content.getImageWidth());
        assertEquals(base + "/click/native", content.getClickUrl());
        assertEquals(base + "/track/native-impression", content.getImpressionUrl());
        // The request carries a URL-encoded JSON object whose first key is "native".
        assertTrue(TestSupport.awaitRequest("format=native").contains("request=%7B%22native%22"));
    }

    @Test
    public void vastKeepsWhatFollowsPricingAndNestedExtensions() {
        // Pricing and Extensions come before Creatives here, so the assertions show that the
        // parser keeps reading after them.
        VAST vast = VAST.fromXml("<VAST version=\"3.0\"><Ad id=\"1\"><InLine><AdSystem>s</AdSystem>"
                + "<AdTitle>t</AdTitle><Pricing model=\"cpm\" currency=\"USD\">2.5</Pricing>"
                + "<Extensions><Extension type=\"skipTime\"><Value>00:05</Value></Extension></Extensions>"
                + "<Creatives><Creative><Linear><Duration>00:00:04</Duration></Linear></Creative></Creatives>"
                + "</InLine></Ad></VAST>");

        assertNotNull(vast);
        InLine inLine = vast.getAds().get(0).getInLine();
        // The skipTime extension is stored under its type with the text of its Value child, even
        // though that value is nested one level down.
        assertEquals("00:05", inLine.getExtensions().get(InLine.EXTENSION_SKIP_TIME));
        assertEquals("00:00:04", inLine.getCreatives().get(0).getLinear().getDuration());
    }

    @Test
    public void vastHelperTracksClicksAndAShowErrorWithoutErrorUrls() {
        String base = TestSupport.server().getBaseUrl();
        VAST vast = VAST.fromXml("<VAST version=\"3.0\"><Ad id=\"1\"><InLine><AdSystem>s</AdSystem>"
                + "<AdTitle>t</AdTitle><Creatives><Creative><Linear><VideoClicks>"
                + "<ClickThrough>" + base + "/click/x</ClickThrough>"
                + "<ClickTracking>" + base + "/track/click-a</ClickTracking>"
                + "<ClickTracking>" + base + "/track/click-b</ClickTracking>"
                + "</VideoClicks></Linear></Creative></Creatives></InLine></Ad>"
                + "<Error>" + base + "/track/vast-error</Error></VAST>");
        assertNotNull(vast);

        VASTHelper helper = new VASTHelper();
        // Each ClickTracking URL is requested, so both click-a and click-b must arrive.
        helper.trackClick(vast);
        // The inline ad has no Error elements, so no show-error request is awaited.
        helper.trackShowError(vast);
        // The Error element at the VAST level gives the vast-error request.
        helper.trackVastError(vast);
        TestSupport.awaitRequest("GET /track/click-a");
        TestSupport.awaitRequest("GET /track/click-b");
        TestSupport.awaitRequest("GET /track/vast-error");

        // A view that cannot play reports the failure and lets the ad be closed.
        List<String> viewEvents = new CopyOnWriteArrayList<>();
        // The VAST has no media file, so the view cannot play anything once attached.
        VASTAdView view = new VASTAdView(activity, vast, new VASTAdView.VASTAdViewEventsListener() {
            @Override
            public void onAdShown() {
            }

            @Override
            public void onAdShowFailed() {
                viewEvents.add("show failed");
            }

            @Override
            public void onAdClick() {
            }

            @Override
            public void onAdCanBeClosed() {
                viewEvents.add("can be closed");
            }

            @Override
            public void onVideoCompleted() {
            }
        });
        // Attaching the view to the activity is what makes it try to play.
        activity.setContentView(view);
        TestSupport.await(() -> viewEvents.size() == 2);
        // The view first allows closing, then reports the show failure, in that order.
        assertEquals(List.of("can be closed", "show failed"), viewEvents);
    }
}
