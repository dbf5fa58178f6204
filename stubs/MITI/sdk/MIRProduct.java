// Stand-in for the host framework's repository model: only what the bridge calls.
package MITI.sdk;

import MITI.util.MIRIterator;

import java.util.ArrayList;

/**
 * A product: child products and versions.
 */
public class MIRProduct extends MIRObject
{
	MIRDirectory directory;
	private MIRProduct parent;
	private short productType;
	private ArrayList childProducts = new ArrayList();
	private ArrayList versions = new ArrayList();

	public void setProductType(short productType)
	{
		this.productType = productType;
	}

	public MIRProduct getChildProduct(String name)
	{
		return (MIRProduct)findByName(childProducts, name);
	}

	public void addChildProduct(MIRProduct product)
	{
		childProducts.add(product);
		product.parent = this;
	}

	public void removeChildProduct(MIRProduct product)
	{
		childProducts.remove(product);
		product.parent = null;
	}

	public MIRIterator getChildProductIterator()
	{
		return new MIRIterator(childProducts);
	}

	public MIRVersion getVersion(String name)
	{
		return (MIRVersion)findByName(versions, name);
	}

	public void addVersion(MIRVersion version)
	{
		versions.add(version);
		version.product = this;
	}

	public int getVersionCount()
	{
		return versions.size();
	}

	/**
	 * Empties the product of its child products, recursively, and of its versions.
	 */
	public void recursiveDelete(boolean deleteVersions)
	{
		for (int i = 0; i < childProducts.size(); i++)
			((MIRProduct)childProducts.get(i)).recursiveDelete(deleteVersions);
		childProducts.clear();
		versions.clear();
	}

	/**
	 * Returns the directory that holds this product or its top parent.
	 */
	public MIRDirectory getDirectory()
	{
		return parent != null ? parent.getDirectory() : directory;
	}
}
