/*
 * Backs a ListView of ChatItem rows used to pick chats for deletion. Each row shows a coloured
 * initial, the name and a checkbox that mirrors the item's selected flag. Tapping the checkbox
 * flips that flag on the shared list item, passes the new value to the SelectAllListener, and
 * redraws the list. Recycled views reuse the DeleteViewHolder stored in their tag.
 */
package app.lockapp.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalsafen.lockerforsnapappchat.R;

import app.helper.AppHelper;

import model.ChatItem;

import listener.SelectAllListener;

import java.util.ArrayList;
import java.util.List;

public class DeleteListAdapter extends BaseAdapter {
    public Context context;
    public List<ChatItem> items;
    public LayoutInflater inflater;
    public SelectAllListener callback;
    public int[] colors;
    public boolean selectAll;

    public DeleteListAdapter(Context context, List<ChatItem> items, SelectAllListener callback) {
        new ArrayList<>();
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
        colors = context.getResources().getIntArray(R.array.random_colors);
        selectAll = false;
        this.callback = callback;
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
        DeleteViewHolder holder = new DeleteViewHolder();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.delete_chat_list_adapter_item, null);
            holder.title = (TextView) convertView.findViewById(R.id.textView_name);
            holder.initial = (TextView) convertView.findViewById(R.id.apphabet_text);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            convertView.setTag(holder);
        } else {
            // A reused view brings its holder back from the tag, skipping the view lookups.
            holder = (DeleteViewHolder) convertView.getTag();
        }

        final ChatItem item = getItem(position);
        // The position travels in the tag so the click handler reads the row the view is bound to
        // now, not the one it was built for.
        holder.checkBox.setTag(position);
        holder.initial.setText(AppHelper.firstLetterUpper(item.getName()));
        ((GradientDrawable) holder.initial.getBackground()).setColor(colors[item.getColorIndex()]);
        holder.title.setText(item.getName());
        holder.checkBox.setChecked(item.isSelected());

        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unboxes the Integer stored at bind time.
                int position = (int) v.getTag();
                ChatItem selectedChat = getItems().get(position);
                boolean isSelected = !selectedChat.isSelected();
                selectedChat.setSelected(isSelected);
                // Gets the new state: selecting an item passes true, and clearing it passes false.
                callback.onSelectAllChanged(isSelected);
                // Redraws all rows so each checkbox matches its item again.
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    private List<ChatItem> getItems() {
        return items;
    }

    public class DeleteViewHolder {
        public TextView title;
        public TextView initial;
        public CheckBox checkBox;
    }
}
