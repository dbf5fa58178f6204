// Stand-in for the ReportNet client class: only what the bridge calls and the stand-in server fills.
package com.cognos.developer.schemas.bibus._2;

/**
 * Query options; the bridge sets none.
 */
public class QueryOptions
{
}
