package com.quavaren.registration;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.gson.GsonBuilder;
import com.quavaren.volley.AuthRequest.AuthInfo;
import com.quavaren.volley.QuavaRenRequestQueue;
import com.quavaren.wallaby.LoyaltyFragment;
import com.quavaren.wallaby.feature.Registration;
import com.quavaren.wallaby.volley.BenNamingStrategy;
import com.quavaren.wallaby.volley.GsonAuthRequest;

/**
 * A client of a sign-in service: signs a member in with e-mail and password (a request signed
 * with the app's own credentials gives an access token) and then asks who the member is with
 * that token. Its loyalty screen is the sign-in form, then the member who is signed in.
 */
public abstract class SignInClient implements RegistrationClient {

    public interface Listener extends Response.ErrorListener {
        void onSignedIn(Member member);
    }

    /**
     * The member as the service's member call gives it.
     */
    public static class Member {
        private String _email;
        private String _name;

        public String getEmail() {
            return _email;
        }

        public String getName() {
            return _name;
        }
    }

    private static class Credentials {
        private final String _email;
        private final String _password;

        Credentials(String email, String password) {
            _email = email;
            _password = password;
        }
    }

    private static class Session {
        private String _accessToken;
    }

    private final FragmentActivity _activity;
    private final Registration _feature;
    private final String _signInUrl;
    private final String _memberUrl;
    private final String _appCredentials;
    private Member _member;

    /**
     * @param signInUrl The url that takes the member's credentials and gives a session
     * @param memberUrl The url that tells who holds a session's access token
     * @param appCredentials The app's own credentials with the service, as "id:secret"
     * @param showOnLaunch Whether the loyalty screen opens once the activity shows its first screen
     */
    protected SignInClient(FragmentActivity activity, final RegistrationFeatureProvider featureProvider,
                           final Registration feature, String signInUrl, String memberUrl,
                           String appCredentials, boolean showOnLaunch) {
        _activity = activity;
        _feature = feature;
        _signInUrl = signInUrl;
        _memberUrl = memberUrl;
        _appCredentials = appCredentials;
        if (showOnLaunch) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    featureProvider.showFeatureFragment(feature, getLoyaltyFragment());
                }
            });
        }
    }

    @Override
    public Fragment getLoyaltyFragment() {
        return LoyaltyFragment.newInstance(_feature, this);
    }

    public Member getMember() {
        return _member;
    }

    public void signOut() {
        _member = null;
    }

    public void signIn(String email, String password, final Listener listener) {
        final RequestQueue queue = QuavaRenRequestQueue.getInstance(_activity);
        String body = new GsonBuilder().setFieldNamingStrategy(new BenNamingStrategy()).create()
                .toJson(new Credentials(email, password));
        AuthInfo app = new AuthInfo("Basic", Base64.encodeToString(_appCredentials.getBytes(), Base64.NO_WRAP));
        queue.add(new GsonAuthRequest<>(Session.class, app, Request.Method.POST, _signInUrl, body,
                new Response.Listener<Session>() {
                    @Override
                    public void onResponse(Session session) {
                        queue.add(new GsonAuthRequest<>(Member.class, new AuthInfo("Bearer", session._accessToken),
                                Request.Method.GET, _memberUrl, null, new Response.Listener<Member>() {
                                    @Override
                                    public void onResponse(Member member) {
                                        _member = member;
                                        listener.onSignedIn(member);
                                    }
                                }, listener));
                    }
                }, listener));
    }
}
