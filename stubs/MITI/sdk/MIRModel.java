// Stand-in for the host framework's repository model: only what the bridge calls.
package MITI.sdk;

/**
 * A model, held by a model format.
 */
public class MIRModel extends MIRObject
{
	MIRModelFormat modelFormat;

	public MIRModelFormat getModelFormat()
	{
		return modelFormat;
	}
}
