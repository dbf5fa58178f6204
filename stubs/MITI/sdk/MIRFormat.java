// Stand-in for the host framework's repository model: only what the bridge calls.
package MITI.sdk;

/**
 * A format of a version.
 */
public class MIRFormat extends MIRObject
{
	MIRVersion version;

	public MIRVersion getVersion()
	{
		return version;
	}
}
