/*
 * Shows one of three union fragments in a single container, switched by a radio group, for the
 * union and category ids passed in the starting intent. Each fragment is created and added on
 * first selection with the union id as an argument, and home also receives the category id. Every
 * switch then hides the existing fragments and shows the chosen one in one transaction. After
 * recreation, restoreFragments binds the fields to the fragments the manager restored so they are
 * not added again.
 */
package com.obdetor.ylplatform.union;

import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseFragmentActivity;

public class UnionMainActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener {
    private UnionHomeFragment unionHomeFragment;
    private UnionStudyFragment unionStudyFragment;
    private UnionMeFragment unionMeFragment;
    private String unionId;
    private String classId;
    private RadioButton rbStudy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_union_main);
        // Must run before initView, whose home setup would otherwise add a second home fragment
        // over the restored one.
        if (savedInstanceState != null) {
            restoreFragments();
        }
        initView();
    }

    private void restoreFragments() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof UnionHomeFragment) {
                unionHomeFragment = (UnionHomeFragment) fragment;
            } else if (fragment instanceof UnionStudyFragment) {
                unionStudyFragment = (UnionStudyFragment) fragment;
            } else if (fragment instanceof UnionMeFragment) {
                unionMeFragment = (UnionMeFragment) fragment;
            }
        }
    }

    private void initView() {
        // Read before any fragment is built, because each fragment's arguments copy these values.
        unionId = getIntent().getStringExtra("unionId");
        classId = getIntent().getStringExtra("classId");
        RadioGroup radioGroup = findViewById(R.id.rg_union_main);
        radioGroup.setOnCheckedChangeListener(this);
        rbStudy = findViewById(R.id.rb_union_main_study);
        // Home is shown directly here rather than through a radio check.
        initUnionHomeFragment();
    }

    /**
     * home
     */
    private void initUnionHomeFragment() {
        FragmentTransaction fti = getSupportFragmentManager().beginTransaction();
        if (unionHomeFragment == null) {
            unionHomeFragment = new UnionHomeFragment();
            Bundle bundle = new Bundle();
            bundle.putString("unionId", unionId);
            bundle.putString("classId", classId);
            unionHomeFragment.setArguments(bundle);
            fti.add(R.id.layout_union_main, unionHomeFragment);
        }
        // Set on every call, including for a restored fragment, so it checks this activity's
        // rbStudy; that check fires onCheckedChanged, which switches to the study fragment.
        unionHomeFragment.setOnCheckMeListener(new UnionHomeFragment.OnCheckStudyListener() {
            @Override
            public void onCheck() {
                rbStudy.setChecked(true);
            }
        });
        // Hiding every fragment, the target included, and then showing the target in the same
        // transaction leaves exactly that one visible.
        hideFragment(fti);
        fti.show(unionHomeFragment);
        fti.commit();
    }

    /**
     * 学习
     */
    private void initUnionStudyFragment() {
        FragmentTransaction fti = getSupportFragmentManager().beginTransaction();
        if (unionStudyFragment == null) {
            unionStudyFragment = new UnionStudyFragment();
            Bundle bundle = new Bundle();
            bundle.putString("unionId", unionId);
            unionStudyFragment.setArguments(bundle);
            fti.add(R.id.layout_union_main, unionStudyFragment);
        }
        hideFragment(fti);
        fti.show(unionStudyFragment);
        fti.commit();
    }

    /**
     * 我的
     */
    private void initUnionMeFragment() {
        FragmentTransaction fti = getSupportFragmentManager().beginTransaction();
        if (unionMeFragment == null) {
            unionMeFragment = new UnionMeFragment();
            Bundle bundle = new Bundle();
            bundle.putString("unionId", unionId);
            unionMeFragment.setArguments(bundle);
            fti.add(R.id.layout_union_main, unionMeFragment);
        }
        hideFragment(fti);
        fti.show(unionMeFragment);
        fti.commit();
    }

    /**
     * Null fields are fragments not created yet and are skipped.
     */
    private void hideFragment(FragmentTransaction fti) {
        if (unionHomeFragment != null) {
            fti.hide(unionHomeFragment);
        }
        if (unionStudyFragment != null) {
            fti.hide(unionStudyFragment);
        }
        if (unionMeFragment != null) {
            fti.hide(unionMeFragment);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each case reuses its fragment once it exists, so switching back keeps the same instance
        // instead of building a new one.
        switch (checkedId) {
            case R.id.rb_union_main_home:
                initUnionHomeFragment();
                break;
            case R.id.rb_union_main_study:
                initUnionStudyFragment();
                break;
            case R.id.rb_union_main_me:
                initUnionMeFragment();
                break;
        }
    }
}
