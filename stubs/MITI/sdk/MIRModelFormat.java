// Stand-in for the host framework's repository model: only what the bridge calls.
package MITI.sdk;

/**
 * A format holding one model.
 */
public class MIRModelFormat extends MIRFormat
{
	private MIRModel model;

	public void addModel(MIRModel model)
	{
		this.model = model;
		model.modelFormat = this;
	}

	public MIRModel getModel()
	{
		return model;
	}
}
