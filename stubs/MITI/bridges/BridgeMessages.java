// Stand-in for the host framework's class: only what the bridge calls.
package MITI.bridges;

import MITI.util.Message;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Makes a bridge's messages from its {id, text} pairs, filling {0}, {1} from the arguments.
 */
public class BridgeMessages
{
	/**
	 * Identity of one message.
	 */
	public static class BridgeMessageId
	{
	}

	/**
	 * A bridge's {id, text} pairs.
	 */
	public static class BridgeMessageArray
	{
		public ArrayList messages;

		public BridgeMessageArray(Object[][] pairs)
		{
			messages = new ArrayList(Arrays.asList(pairs));
		}
	}

	private int context;
	private ArrayList messages;

	public BridgeMessages(int context, ArrayList messages)
	{
		this.context = context;
		this.messages = messages;
	}

	public Message getMessage(BridgeMessageId id, byte type)
	{
		return getMessage(id, new Object[0], type);
	}

	public Message getMessage(BridgeMessageId id, Object arg0, byte type)
	{
		return getMessage(id, new Object[] {arg0}, type);
	}

	public Message getMessage(BridgeMessageId id, Object arg0, Object arg1, byte type)
	{
		return getMessage(id, new Object[] {arg0, arg1}, type);
	}

	private Message getMessage(BridgeMessageId id, Object[] args, byte type)
	{
		String text = null;

		for (int i = 0; i < messages.size() && text == null; i++)
		{
			Object[] pair = (Object[])messages.get(i);
			if (pair[0] == id)
				text = (String)pair[1];
		}

		for (int i = 0; i < args.length; i++)
			text = text.replace("{" + i + "}", String.valueOf(args[i]));

		return new Message(context, text, type, null);
	}
}
