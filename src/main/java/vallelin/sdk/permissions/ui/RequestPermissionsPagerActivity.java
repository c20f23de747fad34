/*
 * Shows a pager of permission pages, with Allow and Not now buttons and a rationale text. onCreate
 * asks the ad server, through requestStrategy, for a text-creative strategy covering the
 * permissions currently reported as denied. When the reply comes, show() fills the pager. A usable
 * first strategy becomes a single page and is reported through presentingStrategy. A missing body,
 * a failed call or an incomplete strategy falls back to one page per denied permission. The
 * buttons call the base class's requestPermissions and deferRequestPermissions, and the base class
 * calls onShowRationale with the declined permissions.
 */
package vallelin.sdk.permissions.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import vallelin.sdk.AndroidDeviceInfo;
import vallelin.sdk.R;
import vallelin.sdk.rest.HttpClient;
import vallelin.sdk.rest.XappRestApi;
import vallelin.sdk.rest.models.Strategy;
import vallelin.sdk.rest.models.StrategyDevice;
import vallelin.sdk.rest.models.StrategyRequest;
import vallelin.sdk.rest.models.StrategyRequestResponse;

/**
 * Asks for the permissions it is started with: the ad server's strategy for them, with its
 * creative, when the server has one (and is then told the outcome), else one page each. Allow asks
 * the system, Not now defers. After a first refusal it shows why they are needed; a second one
 * ends it.
 */
public class RequestPermissionsPagerActivity extends RequestPermissionsBaseActivity
        implements RequestPagerAdapter.AdapterFactory {
    /**
     * The host's keys at the ad server.
     */
    public static final String PARAM_API_KEY = "apiKey", PARAM_APP_KEY = "appKey";

    /**
     * Text view that onShowRationale fills and then makes visible.
     */
    private TextView rationale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base onCreate may already have finished the activity; then no views are set up and
        // no strategy request is sent.
        if (isFinishing()) return;
        setContentView(R.layout.sdk2_permissions);
        final RequestPagerAdapter adapter = new RequestPagerAdapter(this);
        ((ViewPager) findViewById(R.id.sdk2_permission_pager)).setAdapter(adapter);
        rationale = findViewById(R.id.sdk2_permission_rationale);
        findViewById(R.id.sdk2_permission_allow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestPermissions();
            }
        });
        findViewById(R.id.sdk2_permission_defer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deferRequestPermissions();
            }
        });
        // Only the permission names go to the server, taken from the denied permissions at this
        // moment.
        final List<String> names = new ArrayList<>();
        for (Permission permission : getDeniedPermissions()) {
            names.add(permission.permission());
        }
        // Missing intent extras give null keys, and the request is still sent with them.
        final StrategyRequest request = StrategyRequest.newRequest(getIntent().getStringExtra(PARAM_API_KEY),
                getIntent().getStringExtra(PARAM_APP_KEY)).addCreativeType(StrategyRequest.CREATIVE_TYPE_TEXT)
                .addPermissions(names).device(new StrategyDevice.Builder(new AndroidDeviceInfo(this)).build()).build();
        HttpClient.retrofit().create(XappRestApi.class).requestStrategy(request)
                .enqueue(new Callback<StrategyRequestResponse>() {
                    @Override
                    public void onResponse(Call<StrategyRequestResponse> call, final Response<StrategyRequestResponse> response) {
                        // Only the first strategy is used, and a reply without a body is handled
                        // like a failed call.
                        show(adapter, response.body() == null ? null : response.body().strategyAt(0));
                    }

                    @Override
                    public void onFailure(Call<StrategyRequestResponse> call, Throwable t) {
                        show(adapter, null);
                    }
                });
    }

    private void show(final RequestPagerAdapter adapter, final Strategy strategy) {
        // show() posts its work to the UI thread in every case, so it does not depend on which
        // thread Retrofit calls back on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A strategy without an Android permission name or a first creative is ignored,
                // and the denied list is shown just as when the call failed.
                if (strategy != null && strategy.permissionAndroidName() != null && strategy.creativeAt(0) != null) {
                    // The strategy is reported before its page is added, together with the base
                    // url the request went to.
                    presentingStrategy(HttpClient.baseUrl, strategy, strategy.creativeAt(0));
                    adapter.addPermissions(Collections.singletonList(Permission.newPermission(strategy).build()));
                } else {
                    adapter.addPermissions(getDeniedPermissions());
                }
            }
        });
    }

    @Override
    protected void onShowRationale(Collection<Permission> declinedPermissions) {
        final List<String> reasons = new ArrayList<>();
        for (Permission permission : declinedPermissions) {
            // Permissions without rationale text are skipped; if none has one, the view is shown
            // with empty text.
            if (permission.rationale() != null) reasons.add(permission.rationale());
        }
        rationale.setText(TextUtils.join("\n", reasons));
        rationale.setVisibility(View.VISIBLE);
    }

    @Override
    public RequestPagerAdapter.ViewHolder createHolder(LayoutInflater inflater, ViewGroup parent) {
        // Each page inflates the page layout. onBind sets the title, and sets the image only when
        // the permission has a drawable resource; otherwise the layout's own image stays.
        return new RequestPagerAdapter.ViewHolder(inflater, parent, R.layout.sdk2_permission_page) {
            @Override
            public void onBind(Permission item) {
                ((TextView) itemView().findViewById(R.id.sdk2_permission_title)).setText(item.getName());
                if (item.hasResourceDrawable()) {
                    ((ImageView) itemView().findViewById(R.id.imgPermPic)).setImageResource(item.imageResourceDrawable());
                }
            }
        };
    }
}
