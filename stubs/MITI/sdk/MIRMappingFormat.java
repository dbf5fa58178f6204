// Stand-in for the host framework's repository model: only what the bridge calls.
package MITI.sdk;

/**
 * A format holding one mapping model and the model formats it maps from and to.
 */
public class MIRMappingFormat extends MIRFormat
{
	private MIRMappingModel mappingModel;
	private MIRModelFormat sourceModelFormat;
	private MIRModelFormat destinationModelFormat;

	public void addMappingModel(MIRMappingModel mappingModel)
	{
		this.mappingModel = mappingModel;
		mappingModel.mappingFormat = this;
	}

	public MIRMappingModel getMappingModel()
	{
		return mappingModel;
	}

	public void addSourceModelFormat(MIRModelFormat modelFormat)
	{
		sourceModelFormat = modelFormat;
	}

	public MIRModelFormat getSourceModelFormat()
	{
		return sourceModelFormat;
	}

	public void addDestinationModelFormat(MIRModelFormat modelFormat)
	{
		destinationModelFormat = modelFormat;
	}

	public MIRModelFormat getDestinationModelFormat()
	{
		return destinationModelFormat;
	}
}
