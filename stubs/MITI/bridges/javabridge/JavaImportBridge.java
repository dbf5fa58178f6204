// Stand-in for the host framework's interface: what the host calls on an import bridge.
package MITI.bridges.javabridge;

import MITI.MIRException;
import MITI.bridges.BridgeMessages;
import MITI.sdk.MIRModel;
import MITI.util.Log;

import java.util.ArrayList;

/**
 * An import bridge that the host loads and runs.
 */
public interface JavaImportBridge
{
	public MIRModel run(ArrayList options, BridgeMessages messages, Log log) throws MIRException;

	public ArrayList getMessages();
}
