/*
 * Has no members of its own; all behavior comes from BaseFragmentActivity.
 */
package com.caldara.tapwrench;

public class PhotoBoothFrameSelectionActivity extends BaseFragmentActivity {

}
