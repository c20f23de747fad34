/*
 * Shows a banner ad from the feature's provider and reloads it on a timer. onCreateView reads the
 * BannerAd argument and builds an AdView for the GOOGLE provider, or a WebView with JavaScript on
 * for any other provider, at full width and the banner's height. onResume calls load, which
 * requests a fresh ad or page. When the refresh rate is positive, load also posts the shared
 * _refresh runnable, which calls load again, so the cycle keeps itself going. onPause removes that
 * runnable, so reloading happens only while the fragment is resumed.
 */
package com.quavaren.wallaby;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.quavaren.wallaby.feature.BannerAd;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Random;

/**
 * The banner of the feature's ad provider at the feature's height, loaded anew every refresh
 * rate (seconds): Google's ad view, or the OpenX ad frame or Live247 link in a WebView.
 */
public class BannerAdFragment extends Fragment {

    private static final String ARG_FEATURE = "feature";
    /**
     * OpenX's ad frame request for an ad unit on the delivery domain, with a cache buster.
     */
    private static final String OPEN_X_LINK = "http://%1$s/w/1.0/afr?auid=%2$s&cb=%3$s";

    /**
     * A new number is drawn from this on every load, so each OpenX or Live247 request carries a
     * different value.
     */
    private final Random _random = new Random();
    /**
     * Bound to the main looper, so each scheduled load runs on the UI thread, where the ad and web
     * views must be used.
     */
    private final Handler _handler = new Handler(Looper.getMainLooper());
    /**
     * A single shared instance, so removeCallbacks in onPause cancels exactly the pending refresh
     * that load posted.
     */
    private final Runnable _refresh = new Runnable() {
        @Override
        public void run() {
            load();
        }
    };

    private BannerAd _banner;
    private AdView _adView;
    private WebView _webView;

    public static BannerAdFragment newInstance(BannerAd banner) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_FEATURE, banner);
        BannerAdFragment fragment = new BannerAdFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The banner is set here and read by load; onCreateView runs before onResume, so it is
        // always set by the time load runs.
        _banner = getArguments().getParcelable(ARG_FEATURE);
        View view;
        switch (_banner.getAdProvider()) {
            case GOOGLE:
                _adView = new AdView(getActivity());
                // AdSize takes its height in dp, while the layout params below take pixels, which
                // is why this call gets no display metrics and the later one does.
                _adView.setAdSize(new AdSize(AdSize.FULL_WIDTH, _banner.getHeight(null)));
                _adView.setAdUnitId(_banner.getAdUnit());
                view = _adView;
                break;
            default:
                _webView = new WebView(getActivity());
                _webView.getSettings().setJavaScriptEnabled(true);
                view = _webView;
        }
        view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                _banner.getHeight(getResources().getDisplayMetrics())));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        load();
    }

    @Override
    public void onPause() {
        super.onPause();
        _handler.removeCallbacks(_refresh);
    }

    private void load() {
        // nextInt(Integer.MAX_VALUE) gives a value from 0 to 2147483646, so the string never has a
        // minus sign; it is drawn even for GOOGLE, which does not use it.
        String randomNumber = String.valueOf(_random.nextInt(Integer.MAX_VALUE));
        switch (_banner.getAdProvider()) {
            case GOOGLE:
                _adView.loadAd(new AdRequest.Builder().build());
                break;
            case OPEN_X:
                _webView.loadUrl(String.format(OPEN_X_LINK, _banner.getDomain(), _banner.getAdUnit(), randomNumber));
                break;
            case LIVE_247:
                _webView.loadUrl(_banner.getLink(randomNumber, getIpAddress()));
                break;
        }
        // The rate is in seconds, so 30 becomes a delay of 30000 ms; the long multiply keeps large
        // rates from overflowing int. A rate of zero or less means the ad loads once per resume.
        if (_banner.getRefreshRate() > 0) {
            _handler.postDelayed(_refresh, _banner.getRefreshRate() * 1000L);
        }
    }

    /**
     * The device's first IPv4 address on a network, or "" when it has none.
     */
    private static String getIpAddress() {
        // Interfaces are walked in the order the system returns them, and the first IPv4 address
        // that is not loopback wins; IPv6 addresses are skipped.
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // getNetworkInterfaces can return null when the device has no interfaces, so an empty
            // list is used and the method falls through to "".
            for (NetworkInterface networkInterface : interfaces != null ? Collections.list(interfaces) : Collections.<NetworkInterface>emptyList()) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // No network interfaces can be read: no address.
        }
        return "";
    }
}
