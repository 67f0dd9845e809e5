/*
 * Declares an activity that adds nothing of its own to BaseFragmentActivity.
 */
package com.caldara.tapwrench;

public class NewsActivity extends BaseFragmentActivity
{
}
