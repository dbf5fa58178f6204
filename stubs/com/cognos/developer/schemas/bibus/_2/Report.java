// Stand-in for the ReportNet client class: only what the bridge calls and the stand-in server fills.
package com.cognos.developer.schemas.bibus._2;

/**
 * A report of the content store, with its specification XML and the model it refers to.
 */
public class Report extends BaseClass
{
	StringProp specification;
	BaseClassArrayProp metadataModel;

	public StringProp getSpecification()
	{
		return specification;
	}

	public BaseClassArrayProp getMetadataModel()
	{
		return metadataModel;
	}
}
