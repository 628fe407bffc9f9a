/*
 * Renders search suggestion rows: each row hides its icon and shows the suggestion's text,
 * optionally with every keyword occurrence wrapped in a dark font tag and parsed as HTML. Callers
 * set the keyword and highlight flag before the list redraws, since getView reads both on each
 * call.
 */
package com.cyrotec.app.mass.search.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotec.app.mass.search.R;
import com.cyrotec.app.mass.search.apiEntity.ProductSuggestEntity;
import com.cyrotec.app.plugin.common.adapter.YmtBaseAdapter;
import com.cyrotec.app.plugin.common.util.ViewHolderUtil;

import java.util.List;
import java.util.regex.Pattern;

public class SearchSuggestNewAdapter extends YmtBaseAdapter<ProductSuggestEntity> {
    /**
     * Same list handed to the base adapter; rows read their text from it by position.
     */
    private List<ProductSuggestEntity> suggestions;
    private boolean highlightMatch;
    @Nullable
    private String keyword;

    public SearchSuggestNewAdapter(List<ProductSuggestEntity> suggestions, Context context) {
        super(suggestions, context);
        this.suggestions = suggestions;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, and only a missing row is inflated.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_search_suggest, null);
        }
        ImageView iv_seach_suggest_icon = ViewHolderUtil.get(convertView, R.id.iv_seach_suggest_icon);
        TextView tv_search_suggest_text = ViewHolderUtil.get(convertView, R.id.tv_search_suggest_text);
        String text = suggestions.get(position).text;
        iv_seach_suggest_icon.setVisibility(View.GONE);
        if (getHighlightMatch()) {
            // Pattern.quote makes the keyword match literally, so keyword "a+" wraps only the text
            // "a+", and $1 puts the matched text back inside the font tag.
            tv_search_suggest_text.setText(Html.fromHtml(text.replaceAll("(" + Pattern.quote(String.valueOf(keyword)) + ")", "<font color='#333333'>" + "$1</font>")));
        } else {
            tv_search_suggest_text.setText(text);
        }
        return convertView;
    }

    public boolean getHighlightMatch() {
        return highlightMatch;
    }

    public void setHighlightMatch(boolean highlightMatch) {
        this.highlightMatch = highlightMatch;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
