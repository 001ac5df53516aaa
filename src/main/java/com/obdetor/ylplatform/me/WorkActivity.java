/*
 * Hosts two fragments in layout_work and switches between them from a radio group; the course tab
 * also offers a dialog for adding a course. Each fragment is created and added on first use, and
 * after that it is only hidden or shown, so switching tabs keeps its state. The title-bar menu is
 * shown only on the course tab. Its click opens the dialog, and a completed add reloads the course
 * fragment's list.
 */
package com.obdetor.ylplatform.me;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.obdetor.ylplatform.App;
import com.obdetor.ylplatform.R;
import com.obdetor.ylplatform.activity.BaseFragmentActivity;
import com.obdetor.ylplatform.view.SelectAddCourseDialog;

/**
 * @link: 工作台
 */
public class WorkActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener {
    private ManageFragment manageFragment;
    private MyCourseFragment myCourseFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        setContentView(R.layout.activity_work);
        initView();
    }

    private void initView() {
        setTitles("工作台");
        ((RadioGroup) findViewById(R.id.rg_work)).setOnCheckedChangeListener(this);
        initManageFragment();
    }

    /**
     * The fragment is added once; the same transaction then hides every created fragment and shows
     * this one, so exactly one is visible after commit.
     */
    private void initManageFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (null == manageFragment) {
            manageFragment = new ManageFragment();
            transaction.add(R.id.layout_work, manageFragment);
        }
        hideFragment(transaction);
        transaction.show(manageFragment);
        transaction.commit();
    }

    private void initMyCourseFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (null == myCourseFragment) {
            myCourseFragment = new MyCourseFragment();
            transaction.add(R.id.layout_work, myCourseFragment);
        }
        hideFragment(transaction);
        transaction.show(myCourseFragment);
        transaction.commit();
    }

    /**
     * Fragments not yet created are null and are skipped, since there is nothing to hide.
     */
    private void hideFragment(FragmentTransaction fragmentTransaction) {
        if (manageFragment != null) fragmentTransaction.hide(manageFragment);
        if (myCourseFragment != null) fragmentTransaction.hide(myCourseFragment);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_work_service:
                // Hiding the menu on the service tab keeps the add-course entry visible only while
                // the course fragment is shown.
                setRightMenuHidden();
                initManageFragment();
                break;
            case R.id.rb_work_course:
                setRightMenu("新增课程");
                initMyCourseFragment();
                break;
        }
    }

    private SelectAddCourseDialog selectAddCourseDialog;

    /**
     * The dialog is built once and reused; after an add it asks the course fragment, if it exists,
     * to reload its courses.
     */
    private void showSelectAddCourseDialog() {
        if (selectAddCourseDialog == null) {
            selectAddCourseDialog = new SelectAddCourseDialog(this);
            selectAddCourseDialog.setOnAddListener(new SelectAddCourseDialog.OnAddListener() {
                @Override
                public void onAddDone() {
                    if (myCourseFragment != null) myCourseFragment.getMyCourse();
                }
            });
        }
        selectAddCourseDialog.show();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_view_title_menu:
                showSelectAddCourseDialog();
                break;
        }
    }
}
