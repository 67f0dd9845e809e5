/*
 * Declares no members; all its behavior comes from BaseFragmentActivity.
 */
package com.caldara.tapwrench;

public class PagesListActivity extends BaseFragmentActivity {
}
