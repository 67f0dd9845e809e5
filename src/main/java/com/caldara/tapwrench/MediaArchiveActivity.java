/*
 * Declares another activity type that adds no members to BaseFragmentActivity.
 */
package com.caldara.tapwrench;

public class MediaArchiveActivity extends BaseFragmentActivity {
}
