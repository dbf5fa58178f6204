// Stand-in for the ReportNet client class: only what the bridge calls and the stand-in server fills.
package com.cognos.developer.schemas.bibus._2;

/**
 * A text property of an object.
 */
public class StringProp
{
	private String value;

	public StringProp(String value)
	{
		this.value = value;
	}

	public String getValue()
	{
		return value;
	}
}
