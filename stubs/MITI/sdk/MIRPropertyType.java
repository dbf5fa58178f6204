// Stand-in for the host framework's repository model: only what the bridge calls.
package MITI.sdk;

/**
 * A property type of the directory, whose values objects hold.
 */
public class MIRPropertyType extends MIRObject
{
}
