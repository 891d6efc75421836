package com.unity3d.player;

import static com.unity3d.player.UnityHost.launch;
import static com.unity3d.player.UnityHost.logs;
import static com.unity3d.player.UnityHost.registerPlayStore;
import static com.unity3d.player.UnityHost.send;
import static com.unity3d.player.UnityHost.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.mopub.mobileads.MoPubView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Must equal the rewarded unit id the code under test loads, since the MoPub log lines counted
     * below end with it.
     */
    private static final String RAD_UNIT = "YOUR_REWARDED_AD_UNIT_ID";
    private MainActivity activity;

    @Before
    public void startGame() {
        // Registered before launch, because MainActivity.onCreate has IAPManager bind the billing
        // service.
        registerPlayStore();
        activity = launch();
        // Game.Setup comes first because, as MainActivityTest shows, messages to Unity are held
        // until it arrives; its status message is then the first in unityMessages.
        send("Game.Setup", "");
    }

    /** What the project's code handed to a stand-in: the ad network's side, played by a test. */
    private static Object handed(Object owner, String name) throws Exception {
        // A Class owner means a static field, read on that class itself, since getClass on it
        // would give Class; getDeclaredField sees only that exact type's own fields, so an
        // inherited one throws NoSuchFieldException.
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static String lastStatus() {
        List<String> messages = unityMessages();
        String last = messages.get(messages.size() - 1);
        // Fails, showing the message, unless a status was the last message sent, so callers check
        // the status their last command produced.
        assertTrue(last, last.startsWith("HeartBeat.AdsStatus:"));
        return last;
    }

    private ViewGroup bannerContainer() {
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView().getRootView();
        // The decor view is its own root, so this takes the view added to it last, which the tests
        // expect to be the banner's container.
        return (ViewGroup) root.getChildAt(root.getChildCount() - 1);
    }

    private static long count(String tag, String line) {
        return logs(tag).stream().filter(line::equals).count();
    }

    @Test
    public void bannerFillsTheBottomAndReportsLoaded() {
        send("Ads.InitBAD", "");

        ViewGroup container = bannerContainer();
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof MoPubView);
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
        assertEquals(Gravity.BOTTOM, params.gravity);
        assertEquals(size.x, params.width);
        // The height keeps the 320 by 50 banner shape at full width: a 1080-pixel-wide display
        // gives 1080 / 320 * 50 = 168.75, cast to 168.
        assertEquals((int) (size.x / 320f * 50f), params.height);
        assertEquals(View.INVISIBLE, container.getVisibility());
        assertTrue(lastStatus().contains("\"IsBADValid\":true"));
    }

    @Test
    public void bannerVisibilityFollowsUnityOnceReady() {
        send("Ads.SetBADVisiable", "1");
        int sent = unityMessages().size();
        assertEquals(1, sent); // only Game.Setup's status: not ready, nothing happens

        send("Ads.InitBAD", "");
        send("Ads.SetBADVisiable", "1");
        assertEquals(View.VISIBLE, bannerContainer().getVisibility());
        assertTrue(lastStatus().contains("\"IsBADVisiable\":true"));

        send("Ads.SetBADVisiable", "0");
        assertEquals(View.INVISIBLE, bannerContainer().getVisibility());
        assertTrue(lastStatus().contains("\"IsBADVisiable\":false"));
    }

    @Test
    public void interstitialLoadsShowsAndReloadsOnDismiss() {
        send("Ads.InitIAD", "");
        assertTrue(lastStatus().contains("\"IsIADValid\":true"));

        send("Ads.ShowIAD", "");
        // One ShowIAD is expected to yield one shown and one dismissed callback; the two loads are
        // the one from InitIAD and the reload after dismissal.
        assertEquals(1, count("AdsManager", "IAD onInterstitialShown"));
        assertEquals(1, count("AdsManager", "IAD onInterstitialDismissed"));
        assertEquals(2, count("MoPub", "interstitial loaded YOUR_INTERSTITIAL_AD_UNIT_ID"));
        assertTrue(AdsManager.instance.isIADReady());
    }

    @Test
    public void rewardedVideoReportsCancelOrFinishAndReloads() throws Exception {
        send("Ads.InitRAD", "");
        MoPubRewardedVideoListener network =
                (MoPubRewardedVideoListener) handed(MoPubRewardedVideos.class, "rewardedVideoListener");
        network.onRewardedVideoClosed(RAD_UNIT); // closed before the video completed
        // Runs the work the close posted to the main looper; send does this itself, but a direct
        // listener call does not.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(unityMessages().contains("Ads.OnRADCancel:"));
        assertEquals(2, count("MoPub", "rewarded loaded " + RAD_UNIT));

        send("Ads.ShowRAD", "");
        assertTrue(unityMessages().contains("Ads.OnRADFinish:"));
        // Still one cancel, because a video that was shown counts as finished, not cancelled; it
        // then reloads a third time.
        assertEquals(1, count("Unity", "Ads.OnRADCancel:"));
        assertEquals(3, count("MoPub", "rewarded loaded " + RAD_UNIT));
    }

    private MoPubView banner;
    private MoPubView.BannerAdListener bannerNetwork;
    private MoPubInterstitial interstitial;
    private MoPubInterstitial.InterstitialAdListener interstitialNetwork;
    private MoPubRewardedVideoListener rewardedNetwork;

    /** Unity starts all three placements; the test takes the network's side of each. */
    private void initAllAds() throws Exception {
        send("Ads.InitBAD", "");
        send("Ads.InitIAD", "");
        send("Ads.InitRAD", "");
        banner = (MoPubView) bannerContainer().getChildAt(0);
        bannerNetwork = (MoPubView.BannerAdListener) handed(banner, "bannerAdListener");
        // IAD is a private field of the AdsManager singleton; the interstitial's listener is then
        // read from that object.
        interstitial = (MoPubInterstitial) handed(AdsManager.instance, "IAD");
        interstitialNetwork = (MoPubInterstitial.InterstitialAdListener) handed(interstitial, "interstitialAdListener");
        rewardedNetwork = (MoPubRewardedVideoListener) handed(MoPubRewardedVideos.class, "rewardedVideoListener");
    }

    @Test
    public void everyAdClickCounts() throws Exception {
        initAllAds();
        bannerNetwork.onBannerClicked(banner);
        interstitialNetwork.onInterstitialClicked(interstitial);
        rewardedNetwork.onRewardedVideoClicked(RAD_UNIT);

        // One counter serves all kinds of ad: the banner click is 1, the interstitial's 2 and the
        // rewarded video's 3.
        assertEquals(1, count("GameAnalytics", "addDesignEvent Ads_ClickCount_1"));
        assertEquals(1, count("GameAnalytics", "addDesignEvent Ads_ClickCount_2"));
        assertEquals(1, count("GameAnalytics", "addDesignEvent Ads_ClickCount_3"));
    }

    @Test
    public void failuresLoadAgainAfterEightSeconds() throws Exception {
        initAllAds();
        bannerNetwork.onBannerFailed(banner, MoPubErrorCode.NO_FILL);
        interstitialNetwork.onInterstitialFailed(interstitial, MoPubErrorCode.NO_FILL);
        rewardedNetwork.onRewardedVideoPlaybackError(RAD_UNIT, MoPubErrorCode.VIDEO_PLAYBACK_ERROR);

        // One millisecond short of the eight-second retry delay, nothing is rebuilt or reloaded
        // yet, and the one rewarded load is the one from InitRAD.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7999));
        assertEquals(1, count("Unity", "Ads.OnRADCancel:")); // the game is not left waiting
        assertSame(banner, bannerContainer().getChildAt(0));
        assertSame(interstitial, handed(AdsManager.instance, "IAD"));
        assertEquals(1, count("MoPub", "rewarded load " + RAD_UNIT));

        // At 8000 ms the retries run: a new banner view replaces the old one in the same
        // container, a new interstitial object replaces the old, and the rewarded video gets a
        // second load request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(1, bannerContainer().getChildCount());
        assertNotSame(banner, bannerContainer().getChildAt(0));
        assertNotSame(interstitial, handed(AdsManager.instance, "IAD"));
        assertEquals(2, count("MoPub", "rewarded load " + RAD_UNIT));
        assertTrue(AdsManager.instance.isBADReady() && AdsManager.instance.isIADReady());
    }
}
