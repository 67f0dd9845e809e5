/*
 * Declares an activity type that inherits all its behavior from BaseFragmentActivity unchanged.
 */
package com.caldara.tapwrench;

public class MapViewActivity extends BaseFragmentActivity {
}
