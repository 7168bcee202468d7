package com.melvinia.onlineshield.ui.view;

import android.app.ActionBar;
import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvinia.onlineshield.R;

/**
 * Puts the custom action bar view (a menu icon and a title) on an activity's action bar. The icon's
 * click goes to the activity, which must implement MenuListener.
 */
public class ToolbarHelper {

    private ImageView mMenuView;
    private TextView mTitleView;
    /** Kept so a title set before init is shown at init. */
    private CharSequence mTitle;

    public void init(final Activity activity) {
        ActionBar actionBar = activity.getActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.action_bar_custom);

        View customView = actionBar.getCustomView();
        mMenuView = customView.findViewById(R.id.menu_view);
        mTitleView = customView.findViewById(R.id.title_view);
        mMenuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MenuListener) activity).onMenuClick();
            }
        });
        mTitleView.setText(mTitle);
    }

    /** Sets the menu icon; only after init. */
    public void setMenuImageResource(int resId) {
        mMenuView.setImageResource(resId);
    }

    public void setTitle(CharSequence title) {
        mTitle = title;
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }

    /**
     * Implemented by the activity that calls init.
     */
    public interface MenuListener {
        void onMenuClick();
    }
}
