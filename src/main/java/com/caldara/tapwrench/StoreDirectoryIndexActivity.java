/*
 * Declares a fragment activity with nothing beyond its BaseFragmentActivity base.
 */
package com.caldara.tapwrench;

public class StoreDirectoryIndexActivity extends BaseFragmentActivity {}
