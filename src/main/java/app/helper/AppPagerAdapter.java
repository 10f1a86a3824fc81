/*
 * Supplies ViewPager pages for a list of VirusNagDialog.AppEntry items, inflating one pager_item
 * view per position and filling its icon, name, headings and description from that entry. The page
 * view itself is the key object returned by instantiateItem, which is why isViewFromObject
 * compares by identity and destroyItem removes the object as a view.
 */
package app.helper;

import android.content.Context;
import androidx.viewpager.widget.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsafen.lockerforsnapappchat.R;

import java.util.List;

public class AppPagerAdapter extends PagerAdapter {

    public List<VirusNagDialog.AppEntry> appItems;
    public Context context;

    public AppPagerAdapter(Context context, List<VirusNagDialog.AppEntry> appItems) {
        this.context = context;
        this.appItems = appItems;
    }

    @Override
    public int getItemPosition(Object object) {
        // The default lookup treats every page as unchanged, so existing pages are not rebuilt
        // when the list changes.
        return super.getItemPosition(object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return appItems.size();
    }

    @Override
    public boolean isViewFromObject(View v, Object obj) {
        return v == obj;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int pos) {
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflated with attachToRoot false and added explicitly below, since the pager expects
        // instantiateItem to add the view to the container itself.
        final View itemView = inflater.inflate(R.layout.pager_item, container, false);
        ImageView appIconIV = (ImageView) itemView.findViewById(R.id.image_dialog);
        TextView appTV = (TextView) itemView.findViewById(R.id.tv_name_app);
        TextView appDesTV = (TextView) itemView.findViewById(R.id.tv_app_des);
        TextView appTopHead = (TextView) itemView.findViewById(R.id.tv_top_header);
        TextView topSubhead = (TextView) itemView.findViewById(R.id.tv_top_subheader);
        // Set as the background resource, so the icon is stretched to the view's bounds.
        appIconIV.setBackgroundResource(appItems.get(pos).getIconResId());
        appTV.setText(appItems.get(pos).getName());
        appTopHead.setText(appItems.get(pos).getHeading());
        topSubhead.setText(appItems.get(pos).getSubheading());
        appDesTV.setText(appItems.get(pos).getDescription());
        container.addView(itemView);

        return itemView;
    }
}
