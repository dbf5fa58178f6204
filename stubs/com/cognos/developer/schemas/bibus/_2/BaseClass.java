// Stand-in for the ReportNet client class: only what the bridge calls and the stand-in server fills.
package com.cognos.developer.schemas.bibus._2;

/**
 * An object of the content store; a property not asked for in the query is null.
 */
public class BaseClass
{
	StringProp defaultName;
	StringProp searchPath;

	public StringProp getDefaultName()
	{
		return defaultName;
	}

	public StringProp getSearchPath()
	{
		return searchPath;
	}
}
