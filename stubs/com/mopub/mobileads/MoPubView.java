// Stand-in for the MoPub banner view: an ad network that fills every request. A load reports
// success on the main looper unless the view was destroyed first.
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * Here the size is only logged and each load succeeds with nothing drawn, unlike MoPub, whose
 * loads can fail and whose loaded ad shows in the view.
 */
public class MoPubView extends FrameLayout {

    public enum MoPubAdSize {
        MATCH_VIEW
    }

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    private static final String TAG = "MoPub";
    private String adUnitId;
    private BannerAdListener bannerAdListener;

    public MoPubView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(MoPubAdSize adSize) {
        Log.i(TAG, "banner size " + adSize);
    }

    public void setBannerAdListener(BannerAdListener listener) {
        bannerAdListener = listener;
    }

    public void loadAd() {
        Log.i(TAG, "banner load " + adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (bannerAdListener != null) {
                Log.i(TAG, "banner loaded " + adUnitId);
                bannerAdListener.onBannerLoaded(this);
            }
        });
    }

    public void destroy() {
        Log.i(TAG, "banner destroy " + adUnitId);
        bannerAdListener = null;
    }
}
