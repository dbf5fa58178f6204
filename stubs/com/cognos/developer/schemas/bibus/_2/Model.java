// Stand-in for the ReportNet client class: only what the bridge calls and the stand-in server fills.
package com.cognos.developer.schemas.bibus._2;

/**
 * A model of the content store, with its model XML.
 */
public class Model extends BaseClass
{
	StringProp model;

	public StringProp getModel()
	{
		return model;
	}
}
