package com.caldara.tapwrench.models;

/**
 * The sizes the CMS keeps of each uploaded image. The number is the size prefix n of the asset
 * URL <site>/assets/<siteID>/<n>_<file> (FetchImageTask). The screens that build that URL by hand
 * use 2 for list thumbnails and logos and 12 for banners and detail images, so the list sizes map
 * to 2 and the large ones to 12.
 */
public enum ImageDimensions {
	THUMBNAIL(2),
	THUMBNAIL_100(2),
	NORMAL_480(12),
	BANNER_SINGLE_RESOLUTION(12),
	BANNER_DOUBLE_RESOLUTION(12);

	private final int size;

	ImageDimensions(final int size) {
		this.size = size;
	}

	public int toInt() {
		return size;
	}
}
