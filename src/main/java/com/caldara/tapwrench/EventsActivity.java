/*
 * Activity with no members of its own; behavior comes from `BaseFragmentActivity`.
 */
package com.caldara.tapwrench;

public class EventsActivity extends BaseFragmentActivity {
}
