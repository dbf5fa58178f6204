// Stand-in for the ReportNet client class: only what the bridge calls and the stand-in server fills.
package com.cognos.developer.schemas.bibus._2;

/**
 * A property that refers to other objects.
 */
public class BaseClassArrayProp
{
	private BaseClass[] value;

	public BaseClassArrayProp(BaseClass[] value)
	{
		this.value = value;
	}

	public BaseClass[] getValue()
	{
		return value;
	}
}
