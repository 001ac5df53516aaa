/*
 * Gives tab and page fragments their host activity and stored settings, plus helpers that wire the
 * shared title bar inside the fragment's own view. Both fields are set in onAttach, so
 * setStatusBarHeight and the back click must come after attachment. A tap on the back button
 * reaches onClick, which finishes the whole host activity rather than only this fragment.
 */
package com.obdetor.ylplatform.activity;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.tools.MyPreferences;
import com.obdetor.ylplatform.tools.StatusBarUtil;

/**
 * Base of the tab and page fragments: the host activity, the stored settings and the title bar.
 */
public class BaseFragment extends Fragment implements View.OnClickListener {
    /**
     * Null until onAttach runs.
     */
    protected FragmentActivity activity;
    protected MyPreferences preferences;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires a FragmentActivity host; any other context throws ClassCastException
        // here.
        activity = (FragmentActivity) context;
        preferences = MyPreferences.getInstance(context);
    }

    /**
     * There are no null checks here, so the view passed in must contain both the back and the
     * title views.
     */
    public void setTitles(View view, String title) {
        view.findViewById(R.id.tv_view_title_back).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.tv_view_title)).setText(title);
    }

    public void setRightMenu(View view, String menu) {
        TextView tvMenu = view.findViewById(R.id.tv_view_title_menu);
        tvMenu.setText(menu);
        tvMenu.setVisibility(View.VISIBLE);
        tvMenu.setOnClickListener(this);
    }

    public void hideBackIcon(View view) {
        view.findViewById(R.id.tv_view_title_back).setVisibility(View.GONE);
    }

    /** Keeps the view's top clear of a transparent status bar. */
    public void setStatusBarHeight(View view) {
        setStatusBarHeight(view, 0);
    }

    /**
     * Replaces the top padding instead of adding to it, so repeated calls do not stack; for
     * example, a status bar height of 60 and an extra of 20 give a top padding of 80.
     */
    public void setStatusBarHeight(View view, int extra) {
        view.setPadding(view.getPaddingLeft(), StatusBarUtil.getStatusBarHeight(activity) + extra,
                view.getPaddingRight(), view.getPaddingBottom());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_view_title_back) {
            activity.finish();
        }
    }
}
