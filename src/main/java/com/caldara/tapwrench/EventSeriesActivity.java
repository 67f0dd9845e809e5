package com.caldara.tapwrench;

/**
 * Declares an event-series activity that adds nothing to BaseFragmentActivity.
 */
public class EventSeriesActivity extends BaseFragmentActivity {
}
