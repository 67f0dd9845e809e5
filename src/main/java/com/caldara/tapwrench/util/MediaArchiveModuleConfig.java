package com.caldara.tapwrench.util;

import java.util.Map;

/**
 * Settings of a MEDIAARCHIVE or MEDIAARCHIVECHANNEL module. channelID is the media archive channel
 * a channel screen lists. The archive screen overwrites it (and title) with the channel the user
 * picks.
 */
public class MediaArchiveModuleConfig extends ModuleConfig {

	public Integer channelID;

	public MediaArchiveModuleConfig(Map<String, Object> conf) {
		super(conf);

		// A string of digits like the other ids. 0 when absent, which a MEDIAARCHIVE module does
		// not need.
		channelID = conf.get("ChannelID") != null ? Integer.parseInt((String) conf.get("ChannelID")) : 0;
	}
}
