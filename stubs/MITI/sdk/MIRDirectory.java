// Stand-in for the host framework's repository model: only what the bridge calls.
package MITI.sdk;

import MITI.util.MIRIterator;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Root of the repository tree: its products and its property types.
 */
public class MIRDirectory extends MIRObject
{
	private ArrayList products = new ArrayList();
	private HashMap propertyTypes = new HashMap();

	public MIRProduct getProduct(String name)
	{
		return (MIRProduct)findByName(products, name);
	}

	public void addProduct(MIRProduct product)
	{
		products.add(product);
		product.directory = this;
	}

	public void removeProduct(MIRProduct product)
	{
		products.remove(product);
		product.directory = null;
	}

	public MIRIterator getProductIterator()
	{
		return new MIRIterator(products);
	}

	/**
	 * Property types by scope and name.
	 */
	public HashMap getPropertyTypes()
	{
		return propertyTypes;
	}
}
