/*
 * Shows the group-joining screen with two lists, one backed by an AdapterAddGroupBase and one by
 * an AdapterAddGroupUser. The activity registers itself with App before inflating its layout. Its
 * click handler opens BindHNActivity when the bind view is tapped.
 */
package com.obdetor.ylplatform.msg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.adapter.AdapterAddGroupBase;
import com.obdetor.ylplatform.adapter.AdapterAddGroupUser;
import com.obdetor.ylplatform.love.BindHNActivity;
import com.obdetor.ylplatform.view.MyListView;

public class AddGroupBaseActivity extends BaseActivity {
    private MyListView mlvBase, mlvVip;
    private AdapterAddGroupBase adapterBase;
    private AdapterAddGroupUser adapterVip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_add_group_base);
        initViews();
    }

    private void initViews() {
        setTitles("加群");
        mlvBase = (MyListView) findViewById(R.id.mlv_add_group_base);
        adapterBase = new AdapterAddGroupBase(this);
        mlvBase.setAdapter(adapterBase);
        mlvVip = (MyListView) findViewById(R.id.mlv_add_group_base_vip);
        // The user adapter receives a null list, and nothing in this class ever gives data to
        // either adapter.
        adapterVip = new AdapterAddGroupUser(this, null);
        mlvVip.setAdapter(adapterVip);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // Other view ids reach only the BaseActivity handler called above.
        if (id == R.id.tv_add_group_user_bind) {
            startActivity(new Intent(this, BindHNActivity.class));
        }
    }
}
