/*
 * Builds the ad flow's four services at once in its constructor and returns them as plain Objects
 * by string key.
 */
package vallelin.sdk.component;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import vallelin.sdk.rest.HttpClient;
import vallelin.sdk.rest.XappRestApi;
import vallelin.sdk.service.StateManager;
import vallelin.sdk.service.VoiceRecognizer;

/**
 * The services an ad's flow runs on, by key: "api", "voice", "homophones" and "state_manager".
 */
public class ServiceRegistry {
    private final Map<String, Object> services = new HashMap<>();

    public ServiceRegistry(Context context) {
        services.put("api", HttpClient.retrofit().create(XappRestApi.class));
        services.put("voice", new VoiceRecognizer(context));
        services.put("homophones", new Homophones(context));
        services.put("state_manager", new StateManager());
    }

    /**
     * Null for any key other than the four above. Callers must cast the result to the type stored
     * under the key.
     */
    public Object get(String key) {
        return services.get(key);
    }
}
