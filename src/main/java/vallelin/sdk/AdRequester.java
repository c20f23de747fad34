/*
 * Collects ad request parameters in one model builder through chainable setters, then sends the
 * built model to the ad invoker. Each loadAd variant first creates a controller for a display
 * target: an activity with a request code, a context, a fragment container, or the requester's own
 * context. It then passes the built model and an adapter wrapping that controller and the caller's
 * callback to the invoker, and returns the controller. The builder is kept across calls, so
 * parameters set before one request stay in place for later requests from the same requester.
 */
package vallelin.sdk;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

import vallelin.sdk.model.AdLength;
import vallelin.sdk.model.Advertisement;
import vallelin.sdk.model.MediaAdvertisement;
import vallelin.sdk.model.UserData;

public class AdRequester {
    private final Context mCtx;
    private final AdInvoker mAdInvoker;
    /**
     * Every setter writes to this and every request builds from it. It is never reset, so values
     * accumulate until they are overwritten or cleared.
     */
    private final AdConfig.ModelBuilder mModelBuilder = new AdConfig.ModelBuilder();

    /**
     * The constructor is package-private, so instances are made inside the SDK package. The stored
     * context is used only by the loadAd variant that takes just a callback.
     */
    AdRequester(@NonNull final Context ctx, @NonNull final AdInvoker adInvoker) {
        mCtx = ctx;
        mAdInvoker = adInvoker;
    }

    public AdRequester adName(@Nullable final String adName) {
        mModelBuilder.adName = adName;
        return this;
    }

    /**
     * A null keyword is skipped. The keyword set is created on first use, and being a HashSet it
     * keeps one copy of each value: adding "rock", "rock" and "pop" leaves two entries.
     */
    public AdRequester addKeyword(@Nullable final String keyword) {
        if (keyword != null) {
            final Collection<String> keywords = Collections.singleton(keyword);
            if (keywords != null && !keywords.isEmpty()) {
                if (mModelBuilder.keywords == null) {
                    mModelBuilder.keywords = new HashSet<>(keywords.size());
                }
                mModelBuilder.keywords.addAll(keywords);
            }
        }
        return this;
    }

    public AdRequester genre(@Nullable final String genre) {
        mModelBuilder.genre = genre;
        return this;
    }

    public AdRequester length(@Nullable final AdLength length) {
        mModelBuilder.length = length;
        return this;
    }

    @NonNull
    public XappAdController loadAd(@NonNull final Activity adHost,
                                   final int requestCode, @Nullable final LoadCallback<Advertisement> loadCallback) {
        final AdActivityController controller =
                new AdActivityController(mAdInvoker, adHost, requestCode);

        // The controller is created before invoke so the adapter can hand it the result. The
        // controller is returned once invoke returns.
        mAdInvoker.invoke(mModelBuilder.build(), new AdLoadCallbackAdapter(controller, loadCallback));

        return controller;
    }

    @NonNull
    public XappAdController loadAd(@NonNull final Context adHost,
                                   @Nullable final LoadCallback<Advertisement> loadCallback) {
        final AdActivityController controller = new AdActivityController(mAdInvoker, adHost);

        mAdInvoker.invoke(mModelBuilder.build(), new AdLoadCallbackAdapter(controller, loadCallback));

        return controller;
    }

    @NonNull
    public XappAdController loadAd(@NonNull final FragmentManager fragmentManager,
                                   @IdRes final int container,
                                   @Nullable final LoadCallback<Advertisement> loadCallback) {
        final FragmentAdController controller =
                new FragmentAdController(mAdInvoker, fragmentManager, container);

        mAdInvoker.invoke(mModelBuilder.build(), new AdLoadCallbackAdapter(controller, loadCallback));

        return controller;
    }

    @NonNull
    public XappAdController loadAd(@Nullable final LoadCallback<Advertisement> loadCallback) {
        // This variant uses the context given at construction rather than a host supplied by the
        // caller.
        final ContextAdController controller = new ContextAdController(mCtx, mAdInvoker);

        mAdInvoker.invoke(mModelBuilder.build(), new AdLoadCallbackAdapter(controller, loadCallback));

        return controller;
    }

    /**
     * No controller is made here: the result goes straight to the callback. A null callback fails
     * with IllegalArgumentException before any request is sent.
     */
    public void requestMedia(final LoadCallback<MediaAdvertisement> callback) {
        if (null == callback) {
            throw new IllegalArgumentException(
                    "Asynchronously requesting an object with a null callback.");
        } else {
            mAdInvoker.invoke(mModelBuilder.build(), new AdResponseListener() {
                @Override
                public final void onSuccess(final Object ad) {
                    // The success object is cast to AdvertisementImpl, so an object of any other
                    // type raises ClassCastException at this point.
                    callback.onLoad((AdvertisementImpl) ad);
                }

                @Override
                public final void onError(final Throwable e) {
                    callback.onError(e);
                }
            });
        }
    }

    public AdRequester setAsDfpUnit(@Nullable final String dfpAdUnit,
                                    @Nullable final String dfpNetworkId) {
        // Only the network id decides what happens. A null id clears the DFP unit even when an ad
        // unit is given, while a non-null id stores the ad unit as passed, null included.
        if (null == dfpNetworkId) {
            mModelBuilder.clearDfpUnit();
        } else {
            mModelBuilder.dfpAdUnit = dfpAdUnit;
            mModelBuilder.dfpNetworkId = dfpNetworkId;
        }

        return this;
    }

    public AdRequester showLatestAd(final boolean showLatest) {
        mModelBuilder.showLatest = showLatest;
        return this;
    }

    public AdRequester stationFormat(@Nullable final String stationFormat) {
        mModelBuilder.stationFormat = stationFormat;
        return this;
    }

    public AdRequester unsetAsDfpAdUnit() {
        mModelBuilder.clearDfpUnit();
        return this;
    }

    public AdRequester user(@Nullable final UserData userData) {
        mModelBuilder.user = userData;
        return this;
    }
}
