/*
 * Builds a module config whose "Pages" entry, a list of maps, becomes one ModuleConfig per page in
 * list order; without that entry, pages stays empty.
 */
package com.caldara.tapwrench.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PagesListModuleConfig extends ModuleConfig {
	public ArrayList<ModuleConfig> pages = new ArrayList<ModuleConfig>();
	
	@SuppressWarnings("unchecked")
	public PagesListModuleConfig(Map<String, Object> conf) {
		super(conf);
		
		if (conf.get("Pages") != null) {
			for (Map<String, Object> pageConfig : (List<Map<String, Object>>) conf.get("Pages")) {
				pages.add(new ModuleConfig(pageConfig));
			} 
		}
	}
}
