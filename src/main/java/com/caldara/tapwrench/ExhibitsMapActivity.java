package com.caldara.tapwrench;

/**
 * Activity for exhibits map page
 */

public class ExhibitsMapActivity extends BaseFragmentActivity {
}
