/*
 * Callback contract for receiving an Advertisement to show as a banner.
 */
package com.caldara.tapwrench;

import com.caldara.tapwrench.models.Advertisement;

public interface BannerAdvertisementHandler {
	public void showAdvertisement(Advertisement advertisement);
}
