/*
 * Builds a non-cancelable, paged dialog that advertises other apps, with one page for each listed
 * app that is not yet installed. The constructor reads four string arrays and calls loadApps,
 * which filters the fixed package list into apps. showDialog binds apps to a view pager and keeps
 * the dots, the action button label and currentPage in step with the selected page. Tapping the
 * action button opens the store listing for the current page's app. Skip and the action button
 * also write a show-nag flag through AppPrefs before dismissing.
 */
package app.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dalsafen.lockerforsnapappchat.R;
import com.dalsafen.lockerforsnapappchat.utils.HeightWrappingViewPager;

import java.util.ArrayList;
import java.util.List;

import util.AppInfoProvider;

public class VirusNagDialog {

    public Activity activity;

    /**
     * Filled from resource arrays in the constructor; index i in these four arrays, appPackages
     * and appIcons all describe the same app.
     */
    public String[] names;
    public String[] headings;
    public String[] subheadings;
    public String[] descriptions;
    public AlertDialog dialog;
    /**
     * Assigned only in showDialog, so updateDots works only after showDialog has inflated the
     * layout.
     */
    public LinearLayout dotLayout;
    /**
     * Index of the selected pager page, written by onPageSelected; the action button reads it to
     * pick which package to open, and 0 matches the first page shown.
     */
    public int currentPage = 0;

    // Chat apps; the locker for one is offered only when that chat app is installed
    public String[] chatPackages = new String[]{"com.whatsapp", "com.instagram.android"};

    /**
     * Indexes 0 to 6 are offered whenever they are not installed; indexes 7 and 8 are paired, in
     * order, with chatPackages.
     */
    public String[] appPackages = new String[]{"com.dalsafen.kidsnumbergame", "com.dalsafen.abcddrawing", "com.dalsafen.social_fever",

            "com.dalsafen.photosrecovery", "com.dalsafen.cleaner", "com.duplicatefilefixer",
            "com.dalsafen.duplicatecontactfixer", "com.dalsafen.lockerforwhatsapp","com.dalsafen.lockerforinstagram"};

    /**
     * One drawable per entry of appPackages, in the same order.
     */
    public int appIcons[] = {R.drawable.kidsmaths_img, R.drawable.abc_img,
            R.drawable.sf_img, R.drawable.pr_img, R.drawable.sac_img, R.drawable.dff_img,R.drawable.dcf_img,R.drawable.lfw_img,R.drawable.lfi_img};

    /**
     * Pages in pager order, appended once by loadApps during construction.
     */
    public List<AppEntry> apps = new ArrayList<>();

    /**
     * These static accessors let the anonymous listeners in showDialog read and write this
     * instance's fields.
     */
    public static Activity getActivity(VirusNagDialog nagDialog) {
        return nagDialog.activity;
    }

    public static AlertDialog getDialog(VirusNagDialog nagDialog) {
        return nagDialog.dialog;
    }


    public static int getCurrentPage(VirusNagDialog nagDialog) {
        return nagDialog.currentPage;
    }

    public static int setCurrentPage(VirusNagDialog nagDialog, int currentPage) {
        nagDialog.currentPage = currentPage;
        return currentPage;
    }

    /**
     * Data for one pager page, copied from the parallel arrays at a single index.
     */
    public static class AppEntry {
        public String name;
        public String description;
        public int iconResId;
        public String heading;
        public String subheading;
        public String packageName;

        public String getDescription() {
            return this.description;
        }

        public String getPackageName() {
            return this.packageName;
        }

        public String getName() {
            return this.name;
        }

        public String getHeading() {
            return this.heading;
        }

        public int getIconResId() {
            return this.iconResId;
        }

        public String getSubheading() {
            return this.subheading;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setHeading(String heading) {
            this.heading = heading;
        }
        public void setIconResId(int icon) {
            this.iconResId = icon;
        }
        public void setSubheading(String subheading) {
            this.subheading = subheading;
        }
    }

    /**
     * The arrays must be loaded before loadApps, which indexes them; loadApps only appends, so
     * calling it again would duplicate pages.
     */
    public VirusNagDialog(Activity activity) {
        this.activity = activity;
        descriptions = activity.getResources().getStringArray(R.array.app_des);
        names = activity.getResources().getStringArray(R.array.app_name);
        headings = activity.getResources().getStringArray(R.array.top_main_heading);
        subheadings = activity.getResources().getStringArray(R.array.top_main_subheading);
        loadApps();
    }

    public static void openPlayStore(Context context, String packageName, boolean convertPackageToAppId) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName+
                "&referrer=utm_source%3Dandroid_app_locker_for_whatschatapp_slider_ads%26utm_medium%3Dinside_android_app_slider%26utm_term%3Dlfw_slider%26utm_content%3Dlfw_data_slider%26utm_campaign%3Dandroid_app_locker_for_whatschatapp_install_slider_ads%26anid%3Dadmob"));
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK, because there is no current task to join.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Rebuilds every dot on each call: one gray TextView per app, then the one at currentPage is
     * recolored with colorPrimary, so currentPage must be below apps.size(). With three apps and
     * page 1, the middle dot is highlighted.
     */
    public void updateDots(int currentPage) {
        TextView[] dots = new TextView[apps.size()];
        // Clearing first keeps the row at exactly apps.size() dots across repeated calls.
        dotLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(activity);
            // The dot glyph comes from an HTML character reference.
            dots[i].setText(Html.fromHtml("&#9673;"));
            dots[i].setTextSize(15);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(5, 0, 0, 0);
            dots[i].setLayoutParams(params);
            dots[i].setTextColor(activity.getResources().getColor(R.color.darker_gray));
            dotLayout.addView(dots[i]);
        }

        dots[currentPage].setTextColor(activity.getResources().getColor(R.color.colorPrimary));
    }

    public void loadApps() {
        int chatPackageIndex = 0;
        // names drives the loop while appPackages and appIcons hold nine entries, so the resource
        // arrays must line up with them entry for entry.
        for (int i = 0; i < names.length; i++) {
            // For i = 7 and 8, chatPackageIndex is 0 and then 1. Entry 7 is offered only if
            // chatPackages[0] is installed and appPackages[7] is not, and entry 8 likewise with
            // chatPackages[1].
            if (i >= 7) {
                if ((AppInfoProvider.isAppInstalled(activity, chatPackages[chatPackageIndex])) && (!AppInfoProvider.isAppInstalled(activity, appPackages[i]))) {
                    AppEntry app = new AppEntry();
                    app.setName(names[i]);
                    app.setDescription(descriptions[i]);
                    app.setIconResId(appIcons[i]);
                    app.setHeading(headings[i]);
                    app.setSubheading(subheadings[i]);
                    app.setPackageName(appPackages[i]);
                    apps.add(app);
                }
                // Advances whether or not the entry was added, which keeps chatPackageIndex equal
                // to i - 7.
                chatPackageIndex++;
            } else {
                // Entries below 7 are skipped only when their own package is already installed.
                if (!AppInfoProvider.isAppInstalled(activity, appPackages[i])) {
                    AppEntry app = new AppEntry();
                    app.setName(names[i]);
                    app.setDescription(descriptions[i]);
                    app.setHeading(headings[i]);
                    app.setSubheading(subheadings[i]);
                    app.setIconResId(appIcons[i]);
                    app.setPackageName(appPackages[i]);
                    apps.add(app);
                }
            }
        }

    }

    public void showDialog() {
        View view = activity.getLayoutInflater().inflate(R.layout.virus_nag_layout, null);

        final Button knowMoreButton = view.findViewById(R.id.btn_know_more);
        HeightWrappingViewPager viewPager = view.findViewById(R.id.viewpager);
        TextView skipButton = view.findViewById(R.id.tv_skip);
        dotLayout = view.findViewById(R.id.layout_dot);


        // set the bottom button text for the first app
        if (apps.get(0).getName().contains("Locker"))
            knowMoreButton.setText(activity.getResources().getString(R.string.lock_chat));
        else if (apps.get(0).getName().contains("Kids"))
            knowMoreButton.setText(activity.getResources().getString(R.string.kids_math));
        else if (apps.get(0).getName().contains("ABCD"))
            knowMoreButton.setText(activity.getResources().getString(R.string.abcd));
        else if(apps.get(0).getName().contains("Social fever"))
            knowMoreButton.setText(activity.getResources().getString(R.string.social_fevr));
        else knowMoreButton.setText(activity.getResources().getString(R.string.start_Scan));
        // The adapter gets the same apps list, so a pager position is also an index into apps and
        // into the dots.
        viewPager.setAdapter(new AppPagerAdapter(activity, apps));
        // Measures the pager with unspecified width and height before it is placed in the dialog.
        viewPager.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        dialog = new AlertDialog.Builder(activity).create();
        dialog.setView(view);
        // Because the dialog is not cancelable, the back key closes it only through the key
        // listener set below.
        dialog.setCancelable(false);
        // With a single page, no dots are drawn.
        if (apps.size() > 1) updateDots(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Redraws the dots, relabels the button using the same substring order as the
                // first page, then records position for the action button.
                if (apps.size() > 1) updateDots(position);
                if (apps.get(position).getName().contains("Locker"))
                    knowMoreButton.setText(getActivity(VirusNagDialog.this).getResources().getString(R.string.lock_chat));
                else if (apps.get(position).getName().contains("Kids"))
                    knowMoreButton.setText(getActivity(VirusNagDialog.this).getResources().getString(R.string.kids_math));
                else if (apps.get(position).getName().contains("ABCD"))
                    knowMoreButton.setText(getActivity(VirusNagDialog.this).getResources().getString(R.string.abcd));
                else if(apps.get(position).getName().contains("Social fever"))
                    knowMoreButton.setText(getActivity(VirusNagDialog.this).getResources().getString(R.string.social_fevr));
                else knowMoreButton.setText(getActivity(VirusNagDialog.this).getResources().getString(R.string.start_Scan));
                setCurrentPage(VirusNagDialog.this, position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip stores false through AppPrefs before closing.
                AppPrefs.setShowNag(false);
                getDialog(VirusNagDialog.this).dismiss();

            }
        });

        knowMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                        // Stores true, opens the store page for the app on the current page, then
                        // closes the dialog.
                        AppPrefs.setShowNag(true);

                openPlayStore(getActivity(VirusNagDialog.this), apps.get(getCurrentPage(VirusNagDialog.this)).getPackageName(), true);

                getDialog(VirusNagDialog.this).dismiss();
            }
        });

        // getIdentifier looks up the style by name at runtime and yields 0 when the app has no
        // style of that name.
        dialog.getWindow().getAttributes().windowAnimations = activity.getResources().getIdentifier("Theme_Dialog_Translucent", "style", activity.getPackageName());
        dialog.show();
        // Runs right after show(), so the flag is false while the dialog is open; a later tap on
        // the action button overwrites it with true.
        AppPrefs.setShowNag(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                // back dismisses the dialog; every key is consumed
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    arg0.dismiss();
                }
                return true;
            }

        });
    }
}
