/*
 * Binds search suggestion rows. Each row shows an HTML-rendered title, a one-line preview of short
 * child keywords and a full keyword area that an arrow toggles open and closed. Expand state and
 * the child hash last used to build keyword views are stored per row position. This lets recycled
 * views get their state back and skip rebuilding keyword views when the children have not changed.
 * Row and keyword taps go to the OnClickListener set with setListener, while setList and clearAll
 * reset the expand state.
 */
package com.cyrotec.app.mass.search.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotec.app.mass.search.R;
import com.cyrotec.app.plugin.common.adapter.YmtBaseAdapter;
import com.cyrotec.app.plugin.common.entity.SearchSuggestEntity;
import com.cyrotec.app.plugin.common.util.ViewHolderUtil;
import com.cyrotec.app.plugin.common.util.XClickUtil;
import com.cyrotec.app.plugin.common.view.FlowLayout;

import java.util.HashMap;
import java.util.List;

/**
 * 搜索联想词适配器
 */

public class SearchSuggestAdapterV2 extends YmtBaseAdapter<SearchSuggestEntity> {

    /**
     * May stay null; taps are then ignored.
     */
    OnClickListener listener;

    /**
     * Row position to whether its full keyword area is open; a missing entry counts as collapsed.
     */
    HashMap<Integer, Boolean> expandStates = new HashMap<>();

    /**
     * Row position to the entityChildHashCode value the keyword views were last built from.
     */
    private HashMap<Integer, String> childHashCodes = new HashMap<>();

    public SearchSuggestAdapterV2(List<SearchSuggestEntity> list, Context context) {
        super(list, context);
    }

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 复用convertView
        View itemView;
        if (convertView == null) {
            itemView = View.inflate(getContext(), R.layout.item_search_suggest_v2, null);
        }else {
            itemView = convertView;
        }
        final SearchSuggestEntity item = getItem(position);
        if (item == null) {
            return itemView;
        }
        TextView titleTv = ViewHolderUtil.get(itemView, R.id.tv_search_suggest_text);
        FlowLayout preKwLayout = ViewHolderUtil.get(itemView, R.id.fl_pre_keyword);
        ImageView arrowIv = ViewHolderUtil.get(itemView, R.id.iv_keyword_down);
        preKwLayout.setMaxLine(1);
        FlowLayout kwLayout = ViewHolderUtil.get(itemView, R.id.fl_keywords);

        // Reads the map at tap time rather than at bind time, flips both layouts and stores the
        // inverse. With no entry it opens the full area, shows the up arrow and stores true.
        arrowIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isExpand = false;
                if (expandStates != null && expandStates.get(position) != null) {
                    isExpand = expandStates.get(position);
                }
                if (isExpand) {
                    arrowIv.setImageResource(R.drawable.icon_search_keyword_down);
                    preKwLayout.setVisibility(View.VISIBLE);
                    kwLayout.setVisibility(View.GONE);
                } else {
                    arrowIv.setImageResource(R.drawable.icon_search_keyword_up);
                    preKwLayout.setVisibility(View.GONE);
                    kwLayout.setVisibility(View.VISIBLE);
                }
                if (expandStates != null) {
                    expandStates.put(position, !isExpand);
                }
            }
        });
        // Applied on every bind because a recycled view may still show another position's open or
        // closed layouts.
        boolean isExpand = false;
        if (expandStates != null && expandStates.get(position) != null) {
            isExpand = expandStates.get(position);
        }
        if (isExpand) {
            arrowIv.setImageResource(R.drawable.icon_search_keyword_up);
            preKwLayout.setVisibility(View.GONE);
            kwLayout.setVisibility(View.VISIBLE);
        } else {
            arrowIv.setImageResource(R.drawable.icon_search_keyword_down);
            preKwLayout.setVisibility(View.VISIBLE);
            kwLayout.setVisibility(View.GONE);
        }
        kwLayout.setMaxLine(3);
        if (item.word != null) {
            titleTv.setText(Html.fromHtml(item.word));
        }
        //关键词布局，子项未变化时不重建
        if (childHashCodes == null) {
            childHashCodes = new HashMap<>();
        }
        String childHashCode = childHashCodes.get(position);
        // Rebuild only when this position has no stored hash, the children have changed, or the
        // row view was last built for another position.
        if (childHashCode == null || (!childHashCode.equals(item.entityChildHashCode()))
                || !Integer.valueOf(position).equals(kwLayout.getTag())) {
            // Both layouts are emptied first, or a recycled view would collect keywords from
            // earlier binds.
            kwLayout.removeAllViews();
            preKwLayout.removeAllViews();
            //上一个预览关键词延后添加，最后一个单独设置右边距
            SearchSuggestEntity preNode = null;
            // Holds the row position, not the child index, so a keyword tap reports the row it
            // belongs to.
            int preposition = -1;
            int count = 0;
            if (item.properties != null) {
                // Every non-null child goes into the full area, and only words of one to five
                // characters reach the preview. Each preview word is added one step late. With the
                // words apple, watermelons, tea, nut and pear, all five are in the full area. The
                // preview holds apple, tea and nut, with count ending at 3.
                for (int i = 0; i < item.properties.size(); i++) {
                    SearchSuggestEntity child = item.properties.get(i);
                    if (child != null) {
                        //全部关键词
                        kwLayout.addView(createKeywordView(child, position, 0, 0));
                        //预览最多三个
                        if (count < 3) {
                            if (child.word != null && child.word.length() <= 5 && child.word.length() > 0) {
                                if (preposition >= 0 && preNode != null) {
                                    preKwLayout.addView(createKeywordView(preNode, preposition, 0, 0));
                                }
                                count += 1;
                                preNode = child;
                                preposition = position;
                            }
                        }
                    }
                }
                // The last preview word is added here so its margin can depend on the final count.
                // It gets the px_16 right margin only when fewer than three preview words were
                // found, so nut in the example gets 0.
                if (preposition >= 0 && preNode != null) {
                    preKwLayout.addView(createKeywordView(preNode, preposition, count < 3
                            ? getContext().getResources().getDimensionPixelSize(R.dimen.px_16) : 0, 0));
                }
            }
            if (childHashCodes != null) {
                childHashCodes.put(position, item.entityChildHashCode());
            }
            // Records which position built these views, since a hash match alone could belong to
            // another row's recycled view.
            kwLayout.setTag(position);
        }
        // The arrow only shows when the full area holds more than three keyword views.
        if (kwLayout.getChildCount() <= 3) {
            arrowIv.setVisibility(View.GONE);
        } else {
            arrowIv.setVisibility(View.VISIBLE);
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When XClickUtil.isFastDoubleClick returns true, the tap is dropped.
                if (XClickUtil.isFastDoubleClick(hashCode(), v)) {
                    return;
                }
                if (listener != null) {
                    listener.onSuggestClick(item, position);
                }
            }
        });

        return itemView;
    }

    /**
     * Inflates one keyword chip for node, which must be non-null. Its tap calls onKeywordClick
     * with node and the given row position, and the margins are set on the inner title view.
     */
    public View createKeywordView(SearchSuggestEntity node, final int position, final int rightMargin, int bottomMargin) {
        LinearLayout childLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.item_search_textview, null);
        TextView childTitle = childLayout.findViewById(R.id.tv_title);
        childTitle.setText(node.word != null ? node.word : "");
        childTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (XClickUtil.isFastDoubleClick(hashCode(), v)) {
                    return;
                }
                if (listener != null && node != null) {
                    listener.onKeywordClick(node, position);
                }
            }
        });

        // The title sits inside the inflated LinearLayout, so its params are LinearLayout params
        // and can take margins.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) childTitle.getLayoutParams();
        params.setMargins(0, 0, rightMargin, bottomMargin);
        childTitle.setLayoutParams(params);

        // The tag holds the word, or an empty string when the word is null.
        childLayout.setTag(node.word != null ? node.word : "");
        return childLayout;
    }

    /**
     * Empties the items and expand states and then refreshes the list; childHashCodes is kept.
     */
    public void clearAll() {
        if (mList != null && !mList.isEmpty()) {
            mList.clear();
        }
        if (expandStates != null) {
            expandStates.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Does not call notifyDataSetChanged, so rows already on screen keep their layouts until they
     * are bound again.
     */
    public void clearExpandStates() {
        if (expandStates != null) {
            expandStates.clear();
        }
    }

    @Override
    public void setList(List<SearchSuggestEntity> list) {
        // Positions now refer to new items, so old expand states would apply to the wrong rows.
        super.setList(list);
        if (expandStates != null) {
            expandStates.clear();
        }
    }

    /**
     * Both callbacks receive the row's position in the list.
     */
    public interface OnClickListener {
        void onSuggestClick(SearchSuggestEntity entity, int pos);
        void onKeywordClick(SearchSuggestEntity entity, int pos);
    }

}
