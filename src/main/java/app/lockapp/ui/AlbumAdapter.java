/*
 * Binds a list of AppItem entries to card views in a RecyclerView. Each card shows the item's
 * title, its rating followed by " *", a thumbnail loaded by Glide, and a label chosen from the
 * item's install state. Tapping the card, or choosing action_add_favourite in the card's overflow
 * menu, goes through installOrLaunch. That method opens the store page for a missing app, launches
 * an installed one, or shows a toast for this app. The list and context passed in are kept by
 * reference, and the adapter shows whatever the list holds when it is next asked.
 */
package app.lockapp.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalsafen.lockerforsnapappchat.R;

import model.AppItem;

import java.io.File;
import java.util.ArrayList;

import app.helper.AppHelper;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {
    public Context context;
    /**
     * Held as given: getItemCount and onBindViewHolder read it directly, so changes to it need a
     * notify call before they show.
     */
    public ArrayList<AppItem> items;

    public AlbumAdapter(Context context, ArrayList<AppItem> albumList) {
        this.context = context;
        this.items = albumList;
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the RecyclerView adds the view itself
        // while the layout parameters from the parent still apply.
        AlbumViewHolder viewHolder = new AlbumViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.album_card, parent, false));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final AlbumViewHolder holder, int position) {
        AppItem album = items.get(position);
        holder.title.setText(album.getTitle());
        // The rating's string form gets " *" appended; with an int rating of 5 the text is "5 *".
        holder.count.setText(album.getRating() + " *");
        File imageFile = new File(album.getImagePath());
        // Local paths are made absolute before loading.
        String imagePath = imageFile.getAbsolutePath();
        // File collapses the "//" after a web address's scheme, so remote paths go to Glide as given
        if (album.getImagePath().startsWith("http")) {
            imagePath = album.getImagePath();
        }
        // no_image is shown while the image loads.
        Glide.with(context).load(imagePath).placeholder(R.drawable.no_image).apply(new RequestOptions()).into(holder.thumbnail);

        // Listeners are set again on every bind, so a recycled holder acts on the album now bound
        // to it, not the one it showed before.
        holder.overflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMenu(AlbumAdapter.this, holder.overflow, album);
            }
        });
        holder.getCardView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                installOrLaunch(album);
            }
        });
        // Shows Install for a missing package. An installed one shows Installed when it is this
        // app (case-insensitive match) and Launch otherwise. isInstalled scans every installed
        // application, so each bind costs one full scan.
        if (!isInstalled(album.getPackageName())) {
            holder.categoryView.setText("Install");
        } else {
            if (context.getApplicationContext().getPackageName().equalsIgnoreCase(album.getPackageName())) {
                holder.categoryView.setText("Installed");
            } else {
                holder.categoryView.setText("Launch");
            }
        }
    }

    /**
     * Chooses among outcomes by install state. For a missing package with a network, it opens the
     * market: link and falls back to the https store page when no activity handles that scheme;
     * without a network it shows no_internet_msg. An installed package is launched unless it is
     * this app, which gets a toast instead.
     */
    public void installOrLaunch(AppItem item) {
        if (!isInstalled(item.getPackageName())) {
            if (AppHelper.isNetworkAvailable(context)) {
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + item.getPackageName() + "&referrer=utm_source%3Dandroid_app_locker_for_whatschatapp_sys_family_ads%26utm_medium%3Dinside_android_app_sys_family%26utm_term%3Dlfw%26utm_content%3Dlfw_data_sys_family%26utm_campaign%3Dandroid_app_locker_for_whatschatapp_install_nag_sys_family_ads%26anid%3Dadmob")));
                } catch (ActivityNotFoundException anfe) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + item.getPackageName() + "&referrer=utm_source%3Dandroid_app_locker_for_whatschatapp_sys_family_ads%26utm_medium%3Dinside_android_app_sys_family%26utm_term%3Dlfw%26utm_content%3Dlfw_data_sys_family%26utm_campaign%3Dandroid_app_locker_for_whatschatapp_install_nag_sys_family_ads%26anid%3Dadmob")));
                }
            } else {
                Toast.makeText(context, context.getString(R.string.no_internet_msg), Toast.LENGTH_LONG).show();
            }
        } else {
            if (!context.getApplicationContext().getPackageName().equalsIgnoreCase(item.getPackageName())) {
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(item.getPackageName());
                // getLaunchIntentForPackage returns null for a package with no launchable
                // activity, and then nothing happens.
                if (launchIntent != null) context.startActivity(launchIntent);
            } else {
                Toast.makeText(context, "Current app is already running", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Compares each installed package name, trimmed, with the argument as given, so an argument
     * with spaces around it never matches. A null argument returns false because
     * String.equals(null) is false.
     */
    public final boolean isInstalled(String packageName) {
        for (ApplicationInfo applicationInfo : context.getPackageManager().getInstalledApplications(0)) {
            if (applicationInfo.packageName.trim().equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks up the card's child views once at creation so later binds reuse the references.
     */
    public class AlbumViewHolder extends RecyclerView.ViewHolder {
        public TextView title, count, categoryView;
        public ImageView thumbnail, overflow;
        public CardView cardView;
        public ProgressBar progressBar;

        public AlbumViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            count = (TextView) view.findViewById(R.id.count);
            cardView = (CardView) view.findViewById(R.id.card_view);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            overflow = (ImageView) view.findViewById(R.id.overflow);
            progressBar = (ProgressBar) view.findViewById(R.id.progress);
            categoryView = (TextView) view.findViewById(R.id.category_value);
        }

        public CardView getCardView() {
            return cardView;
        }
    }

    /**
     * Showing popup menu when tapping on 3 dots
     */
    public final void showOverflowMenu(View view, AppItem item) {
        // inflate menu
        PopupMenu popup = new PopupMenu(context, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_album, popup.getMenu());
        // The listener holds the item, so the menu acts on the card it was opened from.
        popup.setOnMenuItemClickListener(new MenuItemClickListener(item));
        popup.show();
    }

    /**
     * Click listener for popup menu items
     */
    public class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
        public AppItem item;
        public MenuItemClickListener(AppItem appItem) {
            this.item = appItem;
        }
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            // action_add_favourite runs installOrLaunch for the item. action_play_next consumes
            // the click without doing anything. Any other id returns false, leaving the click
            // unconsumed.
            switch (menuItem.getItemId()) {
                case R.id.action_add_favourite:
                    installOrLaunch(item);
                    return true;
                case R.id.action_play_next:
                    return true;
                default:
            }
            return false;
        }
    }

    /**
     * Static route used by the overflow click listener; it only forwards to showOverflowMenu.
     */
    public static void openMenu(AlbumAdapter albumAdapter, View view, AppItem item) {
        albumAdapter.showOverflowMenu(view, item);
    }

    @Override
    public int getItemCount() {
        // Follows the size of the list passed to the constructor.
        return items.size();
    }
}
