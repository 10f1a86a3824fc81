/*
 * Runs the app's main screen: a navigation drawer whose entries either swap fragments into the
 * content frame or open other screens, a bottom banner ad with an in-house app promotion as
 * fallback, and the permission dialogs that send the user to system settings. onCreate builds the
 * toolbar, drawer and adapter, starts a background store-page version check that may end in an
 * update dialog, and selects the first drawer entry. Each onResume checks whether the
 * accessibility service is running and enabled, shows the matching permission dialog or guide,
 * reselects the home entry and posts the banner load 200 ms later. The static permissionPending
 * flag is raised before every hand-off to another screen, and back presses fold the fragment back
 * stack down to a single home fragment.
 */
package com.dalsafen.lockerforsnapappchat.ui;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.lockapp.ui.DrawerAdapter;
import app.helper.AccessibilityPrefs;
import app.helper.AppConfig;
import app.helper.AppHelper;
import app.helper.AppPrefs;
import app.helper.VirusNagDialog;

import model.AppInfo;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.bumptech.glide.Glide;
import com.dalsafen.lockerforsnapappchat.R;
import com.dalsafen.lockerforsnapappchat.UILApplication;
import com.dalsafen.lockerforsnapappchat.service.AccessibilityServiceHandler4;

import java.util.Iterator;
import java.util.Set;

import net.jalvovia.HttpConnector;

import util.AppInfoProvider;

public class HomeActivity extends BaseActivity {
    public Toolbar toolbar;
    public DrawerLayout drawerLayout;
    public ListView drawerList;
    /**
     * Drawer labels in drawer position order; setTitle in selectDrawerItem indexes this array with
     * the same position the switch there uses.
     */
    public String[] drawerItemNames;
    public ActionBarDrawerToggle drawerToggle;
    public TextView titleText, descText, limitedPeriodText;
    public ImageView appIconView;
    public LinearLayout contentLayout, bottomBannerLayout;
    /**
     * In-house promotion view: hidden when a banner loads, shown when the banner fails, and filled
     * by refreshAppInfo.
     */
    public View adCustomView;

    public Handler handler;
    public Dialog loadingDialog;

    /**
     * Static, so it is shared by every instance; it holds the drawer position of the fragment last
     * shown and onResume resets it to 0.
     */
    public static int currentMenuIndex = 0;
    /**
     * Last clicked drawer position; entries that only open something outside the content frame
     * (share, store page, privacy policy) put it back to 0.
     */
    public int selectedDrawerIndex = 0;
    /**
     * Static flag raised before each permission, share or passcode hand-off in this class; this
     * class never clears it.
     */
    public static boolean permissionPending = false;
    /**
     * Single slot shared by showPermissionDialog and showPermissionPrompt; both return early while
     * it is showing, so only one of them is on screen at a time.
     */
    public AlertDialog permissionDialog;
    public VirusNagDialog virusNagDialog;
    public String title = "";
    /**
     * Promotion data filled by refreshAppInfo; the install button opens the store page for its
     * package name.
     */
    public AppInfo appInfo;
    /**
     * Armed by the first back press on the home fragment and cleared again 2500 ms later.
     */
    public boolean backPressedOnce = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        Window window = getWindow();
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to take effect, and
        // the translucent-status flag is cleared because it would override that colour.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(ContextCompat.getColor(HomeActivity.this, R.color.colorPrimaryDark));
        try {
            // Asks for dark status bar icons to suit the light primary-dark colour; any failure is
            // only printed.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler = new Handler();
        loadingDialog = new Dialog(this, R.style.DialogTheme);
        try {
            // getExtras() is null when the activity starts without extras, so this lookup sits
            // inside the catch.
            getIntent().getExtras().getString("isclicked");
        } catch (Exception e) {
            e.printStackTrace();
        }
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Enabling the home button makes the toolbar's navigation icon reach onOptionsItemSelected
        // as android.R.id.home, where it toggles the drawer.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        bottomBannerLayout = (LinearLayout) findViewById(R.id.bottom_banner_llayout);
        drawerList = (ListView) findViewById(R.id.listView_drawer_item);
        contentLayout = (LinearLayout) findViewById(R.id.linearLayout);
        appIconView = (ImageView) findViewById(R.id.app_icon);
        descText = (TextView) findViewById(R.id.desc);
        limitedPeriodText = (TextView) findViewById(R.id.tv_limited_period);
        titleText = (TextView) findViewById(R.id.title);
        // The name and icon arrays are read in the same position order, and that order is what the
        // switch in selectDrawerItem relies on.
        drawerItemNames = getResources().getStringArray(R.array.name_array);
        TypedArray drawerItemIcons = getResources().obtainTypedArray(R.array.icon_array);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList.setAdapter(new DrawerAdapter(this, drawerItemNames, drawerItemIcons));
        // Runs the store-page scrape off the main thread; VersionCheckTask.onPostExecute decides
        // on the update dialog.
        new VersionCheckTask().execute();
        // Shows the home fragment at start; the work runs 300 ms later on the main thread.
        selectDrawerItem(0);
        virusNagDialog = new VirusNagDialog(HomeActivity.this);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                selectedDrawerIndex = position;
                selectDrawerItem(selectedDrawerIndex);
            }
        });

        // Ties the toolbar's hamburger icon to the drawer; onPostCreate and onConfigurationChanged
        // keep its state in step.
        drawerToggle = new ActionBarDrawerToggle(HomeActivity.this, drawerLayout, toolbar, R.string.drawer_open_content_desc, R.string.drawer_close_content_desc);
        // Set the drawer toggle as the DrawerListener
        drawerLayout.setDrawerListener(drawerToggle);
        adCustomView = findViewById(R.id.adCustomView);
        findViewById(R.id.install).setOnClickListener(view -> VirusNagDialog.openPlayStore(HomeActivity.this, appInfo.getPackageName(), true));
        // The nag dialog is shown only when the preference allows it and its app list holds at
        // least one entry.
        if (AppPrefs.isShowNag() && virusNagDialog.apps != null && virusNagDialog.apps.size() != 0) {
            virusNagDialog.showDialog();
        }
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                String data = "";

                // Joins every extra as "key: value" followed by a blank line; bundle.get returns
                // any type, which string concatenation turns into text.
                Set<String> keys = bundle.keySet();
                Iterator<String> it = keys.iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    data += key + ": " + bundle.get(key) + "\n\n";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Mirrors the checkbox on the accept button, using the green shape when checked and the grey
     * one otherwise; the state comes from the checkbox itself, not from the listener arguments.
     */
    private void updateAcceptButton(CheckBox chk_alertDialog, TextView txtAccept, CompoundButton compoundButton, boolean b) {
        if (chk_alertDialog.isChecked()) {
            txtAccept.setBackground(ContextCompat.getDrawable(HomeActivity.this, R.drawable.buttonshape_accept));
        } else {
            txtAccept.setBackground(ContextCompat.getDrawable(HomeActivity.this, R.drawable.buttonshape_accept_grey));
        }
    }

    private void onAcceptClicked(int permissionType, CheckBox chk_alertDialog, View v) {
        // The request state is set to 1 for every permission type before branching, even when the
        // type-1 branch ends in a toast.
        AppConfig.permissionRequestState = 1;
        if (permissionType == 1) {
            // For accessibility the checkbox acts as a consent gate: unchecked, the dialog stays
            // open and only a toast appears.
            if (chk_alertDialog.isChecked()) {
                if (permissionDialog != null) {
                    permissionDialog.dismiss();
                }
                permissionPending = true;
                AppHelper.openAccessibilitySettings(HomeActivity.this, false);
            } else {
                Toast.makeText(HomeActivity.this, "Please Tap to accept Accessibility Permission", Toast.LENGTH_SHORT).show();
            }
        } else if (permissionType == 2) {
            if (permissionDialog != null) {
                permissionDialog.dismiss();
            }
            permissionPending = true;
            // Opens the overlay-permission screen for this package only; the result arrives under
            // request code 1010, which onActivityResult here passes to the superclass only.
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivityForResult(intent, 1010);
        } else {
            if (permissionDialog != null) {
                permissionDialog.dismiss();
            }
            permissionPending = true;
            // Clearing the first-run flag stops onResume from showing the auto-start prompt (type
            // 3) again, since that prompt needs AppPrefs.isFirst().
            AppPrefs.setFirst(false);
            AppHelper.openAutoStartSettings(HomeActivity.this);
        }
    }

    /**
     * Only dismisses; no flag changes, so the next onResume shows the dialog again while the
     * service is still off or disabled.
     */
    private void onCancelClicked(View v) {
        if (permissionDialog != null) {
            permissionDialog.dismiss();
        }
    }

    /**
     * Wrapper so onResume can post it as a method reference.
     */
    private void scheduleBannerLoad() {
        loadBannerAd();
    }

    /**
     * Replaces whatever is in content_frame; with addToBackStack each call adds one unnamed
     * back-stack entry, which onBackPressed counts. Exceptions such as committing after the state
     * has been saved are caught, and then the fragment is not shown.
     */
    public void showFragment(Fragment fragment, boolean addToBackStack) {
        try {
            FragmentManager manager = getFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.content_frame, fragment);
            if (addToBackStack) {
                transaction.addToBackStack(null);
            }
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showPermissionDialog(final int permissionType) {
        // Returns early while a dialog is already up, so repeated onResume calls don't stack
        // dialogs.
        if (permissionDialog != null && permissionDialog.isShowing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
        LayoutInflater layoutInflater = LayoutInflater.from(HomeActivity.this);
        View promptView = layoutInflater.inflate(R.layout.accessibility_permission_dialog, null);
        builder.setView(promptView);
        // Not cancelable, so only the accept or cancel text can close it.
        builder.setCancelable(false);
        FrameLayout adFrameLL = (FrameLayout) promptView.findViewById(R.id.id_FrameLayout_adp);
        CheckBox chk_alertDialog = (CheckBox) promptView.findViewById(R.id.checkbox);
        TextView txtAccept = (TextView) promptView.findViewById(R.id.txtOk);
        TextView txtCancel = (TextView) promptView.findViewById(R.id.txtCancel);
        chk_alertDialog.setOnCheckedChangeListener((compoundButton, b) -> updateAcceptButton(chk_alertDialog, txtAccept, compoundButton, b));
        // The checkbox is made visible and the accept button coloured only for the accessibility
        // type; for other types the layout's own settings apply and accept does not look at the
        // checkbox.
        if (permissionType == 1) {
            if (chk_alertDialog.isChecked()) {
                txtAccept.setBackground(ContextCompat.getDrawable(HomeActivity.this, R.drawable.buttonshape_accept));
            } else {
                txtAccept.setBackground(ContextCompat.getDrawable(HomeActivity.this, R.drawable.buttonshape_accept_grey));
            }
            chk_alertDialog.setVisibility(View.VISIBLE);
        }
        txtAccept.setOnClickListener(v -> onAcceptClicked(permissionType, chk_alertDialog, v));
        txtCancel.setOnClickListener(this::onCancelClicked);
        permissionDialog = builder.create();
        permissionDialog.show();
    }

    /**
     * System Material alert with only a positive button and no cancel, so Enable is the only way
     * to close it; the HTML message is chosen by type: 1 accessibility, 2 overlay, anything else
     * auto-start.
     */
    public void showPermissionPrompt(final int permissionType) {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
        builder.setCancelable(false);

        builder.setTitle(getResources().getString(R.string.app_name));
        String okText = getResources().getString(R.string.enable);
        if (permissionType == 1) {
            builder.setMessage(Html.fromHtml(getResources().getString(R.string.accessibility_service_des)));

        } else if (permissionType == 2) {
            builder.setMessage(Html.fromHtml(getResources().getString(R.string.overlay_permission_msg)));
        } else {
            builder.setMessage(Html.fromHtml(getResources().getString(R.string.auto_start_permission)));
        }
        builder.setPositiveButton(okText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                permissionDialog.dismiss();
                AppConfig.permissionRequestState = 1;
                if (permissionType == 1) {
                    permissionPending = true;
                    // For accessibility the lock time is stamped with the current time before
                    // settings open.
                    AppPrefs.setLockTime(System.currentTimeMillis());
                    AppHelper.openAccessibilitySettings(HomeActivity.this, false);
                } else {
                    permissionPending = true;
                    if (permissionType == 2) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivityForResult(intent, 1010);
                    } else {
                        AppPrefs.setFirst(false);
                        AppHelper.openAutoStartSettings(HomeActivity.this);
                    }
                }
            }
        });

        permissionDialog = builder.create();
        permissionDialog.show();
    }

    /**
     * Maps densityDpi to a bucket label only on an exact match with a listed constant; in-between
     * densities such as 420 or 560 dpi return "Unknown".
     */
    public final String getDensityBucket() {
        int density = getResources().getDisplayMetrics().densityDpi;
        switch (density) {
            case DisplayMetrics.DENSITY_LOW:
                return "LDPI";
            case DisplayMetrics.DENSITY_MEDIUM:
                return "MDPI";
            case DisplayMetrics.DENSITY_TV:
                return "TV";
            case DisplayMetrics.DENSITY_HIGH:
                return "HDPI";
            case DisplayMetrics.DENSITY_XHIGH:
                return "XHDPI";
            case DisplayMetrics.DENSITY_XXHIGH:
                return "XXHDPI";
            case DisplayMetrics.DENSITY_XXXHIGH:
                return "XXXHDPI";
        }
        return "Unknown";
    }

    public boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Matches by fully qualified class name against the services that ActivityManager reports
        // as running.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public final void loadBannerAd() {
        // Without Play Services no request is made, and the banner and promotion views keep their
        // current visibility.
        if (!AppHelper.checkPlayServices(HomeActivity.this)) {
            return;
        }
        AdRequest adRequest = new AdRequest.Builder().build();

        final AdView banner = (AdView) findViewById(R.id.banner_bottom);
        banner.loadAd(adRequest);
        banner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Loaded banner replaces the promotion view.
                banner.setVisibility(View.VISIBLE);
                adCustomView.setVisibility(View.GONE);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                if (AppConfig.debugEnabled)
                    Toast.makeText(HomeActivity.this, "Error Code->" + error, Toast.LENGTH_SHORT).show();
                // On failure the banner is hidden and the promotion view is shown and refilled
                // through refreshAppInfo.
                banner.setVisibility(View.GONE);
                adCustomView.setVisibility(View.VISIBLE);
                refreshAppInfo();
            }

            @Override
            public void onAdClosed() {
                // Closing the ad only hides the banner and leaves the promotion view as it was.
                banner.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Converts pixels to sp by dividing by scaledDensity; at a scaledDensity of 3.0, 46 px gives
     * 15.33 sp, and setTextSize(float) reads that as sp, so the text is drawn 46 px tall at font
     * scale 1.
     */
    public float pixelsToSp(float px) {
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        return px / scaledDensity;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Run after restore so the hamburger icon matches whether the drawer is open.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /* Called whenever we call invalidateOptionsMenu() */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Closes the drawer and hides the keyboard at once, then runs the entry's action 300 ms later
     * on a Handler tied to the main looper.
     */
    public void selectDrawerItem(final int index) {
        drawerLayout.closeDrawer(Gravity.START);
        AppHelper.hideKeyboard(this);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                switch (index) {
                    case 0:
                        currentMenuIndex = 0;
                        // The home fragment is replaced only when another fragment fills the
                        // frame, so the onResume reselect does not push a duplicate home fragment
                        // onto the back stack.
                        if (!(getFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment)) {
                            showFragment(new HomeFragment(), true);
                        } else {
                            drawerList.setItemChecked(index, true);
                            drawerLayout.closeDrawer(Gravity.START);
                        }
                        break;


                    // Fragment entries record their position in currentMenuIndex and push a
                    // back-stack entry through showFragment.
                    case 1:
                        currentMenuIndex = 1;
                        showFragment(new SettingFragment(), true);
                        break;
                    case 2:
                        currentMenuIndex = 2;
                        showFragment(new AboutFrament(), true);
                        break;


                    case 3:
                        permissionPending = true;
                        AppHelper.shareApp(HomeActivity.this);
                        selectedDrawerIndex = 0;
                        break;

                    case 4:
                        AppHelper.openUrl(HomeActivity.this, "http://play.google.com/store/apps/details?id=" + getPackageName());
                        selectedDrawerIndex = 0;
                        break;

                    case 5:
                        currentMenuIndex = 5;
                        showFragment(new Feedback(), true);
                        break;
                    case 6:
                        // Opens the passcode screen in change-password mode, with the lock time
                        // stamped two seconds ahead of now.
                        permissionPending = true;
                        Intent intent = new Intent(HomeActivity.this, PasscodeLockActivityWithBiomatric.class);
                        intent.putExtra("lock_type", app.helper.LockScreenMode.CHANGE_PASSWORD);
                        intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        intent.putExtra("isClearStorage", false);
                        intent.putExtra("isFromHomeSideMemuBar", true);
                        AppPrefs.setLockTime(System.currentTimeMillis() + 2000);
                        startActivity(intent);
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        break;
                    case 7:
                        AppHelper.openUrl(HomeActivity.this, AppConfig.privacyPolicyUrl);
                        selectedDrawerIndex = 0;
                        break;
                    case 8:
                        // On one manufacturer this entry checks battery-optimisation whitelisting;
                        // everywhere else it shows the accessibility guide dialog.
                        if ("motorola".equalsIgnoreCase(Build.MANUFACTURER)) {
                            String packageName = getPackageName();
                            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                            if (!powerManager.isIgnoringBatteryOptimizations(packageName)) {
                                AppHelper.showBatteryOptimizationAlert(HomeActivity.this, getResources().getString(R.string.battery_optimisation));
                            } else {
                                AppHelper.showAlert(HomeActivity.this, getResources().getString(R.string.already_whitelisted));
                            }
                        } else {
                            showAccessibilityGuide();
                        }
                        break;
                    default:
                        break;


                }
                // The entry is marked checked for every index, including 8, before the title logic
                // runs.
                drawerList.setItemChecked(index, true);
                if (index == 0) {
                    setTitle(getString(R.string.app_name));
                } else {
                    // Entry 8 only opens a dialog, so it returns before setTitle and the previous
                    // title stays.
                    if (index == 8) {
                        return;
                    }
                    setTitle(drawerItemNames[index]);
                }
            }
        }, 300);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar home button toggles the drawer instead of navigating up.
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                } else {
                    drawerLayout.openDrawer(Gravity.START);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Guide dialog with an animated image and text chosen by manufacturer. It is not cancelable,
     * so only its two buttons close it.
     */
    public final void showAccessibilityGuide() {

        View view = getLayoutInflater().inflate(R.layout.steps_lock_accessbility_layout, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setView(view);
        dialog.setCancelable(false);
        dialog.show();
        TextView givePermission = (TextView) view.findViewById(R.id.give_permission);
        TextView txtView = (TextView) view.findViewById(R.id.tv_message);
        final TextView cancel = (TextView) view.findViewById(R.id.cancel);
        ImageView img_gif = (ImageView) view.findViewById(R.id.img_gif_image);

        if ("GIONEE".equalsIgnoreCase(Build.MANUFACTURER)) {
            Glide.with(HomeActivity.this).load(R.drawable.accessibility_whitelist_one).into(img_gif);
            txtView.setText(getResources().getString(R.string.whitelist_app));
        } else {
            Glide.with(HomeActivity.this).load(R.drawable.accessibility_lock).into(img_gif);
            txtView.setText(getResources().getString(R.string.lock_app));
        }

        // Scales the message by density bucket: XXHDPI uses 46 px, which pixelsToSp turns back
        // into sp, so it is drawn about 46 physical pixels tall. LDPI, TV and Unknown keep the
        // layout's size.
        if (getDensityBucket().equalsIgnoreCase("MDPI")) {
            txtView.setTextSize(pixelsToSp(20));
        } else if (getDensityBucket().equalsIgnoreCase("HDPI")) {
            txtView.setTextSize(pixelsToSp(25));
        } else if (getDensityBucket().equalsIgnoreCase("XHDPI")) {
            txtView.setTextSize(pixelsToSp(35));
        } else if (getDensityBucket().equalsIgnoreCase("XXHDPI")) {
            txtView.setTextSize(pixelsToSp(46));
        } else if (getDensityBucket().equalsIgnoreCase("XXXHDPI")) {
            txtView.setTextSize(pixelsToSp(55));
        }


        // Both branches store 1 as the accessibility-button-off value, and onResume then stops
        // showing this guide.
        givePermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("GIONEE".equalsIgnoreCase(Build.MANUFACTURER)) {
                    AccessibilityPrefs.getInstance(HomeActivity.this).setAccessibilityButtonOff(1);
                    dialog.dismiss();

                    try {
                        // Opens one vendor's whitelist screen by explicit component; if that
                        // activity is missing, the exception is caught and only the dismissal
                        // remains.
                        Intent intent = new Intent();
                        intent.setClassName("com.gionee.softmanager", "com.gionee.softmanager.oneclean.WhiteListMrgActivity");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    AccessibilityPrefs.getInstance(HomeActivity.this).setAccessibilityButtonOff(1);
                    dialog.dismiss();
                }
            }
        });

        // Cancel leaves the stored value unchanged, so the guide can come back on the next resume.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 2001 is examined here; other codes reach just the superclass.
        if (requestCode == 2001) {
            final String packageName = getPackageName();
            final PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            powerManager.isIgnoringBatteryOptimizations(packageName);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Everything below depends on whether this app's accessibility service is listed as
        // running.
        boolean isAccessibilityOn = isServiceRunning(AccessibilityServiceHandler4.class);
        AccessibilityPrefs accessibilityPrefs = AccessibilityPrefs.getInstance(this);
        if (isAccessibilityOn) {
            UILApplication.getInstance().setActivity(HomeActivity.this);
            AccessibilityServiceHandler4.launchHomeOnConnect = false;
            // A running service can still have its component or system accessibility setting
            // disabled, and then the accessibility dialog is shown. Otherwise the auto-start
            // prompt appears once, on restrictive OEMs, while the first-run flag is still set.
            if (!AccessibilityServiceHandler4.isComponentEnabled(this) || !AccessibilityServiceHandler4.isAccessibilityServiceEnabled(this)) {
                showPermissionDialog(1);
            } else if (AppPrefs.isFirst() && AppHelper.isRestrictiveOem()) {
                showPermissionPrompt(3);
            }
            // The guide shows only when the button-off value isn't 1 and the accessibility-off
            // value is exactly 1; for example values 0 and 1 show it, and a button-off of 1
            // suppresses it.
            if (!(AccessibilityPrefs.getInstance(this).getAccessibilityButtonOff() == 1 || accessibilityPrefs.getAccessibilityOff() != 1)) {
                if ("motorola".equalsIgnoreCase(Build.MANUFACTURER)) {
                    final String packageName = getPackageName();
                    PowerManager pManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
                    if (!pManager.isIgnoringBatteryOptimizations(packageName)) {
                        AppHelper.showBatteryOptimizationAlert(HomeActivity.this, getResources().getString(R.string.battery_optimisation));
                    }
                } else {
                    showAccessibilityGuide();
                }
            }
        } else {
            // Any open dialog is dismissed first so that the early-return check in
            // showPermissionDialog lets a fresh accessibility dialog appear.
            if (permissionDialog != null && permissionDialog.isShowing()) {
                permissionDialog.dismiss();
            }
            UILApplication.getInstance().setActivity(HomeActivity.this);
            AccessibilityServiceHandler4.launchHomeOnConnect = false;
            showPermissionDialog(1);
        }
        // Every resume goes back to the home entry; case 0 skips the replace when home is already
        // shown, so resuming doesn't grow the back stack.
        currentMenuIndex = 0;
        selectDrawerItem(currentMenuIndex);
        // The banner request is posted 200 ms after resume, and a new request is made on each
        // resume.
        new Handler().postDelayed(this::scheduleBannerLoad, 200);

    }

    public final void refreshAppInfo() {
        adCustomView.setVisibility(View.VISIBLE);
        // A null result from the provider hides the promotion view completely.
        appInfo = AppInfoProvider.getAppInfo(HomeActivity.this);
        if (appInfo != null) {

            titleText.setText(appInfo.getAppName());
            descText.setText(appInfo.getDescription());
            String appName = appInfo.getAppName();
            // Two specific app names, compared ignoring case, hide the limited-period label; every
            // other app shows it.
            if (appName.equalsIgnoreCase("Duplicate Files Fixer") || appName.equalsIgnoreCase("Cleaner For Android")) {
                limitedPeriodText.setVisibility(View.GONE);
            } else {
                limitedPeriodText.setVisibility(View.VISIBLE);
            }
            appIconView.setImageResource(appInfo.getIconId());
            adCustomView.setVisibility(View.VISIBLE);
        } else {
            adCustomView.setVisibility(View.GONE);
        }
    }


    public void showUpdateDialog() {

        // Called when the background check finishes, by which time the activity may be finishing,
        // so no dialog is built then.
        if (isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this,
                android.R.style.Theme_Material_Light_Dialog_Alert);
        builder.setTitle(getString(R.string.youAreNotUpdatedTitle));
        builder.setMessage(getString(R.string.youAreNotUpdatedMessage));
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.update_version, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Opens the store listing through a market: URI, then closes the dialog.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                dialog.cancel();
            }
        });

        builder.setNegativeButton(R.string.not_now, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();

    }

    /**
     * Keeps the title in a field and sets it on the support action bar rather than on the window
     * title.
     */
    @Override
    public void setTitle(CharSequence title) {
        this.title = title.toString();
        Log.w("title", "title  m," + title);
        getSupportActionBar().setTitle(title);
    }


    /**
     * Fetches this app's store page with a 30 s timeout, takes the first element matching a fixed
     * positional CSS path and returns its own text as the online version. Any exception in that
     * chain ends with a null result.
     */
    public class VersionCheckTask extends AsyncTask<Void, String, String> {

        @Override
        public String doInBackground(Void... params) {
            String onlineVersion = null;
            try {
                onlineVersion = HttpConnector.connect("https://play.google.com/store/apps/details?id=" + getPackageName() + "&hl=en")
                        .setTimeout(30000)
                        .setUserAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                        .setReferrer("http://www.google.com")
                        .get()
                        .select("div.hAyfc:nth-child(4) > span:nth-child(2) > div:nth-child(1) > span:nth-child(1)")
                        .first()
                        .ownText();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return onlineVersion;
        }

        @Override
        public void onPostExecute(String onlineVersion) {
            super.onPostExecute(onlineVersion);
            // The request can outlast the activity, so nothing is done once it is finishing.
            if (isFinishing()) {
                return;
            }

            // A null or empty scrape skips the comparison completely.
            if (onlineVersion != null && !onlineVersion.isEmpty()) {
                PackageManager manager = getPackageManager();
                PackageInfo info = null;
                try {
                    info = manager.getPackageInfo(getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                String currentVersion = info.versionName;
                // The names are compared part by part, so "1.2.3" against "1.2.4" (or "1.10")
                // shows the update dialog. A scraped text that is not a version shows nothing.
                try {
                    if (AppHelper.compareVersions(currentVersion, onlineVersion) < 0) {
                        showUpdateDialog();
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A received HOME key sends the whole task to the background and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            this.moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // An open drawer takes the back press before any fragment handling.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            FragmentManager fm = getFragmentManager();
            int count = fm.getBackStackEntryCount();
            Log.e("count", "count " + count);
            // Every showFragment call here adds to the back stack, so a count of 1 means only the
            // home fragment remains; the first press arms the flag and a second press within 2500
            // ms finishes the activity.
            if (count == 1) {
                if (backPressedOnce) {
                    finish();
                } else {
                    backPressedOnce = true;
                    Toast.makeText(this, "Press back again to exit", Toast.LENGTH_SHORT).show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            backPressedOnce = false;
                        }
                    }, 2500);
                }
            } else {
                // Otherwise every entry is popped and a new home fragment is pushed; for example
                // Settings opened from home gives a count of 2, back pops both, pushes home, and
                // the count is 1 again.
                while (count > 0) {
                    fm.popBackStack();
                    count--;
                }
                showFragment(new HomeFragment(), true);
            }
        }
    }

}
