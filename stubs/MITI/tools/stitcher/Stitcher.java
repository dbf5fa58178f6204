// Stand-in for the host's stitching tool: it records the link between the two models and
// matches none of their contents.
package MITI.tools.stitcher;

import MITI.sdk.MIRMappingModel;
import MITI.sdk.MIRModel;
import MITI.util.Log;
import MITI.util.Message;

/**
 * Links a source model to a destination model through a mapping model.
 */
public class Stitcher
{
	private Log log;

	public Stitcher(Log log)
	{
		this.log = log;
	}

	/**
	 * Returns the mapping model, or null when either model is missing.
	 */
	public MIRMappingModel stitchModels(MIRModel source, MIRModel destination, boolean create,
			MIRMappingModel mappingModel)
	{
		if (source == null || destination == null)
			return null;

		log.addMessage(new Message(0, "Linked model \"" + source.getName() + "\" to model \"" +
			destination.getName() + "\".", (byte) 1, "Stitcher"));
		return mappingModel;
	}
}
