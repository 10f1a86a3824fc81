/*
 * Shows the saved list of selected chats, opens the lock/unlock screen for them, and launches
 * Snapchat's share screen from a floating button. The list is persisted under the key
 * "Selected_Chat". refreshChatList reloads it into the shared chatItems list that the
 * BlockListAdapter displays, and onChatLockToggled writes it back. onCreateOptionsMenu finds the
 * menu items and then calls setupMenuAndCheckUpdate, which relies on sysIconMenuItem already being
 * set. The share button first checks that the target package is installed and newer than a
 * threshold. onResume sets the visibility of the two warnings and clears the pending-return flags
 * 700 ms later.
 */
package com.dalsafen.lockerforsnapappchat.ui;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.lockapp.ui.BlockListAdapter;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dalsafen.lockerforsnapappchat.R;
import com.dalsafen.lockerforsnapappchat.UILApplication;
import com.dalsafen.lockerforsnapappchat.service.AccessibilityServiceHandler4;

import app.helper.AppConfig;
import app.helper.AppHelper;
import app.helper.AppListFetchTask;
import app.helper.AppPrefs;

import listener.ChatItemListener;
import listener.ChatLockListener;

import com.bumptech.glide.Glide;

import model.ChatItem;

import java.util.ArrayList;
import java.util.List;

/**
 * HomeFragment with the list of selected chats
 */
public class HomeFragment extends Fragment implements ChatItemListener, ChatLockListener {
	/**
	 * Null until onCreateOptionsMenu runs, which is why refreshChatList checks it before use.
	 */
	public MenuItem selectMenuItem;
	public MenuItem lockMenuItem;
	public MenuItem sysIconMenuItem;
	/**
	 * Static, so these two fields hold the views from the most recent onCreateView call.
	 */
	public static TextView accessibilityWarningView;
	public static TextView updateWarningView;
	public TextView noAppsText;
	public ListView chatListView;
	/**
	 * One list instance is filled in place by refreshChatList and shared with BlockListAdapter, so
	 * the adapter sees new contents after notifyDataSetChanged.
	 */
	public ArrayList<ChatItem> chatItems = new ArrayList<>();
	public BlockListAdapter chatListAdapter;
	/**
	 * Dismissed in onResume if it is still showing.
	 */
	public AlertDialog dialog;

	@Override
	public void onChatLockToggled(boolean isUnlocked, int position) {
		String lockState = isUnlocked ? "Unlocked" : "Locked";
		// position must be a valid index into chatItems, or get throws IndexOutOfBoundsException.
		ChatItem selectedItem = chatItems.get(position);
		// When the toggled item's name matches the stored locked package name, that name is reset
		// to an empty string; any other item leaves it alone.
		if (selectedItem.getName().equals(AppPrefs.getLockedPackageName()))
			AppPrefs.setLockedPackageName("");

		Toast.makeText(getActivity(), lockState + " successfully", Toast.LENGTH_SHORT).show();
		// Persists the whole list, not only the toggled item.
		saveSelectedChats();
	}

	@Override
	public void hideSysIcon() {
		sysIconMenuItem.setVisible(false);
	}

	/**
	 * Returns true only when PackageManager resolves the package; NameNotFoundException maps to
	 * false.
	 */
	public final boolean isAppInstalled(String packageName) {
		PackageManager pm = getActivity().getPackageManager();
		try {
			pm.getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Writes all of chatItems under "Selected_Chat", the key that refreshChatList and onResume
	 * read back. Any Throwable is only printed, so a failed save is silent.
	 */
	public void saveSelectedChats() {
		try {
			AppHelper.saveObject(getActivity(), "Selected_Chat", chatItems);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only exact density constants match. A device at 420 or 560 dpi returns "Unknown", and
	 * onCreateView then leaves the warning text sizes at their layout values.
	 */
	public final String getDensityBucket() {
		DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
		int density = displayMetrics.densityDpi;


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

			default:
				return "Unknown";
		}

	}

	/**
	 * Must run after sysIconMenuItem is set; onCreateOptionsMenu calls it right after findItem, so
	 * it runs again on every menu rebuild.
	 */
	public void setupMenuAndCheckUpdate() {

		sysIconMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				((HomeActivity) getActivity()).permissionPending = true;
				startActivity(new Intent(getActivity(), SysFamilyActivity.class));
				// Returning false leaves the click unconsumed, so normal menu dispatch still runs.
				return false;
			}
		});
		try {
			// The raw cast accepts whatever list was stored. A failed load leaves the items
			// unchanged.
			UILApplication.getInstance().items = (ArrayList) AppHelper.loadObject("systweakfamily", getActivity());
		} catch (Throwable e) {
			e.printStackTrace();
		}
		hideSysIcon();
		// The fetch task starts only when a network is available, and it receives this fragment as
		// its listener.
		if (AppHelper.isNetworkAvailable(getActivity())) {
			try {
				AppListFetchTask fetchTask = new AppListFetchTask(getActivity(), HomeFragment.this);
				fetchTask.execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Divides by scaledDensity. With scaledDensity 2.0, pxToSp(20) gives 10 sp, and
	 * setTextSize(float) interprets 10 sp as 20 physical pixels.
	 */
	public float pxToSp(float px) {
		float scaledDensity = getActivity().getResources().getDisplayMetrics().scaledDensity;
		return px / scaledDensity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
	                         ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.home_fragment, container, false);

		noAppsText = (TextView) view.findViewById(R.id.textView_not_apps);
		accessibilityWarningView = (TextView) view
				.findViewById(R.id.tv_refreshaccessbility);
		updateWarningView = (TextView) view.findViewById(R.id.tv_snapchatupdate);
		Log.e("manufacture->", "manufacture->" + Build.MANUFACTURER);

		// Each branch calls getDensityBucket again. LDPI, TV and "Unknown" keep the layout size.
		// On XXHDPI with scaledDensity 3.0, pxToSp(46) is about 15.3 sp.
		if (getDensityBucket().equalsIgnoreCase("MDPI")) {

			accessibilityWarningView.setTextSize(pxToSp(20));
			updateWarningView.setTextSize(pxToSp(20));
		} else if (getDensityBucket().equalsIgnoreCase("HDPI")) {

			accessibilityWarningView.setTextSize(pxToSp(25));
			updateWarningView.setTextSize(pxToSp(25));

		} else if (getDensityBucket().equalsIgnoreCase("XHDPI")) {

			accessibilityWarningView.setTextSize(pxToSp(35));
			updateWarningView.setTextSize(pxToSp(35));


		} else if (getDensityBucket().equalsIgnoreCase("XXHDPI")) {

			accessibilityWarningView.setTextSize(pxToSp(46));
			updateWarningView.setTextSize(pxToSp(46));

		} else if (getDensityBucket().equalsIgnoreCase("XXXHDPI")) {

			accessibilityWarningView.setTextSize(pxToSp(55));
			updateWarningView.setTextSize(pxToSp(55));

		}

		// Opens a non-cancelable steps dialog, so only its two buttons can close it.
		accessibilityWarningView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {


				LayoutInflater inflaterSteps = getActivity().getLayoutInflater();
				View view = inflaterSteps.inflate(R.layout.steps_layout, null);

				final AlertDialog permissionDialog = new AlertDialog.Builder(getActivity()).create();
				permissionDialog.setView(view);
				permissionDialog.setCancelable(false);
				permissionDialog.show();


				TextView givePermission = (TextView) view.findViewById(R.id.give_permission);
				TextView tv_message = (TextView) view.findViewById(R.id.tv_message);

				TextView cancelPermission = (TextView) view.findViewById(R.id.cancel);
				ImageView img = (ImageView) view.findViewById(R.id.img_gif_image);

				// Applies the same bucket-to-size table as onCreateView to the dialog message.
				if (getDensityName(HomeFragment.this).equalsIgnoreCase("MDPI")) {
					tv_message.setTextSize(pxToSp(20));
				} else if (getDensityName(HomeFragment.this).equalsIgnoreCase("HDPI")) {
					tv_message.setTextSize(pxToSp(25));
				} else if (getDensityName(HomeFragment.this).equalsIgnoreCase("XHDPI")) {
					tv_message.setTextSize(pxToSp(35));
				} else if (getDensityName(HomeFragment.this).equalsIgnoreCase("XXHDPI")) {
					tv_message.setTextSize(pxToSp(46));
				} else if (getDensityName(HomeFragment.this).equalsIgnoreCase("XXXHDPI")) {
					tv_message.setTextSize(pxToSp(55));
				}

				Glide.with(getActivity()).load(R.drawable.accessibility).into(img);

				givePermission.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AppHelper.openAccessibilitySettings(getActivity(), false);
						permissionDialog.dismiss();
					}
				});


				cancelPermission.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						permissionDialog.dismiss();
					}
				});


			}
		});

		chatListView = (ListView) view.findViewById(R.id.listView);
		// Without this call, onCreateOptionsMenu and onOptionsItemSelected are not called for this
		// fragment.
		setHasOptionsMenu(true);

		FloatingActionButton fab = view.findViewById(R.id.fab);

		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before opening the share screen, block when the package in
				// AppConfig.snapchatPackageName is missing, or when its version is at or below
				// AppConfig.snapchatVersionThreshold.
				if (!isAppInstalledFor(HomeFragment.this, AppConfig.snapchatPackageName)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert);
					builder.setTitle(getString(R.string.not_installed_title));
					builder.setMessage(getResources().getString(R.string.not_installed));
					builder.setIcon(R.mipmap.ic_launcher);
					builder.setCancelable(true);
					builder.setPositiveButton(
							"Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();

								}
							});

					builder.show();

				} else {

					try {
						// Throws NameNotFoundException if the package is gone by now; the outer
						// catch prints it.
						AppConfig.snapchatVersionName = UILApplication.getInstance().getPackageManager().getPackageInfo(AppConfig.snapchatPackageName, 0).versionName;

						Log.e("Current Version", "::" + AppConfig.snapchatVersionName);
						// The version is compared part by part as numbers: "10.100.0" is above
						// "10.60.50". A part that is not a number throws NumberFormatException.
						// A version at or below the threshold gets the update prompt instead of
						// the share screen.
						if (AppHelper.compareVersions(AppConfig.snapchatVersionName, AppConfig.snapchatVersionThreshold) <= 0) {

							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert);
							builder.setTitle("Update");
							builder.setIcon(R.mipmap.ic_launcher);
							builder.setMessage(getActivity().getResources().getString(R.string.new_snapchat_available));
							builder.setPositiveButton(
									"Update",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + AppConfig.snapchatPackageName)));
											dialog.cancel();
										}
									});
							builder.setNegativeButton(
									"Cancel",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {

											dialog.cancel();

										}
									});
							builder.show();

						} else {


							try {

								if (AppConfig.debugEnabled)
									System.out.println("Jordan Debug Step 1 Inside Fab button on Click");


								// Stores "Chat" as the last text before the share screen opens.
								AppPrefs.setLastText("Chat");

								try {

									// Both flags are set before launch. chatReturnPending tells
									// onResume, on return, to schedule its reset.
									AccessibilityServiceHandler4.notificationPending = false;

									AppConfig.chatReturnPending = true;
									// Opens Snapchat's share screen
									Intent sendIntent = new Intent();
									sendIntent.setAction(Intent.ACTION_SEND);
									sendIntent.setType("*/*");

									sendIntent.setPackage("com.snapchat.android");
									sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
									// Because of FLAG_ACTIVITY_NEW_TASK, the platform can deliver
									// a cancel result for request code 1 right away, instead of
									// when the user returns.
									sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

									startActivityForResult(sendIntent, 1);
									AppPrefs.setChatAccess(true);

									getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
									// Sets the lock time one second ahead: a click at T ms stores
									// T + 1000.
									AppPrefs.setLockTime(System.currentTimeMillis() + 1000);
								} catch (Exception e) {
									e.printStackTrace();
								}


							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					} catch (PackageManager.NameNotFoundException | NumberFormatException ex) {
						ex.printStackTrace();
					}
				}

			}
		});

		return view;
	}

	/**
	 * loadObject runs before clear, so if the load throws, the list keeps its old contents. A null
	 * result leaves the list empty. The list is refilled in place, so the adapter's reference
	 * stays valid.
	 */
	public void refreshChatList() {
		try {
			List<ChatItem> savedChats = (List<ChatItem>) AppHelper.loadObject("Selected_Chat", getActivity());
			chatItems.clear();
			if (savedChats != null)
				chatItems.addAll(savedChats);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		if (chatItems != null && chatItems.size() > 0) {
			Log.e("chatList size ", "chatList size   " + chatItems.size());
			chatListView.setVisibility(View.VISIBLE);
			noAppsText.setVisibility(View.GONE);
			// The adapter is created on the first non-empty load only; later loads just notify it.
			if (chatListAdapter == null) {
				chatListAdapter = new BlockListAdapter(getActivity(), this, chatItems);
				chatListView.setAdapter(chatListAdapter);
			} else {
				chatListAdapter.notifyDataSetChanged();
			}
			// The adapter's select-all flag is reset on every non-empty refresh.
			chatListAdapter.selectAll = false;

			if (selectMenuItem != null)
				selectMenuItem.setVisible(true);

		} else {
			Log.e("chatList  ", "chatList    " + chatItems);
			chatListView.setVisibility(View.GONE);
			noAppsText.setVisibility(View.VISIBLE);
			if (selectMenuItem != null)
				selectMenuItem.setVisible(false);

		}
	}

	/**
	 * Static forwarder called from the anonymous click listener.
	 */
	public static boolean isAppInstalledFor(HomeFragment fragment, String packageName) {
		return fragment.isAppInstalled(packageName);
	}

	/**
	 * Static forwarder called from the steps dialog listener.
	 */
	public static String getDensityName(HomeFragment fragment) {
		return fragment.getDensityBucket();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

			// Request code 1 is the share-screen launch; it only logs, and only when debug is
			// enabled.
			case 1:
				if (AppConfig.debugEnabled)
					System.out.println("Jordan Debug Step 2 onActivityResult code 1");

				break;
		}
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first means a rebuild after invalidateOptionsMenu does not add the items twice.
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.home_fragment, menu);
		selectMenuItem = menu.findItem(R.id.select);
		// The Select item is visible only when at least one chat is saved.
		if (chatItems != null && chatItems.size() > 0)
			selectMenuItem.setVisible(true);
		else
			selectMenuItem.setVisible(false);
		sysIconMenuItem = menu.findItem(R.id.sys_icon);
		setupMenuAndCheckUpdate();

		lockMenuItem = menu.findItem(R.id.mainlock);

		// The checked state is read from the default preference "app_lock" and defaults to false.
		lockMenuItem.setChecked(UILApplication.getInstance().getDefaultPrefs().getBoolean("app_lock", false));

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.mainlock:
				// Does not change the checked state itself; the rebuild reads it again from
				// "app_lock".
				getActivity().invalidateOptionsMenu();
				break;
			case R.id.select:
				ChatLockUnlockFragment chatLockUnlockFragment = new ChatLockUnlockFragment();
				Bundle bundle = new Bundle();
				// The shared chatItems list is passed as a Serializable argument.
				bundle.putSerializable("chat_list", chatItems);
				chatLockUnlockFragment.setArguments(bundle);
				((HomeActivity) getActivity()).showFragment(chatLockUnlockFragment, true);
				getActivity().invalidateOptionsMenu();
				break;
		}

		// Always returns the superclass result, even for items handled above.
		return super.onOptionsItemSelected(item);
	}


	@Override
	public void onResume() {
		super.onResume();

		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

		try {
			// This local shadows the field. A null load makes size() throw, which the Throwable
			// catch below sends down the hidden-warnings path.
			List<ChatItem> chatItems = (List<ChatItem>) AppHelper.loadObject("Selected_Chat", getActivity());
			if (chatItems.size() != 0) {
				// Stores 1 or 0 as a has-chats flag, not the actual count.
				AppConfig.selectedCount = 1;
				accessibilityWarningView.setVisibility(View.VISIBLE);
				updateWarningView.setVisibility(View.VISIBLE);
			} else {
				AppConfig.selectedCount = 0;
				accessibilityWarningView.setVisibility(View.GONE);
				updateWarningView.setVisibility(View.GONE);
			}
		} catch (Throwable e) {
			AppConfig.selectedCount = 0;
			accessibilityWarningView.setVisibility(View.GONE);
			updateWarningView.setVisibility(View.GONE);
			e.printStackTrace();
		}

		refreshChatList();
		getActivity().setTitle(getResources().getString(R.string.app_name));
		if (AppConfig.chatReturnPending) {
			// The Handler is created on the main thread, so 700 ms later both return flags are
			// reset on that thread.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					AppConfig.resultHandled = false;
					AppConfig.chatReturnPending = false;
				}
			}, 700);
		}
	}
}
