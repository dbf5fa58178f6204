// Stand-in for the host framework's repository model: only what the bridge calls.
package MITI.sdk;

import java.util.ArrayList;

/**
 * A version of a product: its model and mapping formats.
 */
public class MIRVersion extends MIRObject
{
	MIRProduct product;
	private ArrayList formats = new ArrayList();

	public MIRFormat getFormat(String name)
	{
		return (MIRFormat)findByName(formats, name);
	}

	public void addFormat(MIRFormat format)
	{
		formats.add(format);
		format.version = this;
	}

	public MIRProduct getProduct()
	{
		return product;
	}
}
