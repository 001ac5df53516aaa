package com.obdetor.ylplatform.activity;

/**
 * Base of the screens that host fragments. BaseActivity is already a FragmentActivity, so this
 * only names the kind.
 */
public class BaseFragmentActivity extends BaseActivity {
}
