package com.caldara.tapwrench.util;

import java.util.Map;

/**
 * Settings of a NOTES module. The notes service takes the site's API key as its token, beside the
 * per-module SiteURL and SiteID overrides that ModuleConfig already reads.
 */
public class EventNotesModuleConfig extends ModuleConfig {

	public EventNotesModuleConfig(Map<String, Object> conf) {
		super(conf);
	}

	/**
	 * The module's "SiteKey" when given, else the app-wide API key, the same pair as
	 * getUrlForContent and getSiteIDForContent.
	 */
	public String getToken() {
		return getApiKeyForContent();
	}
}
