/*
 * Shows a status-specific message from its arguments Bundle and, for some statuses, a button. The
 * button opens another app by package name or, when that app is not installed, its store listing
 * through a market: URI. Whoever creates the fragment must supply a Bundle with "Status" and
 * "Description"; init reads it once the views exist.
 */
package com.velvivan.imepaysdk.presentation.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.velvivan.imepaysdk.R;
import com.velvivan.imepaysdk.utils.Constants;

public class DownloadImePayFragment extends BaseFragment implements View.OnClickListener {

    Button download;
    TextView desc;
    Bundle bundle;
    int status;
    String description;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dowload_imepay, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        download = view.findViewById(R.id.btn_downloadImepay);
        desc = view.findViewById(R.id.tv_desc);
        init();
    }

    public void init() {
        hideKeyboard();

        bundle = this.getArguments();
        // getInt returns 0 when "Status" is absent; a status that matches no case leaves the text
        // and the button as laid out.
        status = bundle.getInt("Status");
        description = bundle.getString("Description");

        showDescription(status, description);

        download.setOnClickListener(this);

    }

    /**
     * The missing-registration statuses show the text and the button. The ticket-limit status
     * hides the button but keeps its space. Insufficient balance shows the button relabelled with
     * add_now, then falls through to default, which only breaks.
     */
    private void showDescription(int status, String description) {
        switch (status) {
            case Constants.RESPONSE_STATUS_NEGATIVE_MISSNEPAL:
            case Constants.RESPONSE_STATUS_NOT_REGISTERED_CUSTOMER:
                desc.setText(description);
                download.setVisibility(View.VISIBLE);
                break;
            case Constants.RESPONSE_STATUS_EXCEEDED_100_TICKETS:
                desc.setText(description);
                download.setVisibility(View.INVISIBLE);
                break;
            case Constants.RESPONSE_STATUS_INSUFFICIENT_BALANCE:
                desc.setText(description);
                download.setVisibility(View.VISIBLE);
                download.setText(R.string.add_now);
            default:
                break;
        }
    }

    private final String IMEPAY_PACKAGE_NAME = "com.velvivan.imepay";

    @Override
    public void onClick(View v) {
        try {
            // Launches the installed app, or else opens its listing in a store app;
            // FLAG_ACTIVITY_NEW_TASK starts that activity in its own task.
            if (isPackageInstalled(getContext())) {
                Intent intent = getContext().getPackageManager().
                        getLaunchIntentForPackage(IMEPAY_PACKAGE_NAME);

                startActivity(intent);
            } else {
                final String url = "market://details?id=" + IMEPAY_PACKAGE_NAME;

                Intent i = new Intent(Intent.ACTION_VIEW);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setData(Uri.parse(url));
                startActivity(i);

            }
        } catch (Exception e) {

        }

    }
    /**
     * Treats the package as installed unless getPackageInfo throws NameNotFoundException.
     */
    private boolean isPackageInstalled(Context mContext) {
        boolean found = true;
        try {
            mContext.getPackageManager().getPackageInfo(IMEPAY_PACKAGE_NAME, 0);
        } catch (PackageManager.NameNotFoundException e) {
            found = false;
        }
        return found;

    }
}
