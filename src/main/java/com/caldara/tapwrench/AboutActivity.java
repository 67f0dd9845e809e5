/*
 * Module activity that uses BaseFragmentActivity's behavior unchanged and adds nothing.
 */
package com.caldara.tapwrench;

public class AboutActivity extends BaseFragmentActivity {
	
}
