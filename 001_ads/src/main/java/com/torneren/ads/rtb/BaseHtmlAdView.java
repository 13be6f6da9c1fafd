/*
 * A JavaScript-enabled WebView that shows ad HTML and turns touches and navigations into ad
 * clicks, with subclasses supplying the ad and the click handling. showHtmlContent wraps or styles
 * the markup so its body is centered and loads it. It then polls document.readyState every 100 ms
 * until the page is complete, after which it reapplies centering and, optionally, zero padding
 * through JavaScript. Clicks are caught on a touch-down when the ad has a click URL, and on
 * navigations intercepted by the WebViewClient. On API 24 and later that choice depends on the URL
 * and the request flags. Earlier versions decide from the load state and the time since the last
 * touch.
 */
package com.torneren.ads.rtb;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Locale;

public abstract class BaseHtmlAdView extends WebView {
    /**
     * Before API 24, a navigation counts as a click only if it starts within 5000 ms of the last
     * touch-down.
     */
    private static final int VALID_TOUCH_PERIOD_MILLIS = 5000;
    /**
     * Starting at the epoch means no navigation passes adClickIsValid before the first touch.
     */
    private Date lastTouchDownDate = new Date(0);
    /**
     * Cleared by every showHtmlContent call and set once polling sees "complete". Before API 24,
     * navigations are not treated as clicks while it is false.
     */
    private boolean isLoaded = false;

    private Handler mainHandler;

    public BaseHtmlAdView(Context context) {
        super(context);
        init();
    }

    public BaseHtmlAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseHtmlAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    void init() {
        mainHandler = new Handler(Looper.getMainLooper());

        setClickable(true);
        getSettings().setJavaScriptEnabled(true);
        // mWebViewClient is already assigned here, because field initializers run before the rest
        // of the constructor body.
        setWebViewClient(mWebViewClient);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is inspected. When the ad has a click URL, that URL is opened, the
        // click is reported and the event is consumed, so the WebView never receives that touch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchDownDate = new Date();

            Ad ad = getAd();
            if (ad == null) {
                return super.dispatchTouchEvent(ev);
            }

            String clickUrl = ad.getClickUrl();
            if (clickUrl != null) {
                openClickUrl(clickUrl);
                onAdClicked();

                return true;
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    @Nullable
    protected abstract Ad getAd();

    abstract void openClickUrl(String clickUrl);

    abstract void onAdClicked();

    /**
     * Markup that does not start with a doctype or html tag, after trimming and ignoring case, is
     * wrapped in a full page whose body carries the centering style. A full page gets the style
     * inserted only when no "style" appears between "<body" and the next ">". The replace call
     * affects every "<body" occurrence. With no "<body" at all, the page comes back unchanged.
     */
    private String getNormalizedHtml(String originalHtml, boolean isZeroOffsets) {
        String start = originalHtml.trim().toLowerCase(Locale.ROOT);
        boolean isFullHTML  = start.startsWith("<!doctype") || start.startsWith("<html");

        if (!isFullHTML) {
            String bodyStyle = isZeroOffsets ?
                    " style=\"display: flex; justify-content: center; align-items: center; padding: 0 !important; margin: 0 !important;\"" :
                    " style=\"display: flex; justify-content: center; align-items: center;\"";

            originalHtml = String.format("<html><head></head><body%s>%s</body></html>", bodyStyle, originalHtml);

        } else {

            int bodyStartIndex = originalHtml.indexOf("<body");
            int bodyEndIndex = originalHtml.indexOf(">", bodyStartIndex);

            int styleIndex = originalHtml.indexOf("style", bodyStartIndex);

            boolean isStyleInBody = (styleIndex > bodyStartIndex) && (styleIndex < bodyEndIndex);

            if (!isStyleInBody) {
                if (isZeroOffsets) {
                    originalHtml = originalHtml.replace("<body", "<body style=\"display: flex; justify-content: center; align-items: center; padding: 0 !important; margin: 0 !important;\" ");
                } else {
                    originalHtml = originalHtml.replace("<body", "<body style=\"display: flex; justify-content: center; align-items: center;\" ");
                }
            }
        }

        return originalHtml;
    }

    protected void showHtmlContent(@Nullable String baseUrl, @NonNull String html) {
        Ad ad = getAd();
        boolean zeroOffsets = false;
        // With zero offsets the markup style also forces padding and margin to 0, and the
        // JavaScript pass repeats this after load.
        if (ad != null && ad.getZeroOffsets()) {
            zeroOffsets = true;
        }


        String content = getNormalizedHtml(html, zeroOffsets);

        // Reset before loading, so the new page counts as unloaded until polling confirms it.
        isLoaded = false;

        if (baseUrl != null) {
            loadDataWithBaseURL(baseUrl, content, "text/html", "UTF-8", null);
        } else {
            // Without a base URL the page is a data URL, so the HTML goes base64-encoded: a '#' or
            // '%' in it would otherwise cut or garble the page.
            loadData(Base64.encodeToString(content.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING),
                    "text/html", "base64");
        }

        checkIsLoaded();
    }

    private boolean adClickIsValid() {
        Date currentDate = new Date();
        // For example, a touch 3000 ms ago gives 3000 < 5000, so the click is valid, while one
        // 6000 ms ago does not.
        long timePassed = currentDate.getTime() - lastTouchDownDate.getTime();

        return timePassed < VALID_TOUCH_PERIOD_MILLIS;
    }

    private void centerContent() {
        // Runs once readyState is complete, after the load event, so the style is set directly.
        String jsCode = "document.body.style.display='flex';document.body.style.justifyContent='center';document.body.style.alignItems='center';";
        evaluateJavascript(jsCode, null);
    }

    private void removePaddingMargin() {
        String jsCode = "document.body.style.padding=0;document.body.style.margin=0;";
        evaluateJavascript(jsCode, null);
    }

    /**
     * evaluateJavascript returns a JSON-encoded value, which is why the quoted string is compared.
     * The check re-posts itself on the main thread every 100 ms with no limit until the page
     * reports complete.
     */
    private void checkIsLoaded() {
        evaluateJavascript("document.readyState", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                if (value.equals("\"complete\"")) {
                    isLoaded = true;
                    Ad ad = getAd();

                    // Center the content once the page is loaded
                    centerContent();

                    if (ad != null && ad.getZeroOffsets()) {
                        removePaddingMargin();
                    }
                } else {
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkIsLoaded();
                        }
                    }, 100);
                }
            }
        });
    }

    private final WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri uri = request.getUrl();

                Ad ad = getAd();
                if (ad == null) {
                    return super.shouldOverrideUrlLoading(view, request);
                }

                String clickUrl = ad.getClickUrl();

                // Navigation to the ad's own click URL is blocked without being reported here.
                // Touches on an ad with a click URL are reported in dispatchTouchEvent instead.
                if (clickUrl != null && uri.toString().equals(clickUrl)) {
                    return true;
                }

                // Any URL containing "click", or a user-gesture main-frame navigation that is not
                // a redirect, is opened as a click. Everything else loads normally in the WebView.
                if ((uri.toString().contains("click")) || (request.hasGesture() && request.isForMainFrame() && !request.isRedirect())) {
                    openClickUrl(uri.toString());
                    onAdClicked();

                    return true;
                }
            }

            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // This overload acts only below API 24. On newer versions the WebResourceRequest
            // overload handles clicks.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                if (!isLoaded) {
                    return super.shouldOverrideUrlLoading(view, url);
                }

                if (!adClickIsValid()) {
                    return super.shouldOverrideUrlLoading(view, url);
                }

                openClickUrl(url);
                onAdClicked();

                return true;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }
    };
}
