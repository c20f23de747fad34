package vallelin.sdk;

import android.content.Context;

/**
 * The SDK's entry point for a host: Xapp.from(host).xappAds(). All hosts of an app share one
 * session with the ad server.
 */
public final class Xapp {
    private static AdInvoker invoker;

    private final Context context;

    private Xapp(Context context) {
        this.context = context;
    }

    public static Xapp from(Context context) {
        return new Xapp(context);
    }

    /**
     * The host's keys and settings, for this and later requests.
     */
    public Xapp config(Config config) {
        invoker().config(config);
        return this;
    }

    public XappAds xappAds() {
        return new XappAdsImpl(context, invoker());
    }

    private AdInvoker invoker() {
        synchronized (Xapp.class) {
            if (invoker == null || invoker.context != context.getApplicationContext()) {
                invoker = new AdInvoker(context);
            }
            return invoker;
        }
    }
}
