// Stand-in for the host's converter that runs another bridge on a file. The dependent
// importers are whole programs: this one only checks that the file is XML and makes an empty
// model named after the "Model name" option.
package MITI.bridges.mimb;

import MITI.MIRException;
import MITI.bridges.OptionInfo;
import MITI.sdk.MIRModel;
import MITI.util.Log;
import MITI.util.Message;
import MITI.util.MessageType;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Runs a dependent bridge on a file.
 */
public class MIRNativeConvert
{
	public MIRModel importFile(String fileName, String bridgeName, ArrayList options, Log log,
			short mode) throws MIRException
	{
		try
		{
			DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(fileName));
		}
		catch (Exception ex)
		{
			Message msg = new Message(0, MessageType.labels[4] + bridgeName + " cannot parse \"" +
				fileName + "\": " + ex.getMessage(), (byte) 4, bridgeName);
			log.addMessage(msg);
			throw new MIRException(msg);
		}

		MIRModel model = new MIRModel();

		for (int i = 0; i < options.size(); i++)
		{
			OptionInfo option = (OptionInfo)options.get(i);
			if (option.getName().equals("Model name"))
				model.setName(option.getValue());
		}

		log.addMessage(new Message(0, MessageType.labels[1] + bridgeName + " imported model \"" +
			model.getName() + "\".", (byte) 1, bridgeName));
		return model;
	}
}
