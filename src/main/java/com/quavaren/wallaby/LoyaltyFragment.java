/*
 * Builds the loyalty screen from an inflated layout and a Registration argument, and runs sign-in
 * through a SignInClient. The client is handed over in newInstance as a plain field, not in the
 * arguments. If the fragment is recreated the field is null, and onCreateView fetches the client
 * from the host activity. The sign-in button checks both fields and calls signIn with this
 * fragment as listener; onSignedIn and onErrorResponse touch the form only while the view exists.
 * showMember switches between the form and the signed-in panel from the client's current member.
 * It runs when the view is built, after sign-in and after sign-out.
 */
package com.quavaren.wallaby;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quavaren.registration.SignInClient;
import com.quavaren.wallaby.feature.FeatureSupportInterface;
import com.quavaren.wallaby.feature.Registration;
import com.quavaren.wallaby.util.ErrorTextWatcher;
import com.quavaren.wallaby.util.TextInputLayoutHelper;

/**
 * A sign-in client's loyalty screen: the REGISTRATION feature's reason and legal link, the
 * sign-in form (e-mail and password) and, once signed in, who is signed in.
 */
public class LoyaltyFragment extends Fragment implements SignInClient.Listener {

    private static final String ARG_FEATURE = "feature";

    /**
     * Kept outside the Bundle, so it is lost when the fragment is recreated; onCreateView then
     * takes it from the host activity.
     */
    private SignInClient _client;
    private View _form;
    private View _member;
    private TextView _signedIn;
    private EditText _email;
    private EditText _password;

    public static LoyaltyFragment newInstance(Registration feature, SignInClient client) {
        Bundle args = new Bundle();
        args.putParcelable(ARG_FEATURE, feature);
        LoyaltyFragment fragment = new LoyaltyFragment();
        fragment.setArguments(args);
        fragment._client = client;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (_client == null) {
            // The host activity must implement FeatureSupportInterface and return a SignInClient
            // here.
            _client = (SignInClient) ((FeatureSupportInterface) getActivity()).getRegistrationClient();
        }
        final Registration feature = getArguments().getParcelable(ARG_FEATURE);
        View view = inflater.inflate(R.layout.settings_loyalty, container, false);
        ((TextView) view.findViewById(R.id.settings_loyalty_reason)).setText(feature.getReasonText());
        Button legal = view.findViewById(R.id.settings_loyalty_legal);
        legal.setText(feature.getLegalButtonText());
        // Without a link the button is hidden and cannot be tapped, so the listener runs only when
        // a link exists.
        legal.setVisibility(feature.getLegalButtonLink() != null ? View.VISIBLE : View.GONE);
        legal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(feature.getLegalButtonLink())));
            }
        });

        _form = view.findViewById(R.id.settings_loyalty_form);
        _member = view.findViewById(R.id.settings_loyalty_member);
        _signedIn = view.findViewById(R.id.settings_loyalty_signed_in);
        _email = view.findViewById(R.id.settings_loyalty_email);
        _password = view.findViewById(R.id.settings_loyalty_password);
        ErrorTextWatcher.watch(_email, true);
        ErrorTextWatcher.watch(_password, false);
        view.findViewById(R.id.settings_loyalty_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed e-mail is both checked and sent; the password is sent as typed.
                String email = _email.getText().toString().trim();
                boolean isEmail = Patterns.EMAIL_ADDRESS.matcher(email).matches();
                // Both errors can show at once, and signIn is called only when the e-mail matches
                // and the password is not empty. A bad e-mail with an empty password shows two
                // errors and sends nothing.
                if (!isEmail) {
                    showError(_email, R.string.settings_loyalty_bad_email);
                }
                if (_password.length() == 0) {
                    showError(_password, R.string.settings_loyalty_no_password);
                } else if (isEmail) {
                    _client.signIn(email, _password.getText().toString(), LoyaltyFragment.this);
                }
            }
        });
        view.findViewById(R.id.settings_loyalty_sign_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Signing out has no callback, so the view is switched back to the form right
                // away.
                _client.signOut();
                showMember();
            }
        });
        showMember();
        return view;
    }

    private void showError(EditText editText, int messageId) {
        // Each field must sit inside a TextInputLayout that the helper can find, since the error
        // is set on that layout.
        TextInputLayout layout = TextInputLayoutHelper.getTextInputLayout(editText);
        layout.setErrorEnabled(true);
        layout.setError(getString(messageId));
    }

    /**
     * The form while nobody is signed in, else who is.
     */
    private void showMember() {
        SignInClient.Member member = _client.getMember();
        _form.setVisibility(member == null ? View.VISIBLE : View.GONE);
        _member.setVisibility(member != null ? View.VISIBLE : View.GONE);
        if (member != null) {
            _signedIn.setText(getString(R.string.settings_loyalty_signed_in, member.getName(), member.getEmail()));
        }
    }

    @Override
    public void onSignedIn(SignInClient.Member member) {
        if (getView() != null) {
            // The password is cleared once sign-in succeeds, so it is not left in the hidden form.
            _password.setText(null);
            showMember();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (getView() != null) {
            // Any failed request shows the refused message on the password field.
            showError(_password, R.string.settings_loyalty_refused);
        }
    }
}
