/*
 * Shows three role rows and, on a tap, opens the matching next step: the love profile start
 * screen, the matchmaker authentication with type "5", or the partner authentication carrying the
 * union id.
 */
package com.obdetor.ylplatform.love;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseActivity;
import com.obdetor.ylplatform.me.SQZFHAuthActivity;
import com.obdetor.ylplatform.me.ZFHAuthActivity;

/**
 * Choice of the role a member takes in the love module of the union "unionId": a single
 * member fills in the love profile, a matchmaker (role 5) or a union partner (role 18) applies.
 */
public class LoveRolesActivity extends BaseActivity {

    /**
     * Read once from the launching intent and forwarded only by the partner choice; it is null
     * when the caller sent no "unionId" extra.
     */
    private String unionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_love_roles);
        setTitles("选择身份");
        unionId = getIntent().getStringExtra("unionId");
        // All three rows are handled by onClick below, keyed on the view id.
        findViewById(R.id.tv_love_roles_single).setOnClickListener(this);
        findViewById(R.id.tv_love_roles_matchmaker).setOnClickListener(this);
        findViewById(R.id.tv_love_roles_partner).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Each branch finishes this screen after starting the next, so pressing back there skips
        // the role choice; taps on any other view do nothing beyond the base class.
        switch (v.getId()) {
            case R.id.tv_love_roles_single:
                startActivity(new Intent(this, MyLoveDetailsStartActivity.class));
                finish();
                break;
            case R.id.tv_love_roles_matchmaker:
                startActivity(new Intent(this, ZFHAuthActivity.class).putExtra("type", "5"));
                finish();
                break;
            case R.id.tv_love_roles_partner:
                startActivity(new Intent(this, SQZFHAuthActivity.class).putExtra("unionId", unionId));
                finish();
                break;
        }
    }
}
