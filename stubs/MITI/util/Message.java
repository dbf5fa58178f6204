// Stand-in for the host framework's class: only what the bridge calls.
package MITI.util;

/**
 * One log message: its context, text, type (an index into MessageType.labels) and source.
 */
public class Message
{
	private int context;
	private String text;
	private byte type;
	private String source;

	public Message(int context, String text, byte type, String source)
	{
		this.context = context;
		this.text = text;
		this.type = type;
		this.source = source;
	}

	public int getContext()
	{
		return context;
	}

	public String getText()
	{
		return text;
	}

	public byte getType()
	{
		return type;
	}

	public String getSource()
	{
		return source;
	}
}
