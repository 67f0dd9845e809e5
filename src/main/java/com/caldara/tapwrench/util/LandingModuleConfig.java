package com.caldara.tapwrench.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Settings of a LANDING module: the background (video, image or colour), the look of the two
 * buttons, and the image panels. Colours are hex strings without "#", sizes and offsets strings of
 * digits, images and videos resource names.
 */
public class LandingModuleConfig extends ModuleConfig {

	public String backgroundVideo;
	public String backgroundImage;
	public String backgroundColor;
	public String buttonTitle;
	public String buttonTitleColor;
	public String buttonTitleSize;
	public String buttonTitleFontName;
	public String buttonAlpha;
	public String buttonBackgroundColor;
	public String buttonImage;
	public String button2Image;
	public String offsetFromBottom;
	public Boolean shouldStretchButton;
	public Boolean shouldCenterButton;
	public Boolean checkOrientation;
	/**
	 * Each panel is a map with "Image" (drawable name) and "Target" ("KIND-ID", the module a tap
	 * opens). Never null; empty when the module has no "Panels".
	 */
	public List<Map<String, Object>> panels;

	@SuppressWarnings("unchecked")
	public LandingModuleConfig(Map<String, Object> conf) {
		super(conf);

		backgroundVideo = getString(conf, "BackgroundVideo");
		backgroundImage = getString(conf, "BackgroundImage");
		backgroundColor = getString(conf, "BackgroundColor");
		buttonTitle = getString(conf, "ButtonTitle");
		buttonTitleColor = getString(conf, "ButtonTitleColor");
		buttonTitleSize = getString(conf, "ButtonTitleSize");
		buttonTitleFontName = getString(conf, "ButtonTitleFontName");
		buttonAlpha = getString(conf, "ButtonAlpha");
		buttonBackgroundColor = getString(conf, "ButtonBackgroundColor");
		buttonImage = getString(conf, "ButtonImage");
		button2Image = getString(conf, "Button2Image");
		offsetFromBottom = getString(conf, "OffsetFromBottom");
		shouldStretchButton = conf.get("ShouldStretchButton") != null ? (Boolean) conf.get("ShouldStretchButton") : false;
		shouldCenterButton = conf.get("ShouldCenterButton") != null ? (Boolean) conf.get("ShouldCenterButton") : false;
		checkOrientation = conf.get("CheckOrientation") != null ? (Boolean) conf.get("CheckOrientation") : false;

		panels = new ArrayList<Map<String, Object>>();
		if (conf.get("Panels") != null) {
			panels.addAll((List<Map<String, Object>>) conf.get("Panels"));
		}
	}

	/**
	 * An absent or empty value gives "", which LandingFragment takes as not set.
	 */
	private static String getString(Map<String, Object> conf, String key) {
		String value = (String) conf.get(key);
		return (value == null || value.length() == 0) ? "" : value;
	}
}
