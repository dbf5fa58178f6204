// Stand-in for the host framework's class: only what the bridge calls.
package MITI.util;

/**
 * Text labels of the message types, indexed by the type byte: 0 debug, 1 info, 2 warning,
 * 3 error, 4 fatal.
 */
public class MessageType
{
	public static final String[] labels = {"DEBUG: ", "INFO: ", "WARNING: ", "ERROR: ", "FATAL: "};
}
