/*
 * Supplies avatar URLs to an adapter view and loads each image through the universal image loader.
 * selectItem stores the chosen position and calls notifyDataSetChanged, which redraws the visible
 * cells so only the chosen one shows its mark.
 */
package com.netease.npsdk.sh.profile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.netease.npsdk.utils.ResourceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/** The avatars to choose from, one cell each; the chosen cell shows a mark. */
public class NeSelectUserIconAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<String> mList;
    /**
     * Positions start at 0, so -1 matches no cell and every mark starts hidden.
     */
    private int mSelected = -1;

    public NeSelectUserIconAdapter(Context context, List<String> list) {
        mContext = context;
        mList = list;
    }

    public void selectItem(int position) {
        mSelected = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled view still holds its old image and mark, so both are set again on every
            // call, not only when the view is inflated.
            convertView = LayoutInflater.from(mContext).inflate(ResourceUtils.getLayoutId(mContext, "ne_sh_select_user_icon_item"), parent, false);
        }
        ImageView icon = convertView.findViewById(ResourceUtils.getResourceId(mContext, "icon"));
        ImageLoader.getInstance().displayImage(mList.get(position), icon);
        convertView.findViewById(ResourceUtils.getResourceId(mContext, "selected"))
                .setVisibility(position == mSelected ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
