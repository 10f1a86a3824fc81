/*
 * Fills list rows from parallel arrays: labels[i] gives the text and the icons resource at index i
 * gives the image. Rows 2 and 5 also show a section header, communication and security, in place
 * of the divider. A holder kept in each row's tag lets recycled views be rebound without new
 * lookups.
 */
package app.lockapp.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsafen.lockerforsnapappchat.R;

public class DrawerAdapter extends BaseAdapter {
    public Context context;
    public String[] labels;
    public LayoutInflater inflater;
    public TypedArray icons;

    public DrawerAdapter(Context context, String[] labels, TypedArray icons) {
        this.context = context;
        this.labels = labels;
        this.icons = icons;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The row count comes from labels, and icons is read at the same index for each row.
        return labels.length;
    }

    @Override
    public String getItem(int position) {
        return labels[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DrawerViewHolder holder = new DrawerViewHolder();
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.drawer_adapter_item, null);
            holder.title = (TextView) convertView.findViewById(R.id.textView_name);
            holder.header = (TextView) convertView.findViewById(R.id.header);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.divider = convertView.findViewById(R.id.view);
            convertView.setTag(holder);
        } else {
            holder = (DrawerViewHolder) convertView.getTag();
        }

        holder.title.setText(labels[position]);
        // -1 is the value returned when icons holds no resource at this index.
        holder.icon.setImageResource(icons.getResourceId(position, -1));

        // section headers sit above items 2 and 5
        if (position == 2 || position == 5) {
            // Picks the header text: communication above row 2 and security above row 5.
            if(position == 2) {
                holder.header.setText(context.getResources().getString(R.string.communication));
            } else if(position == 5) {
                holder.header.setText(context.getResources().getString(R.string.security));
            }
            // Header rows hide the divider, so a header and a divider never show together.
            holder.divider.setVisibility(View.GONE);
            holder.header.setVisibility(View.VISIBLE);
        } else {
            // The header is hidden and the divider shown on every other row, so a recycled view
            // never keeps a header's look.
            holder.header.setVisibility(View.GONE);
            holder.divider.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    public class DrawerViewHolder {
        public TextView title;
        public TextView header;
        public View divider;
        public ImageView icon;
    }
}
