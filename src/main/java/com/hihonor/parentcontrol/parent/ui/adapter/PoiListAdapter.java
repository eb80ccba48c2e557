/*
 * Lists place-search Tip results, showing each tip's name and address, with a divider under every
 * row except the last. The tips list is held as given and exposed by getTips. getItem returns the
 * position itself rather than the Tip, so the Tip for a row is read from that list by position.
 */
package com.hihonor.parentcontrol.parent.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.amap.api.services.help.Tip;
import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.uikit.phone.hwimageview.widget.HwImageView;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.util.List;

public class PoiListAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    private Context context;

    private List<Tip> tips;

    public PoiListAdapter(Context context, List<Tip> tips) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.tips = tips;
    }

    public List<Tip> getTips() {
        return tips;
    }

    @Override
    public int getCount() {
        return tips.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        Logger2.debug("PoiListAdapter", "getView(),list position is:" + position);
        PoiViewHolder holder;
        // A new row is inflated against the parent without being attached, and its three views are
        // cached in a holder stored as the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.poi_search_item, parent, false);
            holder = new PoiViewHolder();
            bindViews(view, holder);
            view.setTag(holder);
        } else {
            holder = (PoiViewHolder) view.getTag();
        }
        // A null entry skips the text update, so the row keeps whatever text its view last showed.
        if (tips.get(position) != null) {
            holder.titleView.setText(tips.get(position).getName());
            holder.addressView.setText(tips.get(position).getAddress());
        }
        // The divider is hidden only on the last row. With 3 tips, positions 0 and 1 show it and
        // position 2 hides it. It is set both ways because views are recycled.
        if (position == getCount() - 1) {
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }
        return view;
    }

    private void bindViews(View view, PoiViewHolder holder) {
        holder.titleView = view.findViewById(R.id.poi_title);
        holder.addressView = view.findViewById(R.id.poi_address);
        holder.dividerView = view.findViewById(R.id.divider);
    }

    private static final class PoiViewHolder {
        public HwTextView titleView;

        public HwTextView addressView;

        public HwImageView dividerView;
    }
}
