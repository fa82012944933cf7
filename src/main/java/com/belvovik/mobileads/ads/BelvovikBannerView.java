/*
 * Shows an HTML banner inside this frame. loadAd() creates a BannerAdAdapter for the zone; its
 * listener passes each banner's HTML to a BannerWebView that is created lazily. When the page
 * finishes loading, the app listener is told and show() attaches the web view. Clicks in the page
 * open the in-app browser or an external app, with browser events keyed by viewHash. The paused
 * flag is mirrored into the adapter, and saved state carries viewHash and the adapter, so a
 * restored view can redisplay the same banner without a new request.
 */
package com.belvovik.mobileads.ads;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.belvovik.mobileads.AbstractBannerView;
import com.belvovik.mobileads.Belvovik;
import com.belvovik.mobileads.BelvovikBrowser;
import com.belvovik.mobileads.BannerWebView;
import com.belvovik.mobileads.R;
import com.belvovik.mobileads.listeners.BelvovikListener;
import com.belvovik.mobileads.models.BelvovikError;
import com.belvovik.mobileads.models.BannerAdAdapter;
import com.belvovik.mobileads.models.BannerData;

public final class BelvovikBannerView extends AbstractBannerView {
    private BelvovikListener listener;
    private BannerAdAdapter adapter;
    private BannerWebView bannerView;
    /**
     * Set only by destroy(). Once it is true, loadAd() logs and returns without loading.
     */
    private boolean destroyed = false;
    /**
     * Starts true, so a new adapter is not resumed until resume() runs. pause() and resume() act
     * only when this flag actually changes.
     */
    private boolean paused = true;
    /**
     * Forwards in-app browser events to the app listener. It is registered with BelvovikBrowser
     * under viewHash, and destroy() removes it by the same key.
     */
    private BelvovikBrowser.Callback browserListener = new BelvovikBrowser.Callback() {
        @Override
        public void onClosed() {
            if (listener != null) {
                listener.onAdClosed();
            }
        }

        @Override
        public boolean onLeftApplication() {
            if (listener != null) {
                listener.onAdLeftApplication();
            }
            return true;
        }
    };
    /**
     * Key for BelvovikBrowser callbacks. It comes from hashCode() at construction and is
     * overwritten by the saved value on restore, so the key survives a state restore.
     */
    private int viewHash;

    public BelvovikBannerView(Context context) {
        this(context, null);
    }

    public BelvovikBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BelvovikBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewHash = hashCode();
    }

    private BannerAdAdapter.Listener createAdapterListener() {
        return new BannerAdAdapter.Listener() {
            @Override
            public void onBannerLoaded(BannerData bannerData) {
                // The web view is built for the first banner and reused for later ones, such as
                // refresh loads. Each later load only replaces its HTML.
                if (bannerView == null) {
                    bannerView = createBannerView();
                }
                // onAdLoaded is not sent here. It comes from onPageLoaded once the web view has
                // finished the page.
                bannerView.loadHtml(bannerData.html);
            }

            @Override
            public void onAdFailed(BelvovikError error) {
                if (listener != null) {
                    listener.onAdFailedToLoad(error);
                }
            }
        };
    }

    private BannerWebView createBannerView() {
        final BannerWebView newView = new BannerWebView(getContext(), new BannerWebView.Listener() {
            @Override
            public String onUrlLoading(String url) {
                // For browser URLs, the callback is registered before opening so that close and
                // left-app events reach browserListener. Other URLs go to an external app if
                // isExternalUrl accepts them, and any remaining URL triggers nothing here.
                if (BelvovikBrowser.isBrowserUrl(url)) {
                    BelvovikBrowser.setCallback(browserListener, viewHash);
                    BelvovikBrowser.open(getContext(), url, viewHash);
                    if (listener != null) {
                        listener.onAdLeftApplication();
                    }
                } else if (BelvovikBrowser.isExternalUrl(url)) {
                    BelvovikBrowser.openExternal(getContext(), url);
                    if (listener != null) {
                        listener.onAdLeftApplication();
                    }
                }
                return null;
            }

            @Override
            public void onPageLoaded() {
                if (listener != null) {
                    listener.onAdLoaded();
                }
                // show() attaches only once, so later page loads still report onAdLoaded but do
                // not report onAdOpened again.
                show();
            }
        });
        // Fills this frame. The height itself is fixed by onMeasure.
        newView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return newView;
    }

    @Override
    public void destroy() {
        super.destroy();
        // Drops the browser callback so BelvovikBrowser stops calling this view after destroy.
        BelvovikBrowser.removeCallback(viewHash);
        // The adapter is nulled so that isAdReady() returns false after destroy.
        if (adapter != null) {
            adapter.destroy();
            adapter = null;
        }
        destroyed = true;
    }

    public boolean isAdReady() {
        // Requires an adapter whose banner data has arrived and a web view built for it.
        return adapter != null && adapter.bannerData != null && bannerView != null;
    }

    @Override
    public boolean isDestroyed() {
        return destroyed;
    }

    /**
     * This method is responsible for fetching a new ad from the Belvovik network.
     * <p>
     * If there is no ad available, {@link BelvovikListener#onAdFailedToLoad(BelvovikError)}
     * will trigger.
     */
    public void loadAd() {
        if (destroyed) {
            Log.e("[Belvovik_SDK]", "This banner instance already has bean destroyed.");
            return;
        }
        // One adapter is reused by every loadAd() call until destroy() or setAdZoneId() clears it.
        // Each later call just asks that adapter for a new banner.
        if (this.adapter == null) {
            try {
                // Outside test mode, a null or empty zone id yields INVALID_ZONE through the
                // listener and no adapter is kept. In test mode, a fixed zone id replaces adZoneId
                // and this check is skipped.
                if (!Belvovik.isTestMode() && TextUtils.isEmpty(adZoneId)) {
                    throw new BelvovikError.InvalidZoneException();
                }
                BannerAdAdapter adapter = new BannerAdAdapter(Belvovik.isTestMode() ? "1461185" : adZoneId);
                adapter.listener = createAdapterListener();
                this.adapter = adapter;
            } catch (BelvovikError.InvalidZoneException e) {
                if (listener != null) {
                    listener.onAdFailedToLoad(BelvovikError.INVALID_ZONE);
                }
                return;
            }
            // If the view is already resumed, the new adapter starts at once. Otherwise resume()
            // starts it later.
            if (!paused) {
                this.adapter.resume();
            }
        }
        this.adapter.loadAd();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is always the banner_height dimension, while the width is taken from the
        // parent's spec. For example, an AT_MOST 1080 width spec gives a width of 1080.
        final int height = getResources().getDimensionPixelSize(R.dimen.banner_height);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);

        // Children are measured with an EXACTLY spec of that fixed height, so the web view cannot
        // change the banner's height.
        super.onMeasure(
                widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the state came from this class's onSaveInstanceState.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        viewHash = savedState.viewHash;
        adapter = savedState.adapter;
        if (adapter == null) {
            return;
        }
        // The restored adapter is given a listener bound to this view before anything can call
        // back.
        adapter.listener = createAdapterListener();
        if (!paused) {
            adapter.resume();
        }
        // A fresh web view is always built here. When banner data exists, it is shown right away,
        // which sends onAdOpened without waiting for a new request.
        bannerView = createBannerView();
        BannerAdAdapter adapter = this.adapter;
        if (adapter.bannerData != null) {
            bannerView.loadHtml(adapter.bannerData.html);
            show();
            requestLayout();
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        return new SavedState(superState, this);
    }

    @Override
    protected void pause() {
        if (!paused) {
            // The adapter is paused by setting its flag and stopping its refresh timer directly,
            // while resume() goes through adapter.resume().
            paused = true;
            if (this.adapter != null) {
                BannerAdAdapter adapter = this.adapter;
                if (!adapter.paused) {
                    adapter.paused = true;
                    if (adapter.refreshTimer != null) {
                        adapter.refreshTimer.stop();
                    }
                }
            }
        }
    }

    @Override
    protected void resume() {
        if (paused) {
            paused = false;
            if (adapter != null) {
                adapter.resume();
            }
        }
    }

    public void setAdListener(BelvovikListener listener) {
        // May be null. Every call site checks for null before notifying.
        this.listener = listener;
    }

    @Override
    public void setAdZoneId(String zoneId) {
        super.setAdZoneId(zoneId);
        // The next loadAd() builds an adapter for the new zone. The old one is destroyed, so its
        // refresh timer loads no more banners here.
        if (adapter != null) {
            adapter.destroy();
        }
        adapter = null;
    }

    /**
     * Attaches the banner web view if it has no parent yet.
     */
    @Override
    protected void show() {
        // Requires bannerView to be non-null. It is called only after a web view exists, either
        // from onPageLoaded or from restore.
        if (bannerView.getParent() == null) {
            addView(bannerView);
            if (listener != null) {
                listener.onAdOpened();
            }
        }
    }

    /**
     * Parcels viewHash, then the adapter, then a byte, and the Parcel constructor reads them back
     * in that same order.
     */
    static class SavedState extends BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        private int viewHash;
        private BannerAdAdapter adapter;
        private boolean visible = false;
        private boolean restored;

        private SavedState(Parcel in) {
            super(in);
            this.restored = false;
            this.viewHash = in.readInt();
            // Uses BannerAdAdapter's class loader so the parcel can rebuild the adapter.
            this.adapter = in.readParcelable(BannerAdAdapter.class.getClassLoader());
            this.restored = true;
            this.visible = in.readByte() != 0;
        }

        private SavedState(Parcelable superState, BelvovikBannerView belvovikBannerView) {
            super(superState);
            this.restored = false;
            this.viewHash = belvovikBannerView.viewHash;
            // Only a reference is held here. The adapter is written out when writeToParcel runs.
            this.adapter = belvovikBannerView.adapter;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(this.viewHash);
            dest.writeParcelable(this.adapter, flags);
            this.visible = true;
            dest.writeByte((byte) (this.visible ? 1 : 0));
        }
    }
}
