// Stand-in for the host framework's repository model: only what the bridge calls.
package MITI.sdk;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Base of the repository objects: a name and the values of property types.
 */
public class MIRObject
{
	private String name;
	private HashMap propertyValues = new HashMap();

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setPropertyValue(MIRPropertyType propertyType, String value)
	{
		propertyValues.put(propertyType, value);
	}

	/**
	 * Returns the value of the property type of that name, or null.
	 */
	public String getPropertyValue(String propertyName)
	{
		Iterator iter = propertyValues.entrySet().iterator();

		while (iter.hasNext())
		{
			Map.Entry entry = (Map.Entry)iter.next();
			if (((MIRPropertyType)entry.getKey()).getName().equals(propertyName))
				return (String)entry.getValue();
		}

		return null;
	}

	/**
	 * Returns the first object of the list with that name, or null.
	 */
	static MIRObject findByName(List objects, String name)
	{
		for (int i = 0; i < objects.size(); i++)
		{
			MIRObject object = (MIRObject)objects.get(i);
			if (object.getName().equals(name))
				return object;
		}

		return null;
	}
}
