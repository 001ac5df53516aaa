/*
 * Shows the saved search history as a list with a clear option, and hides both the list and its
 * header when nothing is stored. History is read once from preferences as a single delimited
 * string, split into entries and reversed so the newest comes first. Clearing asks for
 * confirmation through a ConfirmDialog. On confirmation, the stored string, the in-memory list and
 * the views are all reset.
 */
package com.obdetor.ylplatform.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseFragment;
import com.obdetor.ylplatform.adapter.AdapterSearchHistory;
import com.obdetor.ylplatform.tools.Utils;
import com.obdetor.ylplatform.view.ConfirmDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchSetFragment extends BaseFragment implements AdapterSearchHistory.OnCheckSearchHistoryListener, ConfirmDialog.OnConfirmDoneListener
{

    private View view;

    private RelativeLayout layoutSearchSet;
    private ListView listView;

    private List<String> list;
    private AdapterSearchHistory adapterSearchHistory;
    private ConfirmDialog confirmDialog;

    @Override
    public void onCreate(Bundle arg0)
    {
        super.onCreate(arg0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle arg2)
    {
        if (view == null)
        {
            view = inflater.inflate(R.layout.fragment_search_set, null);
            initView(view);
        }
        return view;
    }

    private void initView(View view)
    {
        layoutSearchSet = (RelativeLayout) view.findViewById(R.id.layout_search_set);
        listView = (ListView) view.findViewById(R.id.lv_search_item);
        list = new ArrayList<String>();
        // getHistory must run after layoutSearchSet and listView are found, because it toggles
        // their visibility. It must also run before the adapter is built, so the adapter starts
        // with the entries.
        getHistory();
        adapterSearchHistory = new AdapterSearchHistory(activity, list);
        adapterSearchHistory.setOnCheckSearchHistoryListener(this);
        listView.setAdapter(adapterSearchHistory);

        view.findViewById(R.id.tv_search_clear).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showConfirmDialog();
            }
        });
    }

    private void getHistory()
    {
        String history = preferences.getSearchHistory();
        if (Utils.isEmpty(history))
        {
            layoutSearchSet.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            return;
        } else
        {
            layoutSearchSet.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
        }
        // stored entries are joined by "!@#", newest last
        String[] histories = history.split("!@#");
        // Empty pieces are skipped: "a!@#b!@#!@#c" splits into a, b, "", c and yields a, b, c,
        // which the reverse turns into c, b, a.
        for (String str : histories)
        {
            if (!Utils.isEmpty(str))
                list.add(str);
        }
        Collections.reverse(list);
    }

    private void showConfirmDialog()
    {
        // The dialog is built on the first tap and reused for later ones.
        if (confirmDialog == null)
        {
            confirmDialog = new ConfirmDialog(activity, "小主", "真的要清空历史记录吗？", "", "");
            confirmDialog.setOnConfirmDoneListener(this);
        }
        confirmDialog.show();
    }

    @Override
    public void onCheck(int position)
    {
        // Only a reported position of 0 hides the header and list; any other position changes
        // nothing here.
        if (position == 0)
        {
            layoutSearchSet.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfirmDone()
    {
        // Saving an empty string clears the stored history, so a later getHistory takes its empty
        // branch and hides both views.
        preferences.setSearchHistory("");
        list.clear();
        adapterSearchHistory.notifyDataSetChanged();
        layoutSearchSet.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }
}
