/*
 * Web page screen that adds nothing to BaseFragmentActivity's inherited behaviour.
 */
package com.caldara.tapwrench;

public class WebActivity extends BaseFragmentActivity { }
