package com.obdetor.ylplatform.activity;

import androidx.fragment.app.FragmentActivity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.tools.MyPreferences;
import com.obdetor.ylplatform.tools.StatusBarUtil;

/**
 * Base of the app's screens: the stored settings, and the title bar (view_title) with its back
 * button, title and right menu.
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {
    protected MyPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = MyPreferences.getInstance(this);
    }

    public void setTitles(String title) {
        TextView tvBack = findViewById(R.id.tv_view_title_back);
        if (tvBack != null) {
            tvBack.setOnClickListener(this);
        }
        TextView tvTitle = findViewById(R.id.tv_view_title);
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    public void setRightMenu(String menu) {
        TextView tvMenu = findViewById(R.id.tv_view_title_menu);
        tvMenu.setText(menu);
        tvMenu.setVisibility(View.VISIBLE);
        tvMenu.setOnClickListener(this);
    }

    /** Hides the right menu. */
    public void setRightMenuHidden() {
        findViewById(R.id.tv_view_title_menu).setVisibility(View.GONE);
    }

    /** Shows the right menu as an icon. */
    public void setRightIcon(int resId) {
        TextView tvMenu = findViewById(R.id.tv_view_title_menu);
        tvMenu.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
        tvMenu.setVisibility(View.VISIBLE);
        tvMenu.setOnClickListener(this);
    }

    /** Draws the screen under a transparent status bar, its top kept clear by a padding. */
    public void setStatusBarHeight() {
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        View root = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        root.setPadding(root.getPaddingLeft(), StatusBarUtil.getStatusBarHeight(this),
                root.getPaddingRight(), root.getPaddingBottom());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_view_title_back) {
            finish();
        }
    }
}
