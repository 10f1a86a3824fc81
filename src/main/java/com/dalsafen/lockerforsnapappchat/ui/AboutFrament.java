package com.dalsafen.lockerforsnapappchat.ui;

import android.app.Fragment;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsafen.lockerforsnapappchat.R;

import app.helper.AppConfig;
import app.helper.AppHelper;

import java.util.Calendar;

public class AboutFrament extends Fragment {

    public TextView appversion, copyright, url;
    public ImageView rateme;
    public ImageView img1;


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes the host activity's menu items so none show over this screen; this callback only
        // runs because onCreateView calls setHasOptionsMenu(true).
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout of the rootView from XML
        View rootView = inflater.inflate(R.layout.about, container, false);
        try {
            setHasOptionsMenu(true);

            appversion = (TextView) rootView.findViewById(R.id.app_version);

            url = (TextView) rootView.findViewById(R.id.url);
            copyright = (TextView) rootView.findViewById(R.id.copyright);
            rateme = (ImageView) rootView.findViewById(R.id.rate_me);
            img1 = (ImageView) rootView.findViewById(R.id.img1);
            final String currentYear = "" + Calendar.getInstance().get(Calendar.YEAR);
            copyright.setText(getResources().getString(R.string.copyright, currentYear));
            PackageInfo pInfo;

            // Looks up this app's own package; if NameNotFoundException were thrown here, the
            // catch below would skip attaching both click listeners, leaving the links inert.
            pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            appversion.setText(String.valueOf(" : " + pInfo.versionName));


            url.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppHelper.openUrl(getActivity(), AppConfig.productFeaturesUrl);
                }
            });

            rateme.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds the store page address from this app's package name, so the link
                    // follows the installed application id.
                    AppHelper.openUrl(getActivity(), "http://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
                }
            });

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, not once, so the title comes back when the user returns to this
        // fragment.
        getActivity().setTitle("About");
    }
}
