// Stand-in for the ReportNet client class: only what the bridge calls and the stand-in server fills.
package com.cognos.developer.schemas.bibus._2;

/**
 * Sort orders.
 */
public class OrderEnum
{
	public static final OrderEnum ascending = new OrderEnum();

	private OrderEnum()
	{
	}
}
