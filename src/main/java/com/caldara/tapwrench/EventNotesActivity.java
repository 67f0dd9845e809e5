/*
 * Empty activity that adds nothing to BaseFragmentActivity.
 */
package com.caldara.tapwrench;

public class EventNotesActivity extends BaseFragmentActivity
{

}
