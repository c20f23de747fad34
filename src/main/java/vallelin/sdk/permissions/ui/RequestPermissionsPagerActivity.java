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
import java.util.List;

import vallelin.sdk.R;

/**
 * Asks for the permissions it is started with, one page each: Allow asks the system, Not now
 * defers. After a first refusal it shows why they are needed; a second one ends it.
 */
public class RequestPermissionsPagerActivity extends RequestPermissionsBaseActivity
        implements RequestPagerAdapter.AdapterFactory {
    private TextView rationale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) return;
        setContentView(R.layout.sdk2_permissions);
        final RequestPagerAdapter adapter = new RequestPagerAdapter(this);
        adapter.addPermissions(getDeniedPermissions());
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
    }

    @Override
    protected void onShowRationale(Collection<Permission> declinedPermissions) {
        final List<String> reasons = new ArrayList<>();
        for (Permission permission : declinedPermissions) {
            if (permission.rationale() != null) reasons.add(permission.rationale());
        }
        rationale.setText(TextUtils.join("\n", reasons));
        rationale.setVisibility(View.VISIBLE);
    }

    @Override
    public RequestPagerAdapter.ViewHolder createHolder(LayoutInflater inflater, ViewGroup parent) {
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
