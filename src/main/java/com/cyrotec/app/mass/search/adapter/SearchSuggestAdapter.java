/*
 * Fills an adapter view with search suggestions, one row each, and renders each suggestion's
 * searchString as HTML. When showIcon is set, the row's icon is shown and every literal occurrence
 * of highlightText is wrapped in a colored font tag. Otherwise the icon is hidden and the string
 * is rendered unchanged.
 */
package com.cyrotec.app.mass.search.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotec.app.mass.search.R;
import com.cyrotec.app.plugin.common.util.ViewHolderUtil;
import com.cyrotec.app.plugin.common.adapter.YmtBaseAdapter;
import com.cyrotec.app.plugin.common.entity.SearchEntity;

import java.util.List;
import java.util.regex.Pattern;

public class SearchSuggestAdapter extends YmtBaseAdapter<SearchEntity> {
    private boolean showIcon;
    private String highlightText;//需要高亮显示的字符串

    public SearchSuggestAdapter(List<SearchEntity> mData, Context context) {
        super(mData, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given; ViewHolderUtil.get then finds the child views
        // inside it.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_search_suggest, null);
        }

        ImageView iv_seach_suggest_icon = ViewHolderUtil.get(convertView, R.id.iv_seach_suggest_icon);
        TextView tv_search_suggest_text = ViewHolderUtil.get(convertView, R.id.tv_search_suggest_text);
        iv_seach_suggest_icon.setVisibility(isShowIcon() ? View.VISIBLE : View.GONE);
        String htmlString = getItem(position).searchString;
        // Pattern.quote makes the highlight match literally, and $1 puts the matched text back
        // inside the tag. For "red apple" with highlight "apple" this gives red <font
        // color='#333333'>apple</font>.
        tv_search_suggest_text.setText(Html.fromHtml(isShowIcon() ?htmlString.replaceAll("("+Pattern.quote(String.valueOf(highlightText))+")","<font color='#333333'>$1</font>"):htmlString));
        return convertView;
    }

    public boolean isShowIcon() {
        return showIcon;
    }

    public void setShowIcon(boolean isHotSearch) {
        this.showIcon = isHotSearch;
    }

    public void setHighlightText(String highlightText) {
        this.highlightText = highlightText ;
    }
}
