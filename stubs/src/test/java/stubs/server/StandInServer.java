package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

/**
 * Stand-in for the outside servers the app talks to, for runs and tests on this machine: one
 * plain and one TLS MockWebServer act as the JVM's proxies for http and https, and route each
 * request by its host to that service's handler. The app's urls stay as they are.
 */
public class StandInServer implements Closeable {

    /**
     * A service: computes the answer to one request for its host; path includes the query.
     */
    public interface Handler {
        MockResponse handle(RecordedRequest request, String path);
    }

    /**
     * The services by host. Files under stubs/server/&lt;host&gt;/ in the test resources are
     * served as they are.
     */
    public static final Map<String, Handler> HANDLERS = new LinkedHashMap<>();
    static {
        HANDLERS.put("feeds.wallaby.example", files());
        HANDLERS.put("www.wallaby.example", files());
        HANDLERS.put("soundcloud.com", SoundCloudService.INSTANCE);
        HANDLERS.put("api.soundcloud.com", SoundCloudService.INSTANCE);
        HANDLERS.put("api.twitter.com", TwitterService.INSTANCE);
        HANDLERS.put("graph.facebook.com", FacebookService.INSTANCE);
        HANDLERS.put("wallaby.auth0.com", new SignInService("/oauth/token", "/userinfo", "wallaby-client:Username-Password-Authentication"));
        HANDLERS.put("accounts.us1.gigya.com", new SignInService("/accounts.login", "/accounts.getAccountInfo", "wallaby-key:wallaby-secret"));
        HANDLERS.put("loyalty.tritondigital.com", new SignInService("/wallaby-fm/login", "/wallaby-fm/member", "wallaby:wallaby-secret"));
        HANDLERS.put("api.adsdk.example", new AdServer());
        HANDLERS.put("songs.wallaby.example", new SongHistoryService());
        HANDLERS.put("api.openweathermap.org", new WeatherService());
        HANDLERS.put("maps.googleapis.com", new GeocoderHandler());
        HANDLERS.put("ax.phobos.apple.com.edgesuite.net", new AlbumArtSearchService());
    }

    private final MockWebServer _plain = new MockWebServer();
    private final MockWebServer _tls = new MockWebServer();
    private ProxySelector _oldProxySelector;

    /**
     * Serves the resource stubs/server/&lt;host&gt;&lt;path&gt;, or index.html for a folder.
     */
    public static Handler files() {
        return new Handler() {
            @Override
            public MockResponse handle(RecordedRequest request, String path) {
                String file = path.split("\\?")[0];
                if (file.endsWith("/")) {
                    file += "index.html";
                }
                String host = request.getHeader("Host").split(":")[0];
                try (InputStream in = StandInServer.class.getResourceAsStream("/stubs/server/" + host + file)) {
                    if (in == null) {
                        return new MockResponse().setResponseCode(404);
                    }
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] chunk = new byte[8192];
                    for (int n; (n = in.read(chunk)) > 0; ) {
                        bytes.write(chunk, 0, n);
                    }
                    return new MockResponse().setHeader("Content-Type", contentType(file))
                            .setBody(new Buffer().write(bytes.toByteArray()));
                } catch (IOException e) {
                    return new MockResponse().setResponseCode(500);
                }
            }
        };
    }

    private static String contentType(String file) {
        String extension = file.substring(file.lastIndexOf('.') + 1);
        switch (extension) {
            case "xml": return "text/xml; charset=utf-8";
            case "json": return "application/json; charset=utf-8";
            case "png": return "image/png";
            case "html": return "text/html; charset=utf-8";
            default: return "application/octet-stream";
        }
    }

    /**
     * Starts both servers and points the JVM's network and trust at them.
     */
    public StandInServer start() throws IOException, GeneralSecurityException {
        HeldCertificate root = new HeldCertificate.Builder().certificateAuthority(0).build();
        HeldCertificate.Builder leaf = new HeldCertificate.Builder().signedBy(root);
        for (String host : HANDLERS.keySet()) {
            leaf.addSubjectAlternativeName(host);
        }
        HandshakeCertificates serverCertificates = new HandshakeCertificates.Builder()
                .heldCertificate(leaf.build(), root.certificate()).build();
        HandshakeCertificates clientCertificates = new HandshakeCertificates.Builder()
                .addTrustedCertificate(root.certificate()).build();

        _plain.setDispatcher(new HostDispatcher(false));
        _tls.setDispatcher(new HostDispatcher(true));
        _tls.useHttps(serverCertificates.sslSocketFactory(), true);
        _tls.setProtocolNegotiationEnabled(false);
        _plain.start();
        _tls.start();

        _oldProxySelector = ProxySelector.getDefault();
        final Proxy plainProxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(_plain.getHostName(), _plain.getPort()));
        final Proxy tlsProxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(_tls.getHostName(), _tls.getPort()));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                String host = uri.getHost();
                boolean local = host == null || host.equals("localhost") || host.startsWith("127.");
                if (!local && "http".equals(uri.getScheme())) {
                    return Collections.singletonList(plainProxy);
                } else if (!local && "https".equals(uri.getScheme())) {
                    return Collections.singletonList(tlsProxy);
                }
                return Collections.singletonList(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });

        HttpsURLConnection.setDefaultSSLSocketFactory(clientCertificates.sslSocketFactory());
        char[] password = "stand-in".toCharArray();
        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        trustStore.load(null, password);
        trustStore.setCertificateEntry("stand-in-root", root.certificate());
        File trustStoreFile = File.createTempFile("stand-in-trust", ".p12");
        trustStoreFile.deleteOnExit();
        try (OutputStream out = new FileOutputStream(trustStoreFile)) {
            trustStore.store(out, password);
        }
        System.setProperty("javax.net.ssl.trustStore", trustStoreFile.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(password));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        return this;
    }

    /**
     * How many requests both servers have had, tunnels included.
     */
    public int getRequestCount() {
        return _plain.getRequestCount() + _tls.getRequestCount();
    }

    @Override
    public void close() throws IOException {
        ProxySelector.setDefault(_oldProxySelector);
        _plain.shutdown();
        _tls.shutdown();
    }

    private static class HostDispatcher extends Dispatcher {
        private final boolean _isTunnel;

        HostDispatcher(boolean isTunnel) {
            _isTunnel = isTunnel;
        }

        @Override
        public MockResponse dispatch(RecordedRequest request) {
            if ("CONNECT".equals(request.getMethod())) {
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }
            // A proxied http request names its whole url; a tunnelled one only its path.
            String target = request.getRequestLine().split(" ")[1];
            String host;
            String path;
            if (target.startsWith("http://") || target.startsWith("https://")) {
                URI uri = URI.create(target);
                host = uri.getHost();
                path = uri.getRawPath() + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "");
            } else {
                host = request.getHeader("Host").split(":")[0];
                path = target;
            }
            Handler handler = HANDLERS.get(host);
            // Any host reached through the proxies that has no entry in HANDLERS gets a 404 from
            // here rather than its real server's answer, because every non-local http and https
            // request is sent to these servers.
            return handler != null ? handler.handle(request, path) : new MockResponse().setResponseCode(404);
        }

        @Override
        public MockResponse peek() {
            return _isTunnel ? new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END) : super.peek();
        }
    }
}
