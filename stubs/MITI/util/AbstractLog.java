// Stand-in for the host framework's class: only what the bridge calls.
package MITI.util;

import java.util.ArrayList;

/**
 * Base of the logs: keeps the resource names and turns a message into its labelled text.
 */
public abstract class AbstractLog implements Log
{
	private ArrayList resources = new ArrayList();

	public AbstractLog(String resource)
	{
		if (resource != null)
			addResource(resource);
	}

	public void addResource(String resource)
	{
		resources.add(resource);
	}

	/**
	 * Returns the type's label and the message text, followed by the exception's text if any.
	 */
	public String decodeMessage(Throwable ex, Message message)
	{
		String text = MessageType.labels[message.getType()] + message.getText();
		if (ex != null)
			text = text + " " + ex.toString();
		return text;
	}
}
