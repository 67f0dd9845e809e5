/*
 * Builds a module config that also carries child module configs, turning each map in the optional
 * Links list into one through ModuleConfig.loadModule.
 */
package com.caldara.tapwrench.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AboutModuleConfig extends ModuleConfig 
{
	
	public ArrayList<ModuleConfig> links;
	
	public AboutModuleConfig(Map<String, Object> conf)
	{
		super(conf);
		this.links = new ArrayList<ModuleConfig>();
		
		if ((conf.get("Links")) != null)
		{
			for (Map<String, Object> linkConfig : (List<Map<String, Object>>)conf.get("Links"))
			{
				links.add(ModuleConfig.loadModule(linkConfig));
			}
		}
		
	}
	
}
