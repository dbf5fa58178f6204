// Stand-in for the host framework's class: only what the bridge calls.
package MITI.bridges;

/**
 * One bridge option: its name and value.
 */
public class OptionInfo
{
	private String name;
	private String value;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}
}
