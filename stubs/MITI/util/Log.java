// Stand-in for the host framework's interface: only what the bridge calls.
package MITI.util;

/**
 * Receives the messages of a bridge run.
 */
public interface Log
{
	public void addMessage(Message message);

	public void addException(Throwable ex, Message message);

	public void addResource(String resource);

	public String getLogText();
}
