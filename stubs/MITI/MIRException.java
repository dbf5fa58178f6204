// Stand-in for the host framework's class: only what the bridge calls.
package MITI;

import MITI.util.Message;

/**
 * Checked exception that ends a bridge run, carrying the message that was logged for it.
 */
public class MIRException extends Exception
{
	public MIRException(Message message)
	{
		super(message.getText());
	}
}
