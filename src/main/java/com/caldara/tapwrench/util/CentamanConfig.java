/*
 * Extends a module config with Centaman fields read from its map. Each field defaults to an empty
 * string when absent, while BackgroundColor gets a '#' prefix and defaults to a fixed grey.
 */
package com.caldara.tapwrench.util;

import java.util.Locale;
import java.util.Map;

public class CentamanConfig extends ModuleConfig
{
	public String verificationURL;
	public String clientCode;
	public Integer appID;
	public String name;
	public String backgroundColor;
	public String backgroundImage;
	public String banner;
	public String email;
	public String phone;
	public String venueName;

	private static int APP_ID = 1;
	
	public CentamanConfig(Map<String, Object> conf)
	{
		super(conf);
		// Every instance gets the class constant 1, whatever the map holds.
		this.appID = CentamanConfig.APP_ID;

		// "FFFFFF" becomes "#FFFFFF"; an absent key gives "#C3C3C3".
		this.backgroundColor = conf.get("BackgroundColor") != null ? String.format(Locale.US, "#%s", (String)conf.get("BackgroundColor")) : "#C3C3C3";
		this.backgroundImage = conf.get("BackgroundImage") != null ? (String)conf.get("BackgroundImage") : "";
		this.banner = conf.get("Banner") != null ? (String)conf.get("Banner") : "";
		this.clientCode = conf.get("ClientCode") != null ? (String)conf.get("ClientCode") : "";
		this.email = conf.get("Email") != null ? (String)conf.get("Email") : "";
		this.name = conf.get("Name") != null ? (String)conf.get("Name") : "";
		this.phone = conf.get("Phone") != null ? (String)conf.get("Phone") : "";
		this.venueName = conf.get("VenueName") != null ? (String)conf.get("VenueName") : "";
		this.verificationURL = conf.get("VerificationURL") != null ? (String)conf.get("VerificationURL") : "";
	}
	
	/**
	 * Builds a new CentamanConfig from a generic ModuleConfig's raw config map; it neither reads
	 * nor changes this instance.
	 */
	public CentamanConfig toCentamanConfig(ModuleConfig conf)
	{
		CentamanConfig cmc = new CentamanConfig(conf.config);
		cmc.banner = conf.config.get("Banner") != null ? (String)conf.config.get("Banner") : "";
		return cmc;
	}
}
