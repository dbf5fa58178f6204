// Stand-in for the ReportNet client class: only what the bridge calls and the stand-in server fills.
package com.cognos.developer.schemas.bibus._2;

/**
 * The properties that a query can ask for.
 */
public class PropEnum
{
	public static final PropEnum defaultName = new PropEnum();
	public static final PropEnum searchPath = new PropEnum();
	public static final PropEnum model = new PropEnum();
	public static final PropEnum specification = new PropEnum();
	public static final PropEnum metadataModel = new PropEnum();

	private PropEnum()
	{
	}
}
