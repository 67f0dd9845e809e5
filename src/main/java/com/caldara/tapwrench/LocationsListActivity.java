/*
 * Hosts the locations list using only what BaseFragmentActivity already provides.
 */
package com.caldara.tapwrench;

public class LocationsListActivity extends BaseFragmentActivity {
}
