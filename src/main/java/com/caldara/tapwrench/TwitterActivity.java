/*
 * Web screen type that adds nothing to what it inherits from WebActivity.
 */
package com.caldara.tapwrench;

public class TwitterActivity extends WebActivity{ }
