/*
 * Flow step that sends tracking pixels. When fired, it queues one asynchronous request per URL
 * through the REST API and ignores its input. All requests share one callback with no state. The
 * callback logs a warning with the code when a response is unsuccessful, and logs an error when a
 * call fails, so results are only logged.
 */
package vallelin.sdk.flow;

import android.support.annotation.Nullable;

import java.util.Collection;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import vallelin.sdk.rest.XappRestApi;
import vallelin.sdk.util.Logger;

final class PixelTracker<Input> extends ActionNode<Input> {

    private final XappRestApi api;
    private final Collection<String> urls;

    public PixelTracker(XappRestApi api, Collection<String> urls) {

        this.api = api;
        this.urls = urls;
    }

    // The Callback object to use for the Call Response.
    private static final class PixelCallback implements Callback<ResponseBody> {
        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            if (!response.isSuccessful()) {
                Logger.warn("Xapp", "Error sending pixel tracker: code " + response.code());
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable t) {
            Logger.error("Xapp", "Error sending pixel tracker.", t);
        }
    }

    @Override
    protected final void fire(@Nullable Input input) {
        final PixelCallback pixelCallback = new PixelCallback();

        // An empty collection sends nothing, and a URL listed twice is requested twice.
        for (String url : this.urls) {
            this.api.pixelUrl(url).enqueue(pixelCallback);
        }
    }

    @Override
    public final String toString() {
        return new StringBuilder("Pixel Event: url ").append(
                urls == null ? " is null." : " size is = " + urls.size()
        ).toString();
    }
}
