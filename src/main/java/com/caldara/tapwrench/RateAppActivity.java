/*
 * Declares an activity that extends BaseFragmentActivity and adds no members.
 */
package com.caldara.tapwrench;

public class RateAppActivity extends BaseFragmentActivity {

    }
