// Stand-in for the host framework's class: only what the bridge calls.
package MITI.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Iterates over a copy of a collection, so the collection may change meanwhile.
 */
public class MIRIterator
{
	private Iterator iterator;

	public MIRIterator(Collection collection)
	{
		iterator = new ArrayList(collection).iterator();
	}

	public boolean hasNext()
	{
		return iterator.hasNext();
	}

	public Object next()
	{
		return iterator.next();
	}
}
