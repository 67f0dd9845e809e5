/*
 * Declares an activity that takes all its behavior from BaseFragmentActivity unchanged.
 */
package com.caldara.tapwrench;

public class StorePromotionsIndexActivity extends BaseFragmentActivity {}
