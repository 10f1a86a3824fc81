/*
 * Backs a ListView of ChatItem rows, each with the chat name, a coloured initial, a lock checkbox
 * and a hidden ad container. Tapping the checkbox flips the item's locked state in the shared
 * list, reports the previous state and the position to the ChatItemListener, and redraws the list.
 * Views are recycled through a BlockViewHolder kept in each row's tag, so every bind resets the
 * fields a previous row may have set. Row types follow AppConfig.adRowInterval, though getView
 * builds the same layout for both types.
 */
package app.lockapp.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalsafen.lockerforsnapappchat.R;

import app.helper.AppConfig;
import app.helper.AppHelper;

import model.AppInfo;
import model.ChatItem;

import listener.ChatItemListener;

import java.util.ArrayList;
import java.util.List;

import util.AppInfoProvider;

public class BlockListAdapter extends BaseAdapter {
    public Context context;
    public List<ChatItem> items;
    public LayoutInflater inflater, inflaterService;
    public ChatItemListener listener;
    public int[] colors;
    public boolean selectAll;
    /**
     * Values returned from getItemViewType.
     */
    public int typeAd = 0, typeItem = 1;

    public BlockListAdapter(Context context, ChatItemListener listener, List<ChatItem> items) {
        new ArrayList<>();
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
        colors = context.getResources().getIntArray(R.array.random_colors);
        selectAll = false;
        inflaterService = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemViewType(int position) {
        // Rows whose 1-based index is a multiple of AppConfig.adRowInterval are typed as ads. With
        // adRowInterval 5, positions 4, 9 and 14 are ads. The != 1 guard matters only when
        // adRowInterval is 1, and it keeps row 0 an item. An adRowInterval of 0 throws
        // ArithmeticException.
        if ((position + 1) % AppConfig.adRowInterval == 0 && position + 1 != 1) {
            return typeAd;
        } else {
            return typeItem;
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ChatItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh holder is made on each call but is replaced by the tagged one when a view is
        // reused.
        BlockViewHolder holder = new BlockViewHolder();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.block_chat_list_adapter_item, null);
            holder.title = (TextView) convertView.findViewById(R.id.textView_name);
            holder.initial = (TextView) convertView.findViewById(R.id.apphabet_text);
            holder.lockCheck = (CheckBox) convertView.findViewById(R.id.lock);
            holder.adContainer = (LinearLayout) convertView.findViewById(R.id.adnag);
            holder.nativeAdContainer = (LinearLayout) convertView.findViewById(R.id.nativeAd_linearLayout);
            holder.appIcon = (ImageView) convertView.findViewById(R.id.app_icon);
            holder.subtitle = (TextView) convertView.findViewById(R.id.textView_name_);
            // The native ad area is hidden only when the row is first built; binds never change
            // it.
            holder.nativeAdContainer.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder
                    = (BlockViewHolder) convertView.getTag();
        }
        final ChatItem item = getItem(position);
        holder.title.setText(item.getName());
        // The position is stored on the checkbox so its click handler reads the row the view is
        // bound to now.
        holder.lockCheck.setTag(position);
        holder.lockCheck.setChecked(item.isLocked());
        holder.initial.setText(AppHelper.firstLetterUpper(item.getName()));
        ((GradientDrawable) holder.initial.getBackground()).setColor(colors[item.getColorIndex()]);
        // Looked up again on every bind.
        AppInfo appInfo = AppInfoProvider.getAppInfo(context);
        // Cleared on every bind, so a recycled view keeps no other row's subtitle or icon.
        holder.subtitle.setText(null);
        holder.appIcon.setImageDrawable(null);
        if (appInfo != null) {
            // Only the row at position 1 gets the app description and icon; all other rows keep
            // the cleared values.
            if (position == 1) {
                holder.subtitle.setText(appInfo.getDescription());
                holder.appIcon.setImageResource(appInfo.getIconId());
            }
        }
        // The container is hidden on every bind. Its tag carries this bind's AppInfo, which may be
        // null, for the click handler.
        holder.adContainer.setVisibility(View.GONE);
        holder.adContainer.setTag(appInfo);
        holder.adContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppInfo tempAppInfo = (AppInfo) v.getTag();
                // Clears the locked flag for the tagged app's package.
                AppInfoProvider.setAppLocked(context, tempAppInfo.getPackageName(), false);
            }
        });
        holder.lockCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag set at bind time, not the enclosing position, picks the item.
                int position = (Integer) v.getTag();
                ChatItem selectedChat = getItems().get(position);
                boolean isLocked = !selectedChat.isLocked();
                selectedChat.setLocked(isLocked);
                getItems().set(position, selectedChat);
                // Receives the state from before the toggle: when an unlocked item becomes locked,
                // the listener gets false.
                getListener().onChatLockToggled(!isLocked, position);
                // Redraws every row so the checkbox reflects the new state.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    private List<ChatItem> getItems() {
        return items;
    }

    private ChatItemListener getListener() {
        return listener;
    }

    public class BlockViewHolder {
        public TextView title;
        public TextView subtitle;
        public CheckBox lockCheck;
        public TextView initial;
        public LinearLayout adContainer;
        public LinearLayout nativeAdContainer;
        public ImageView appIcon;
    }
}
