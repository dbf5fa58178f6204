// Stand-in for the host framework's repository model: only what the bridge calls.
package MITI.sdk;

/**
 * A mapping model, held by a mapping format.
 */
public class MIRMappingModel extends MIRObject
{
	MIRMappingFormat mappingFormat;

	public MIRMappingFormat getMappingFormat()
	{
		return mappingFormat;
	}
}
