/*
 * Talks to the ad server for the host app. Each invoke runs on one shared worker thread. It first
 * opens a session when no key is held, then asks for an ad and wraps the reply in a
 * ReplyAdvertisement, and the listener hears the ad or the exception on the main thread. The
 * session key is kept across requests, and config drops it when the api or app key changes, so the
 * next request opens a new session. Source captures the key and location each ad was served under,
 * and passes the invoker's current config and context to that ad.
 */
package vallelin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonParser;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import okhttp3.ResponseBody;
import retrofit2.Response;
import vallelin.sdk.cache.AudioLoader;
import vallelin.sdk.cache.CacheFactory;
import vallelin.sdk.component.ServiceRegistry;
import vallelin.sdk.error.ErrorReport;
import vallelin.sdk.model.DeviceInfo;
import vallelin.sdk.rest.RestModelFactory;
import vallelin.sdk.rest.XappRestApi;
import vallelin.sdk.rest.models.AdRequestCall;
import vallelin.sdk.rest.models.AdRequestReply;
import vallelin.sdk.util.ObjectUtils;

/**
 * The app's session with the ad server: starts it once with the host's keys, then requests ads in
 * it and builds each from the server's reply. Requests run in turn off the main thread; the
 * listener hears on the main thread.
 */
public class AdInvoker {
    /**
     * One thread, static and so shared by all invokers, runs the requests one at a time, so two
     * requests never open a session at once.
     */
    private static final Executor WORKER = Executors.newSingleThreadExecutor();

    static final class Services {
        final ServiceRegistry locator;

        Services(Context context) {
            locator = new ServiceRegistry(context);
        }
    }

    final Context context;
    final Services services;
    Config config = new Config();
    private final AudioLoader loader;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * It is volatile because the worker thread writes it while other threads read it through
     * sessionKey() or clear it in config().
     */
    private volatile String sessionKey;

    AdInvoker(Context context) {
        // Only the application context is kept, so an activity passed in is not held by the
        // invoker.
        this.context = context.getApplicationContext();
        services = new Services(this.context);
        loader = CacheFactory.create(new File(this.context.getCacheDir(), "ads"));
    }

    /**
     * Null until the session has started.
     */
    public String sessionKey() {
        return sessionKey;
    }

    /**
     * A config with other keys starts a new session at the next request.
     */
    void config(Config config) {
        // For example, changing only appKey clears the session key, while a new Config with the
        // same two keys keeps the session.
        if (!ObjectUtils.equal(config.apiKey, this.config.apiKey) || !ObjectUtils.equal(config.appKey, this.config.appKey)) {
            sessionKey = null;
        }
        this.config = config;
    }

    public void invoke(final AdConfig adConfig, final AdResponseListener listener) {
        // The request records its invoker on the caller's thread before the worker builds the REST
        // models from it.
        adConfig.session = this;
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception, whether from the network, the HTTP checks or reading the
                    // session JSON, reaches the listener as onError; nothing is thrown to the
                    // caller of invoke.
                    final AdvertisementImpl ad = requestAd(adConfig);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(ad);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e);
                        }
                    });
                }
            }
        });
    }

    private AdvertisementImpl requestAd(AdConfig adConfig) throws Exception {
        // The API client is looked up by the name "api" in the service registry on each request.
        final XappRestApi api = (XappRestApi) services.locator.get("api");
        final DeviceInfo device = new AndroidDeviceInfo(context);
        // The session is opened only while no key is held, and the "sessionKey" field of its JSON
        // body is stored for later requests.
        if (sessionKey == null) {
            Response<ResponseBody> session = api.initialize(RestModelFactory.initializeCall(context, device,
                    adConfig.userData, config.apiKey, config.appKey)).execute();
            if (!session.isSuccessful()) {
                throw new ErrorReport("The ad server refused the session: HTTP " + session.code());
            }
            sessionKey = JsonParser.parseString(session.body().string()).getAsJsonObject()
                    .get("sessionKey").getAsString();
        }
        // isDfpRequest, which is true when a networkId is set, picks the endpoint, and both
        // endpoints take the same call.
        final AdRequestCall call = RestModelFactory.adRequestCall(device, adConfig);
        final Response<AdRequestReply> reply =
                (adConfig.isDfpRequest() ? api.requestDfpAd(call) : api.requestAd(call)).execute();
        // A successful status with an empty body fails as well, so the ad is always built from a
        // reply body.
        if (!reply.isSuccessful() || reply.body() == null) {
            throw new ErrorReport("No ad: HTTP " + reply.code());
        }
        // The ad's location is the URL of the request behind the reply.
        return new ReplyAdvertisement(adConfig, new Source(reply.raw().request().url().toString()),
                reply.body(), loader);
    }

    /**
     * Where one reply was served: the SDK's default cues, skippable after five seconds.
     */
    private final class Source implements AdDataSource {
        private final String location;
        /**
         * The field initializer copies the session key when the Source is built, so the ad keeps
         * the key it was served under even if config later clears it.
         */
        private final String key = sessionKey;

        Source(String location) {
            this.location = location;
        }

        @Override public String getAdLocation() { return location; }
        @Override public String getAdKey() { return key; }
        @Override public String getIntroCueUrl() { return null; }
        @Override public String getListeningStartCueUrl() { return null; }
        @Override public String getListeningEndCueUrl() { return null; }
        @Override public String getRecognitionFailureCueUrl() { return null; }
        @Override public String getRecognitionSuccessCueUrl() { return null; }
        @Override public long getStartOffset() { return 5000; }
        /**
         * -1 matches AdvertisementImpl's default for an ad with no end offset.
         */
        @Override public long getEndOffset() { return -1; }
        /**
         * This returns the invoker's current config, not one captured with the reply, so a later
         * config call changes what this ad sees.
         */
        @Override public Config getConfig() { return config; }
        @Override public Context getContext() { return context; }
    }
}
