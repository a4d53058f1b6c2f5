/*
 * Filters file names by suffix. accept lowercases the name first, so a lowercase filter such as
 * ".txt" also matches "TRACE.TXT".
 */
package com.ibm.hostsim;

import java.io.File;
import java.io.FilenameFilter;

//Accepts file names ending with the filter string
class ExtensionFilter implements FilenameFilter
{
	String filter;
	public ExtensionFilter(String userFilter)
	{
		filter = userFilter;
	}
	
	public boolean accept(File dir, String name)
	{
		return name.toLowerCase().endsWith(getFilter());
	}
	
	public void setFilter(String newFilter)
	{
		filter = newFilter;
	}
	
	public String getFilter()
	{
		return filter;
	}
}
