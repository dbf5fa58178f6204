// Stand-in for the ReportNet client class: only what the bridge calls and the stand-in server fills.
package com.cognos.developer.schemas.bibus._2;

/**
 * How a query sorts its result: by which property, in which order.
 */
public class Sort
{
	OrderEnum order;
	PropEnum propName;

	public void setOrder(OrderEnum order)
	{
		this.order = order;
	}

	public void setPropName(PropEnum propName)
	{
		this.propName = propName;
	}
}
