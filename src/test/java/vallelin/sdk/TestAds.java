package vallelin.sdk;

import android.os.Parcel;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import stubs.server.AdServer;
import vallelin.sdk.cache.AudioLoader;
import vallelin.sdk.model.AdAction;
import vallelin.sdk.model.AdType;
import vallelin.sdk.model.SpotAudio;
import vallelin.sdk.rest.HttpClient;

/**
 * Test ads as the SDK reads them from a parcel, and their audio for ShadowMediaPlayer.
 */
public final class TestAds {
    /**
     * The audio of an ad, in the order of the parcel's cue fields.
     */
    public static final List<String> CUES = Arrays.asList("busy", "intro", "start", "end", "fail", "success");

    /**
     * An ad whose audio is at base + name + ".mp3", kept in cache (may be null), with a unique id; with
     * a null base it has none of the CUES.
     */
    public static AdvertisementImpl ad(String base, AudioLoader cache, AdType type, List<String> pixels,
                                    AdAction... actions) {
        return ad(base, cache, type, pixels, -1, -1, actions);
    }

    /**
     * The same, skippable from startOffset and dismissible from endOffset (ms, -1 never).
     */
    public static AdvertisementImpl ad(String base, AudioLoader cache, AdType type, List<String> pixels,
                                    long startOffset, long endOffset, AdAction... actions) {
        Parcel parcel = Parcel.obtain();
        parcel.writeTypedList(Arrays.asList(actions));
        parcel.writeTypedList(Arrays.asList(actions));
        parcel.writeTypedList(Collections.emptyList());
        parcel.writeString(type.name());
        for (String text : new String[] {null, "key", "request", null, null, null, null}) parcel.writeString(text);
        parcel.writeStringList(new ArrayList<>(pixels));
        parcel.writeString("title");
        parcel.writeString(UUID.randomUUID().toString());
        for (String cue : CUES) parcel.writeParcelable(base != null ? new SpotAudio(base + cue + ".mp3", cache) : null, 0);
        parcel.writeString("account");
        parcel.writeString("campaign");
        parcel.writeParcelable(null, 0);
        for (String audio : new String[] {"more", "prompt", "ending", "preview"}) {
            parcel.writeParcelable(new SpotAudio(base + audio + ".mp3", cache), 0);
        }
        parcel.writeInt(20);
        parcel.writeLong(startOffset);
        parcel.writeLong(endOffset);
        parcel.writeLong(5000);
        parcel.writeInt(1);
        parcel.writeInt(1);
        parcel.setDataPosition(0);
        return AdvertisementImpl.CREATOR.createFromParcel(parcel);
    }

    /**
     * The stand-in ad server on a MockWebServer of its own, as the SDK's ad server.
     */
    public static MockWebServer adServer() throws IOException {
        final AdServer ads = new AdServer();
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return ads.handle(request, request.getPath());
            }
        });
        server.start();
        HttpClient.baseUrl = server.url("/").toString();
        return server;
    }

    /**
     * Lets ShadowMediaPlayer play location for 100 ms, adding name to played when it starts (the
     * shadow runs a start event twice).
     */
    public static void audio(String location, final String name, final List<String> played) {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(100, 0);
        info.scheduleEventAtOffset(1, (player, shadow) -> {
            if (played.isEmpty() || !played.get(played.size() - 1).equals(name)) played.add(name);
        });
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(location), info);
    }
}
