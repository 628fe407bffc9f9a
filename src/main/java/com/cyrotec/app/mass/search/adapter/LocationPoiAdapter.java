package com.cyrotec.app.mass.search.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.cyrotec.app.mass.search.R;
import com.cyrotec.app.mass.util.RecyclerViewHolderUtil;
import com.cyrotec.app.plugin.common.adapter.CommonRecyclerAdapter;

/**
 * Shows POI rows; a tap posts the row position on the event bus rather than calling a listener.
 */
public class LocationPoiAdapter extends CommonRecyclerAdapter {
    private int position;

    public LocationPoiAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getLayouId() {
        return R.layout.view_location_select_poi;
    }

    @Override
    protected void getItemView(RecyclerViewHolderUtil holder, final int position1) {
        RelativeLayout rl_location_select_poi = (RelativeLayout) holder.getView(R.id.rl_location_select_poi);
        TextView mPoiName = (TextView) holder.getView(R.id.poi_name);
        TextView mPoiAddress = (TextView) holder.getView(R.id.poi_address);

        PoiInfo poiInfo = (PoiInfo) getItem(position1);
        // Trimming writes back into the PoiInfo, so later readers of the item see the trimmed
        // text; a null name or address stays null and counts as blank below.
        poiInfo.name = poiInfo.name == null ? null : poiInfo.name.trim();
        poiInfo.address = poiInfo.address == null ? null : poiInfo.address.trim();
        // All three views are reset to visible first, since a recycled row may have been hidden by
        // an earlier bind.
        rl_location_select_poi.setVisibility(View.VISIBLE);
        mPoiName.setVisibility(View.VISIBLE);
        mPoiAddress.setVisibility(View.VISIBLE);
        // Both blank hides the whole row; one blank shows the other in the name line and hides the
        // address line.
        if (TextUtils.isEmpty(poiInfo.name) || TextUtils.isEmpty(poiInfo.address)) {
            if (TextUtils.isEmpty(poiInfo.name) && TextUtils.isEmpty(poiInfo.address)) {
                rl_location_select_poi.setVisibility(View.GONE);
            } else {
                if (TextUtils.isEmpty(poiInfo.address)) {
                    mPoiName.setText(poiInfo.name);
                    mPoiAddress.setVisibility(View.GONE);
                } else if (TextUtils.isEmpty(poiInfo.name)) {
                    mPoiName.setText(poiInfo.address);
                    mPoiAddress.setVisibility(View.GONE);
                }
            }
        } else {
            mPoiName.setText(poiInfo.name);
            mPoiAddress.setText(poiInfo.address);
        }

        rl_location_select_poi.setOnClickListener(LocationPoiAdapter$$Lambda$1.create(position1));

    }

    public void setPosition(int position) {
        this.position = position;
    }

}
