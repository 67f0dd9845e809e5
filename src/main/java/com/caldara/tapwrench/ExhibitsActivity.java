/*
 * Declares an empty activity; all of its behavior comes from BaseFragmentActivity.
 */
package com.caldara.tapwrench;

public class ExhibitsActivity extends BaseFragmentActivity {}
