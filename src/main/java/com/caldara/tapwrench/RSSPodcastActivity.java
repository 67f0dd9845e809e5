/*
 * Activity hosting the podcast screen, with all behaviour inherited.
 */
package com.caldara.tapwrench;

public class RSSPodcastActivity extends BaseFragmentActivity 
{
}
