// Stand-in for the host framework's class: only what the bridge calls.
package MITI.bridges.bridgelib;

import MITI.sdk.MIRDirectory;
import MITI.sdk.MIRObject;
import MITI.sdk.MIRPropertyType;

/**
 * Property helpers for bridges.
 */
public class MIRBridgeLib
{
	/**
	 * Returns the directory's property type of that scope and name, made when missing if create
	 * is true; null otherwise.
	 */
	public static MIRPropertyType fetchPropertyType(MIRDirectory directory, short scope, String name,
			byte type, String group, String defaultValue, String dataType, boolean create)
	{
		String key = scope + ":" + name;
		MIRPropertyType propertyType = (MIRPropertyType)directory.getPropertyTypes().get(key);

		if (propertyType == null && create)
		{
			propertyType = new MIRPropertyType();
			propertyType.setName(name);
			directory.getPropertyTypes().put(key, propertyType);
		}

		return propertyType;
	}

	public static void setPropertyValue(MIRPropertyType propertyType, String value, MIRObject object)
	{
		object.setPropertyValue(propertyType, value);
	}
}
