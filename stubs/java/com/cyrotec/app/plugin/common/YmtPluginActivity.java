// Stand-in for the host app's plug-in SDK (not served): the plug-in's Activity base with a title bar.
package com.cyrotec.app.plugin.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotec.app.plugin.common.util.DialogHelper;

public class YmtPluginActivity extends FragmentActivity {
    private TitleBar titleBar;

    public static Intent newIntent(Class<?> activityClass) {
        return new Intent(YmtPluginApp.getApp(), activityClass);
    }

    /**
     * Puts the title bar above the given layout, then runs initViews and makeData.
     */
    @Override
    public void setContentView(int layoutResID) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        titleBar = new TitleBar(this);
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        View content = getLayoutInflater().inflate(layoutResID, root, false);
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        super.setContentView(root);
        initViews();
        makeData();
    }

    protected void initViews() {
    }

    protected void makeData() {
    }

    public TitleBar getTitleBar() {
        return titleBar;
    }

    public ImageView getRightBtn() {
        return titleBar.rightBtn;
    }

    public Activity getActivity() {
        return this;
    }

    public void startActivity(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void startActivityForResult(String url, int requestCode) {
        startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), requestCode);
    }

    public void showProgressDialog() {
        DialogHelper.showProgressDialog(this);
    }

    public void dismissProgressDialog() {
        DialogHelper.dismissDialog();
    }

    /**
     * Back control, title and a right action button that shows once it has an image.
     */
    public static class TitleBar extends LinearLayout {
        private final TextView titleView;
        private final ImageView rightBtn;

        TitleBar(final Activity activity) {
            super(activity);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            setPadding(padding, padding, padding, padding);

            TextView backView = new TextView(activity);
            backView.setText("返回");
            backView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            });
            addView(backView);

            titleView = new TextView(activity);
            titleView.setGravity(Gravity.CENTER);
            titleView.setTextSize(18);
            addView(titleView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            rightBtn = new ImageView(activity);
            rightBtn.setVisibility(GONE);
            addView(rightBtn);
        }

        public TextView getTitleView() {
            return titleView;
        }

        public void setActionImage(int resId) {
            rightBtn.setImageResource(resId);
            rightBtn.setVisibility(VISIBLE);
        }
    }
}
