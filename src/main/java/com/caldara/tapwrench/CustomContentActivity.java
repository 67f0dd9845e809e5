/*
 * Declares an activity that adds nothing to BaseFragmentActivity.
 */
package com.caldara.tapwrench;

public class CustomContentActivity extends BaseFragmentActivity {

}
