/*
 * Imports models and reports from a Cognos ReportNet content store into a new MIRDirectory. For
 * each object it writes the object's XML to a temporary file and hands that file to another bridge
 * through MIRNativeConvert. run reads the options, logs on with cognosConnect and then takes one
 * of three routes. Browse mode only builds the product tree with fetchRepositoryStructure.
 * Multiple-model mode builds the tree, imports the requested objects and their dependents with
 * fetchModel, stitches reports to models and prunes empty products. Single mode returns the first
 * imported model. The log and messages fields are set at the start of run, and every helper uses
 * them, so run must be entered before any other instance method.
 */
package MITI.bridges.cognos.rnrepository.Import;

import MITI.MIRException;
import MITI.bridges.BridgeMessages;
import MITI.bridges.BridgeMessages.BridgeMessageArray;
import MITI.bridges.BridgeMessages.BridgeMessageId;
import MITI.bridges.OptionInfo;
import MITI.bridges.bridgelib.MIRBridgeLib;
import MITI.bridges.javabridge.JavaImportBridge;
import MITI.bridges.mimb.MIRNativeConvert;
import MITI.sdk.MIRDirectory;
import MITI.sdk.MIRMappingFormat;
import MITI.sdk.MIRMappingModel;
import MITI.sdk.MIRModel;
import MITI.sdk.MIRModelFormat;
import MITI.sdk.MIRProduct;
import MITI.sdk.MIRVersion;
import MITI.tools.stitcher.Stitcher;
import MITI.util.AbstractLog;
import MITI.util.EscapedStringTokenizer;
import MITI.util.Log;
import MITI.util.MIRIterator;
import MITI.util.Message;
import MITI.util.MessageType;

import com.cognos.developer.schemas.bibus._2.BaseClass;
import com.cognos.developer.schemas.bibus._2.BaseClassArrayProp;
import com.cognos.developer.schemas.bibus._2.CognosReportNetPortType;
import com.cognos.developer.schemas.bibus._2.CognosReportNetServiceLocator;
import com.cognos.developer.schemas.bibus._2.Folder;
import com.cognos.developer.schemas.bibus._2.Model;
import com.cognos.developer.schemas.bibus._2.OrderEnum;
import com.cognos.developer.schemas.bibus._2.PropEnum;
import com.cognos.developer.schemas.bibus._2.QueryOptions;
import com.cognos.developer.schemas.bibus._2.Report;
import com.cognos.developer.schemas.bibus._2.Sort;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.xml.rpc.ServiceException;

/**
 * Class to import Cognos models and  reports from ReportNet server.
 */
public class MIRCognosRnRepositoryImport implements JavaImportBridge
{
	/**
	 * Each id is paired with its text in messageArray, and instances are passed to
	 * messages.getMessage to build log entries.
	 */
	static BridgeMessageId MSG_CONNECTING = new BridgeMessageId();
	static BridgeMessageId ERR_MALFORMED_URL = new BridgeMessageId();
	static BridgeMessageId ERR_SERVICE_EXCEPTION = new BridgeMessageId();
	static BridgeMessageId MSG_PORT_INITIALIZED = new BridgeMessageId();
	static BridgeMessageId MSG_LOGGING_IN = new BridgeMessageId();
	static BridgeMessageId ERR_LOGON_FAILED = new BridgeMessageId();
	static BridgeMessageId MSG_LOGON_SUCCESSFUL = new BridgeMessageId();
	static BridgeMessageId MSG_CONNECTED_TO_SERVICE = new BridgeMessageId();
	static BridgeMessageId ERR_FAILED_TO_RESOLVE_PATH = new BridgeMessageId();
	static BridgeMessageId MSG_FETCHING_MODELS = new BridgeMessageId();
	static BridgeMessageId MSG_FETCHING_COMPLETED = new BridgeMessageId();
	static BridgeMessageId MSG_PROCESSING_OBJECT = new BridgeMessageId();
	static BridgeMessageId MSG_USING_TEMPORARY_FILE = new BridgeMessageId();
	static BridgeMessageId MSG_IMPORTING_USING_OTHER_BRIDGE = new BridgeMessageId();
	static BridgeMessageId MSG_REPORT_MODEL_CONNECTION = new BridgeMessageId();
	static BridgeMessageId WRN_STITCHING_FAILED = new BridgeMessageId();
	static BridgeMessageId WRN_CONNECTED_MODEL_NOT_FOUND = new BridgeMessageId();
	static BridgeMessageId MSG_IMPORT_COMPLETED = new BridgeMessageId();
	static BridgeMessageId ERR_NO_OBJECTS_IN_SEARCH_PATH = new BridgeMessageId();
	static BridgeMessageId MSG_FETCHING_STRUCTURE = new BridgeMessageId();
	static BridgeMessageId ERR_NO_OBJECTS_FOUND = new BridgeMessageId();
	static BridgeMessageId ERR_GENERAL_EXCEPTION = new BridgeMessageId();
	static BridgeMessageId ERR_EXCEPTION_STACK_TRACE = new BridgeMessageId();
	static BridgeMessageId MSG_REPOSITORY_ACCESS_IS_VERIFIED = new BridgeMessageId();
	static BridgeMessageId MSG_CONNECTING_AS_ANONYMOUS = new BridgeMessageId();
	static BridgeMessageId ERR_QUERY_FAILED = new BridgeMessageId();
	static BridgeMessageId MSG_IMPORTING_MODELS_DONE = new BridgeMessageId();
	static BridgeMessageId WRN_MORE_THAN_ONE_MODEL = new BridgeMessageId();
	static BridgeMessageId MSG_OBJECT_IGNORED = new BridgeMessageId();
	static BridgeMessageId MSG_STITCHING_MODELS = new BridgeMessageId();
	static BridgeMessageId MSG_DONE_STITCHING_MODELS = new BridgeMessageId();
	static BridgeMessageId WRN_CANT_GET_REPORT_MODEL_CONNECTION = new BridgeMessageId();
	static BridgeMessageId MSG_IMPORTING_MULTIPLE_MODELS_IS_DISABLED = new BridgeMessageId();
	static BridgeMessageId MSG_FOUND_OBJECT = new BridgeMessageId();
	static BridgeMessageId MSG_FOUND_PACKAGE = new BridgeMessageId();
	static BridgeMessageId MSG_FOUND_FOLDER = new BridgeMessageId();
	static BridgeMessageId MSG_FETCHING_REPOSITORY_STRUCTURE = new BridgeMessageId();
	static BridgeMessageId MSG_IMPORTING_DEPENDENT_OBJECTS = new BridgeMessageId();
	static BridgeMessageId MSG_IMPORTING_MODELS_ONLY = new BridgeMessageId();
	static BridgeMessageId MSG_IMPORTING_REPORTS_ONLY = new BridgeMessageId();
	static BridgeMessageId WRN_REPORT_DOESNT_HAVE_MODEL_REF = new BridgeMessageId();
	/**
	 * The {0} and {1} placeholders in each text are filled from the extra arguments given to
	 * messages.getMessage; getMessages and main pass this array's list on to the bridge framework.
	 */
	static BridgeMessageArray messageArray = new BridgeMessageArray(
		new Object[][]
		{
			{MSG_CONNECTING, "Connecting to Cognos Server at \"{0}\"..."}, 
			{ERR_MALFORMED_URL, "Malformed URL."},
			{ERR_SERVICE_EXCEPTION, "General Cognos ReportNet service exception: {0}"},
			{MSG_PORT_INITIALIZED, "Cognos ReportNet client initialized."},
			{MSG_LOGGING_IN, "Attempting to logon to a namespace \"{0}\" with user name \"{1}\"..."},
			{ERR_LOGON_FAILED, "Logon failed. Cognos RN message: {0}"},
			{MSG_LOGON_SUCCESSFUL, "Logon is successful."},
			{ERR_FAILED_TO_RESOLVE_PATH, "Failed to resolve path: \"{0}\"."},
			{MSG_FETCHING_MODELS, "Fetching objects using search path \"{0}\"..."},
			{MSG_FETCHING_COMPLETED, "Fetching completed."},
			{MSG_PROCESSING_OBJECT, "Processing object \"{0}\" with path \"{1}\"."},
			{MSG_USING_TEMPORARY_FILE, "Bridge will use temporary file \"{0}\" to parse Cognos objects."},
			{MSG_IMPORTING_USING_OTHER_BRIDGE, "Importing objects using \"{0}\" bridge..."},
			{MSG_REPORT_MODEL_CONNECTION, "Report \"{0}\" model connection: \"{1}\"."},
			{WRN_STITCHING_FAILED, "Stitching failed."},
			{WRN_CONNECTED_MODEL_NOT_FOUND, "Model connected to the report is not found."},
			{MSG_IMPORT_COMPLETED, "Import is completed."},
			{ERR_NO_OBJECTS_IN_SEARCH_PATH, "No objects found using search path \"{0}\"."},
			{MSG_FETCHING_STRUCTURE, "Fetching repository structure..."},
			{ERR_NO_OBJECTS_FOUND, "No Cognos ReportNet repository objects found."},
			{ERR_GENERAL_EXCEPTION, "General error: {0}"},
			{ERR_EXCEPTION_STACK_TRACE, "{0}"},
			{MSG_REPOSITORY_ACCESS_IS_VERIFIED, "Repository is accessible."},
			{MSG_CONNECTING_AS_ANONYMOUS, "Using anonymous access to the repository."},
			{ERR_QUERY_FAILED, "Query to the Cognos ReportNet failed. Please verify " +
				"server URL, repository path syntax and access rights to the Cognos repository. " +
				"Message from the Cognos service: {0}"},
			{MSG_IMPORTING_MODELS_DONE, "Cognost ReportNet Repository objects import completed."},
			{WRN_MORE_THAN_ONE_MODEL, "Found more than one model to import while the bridge is configured " +
				"to import a single model. Importing the first model only."},
			{MSG_OBJECT_IGNORED, "Object is skipped."},
			{MSG_STITCHING_MODELS, "Stitching models and reports..."},
			{MSG_DONE_STITCHING_MODELS, "Finished stitching."},
			{WRN_CANT_GET_REPORT_MODEL_CONNECTION, "Cannot get report connection to a model."},
			{MSG_IMPORTING_MULTIPLE_MODELS_IS_DISABLED, "Importing multiple models is disabled."},
			{MSG_FOUND_OBJECT, "Found object \"{0}\" with path \"{1}\"."},
			{MSG_FOUND_PACKAGE, "Found package with path \"{0}\"."},
			{MSG_FOUND_FOLDER, "Found folder with path \"{0}\"."},
			{MSG_FETCHING_REPOSITORY_STRUCTURE, "Fetching repository structure..."},
			{MSG_IMPORTING_DEPENDENT_OBJECTS, "Importing dependent objects..."},
			{MSG_IMPORTING_MODELS_ONLY, "Importing only models."},
			{MSG_IMPORTING_REPORTS_ONLY, "Importing only reports."},
			{WRN_REPORT_DOESNT_HAVE_MODEL_REF, "Report \"{0}\" does not have a reference to a model."}	
		});
/**
 * URL of the server.
 */
	public static final String OPTION_SERVER_URL = "Login Server URL";
/**
 * Namespace. Name of the server to logon to.
 */
	public static final String OPTION_LOGON_NAMESPACE = "Login Namespace";
/**
 * User name to logon.
 */
	public static final String OPTION_LOGON_USER_NAME = "Login User";
/**
 * Password to sign on to the server.
 */
	public static final String OPTION_LOGON_PASSWORD = "Login Password";
/**
 * Path to which the search is constrained
 */
	public static final String OPTION_SEARCH_PATH = "Repository subset";
	/**
	 * Names the file that each fetched object's XML is written to before the child bridge reads
	 * it; when the option is absent, run creates a temporary file instead.
	 */
	public static final String OPTION_TMP_FILE = "TMP File";
	/**
	 * Enabled only by the exact value "True"; any other value, including "true", turns
	 * multiple-model import off, while an absent option leaves it on.
	 */
	public static final String OPTION_IMPORT_MULTIPLE_MODELS = "Import multiple models";
	public static final String OPTION_REMOVE_TMP_FILE = "Remove temporary XML file";
	/**
	 * When present, any value other than OPTION_BROWSE_MODE_ALL_CONTENT switches run to browse
	 * mode; when absent, browse mode stays off.
	 */
	public static final String OPTION_BROWSE_MODE = "Repository browser mode";
	public static final String OPTION_BROWSE_MODE_ALL_CONTENT = "All content";
	/**
	 * Only "True" enables dependent-object import; the default in run is on.
	 */
	public static final String OPTION_IMPORT_DEPENDENT_OBJECTS = "Add dependent objects";
	/**
	 * A value that matches none of the three OPTION_VALUE_IMPORT constants turns off both models
	 * and reports, so fetchModel then skips every object.
	 */
	public static final String OPTION_IMPORT_OBJECTS_OF_TYPE = "Filter objects";
	public static final String OPTION_VALUE_IMPORT_ALL = "Include all supported objects";
	public static final String OPTION_VALUE_IMPORT_MODELS = "Include Models only";
	public static final String OPTION_VALUE_IMPORT_REPORTS = "Include Reports only";
	public static final String OPTION_FAIL_EMPTY_QUERY = "Fail if query results are empty";
	
	/**
	 * Extra option given to the child bridge, set to the last element of the object's search path
	 * as split by parsePath.
	 */
	public static final String DEPENDENT_BRIDGE_OPTION_MODEL_NAME = "Model name";
	
	/**
	 * Every product created by getVersionByPath gets exactly one version with this name, and
	 * lookups use the same name.
	 */
	public static final String DEFAULT_VERSION_NAME = "1.0";
	/**
	 * Prefix of the mapping format name; getMappingModelByPath appends the report path to it, so
	 * each report gets its own format under the model's version.
	 */
	public static final String FORMAT_NAME_STITCHING = "Stitching ";
	
	/**
	 * Root element whose product receives browse properties when getProductByPath creates it.
	 */
	public static final String CONTENT_PATH_NAME = "content";
	
	/**
	 * These values are stored as the nativeType property of the directory and its products.
	 */
	public static final String OBJECT_TYPE_REPOSITORY	= "Repository";
	public static final String OBJECT_TYPE_FOLDER		= "Folder";
	public static final String OBJECT_TYPE_PACKAGE		= "Package";
	public static final String OBJECT_TYPE_MODEL		= "Model";
	public static final String OBJECT_TYPE_REPORT		= "Report";
	
	public static final String COGNOS_NAME_START_TAG = "[@name='";
	public static final String COGNOS_NAME_END_TAG = "']";
	
	/**
	 * Both fields are set by run and read by all instance helpers; calling a helper before run
	 * fails on the null fields.
	 */
	private Log log;
	private BridgeMessages messages;
	
	/**
	 * Buffers everything the child bridge logs during one import, so fetchModel can replay it into
	 * the main log afterwards. The buffer is filled by MIRNativeConvert and replayed by writeAll.
	 */
	private static class AccumulatingLog extends AbstractLog
	{
		/**
		 * Holds Message objects, plus Throwables that are each followed directly by their Message,
		 * in the order they were logged.
		 */
		private Collection msgList = new LinkedList();

		public AccumulatingLog()
		{
			super(null);
		}
		
		public void addMessage(Message message)
		{
			msgList.add(message);
		}
		
		/**
		 * The exception is stored before its message; writeAll relies on this pairing and reads
		 * the next element as the message.
		 */
		public void addException(Throwable ex, Message message)
		{
			msgList.add(ex);
			msgList.add(message);
		}

		/**
		 * Returns empty text; buffered entries are reachable only through writeAll.
		 */
		public String getLogText()
		{
			return "";
		}
		
		/**
		 * Removes the first entry of MessageType.labels that the text starts with, and returns the
		 * text unchanged when none matches.
		 */
		public static String stripType(String text)
		{
			for (int i = 0; i < MessageType.labels.length; i++)
			{
				if (text.indexOf(MessageType.labels[i]) == 0)
					return text.substring(MessageType.labels[i].length());
			}
			
			return text;
		}

		/**
		 * Builds a new Message with the same context, type and source; only the text is stripped
		 * of its leading label.
		 */
		public static Message copyStripType(Message message)
		{
			return new Message(
				message.getContext(), stripType(message.getText()), 
				message.getType(), message.getSource());
		}
		
		/**
		 * Replays the buffered entries in their original order into the given log, with the type
		 * labels stripped from every text.
		 */
		public void writeAll(Log log)
		{
			Iterator iter = msgList.iterator();
			
			while (iter.hasNext())
			{
				Object obj = iter.next();
				if (obj instanceof Message)
				{
					log.addMessage(copyStripType((Message)obj));
				}
				else if (obj instanceof Throwable)
				{
					// The next element is the message that addException stored right after this
					// exception.
					log.addException((Throwable)obj, copyStripType((Message)iter.next()));
				}
			}
		}
	}
	
	/**
	 * Console log used by main: plain messages go to standard output and exceptions to standard
	 * error, both formatted by decodeMessage.
	 */
	private static class PrintingLog extends AbstractLog
	{
		/**
		 * Starts empty and is never appended to, so getLogText returns an empty string.
		 */
		private String logText;
		
		public PrintingLog()
		{
			super(null);
			logText = "";
		}
		
		public void addMessage(Message message)
		{
			System.out.println(decodeMessage(null, message));
		}
		
		public void addException(Throwable ex, Message message)
		{
			System.err.println(decodeMessage(ex, message));
		}
		
		public String getLogText()
		{
			return logText;
		}
	}

	/**
	 * Breaks a path string into the list of tokens.
	 * @param path
	 * @return
	 */
	private List parsePath(String path)
	{
		// Splits on slashes outside quotes. A quoted name replaces the text that came before it in
		// the same element, and the text after the closing quote is dropped. Example:
		// "/content/folder[@name='A/B']" gives ["content", "A/B"], and "//report" gives
		// ["report"]. An empty path gives an empty list.
		List pathElements = new ArrayList();
		String token = null;
		// Set after a closing quote, so characters such as "']" that follow are not added until
		// the next separator.
		boolean stripQuotes = false;
		char quoteChar = 0;
		
		for (int i = 0; i < path.length(); i++)
		{
			char currChar = path.charAt(i);
			
			// Opening a quote resets the token, which discards a prefix like "folder[@name=" and
			// keeps only the quoted text.
			if ((currChar == '\'' || currChar == '\"') && quoteChar == 0)
			{
				quoteChar = currChar;
				token = "";
				continue;
			}

			if ((currChar == quoteChar) && (quoteChar != 0))
			{
				quoteChar = 0;
				stripQuotes = true;
				continue;
			}
			
			// A slash outside quotes ends the current token. Repeated slashes, as in "//", add
			// nothing because the token is still null.
			if ((currChar == '/') && (quoteChar == 0))
			{
				if (token != null)
				{
					pathElements.add(token);
					token = null;
					stripQuotes = false;
				}
				continue;
			}
			
			if (token == null)
				token = "";
			
			if (stripQuotes == false)
			{
				token = token + currChar;
			}
		}

		// The last element has no trailing slash, so it is added here.
		if (token != null)
		{
			pathElements.add(token);
		}
		
		return pathElements;
	}
	
	/**
	 * Returns the part of the path up to and including the package element,
	 * or null if the path has no package element.
	 */
	private String getPackagePath(String path)
	{
		// lastToken collects the characters of the current element. A '[' right after the text
		// "package" marks the package element, and the next unquoted slash ends the returned
		// prefix. Example: "/content/package[@name='P']/model[@name='M']" gives
		// "/content/package[@name='P']". When nothing follows the package element, the method
		// returns null.
		String lastToken = null;
		boolean packageFound = false;
		char quoteChar = 0;
		
		for (int i = 0; i < path.length(); i++)
		{
			char currChar = path.charAt(i);
			
			if ((currChar == '\'' || currChar == '\"') && quoteChar == 0)
			{
				quoteChar = currChar;
				continue;
			}

			if ((currChar == quoteChar) && (quoteChar != 0))
			{
				quoteChar = 0;
				continue;
			}
			
			// Slashes inside quotes do not count, so a name such as 'A/B' does not cut the path.
			if ((currChar == '/') && (quoteChar == 0))
			{
				if (packageFound == true)
					return path.substring(0, i);

				lastToken = null;
				continue;
			}

			// Only an element written as "package[" is detected; "package" without a predicate, or
			// with other text before the bracket, does not match.
			if ((currChar == '[') && (quoteChar == 0))
			{
				if ( "package".equals(lastToken) )
				{
					packageFound = true;
				}
				continue;
			}
			
			
			if (lastToken == null)
				lastToken = "";

			lastToken = lastToken + currChar;
		}
		
		return null;
	}
	
	/**
	 * Escapes XML special characters of a credential value.
	 */
	private static String escapeXml(String text)
	{
		// Credential values go inside the logon XML, so markup characters are escaped to keep its
		// structure. Example: a&b<c becomes a&amp;b&lt;c.
		StringBuffer escaped = new StringBuffer();
		
		for (int i = 0; i < text.length(); i++)
		{
			char currChar = text.charAt(i);
			switch (currChar)
			{
				case '&': escaped.append("&amp;"); break;
				case '<': escaped.append("&lt;"); break;
				case '>': escaped.append("&gt;"); break;
				case '\"': escaped.append("&quot;"); break;
				case '\'': escaped.append("&apos;"); break;
				default: escaped.append(currChar);
			}
		}
		
		return escaped.toString();
	}
	
	/**
	 * Logs onto server and returns report service object.
	 * @param serverURL
	 * @param logonSystem
	 * @param userName
	 * @param password
	 * @return report service object.
	 * @throws MIRException
	 */
	private CognosReportNetPortType cognosConnect(
			String serverURL, String logonSystem, String userName, String password) throws MIRException
	{
		// The locator builds the client port for the given address; from then on, the returned
		// port carries the logon made below.
		CognosReportNetServiceLocator reportNetServiceLocator = new CognosReportNetServiceLocator();
		CognosReportNetPortType reportNetService;
		Message msg;
		
		// The connect message is logged first, so the target URL appears in the log even if it is
		// malformed.
		msg = messages.getMessage(MSG_CONNECTING, serverURL, (byte) 1);
		log.addMessage(msg);
		
		try
		{
			// The default empty serverURL, or any text without a known protocol, raises
			// MalformedURLException here. Both failures are logged and then rethrown as
			// MIRException carrying the same message.
			reportNetService = reportNetServiceLocator.getCognosReportNetPort(new URL(serverURL));
		}
		catch (MalformedURLException mue)
		{
			msg = messages.getMessage(ERR_MALFORMED_URL, (byte) 4);
			log.addMessage(msg);
			throw new MIRException(msg);
		}
		catch (ServiceException se)
		{
			msg = messages.getMessage(ERR_SERVICE_EXCEPTION, se.getMessage(), (byte) 4);
			log.addMessage(msg);
			throw new MIRException(msg);
		}
		
		msg = messages.getMessage(MSG_PORT_INITIALIZED, (byte) 1);
		log.addMessage(msg);
			
		// Logon is attempted only with a non-empty namespace; otherwise the connection stays
		// anonymous and the user name and password are not used.
		if (logonSystem != null && logonSystem.compareTo("") != 0)
		{
			String credentialXML;
			
			// Null credentials become empty elements rather than being left out of the XML.
			if (userName == null)
				userName = "";
			if (password == null)
				password = "";
			
			StringBuffer credential = new StringBuffer();
		
			// Example: namespace NS and user u give
			// <credential><namespace>NS</namespace><username>u</username><password>…</password></credential>,
			// with each value passed through escapeXml.
			credential.append("<credential>");
			credential.append("<namespace>");
			credential.append(escapeXml(logonSystem));
			credential.append("</namespace>");
			credential.append("<username>");
			credential.append(escapeXml(userName));
			credential.append("</username>");
			credential.append("<password>");
			credential.append(escapeXml(password));
			credential.append("</password>");
			credential.append("</credential>");
			
			credentialXML = credential.toString();	
			
			// Only the namespace and user name go into the log message.
			msg = messages.getMessage(MSG_LOGGING_IN, logonSystem, userName, (byte) 1);
			log.addMessage(msg);
			
			try
			{
				// A rejected logon arrives as RemoteException, which is logged and turned into
				// MIRException, so run stops before any query is sent.
				reportNetService.logon(credentialXML, new String[] {});
			}
			catch (RemoteException re)
			{
				msg = messages.getMessage(ERR_LOGON_FAILED, re.getMessage(), (byte) 4);
				log.addMessage(msg);
				throw new MIRException(msg);
			}
			
			msg = messages.getMessage(MSG_LOGON_SUCCESSFUL, (byte) 1);
			log.addMessage(msg);
		}
		else
		{
			msg = messages.getMessage(MSG_CONNECTING_AS_ANONYMOUS, (byte) 0);
			log.addMessage(msg);
		}
		
		return reportNetService;
	}
	
	/**
	 * Gets existing product or optionally creates it if not exists.
	 * @param path
	 * @param browseSuffix
	 * @param directory
	 * @param create
	 * @param isLeaf
	 * @return
	 */
	private MIRProduct getProductByPath(
			String path, String browseSuffix, MIRDirectory directory, boolean create, boolean isLeaf) throws MIRException
	{
		// Walks the path one element at a time, looking each name up under the previous product,
		// or in the directory for the first element. Example: "/content/folder[@name='S']" with
		// create and isLeaf set, on an empty directory, creates "content" with type 5 and gives it
		// browse properties, then creates child "S" with type 2 and returns it. Existing products
		// are reused and their type is left as it is.
		List pathElements = parsePath(path);
		MIRProduct	product = null, childProduct = null;
		int			i;
		String		name;
		
		for (i = 0; i < pathElements.size(); i++)
		{
			name = (String)pathElements.get(i);
			
			// product is the parent of the current element; it is null while the first element is
			// looked up in the directory.
			product = childProduct;
			childProduct = null;
			
			// finds existing product
			if (product != null)
			{
				// get child of another product
				childProduct = product.getChildProduct(name);
			}
			else
			{
				// get product from the directory
				childProduct = directory.getProduct(name);
			}
			
			// Without create, the first missing element ends the walk with null. An empty element
			// list also gives null, because childProduct is never set.
			if (childProduct == null)
			{
				if (create == false)
					return null;
				childProduct = new MIRProduct();
				childProduct.setName(name);
				// Intermediate elements always get type 5; the last element gets type 2 only when
				// isLeaf is set.
				if ((i < pathElements.size() - 1) || (isLeaf == false))
					childProduct.setProductType((short) 5);
				else
					childProduct.setProductType((short) 2);

				if (product != null)
				{
					product.addChildProduct(childProduct);
				}
				else
				{
					directory.addProduct(childProduct);
				}
				
				// Only a root element named "content" gets browse properties here; callers set
				// them on the other products they create.
				if (i == 0 && name.equals(CONTENT_PATH_NAME))
				{
					addProductBrowseUDPs(directory, childProduct, OBJECT_TYPE_FOLDER, "/" + name + browseSuffix);
				}
			}
		}
		return childProduct;
	}

	/**
	 * Gets existing version or optionally creates it.
	 * @param path
	 * @param suffix
	 * @param directory
	 * @param create
	 * @return
	 */
	private MIRVersion getVersionByPath(String path, String suffix, 
			MIRDirectory directory, boolean create) throws MIRException
	{
		MIRProduct product;
		MIRVersion version;
		
		// Always asks for a leaf product, so a new final element gets type 2.
		product = getProductByPath(path, suffix, directory, create, true);
		
		// An unresolved path throws even when create is false, so lookups with create off report a
		// missing product as an exception, not as null.
		if (product == null)
		{
			Message msg = messages.getMessage(ERR_FAILED_TO_RESOLVE_PATH, path, (byte) 4);
			log.addMessage(msg);
			throw new MIRException(msg);
		}
		
		// Each product has a single version named DEFAULT_VERSION_NAME.
		version = product.getVersion(DEFAULT_VERSION_NAME);
		if (version == null)
		{
			// Without create, a product that has no version gives a null version.
			if (create == false)
				return null;
			version = new MIRVersion();
			version.setName(DEFAULT_VERSION_NAME);
			product.addVersion(version);
		}
		
		return version;
	}

	/**
	 * Gets or creates a model format object by the path
	 * @param path
	 * @param suffix
	 * @param directory
	 * @param format
	 * @param create
	 * @return
	 */
	private MIRModelFormat getModelFormatByPath(String path, String suffix, 
			MIRDirectory directory, String format, boolean create) throws MIRException
	{
		MIRVersion version;
		MIRModelFormat modelFormat;
		
		// The format is named after the object type, "Model" or "Report", under the product's
		// version.
		version = getVersionByPath(path, suffix, directory, create);
		
		modelFormat = (MIRModelFormat)(version.getFormat(format));
		
		// The format is added when it is missing, whatever the create flag says, so a lookup with
		// create off still leaves an empty format behind.
		if (modelFormat == null)
		{
			modelFormat = new MIRModelFormat();
			modelFormat.setName(format);
			version.addFormat(modelFormat);
		}
		
		return modelFormat;
	}

	/**
	 * Returns the mapping model that stitches one report to one model, creating its format and
	 * model on first use and reusing them on later calls with the same pair of paths.
	 */
	private MIRMappingModel getMappingModelByPath(String destinationPath, String sourcePath,
			String suffix, MIRDirectory directory) throws MIRException
	{
		MIRVersion version;
		MIRMappingFormat mappingFormat;
		MIRMappingModel mappingModel;
		String formatName;
		
		// The mapping lives under the source model's version; create is on, but the model product
		// already exists by the time stitching runs.
		version = getVersionByPath(sourcePath, suffix, directory, true);
		
		// Example: report path "/content/report[@name='R']" gives the format name "Stitching
		// /content/report[@name='R']".
		formatName = FORMAT_NAME_STITCHING + destinationPath;
		
		mappingFormat = (MIRMappingFormat)(version.getFormat(formatName));
		
		if (mappingFormat == null)
		{
			mappingFormat = new MIRMappingFormat();
			mappingFormat.setName(formatName);
			version.addFormat(mappingFormat);
		}
		
		mappingModel = mappingFormat.getMappingModel();

		if (mappingModel == null)
		{
			mappingModel = new MIRMappingModel();
			mappingModel.setName(formatName);
			mappingFormat.addMappingModel(mappingModel);
		}

		return mappingModel;
	}

	/**
	 * Returns model from the path. Returns null if model not found.
	 * Does not create model in the directory if not found.
	 * @param path
	 * @param suffix
	 * @param directory
	 * @return
	 */
	private MIRModel getModelByPath(String path, String suffix, 
			MIRDirectory directory, String objectType) throws MIRException
	{
		MIRModelFormat modelFormat;
		
		// Since create is false, a path with no product throws through getVersionByPath instead of
		// returning null; the result is whatever model the Model or Report format holds.
		modelFormat = getModelFormatByPath(path, suffix, directory, objectType, false);
		
		if (modelFormat == null)
			return null;
		
		return modelFormat.getModel();
	}

	/**
	 * Converts search paths string into array of string paths
	 * @param paths
	 * @return
	 */
	private List convertPathsStringToList(String paths)
	{
		ArrayList pathsList = new ArrayList();
		String	pathItem;
		// Reads tokens in order and stops at the first null or empty token, so any tokens after an
		// empty one are not returned.
		EscapedStringTokenizer tok = new EscapedStringTokenizer(paths);

		while (true)
		{
			pathItem = tok.getNextToken();
			if (pathItem == null || pathItem.length() == 0)
				break;
			
			pathsList.add(pathItem);
		}
		
		return pathsList;
	}
	/**
	 * Fetches objects from the Cognos server.
	 * @param reportNetService
	 * @param propEnums
	 * @param searchPaths
	 */
	private ArrayList fetchCognosObjects(CognosReportNetPortType reportNetService, 
			PropEnum[] propEnums, List searchPaths)
	{
		// Each path's results are sorted ascending by default name and appended in path order.
		// Objects found under more than one path appear more than once.
		Sort [] sortArray = new Sort[1];
		ArrayList list;
		BaseClass [] baseClassArray;
		
		sortArray[0] = new Sort();
		sortArray[0].setOrder(OrderEnum.ascending);
		sortArray[0].setPropName(PropEnum.defaultName);
		
		QueryOptions queryOptions = new QueryOptions();
		
		list = new ArrayList();
		
		// A failed query for one path is logged with level 3 and skipped, and the remaining paths
		// are still queried. If every query fails, the caller gets an empty list and treats it as
		// an empty result.
		for (int i = 0; i < searchPaths.size(); i++)
		{
			String searchPath;
			
			searchPath = (String)searchPaths.get(i);
			
			baseClassArray = null;
			
			try
			{
				baseClassArray = reportNetService.query(searchPath, propEnums, sortArray, queryOptions);
				
				for (int j = 0; j < baseClassArray.length; j++)
					list.add(baseClassArray[j]);
			}
			catch (RemoteException qe)
			{
				Message msg = messages.getMessage(ERR_QUERY_FAILED, qe.getMessage(), (byte) 3);
				log.addMessage(msg);
			}
		}
		
		return list;
	}
	
	/**
	 * Gets the native path of the model connected to a report object.
	 * @param report 
	 * @return
	 */
	private String getReportModelReference(Report report)
	{
		String modelRefPath = null;
		
		// Needs PropEnum.metadataModel in the query properties; both property arrays in this class
		// include it.
		BaseClassArrayProp metadataModelArrayProp = report.getMetadataModel();
		if (metadataModelArrayProp != null)
		{
			BaseClass [] modelRefClassArray = metadataModelArrayProp.getValue();
			
			if (modelRefClassArray != null && modelRefClassArray.length > 0)
			{
				// Only the first referenced model is used; a missing property or an empty array
				// gives null.
				modelRefPath = modelRefClassArray[0].getSearchPath().getValue();
			}
		}

		return modelRefPath;
	}

	/**
	 * Stitches reports to the model.
	 * @param list
	 * @param directory
	 * @throws MIRException 
	 */
	private void stitchReportsToModels(ArrayList list, MIRDirectory directory) throws MIRException
	{
		MIRModel sourceModel, destinationModel;
		int i;

		Message msg = messages.getMessage(MSG_STITCHING_MODELS, (byte) 1);
		log.addMessage(msg);

		// Only Report entries are handled. Model, folder and other objects in the list are skipped
		// by the instanceof test.
		Stitcher stitcher = new Stitcher(log);

		MIRMappingModel mappingModel;
		
		for (i = 0; i < list.size(); i++)
		{
			BaseClass baseClass = (BaseClass)list.get(i);
		
			if (baseClass instanceof Report)
			{
				Report report = (Report)baseClass;
				String reportName = baseClass.getDefaultName().getValue();
				String reportPath = baseClass.getSearchPath().getValue();
				
				destinationModel = getModelByPath(reportPath, "//*", directory, OBJECT_TYPE_REPORT);
				
				String modelRefPath = getReportModelReference(report);
				
				if (modelRefPath == null)
				{
					msg = messages.getMessage(WRN_CANT_GET_REPORT_MODEL_CONNECTION, 
							reportName, (byte) 2);
					log.addMessage(msg);
					continue;
				}

				msg = messages.getMessage(MSG_REPORT_MODEL_CONNECTION, 
						reportName, modelRefPath, (byte) 0);
				log.addMessage(msg);

				try
				{
					// A referenced model that was never imported makes the lookup throw; the
					// exception is mapped to null and handled as "model not found".
					sourceModel = getModelByPath(modelRefPath, "//*", directory, OBJECT_TYPE_MODEL);
				}
				catch (MIRException mirex)
				{
					sourceModel = null;
				}
				
				if (sourceModel == null)
				{
					msg = messages.getMessage(WRN_CONNECTED_MODEL_NOT_FOUND, 
							(byte) 2);
					log.addMessage(msg);
					continue;
				}
				
				// Example: a model at path M and a report at path R give the mapping format
				// "Stitching R" under M's version.
				mappingModel = getMappingModelByPath(reportPath, modelRefPath, "//*", directory);
				
				// The stitcher returns null on failure; that case is only warned about, and the
				// loop goes on with the next report.
				if (stitcher.stitchModels(sourceModel, destinationModel, true, mappingModel) == null)
				{
					msg = messages.getMessage(WRN_STITCHING_FAILED, 
							(byte) 2);
					log.addMessage(msg);
				}
				else
				{
					// On success, both the report and the model formats are registered on the
					// mapping format as destination and source.
					MIRModelFormat sourceModelFormat = sourceModel.getModelFormat();
					MIRModelFormat destinationModelFormat = destinationModel.getModelFormat();
					MIRMappingFormat mappingFormat = mappingModel.getMappingFormat();
					
					mappingFormat.addDestinationModelFormat(destinationModelFormat);
					mappingFormat.addSourceModelFormat(sourceModelFormat);
				}
			}
		}

		msg = messages.getMessage(MSG_DONE_STITCHING_MODELS, 
				(byte) 1);
		log.addMessage(msg);

	}

	/**
	 * Tags a product with its native object type and its repository search path as two string
	 * properties. The property types are fetched, or defined, in the directory.
	 */
	private void addProductBrowseUDPs(
			MIRDirectory		directory,
			MIRProduct 			product,
			String				objectType,
			String				searchPath)
	{
		// Products use scope 30; run tags the directory itself with the same two property names
		// under scope 28.
		short scopeId = 30;

		MIRBridgeLib.setPropertyValue(MIRBridgeLib.fetchPropertyType(directory, scopeId, "nativeType", (byte) 0, "Native Repository", "", "SQL_VARCHAR", true), objectType, product);
		// The address is escaped with the same tokenizer class that convertPathsStringToList uses
		// to split the search path option.
		searchPath = EscapedStringTokenizer.escapeChar(searchPath);
		MIRBridgeLib.setPropertyValue(MIRBridgeLib.fetchPropertyType(directory, scopeId, "nativeAddress", (byte) 0, "Native Repository", "", "SQL_VARCHAR", true), searchPath, product);		
	}
	
	
	/**
	 * Fetches models from the repository and imports them in the correspondent
	 * directory objects.
	 * @param reportNetService
	 * @param directory
	 * @param optionList
	 * @param searchPaths
	 * @return
	 * @throws MIRException
	 * @throws RemoteException
	 * @throws IOException
	 */
	public MIRModel fetchModel(
			CognosReportNetPortType reportNetService, 
			MIRDirectory directory,
			ArrayList optionList, 
			List searchPaths,
			String suffix,
			String tmpFileName,
			boolean importModels,
			boolean importReports,
			boolean multipleModels,
			boolean failEmptyQuery,
			ArrayList cognosObjectsArray,
			HashMap modelPathToReportPathsMap,
			HashSet dependentObjectPathsHash) throws MIRException, RemoteException, IOException
	{
		/*
		 * array list to accumulate all objects returned from query
		 * and then process them
		 */
		ArrayList importObjectArray;
		
		// model and specification carry the XML passed to the child bridge for models and reports;
		// metadataModel gives each report's model reference for dependency tracking.
		PropEnum [] propArray = new PropEnum[] 
		{
			PropEnum.defaultName, 
			PropEnum.searchPath, 
			PropEnum.model,
			PropEnum.specification,
			PropEnum.metadataModel
		};

		Message msg = messages.getMessage(MSG_FETCHING_MODELS, searchPaths, (byte) 1);
		log.addMessage(msg);

		importObjectArray = fetchCognosObjects(reportNetService, propArray, searchPaths);
	
		msg = messages.getMessage(MSG_FETCHING_COMPLETED, (byte) 1);
		log.addMessage(msg);
		
		String objectName = "";
		String objectPath = "";
		String objectType = null;
		
		MIRModel importedModel = null;
		
		List processedModelsPathList = new ArrayList();
	
		// Every fetched object is added to cognosObjectsArray, including those skipped below, so
		// stitching can see every report fetched in either pass.
		if (importObjectArray.size() > 0)
		{
			if (cognosObjectsArray != null)
				cognosObjectsArray.addAll(importObjectArray);
			
			for (int i = 0; i < importObjectArray.size(); i++)
			{
				BaseClass obj = (BaseClass)importObjectArray.get(i);
				
				objectName = obj.getDefaultName().getValue();
				objectPath = obj.getSearchPath().getValue();

				String importXMLObject = null;
				String bridgeName = null;
	
				msg = messages.getMessage(MSG_PROCESSING_OBJECT, objectName, objectPath, (byte) 1);
				log.addMessage(msg);
				
				// A Model object that arrives while model import is off fails both tests, so
				// bridgeName stays null and the object is skipped.
				if (obj instanceof Model && importModels)
				{
					// In single mode the loop ends at the second importable object, once a first
					// model has been imported; objects after it are not processed.
					if (multipleModels == false && importedModel != null)
					{
						msg = messages.getMessage(WRN_MORE_THAN_ONE_MODEL, (byte) 2);
						log.addMessage(msg);
						break;
					}

					Model model = (Model)obj;
					
					importXMLObject = model.getModel().getValue();
					bridgeName = "CognosRnFrameworkManager1";
					objectType = OBJECT_TYPE_MODEL;
					
					// The model's path is used as the map key filled by fetchRepositoryStructure,
					// so that method must run first; the reports that use this model become
					// dependents.
					if (dependentObjectPathsHash != null && modelPathToReportPathsMap != null)
					{
						List reportsPathList = (List)modelPathToReportPathsMap.get(objectPath);
						if (reportsPathList != null)
							dependentObjectPathsHash.addAll(reportsPathList);
					}
				}
				else if (obj instanceof Report && importReports)
				{
					if (multipleModels == false && importedModel != null)
					{
						msg = messages.getMessage(WRN_MORE_THAN_ONE_MODEL, (byte) 2);
						log.addMessage(msg);
							break;
					}

					Report report = (Report)obj;
					
					importXMLObject = report.getSpecification().getValue();
					bridgeName = "CognosRnReportStudio";
					objectType = OBJECT_TYPE_REPORT;
					
					// The report's model becomes a dependent. A report with no reference only gets
					// a warning and is still imported.
					if (dependentObjectPathsHash != null)
					{
						String modelRefPath = getReportModelReference(report);
						if (modelRefPath == null)
						{
							msg = messages.getMessage(WRN_REPORT_DOESNT_HAVE_MODEL_REF, objectPath, 
									(byte) 2);
							log.addMessage(msg);
						}
						else
						{
							dependentObjectPathsHash.add(modelRefPath);
						}
					}
				}
				
				/* 
				 * Import the object if a bridge was chosen for it
				 */
	
				if (bridgeName != null)
				{
					// The same file is overwritten for each object, so after the loop it holds
					// only the last object's XML, with a UTF-8 declaration line added in front.
					Charset charSet = Charset.forName("UTF-8");
					FileOutputStream fos = new FileOutputStream(tmpFileName);
					OutputStreamWriter sw = new OutputStreamWriter(fos, charSet);
					
					sw.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n");
					sw.write(importXMLObject + "\n");
					// The writer is closed here, which flushes it, before the converter opens the
					// file.
					sw.close();
					
					msg = messages.getMessage(MSG_IMPORTING_USING_OTHER_BRIDGE, bridgeName, (byte) 1);
					log.addMessage(msg);
					
					/* 
					 * create options for the dependent bridge:
					 * copy all the options and add the model name
					 */
					ArrayList importBridgeOptions = new ArrayList();
					
					// The child bridge gets every option passed to run, plus the model name.
					importBridgeOptions.addAll(optionList);
					
				
					OptionInfo optionInfo = new OptionInfo();
					
					optionInfo.setName(DEPENDENT_BRIDGE_OPTION_MODEL_NAME);
					
					// Example: "/content/package[@name='Sales']/model[@name='M1']" splits into
					// ["content", "Sales", "M1"], so the model name is "M1".
					List pathElements = parsePath(objectPath);
					
					optionInfo.setValue((String)pathElements.get(pathElements.size() - 1));
					
					importBridgeOptions.add(optionInfo);
					
					/* create native converter and import the temporary file
					 */
					MIRNativeConvert converter = new MIRNativeConvert();
										
					// A fresh buffer for each object keeps the child bridge's messages grouped
					// under that object in the main log.
					AccumulatingLog bridgeLog = new AccumulatingLog();
					
					try
					{
						MIRModel bridgeModel = converter.importFile(tmpFileName, bridgeName, 
							importBridgeOptions, bridgeLog, (short)0);
						
						// The first successfully imported model is kept and returned; in single
						// mode it is the only one.
						if (importedModel == null)
							importedModel = bridgeModel;
						
						processedModelsPathList.add(objectPath);						
							
						// Only in multiple mode is the model put into the directory, under the
						// Model or Report format for its path, and its product tagged with its
						// type and path. In single mode the directory is left as it is.
						if (multipleModels)
						{
							MIRModelFormat modelFormat = getModelFormatByPath(objectPath, suffix, directory, objectType, true);
							
							modelFormat.addModel(bridgeModel);
							
							addProductBrowseUDPs(directory, modelFormat.getVersion().getProduct(), objectType, objectPath);
						}
					}
					finally
					{
						// Runs whether or not the import succeeded. If importFile throws, the
						// buffered messages are still replayed and the exception then leaves
						// fetchModel.
						bridgeLog.writeAll(log);
					}
					
					
					msg = messages.getMessage(MSG_IMPORT_COMPLETED, (byte) 1);
					log.addMessage(msg);
				}
				else
				{
					// Reached for objects that are neither a Model nor a Report, or whose type is
					// filtered out.
					msg = messages.getMessage(MSG_OBJECT_IGNORED, (byte) 0);
					log.addMessage(msg);
				}
			}
		}
		else
		{
			// An empty result fails only when failEmptyQuery is set; otherwise it is a warning and
			// a null model is returned.
			if (failEmptyQuery)
			{
				msg = messages.getMessage(ERR_NO_OBJECTS_IN_SEARCH_PATH, searchPaths, (byte) 4);
				log.addMessage(msg);
				throw new MIRException(msg);
			}
			else
			{
				msg = messages.getMessage(ERR_NO_OBJECTS_IN_SEARCH_PATH, searchPaths, (byte) 2);
				log.addMessage(msg);
			}
		}
		
		/*
		 * Now lets remove the objects which have been processed already
		 */
		if (dependentObjectPathsHash != null)
		{
			// Removal happens after the loop, so a model imported in this pass is dropped from the
			// dependents even when a report in the same pass added it. Skipped objects are not in
			// the list and stay in the set.
			for (int i = 0; i < processedModelsPathList.size(); i++)
			{
				dependentObjectPathsHash.remove(processedModelsPathList.get(i));
			}
		}
			
		return importedModel;
	}
	
	/**
	 * Fetches repository model structure without importing the objects.
	 * @param reportNetService
	 * @param suffix
	 * @param directory
	 * @throws MIRException
	 * @throws RemoteException 
	 */
	public void fetchRepositoryStructure(
			CognosReportNetPortType reportNetService, 
			String suffix,
			MIRDirectory directory,
			boolean importModels,
			boolean importReports,
			boolean createVersions,
			HashMap modelPathToReportPathsMap
			) throws MIRException, RemoteException
	{
		// No model or specification text is requested, because this pass only builds the product
		// tree.
		PropEnum [] propEnums = new PropEnum[]
		{
			PropEnum.defaultName,
			PropEnum.searchPath,
			PropEnum.metadataModel
		};
		
		Message msg = messages.getMessage(MSG_FETCHING_REPOSITORY_STRUCTURE, (byte) 1);
		log.addMessage(msg);

		List searchPaths = new ArrayList(1);
		
		ArrayList cognosObjectsArray;
		
		// The whole repository is always queried. The suffix parameter is only appended to folder
		// and package addresses, for example "//report" after a folder path.
		searchPaths.add("//*");
		
		cognosObjectsArray = fetchCognosObjects(reportNetService, propEnums, searchPaths);
	
		msg = messages.getMessage(MSG_FETCHING_COMPLETED, (byte) 1);
		log.addMessage(msg);

		// iterate through objects and create a path structure for them
		// do not create object section, just path structure
		
		// for each object from the list create item in the tree
		
		if (cognosObjectsArray.size() > 0)
		{	
			for (int i = 0; i < cognosObjectsArray.size(); i++)
			{
				BaseClass obj = (BaseClass)cognosObjectsArray.get(i);
				
				String objectName = obj.getDefaultName().getValue();
				String objectPath = obj.getSearchPath().getValue();
				
				if (obj instanceof Model)
				{
					// A model's package product is created once: the existence check keeps a
					// package that holds several models from being logged and tagged again.
					String packagePath = getPackagePath(objectPath);
					
					if (getProductByPath(packagePath, suffix, directory, false /*create*/, false /*is leaf*/) == null)
					{
						msg = messages.getMessage(MSG_FOUND_PACKAGE, packagePath, (byte) 0);
						log.addMessage(msg);
						addProductBrowseUDPs(directory, getProductByPath(packagePath, suffix, directory, true /*create*/, false /*is leaf*/), 
							OBJECT_TYPE_PACKAGE, packagePath + suffix);
					}
					
					// createVersions is true only in browse mode. It creates a version and format
					// for each object without any model, so a browser can list them.
					if (createVersions && importModels)
					{
						msg = messages.getMessage(MSG_FOUND_OBJECT, objectName, objectPath, (byte) 0);
						log.addMessage(msg);
						
						addProductBrowseUDPs(directory, getModelFormatByPath(objectPath, suffix, directory, OBJECT_TYPE_MODEL, true /*create*/).getVersion().getProduct(),
							OBJECT_TYPE_MODEL, objectPath);
					}
				}
				else if (obj instanceof Report)
				{
					if (createVersions && importReports)
					{
						msg = messages.getMessage(MSG_FOUND_OBJECT, objectName, objectPath, (byte) 0);
						log.addMessage(msg);
						addProductBrowseUDPs(directory, getModelFormatByPath(objectPath, suffix, directory, OBJECT_TYPE_REPORT, true /*create*/).getVersion().getProduct(),
							OBJECT_TYPE_REPORT, objectPath);
					}

					// Records, for each model path, the reports that refer to it. fetchModel later
					// reads this map to add a model's reports as dependents.
					if (modelPathToReportPathsMap != null)
					{
						String modelRefPath = getReportModelReference((Report)obj);
						
						if (modelRefPath != null)
						{
							List reportsList = (List)modelPathToReportPathsMap.get(modelRefPath);
							if (reportsList == null)
							{
								reportsList = new ArrayList();
								modelPathToReportPathsMap.put(modelRefPath, reportsList);
							}
							reportsList.add(objectPath);
						}
					}
				}
				else if (obj instanceof Folder)
				{
					// Folders are created or reused as non-leaf products, with the suffix added to
					// their address so it reads as a search below the folder.
					msg = messages.getMessage(MSG_FOUND_FOLDER, objectPath, (byte) 0);
					log.addMessage(msg);
					addProductBrowseUDPs(directory, getProductByPath(objectPath, suffix, directory, true /*create*/, false /*is leaf*/),
						OBJECT_TYPE_FOLDER, objectPath + suffix);
				}
			}
		}
		else
		{
			// Unlike fetchModel, an empty result here always fails, because there is nothing to
			// browse.
			msg = messages.getMessage(ERR_NO_OBJECTS_FOUND, (byte) 4);
			log.addMessage(msg);
			throw new MIRException(msg);
		}
	}
	
	/**
	 * Recursively checks if product is used by checking children.
	 * Recursively deletes children which are not used.
	 * @param product
	 * @return
	 */
	private boolean checkIfUnused(MIRProduct product)
	{
		// Checks children first: a product counts as used when it has a version or any used child.
		// Example: folder F without versions holds an empty folder G and a model product M with a
		// version; G is deleted, and F is kept because M is used.
		MIRIterator iter = product.getChildProductIterator();
		boolean used = product.getVersionCount() > 0;
		List deleteList = new ArrayList();
		
		while (iter.hasNext())
		{
			MIRProduct childProduct = (MIRProduct)iter.next();
			if (checkIfUnused(childProduct))
			{
				deleteList.add(childProduct);
			}
			else
				used = true;
		}
		
		// Deletion waits until iteration is finished, so the child iterator does not run over a
		// collection that is being changed.
		for (int i = 0; i < deleteList.size(); i++)
		{
			MIRProduct childProduct = (MIRProduct)deleteList.get(i);
			product.removeChildProduct(childProduct);
			childProduct.recursiveDelete(true);
		}
		
		// Returns true when the product is unused, so the caller can remove it.
		return !used;
	}
	
	/**
	 * Recursively finds and deletes unused product objects.
	 * @param directory
	 */
	private void stripUnusedProducts(MIRDirectory directory)
	{
		// Applies checkIfUnused to each top-level product. The placeholder product made by run has
		// a version, so it is kept.
		MIRIterator iter = directory.getProductIterator();
		List deleteList = new ArrayList();
		
		while (iter.hasNext())
		{
			MIRProduct childProduct = (MIRProduct)iter.next();
			if (checkIfUnused(childProduct))
			{
				deleteList.add(childProduct);
			}
		}
		
		for (int i = 0; i < deleteList.size(); i++)
		{
			MIRProduct childProduct = (MIRProduct)deleteList.get(i);
			directory.removeProduct(childProduct);
			childProduct.recursiveDelete(true);
		}
	}
	
	public MIRModel run(ArrayList optionList, BridgeMessages bridgeMessages, 
			Log log) throws MIRException 
	{
		// These assignments must come before any helper call, because every helper logs through
		// them.
		this.log = log;
		this.messages = bridgeMessages;
		
		log.addResource("Bridges");
		
		OptionInfo optionInfo;
		
		// Defaults apply to options that are absent. Unknown option names are ignored, and a
		// repeated option keeps its last value.
		String serverURL = "";
		String searchPath = "";
		String tmpFileName = null;
		String logonNamespace = "";
		String logonUserName = "";
		String logonPassword = "";
		boolean importMultipleModels = true;
		boolean repositoryBrowserMode = false;
		boolean removeTmpFile = false;
		boolean importDependentObjects = true;
		boolean importModels = true;
		boolean importReports = true;
		boolean failEmptyQuery = false;
		
		int optionListSize = optionList.size();
		for (int i = 0; i < optionListSize; i++)
		{
			optionInfo = (OptionInfo)optionList.get(i);
			String key = optionInfo.getName();
			String value = optionInfo.getValue();
	
			if (key.equals(OPTION_SERVER_URL))
				serverURL = value;
			else if (key.equals(OPTION_SEARCH_PATH)) 
				searchPath = value;
			else if (key.equals(OPTION_TMP_FILE))
				tmpFileName = value;
			else if (key.equals(OPTION_LOGON_NAMESPACE))
				logonNamespace = value;
			else if (key.equals(OPTION_LOGON_USER_NAME))
				logonUserName = value;
			else if (key.equals(OPTION_LOGON_PASSWORD))
				logonPassword = value;
			else if (key.equals(OPTION_IMPORT_MULTIPLE_MODELS))
				importMultipleModels = ("True".equals(value));
			else if (key.equals(OPTION_REMOVE_TMP_FILE))
				removeTmpFile = ("True".equals(value));
			else if (key.equals(OPTION_BROWSE_MODE))
				repositoryBrowserMode = !OPTION_BROWSE_MODE_ALL_CONTENT.equals(value);
			else if (key.equals(OPTION_IMPORT_DEPENDENT_OBJECTS))
				importDependentObjects = ("True".equals(value));
			else if (key.equals(OPTION_IMPORT_OBJECTS_OF_TYPE))
			{
				// Example: "Include Models only" gives models on and reports off; "Include all
				// supported objects" turns both on.
				importModels = OPTION_VALUE_IMPORT_MODELS.equals(value) || OPTION_VALUE_IMPORT_ALL.equals(value);
				importReports = OPTION_VALUE_IMPORT_REPORTS.equals(value) || OPTION_VALUE_IMPORT_ALL.equals(value);
			}
			else if (key.equals(OPTION_FAIL_EMPTY_QUERY))
				failEmptyQuery = ("True".equals(value));
		}
		
		// createTempFile makes an empty file in the default temporary directory; if that fails, a
		// relative name in the working directory is used instead.
		if (tmpFileName == null)
		{
			try
			{
				File tmpFile = File.createTempFile("MIR", ".xml");
				tmpFileName = tmpFile.getAbsolutePath();
			}
			catch (IOException ioe)
			{
				tmpFileName = "MIRTempFile.xml";
			}
		}
		
		// The file name is logged only when the file is kept after the run.
		if (removeTmpFile == false)
		{
			Message msg = messages.getMessage(MSG_USING_TEMPORARY_FILE, tmpFileName, (byte) 0);
			log.addMessage(msg);
		}
		
		if (importModels && !importReports)
		{
			Message msg = messages.getMessage(MSG_IMPORTING_MODELS_ONLY, (byte) 0);
			log.addMessage(msg);
		}
		if (!importModels && importReports)
		{
			Message msg = messages.getMessage(MSG_IMPORTING_REPORTS_ONLY, (byte) 0);
			log.addMessage(msg);
		}
		if (importMultipleModels == false)
		{
			Message msg = messages.getMessage(MSG_IMPORTING_MULTIPLE_MODELS_IS_DISABLED, (byte) 0);
			log.addMessage(msg);
		}
		
		
		// choose the search path by the types of objects to import
		
		String searchRequestedPath = "//*";
		
		if (importModels == false && importReports == true)
			searchRequestedPath = "//report";
		if (importModels == true && importReports == false)
			searchRequestedPath = "//model";
		
		try {
			CognosReportNetPortType reportService;
			
			// Connection or logon errors throw MIRException here and go out through the first
			// catch unchanged.
			reportService = cognosConnect(serverURL, logonNamespace, logonUserName, logonPassword);
		
			// The directory is named after the server URL and gets repository-level type and
			// address properties.
			MIRDirectory directory = new MIRDirectory();
			directory.setName(serverURL);
			
			MIRBridgeLib.setPropertyValue(MIRBridgeLib.fetchPropertyType(directory, (short) 28, "nativeType", (byte) 0, "Native Repository", "", "SQL_VARCHAR", true), OBJECT_TYPE_REPOSITORY, directory);
			MIRBridgeLib.setPropertyValue(MIRBridgeLib.fetchPropertyType(directory, (short) 28, "nativeAddress", (byte) 0, "Native Repository", "", "SQL_VARCHAR", true), searchRequestedPath, directory);		
		
			MIRModel fictiveModel = null;
			
			// The placeholder product, version, format and model chain ties the returned model to
			// the filled directory in browse and multiple modes; in single mode fictiveModel is
			// replaced by the imported model.
			if (repositoryBrowserMode || importMultipleModels)
			{
				// create fictive model and fictive product-version-format-model branch in the 
				// directory to return as from the run method if we create model structure
				MIRProduct product = new MIRProduct();
				product.setName("<Repository_Structure_Request>");
				directory.addProduct(product);
				
				MIRVersion version = new MIRVersion();
				version.setName("<Repository_Structure_Request>");
				product.addVersion(version);
				
				MIRModelFormat modelFormat = new MIRModelFormat();
				modelFormat.setName("<Repository_Structure_Request>");
				version.addFormat(modelFormat);
				
				fictiveModel = new MIRModel();
				fictiveModel.setName(serverURL);
				modelFormat.addModel(fictiveModel);
			}
			
			// Browse mode passes createVersions as true and no dependency map, so nothing is
			// imported.
			if (repositoryBrowserMode)
			{
				// if repository browse mode set, then fetch only repository structure with
				// versions without queries/models
				fetchRepositoryStructure(reportService, searchRequestedPath, directory, importModels, importReports, true, null);
				
				// Pruning happens only when multiple import is off; otherwise empty folders and
				// packages stay visible in the browse tree.
				if (importMultipleModels == false)
				{
					stripUnusedProducts(directory);
				}
			}
			else if (importMultipleModels == true)
			{
				// if multiple mode then fetch repository structure first (obtain everything
				// basically)
				// and then iterate through the list of queries and build queries map
				// when we are iterating through results, check the map if the model is
				// referenced in another query
				ArrayList cognosObjectsArray = new ArrayList();
				// Both stay null when dependents are off, which makes fetchModel skip all
				// dependency tracking.
				HashMap modelPathToReportPathsMap = null;
				HashSet dependentObjectPathsHash = null;
					
				if (importDependentObjects == true)
				{
					modelPathToReportPathsMap = new HashMap();
					dependentObjectPathsHash = new HashSet();
				}
				
				// Must come before fetchModel, which reads the map filled here; with
				// createVersions false, only folder and package products are created.
				fetchRepositoryStructure(reportService, searchRequestedPath, directory, importModels, importReports, false, modelPathToReportPathsMap);
		
				fetchModel(
						reportService, 
						directory, 
						optionList,
						convertPathsStringToList(searchPath), 
						searchRequestedPath, 
						tmpFileName, importModels, importReports, true /*multiple*/,
						failEmptyQuery, cognosObjectsArray, modelPathToReportPathsMap, dependentObjectPathsHash);
		
				// process reports if any
				// for each report query report service for the model
				// if report model matches one of the models in the directory
				// then stitch reverse query to the model
				// the model reference stored in the report.metadataModel field 
				// as a BaseClass array object
				if (dependentObjectPathsHash != null && dependentObjectPathsHash.size() > 0)
				{
					// The set holds the models of imported reports and the reports of imported
					// models, minus paths imported in the first pass.
					log.addMessage(messages.getMessage(MSG_IMPORTING_DEPENDENT_OBJECTS, (byte) 1));
					List dependentObjectPathsList = new ArrayList();
					dependentObjectPathsList.addAll(dependentObjectPathsHash);
					// Dependents are imported with both types enabled, and empty results fail. The
					// map and set are null here, so only one level of dependents is followed.
					// cognosObjectsArray collects the objects of both passes for stitching.
					fetchModel(
							reportService, 
							directory, 
							optionList, 
							dependentObjectPathsList,
							"//*" /*suffix*/, 
							tmpFileName, 
							true /*models*/, 
							true /*reports*/, 
							true /*multiple*/, 
							true /*fail empty*/, 
							cognosObjectsArray, null /*model paths map*/, null);
				}

				// Stitching needs both reports and models, so it runs only when neither type is
				// filtered out.
				if (importModels && importReports)
				{
					stitchReportsToModels(cognosObjectsArray, directory);
				}
				
				// Removes folders and packages that ended up with no imported object below them.
				stripUnusedProducts(directory);
			}
			else
			{
				// Single mode always fails on an empty result and adds nothing to the directory,
				// so the caller gets only the first imported model.
				fictiveModel = fetchModel(
					reportService, 
					directory, 
					optionList, 
					convertPathsStringToList(searchPath), 
					searchRequestedPath, 
					tmpFileName, importModels, importReports, false /*multiple*/,
					true, null, null, null);
			}
			
			// Logged only when the chosen route finishes without throwing.
			Message msg = messages.getMessage(MSG_IMPORTING_MODELS_DONE, (byte) 1);
			log.addMessage(msg);
			
			return fictiveModel;
		} 
		catch (MIRException mirex)
		{
			// MIRExceptions already carry a logged message, so they are rethrown unchanged.
			throw mirex;
		}
		catch (Throwable exc)
		{
			// Any other error is logged with its text, followed by one message for each stack
			// frame.
			Message msg = messages.getMessage(ERR_GENERAL_EXCEPTION, exc.toString(), (byte) 4);
			log.addMessage(msg);

			for (int i = 0; i < exc.getStackTrace().length; i++)
			{
				StackTraceElement element = exc.getStackTrace()[i];
				msg = messages.getMessage(ERR_EXCEPTION_STACK_TRACE, element.toString(), (byte) 4);
				log.addMessage(msg);
			}
		
			// The exception carries the last message logged: the innermost-listed frame, or the
			// general error when the trace is empty.
			throw new MIRException(msg);
		}
		finally 
		{
			// drop the file 
			if (removeTmpFile)
			{
				// Deletion runs after success or failure, and covers the fallback file name as
				// well.
				new File(tmpFileName).delete();
			}
		}
	}

	/**
	 * Fetches messages into the bridge from the message array.
	 * @return ArrayList of messages.
	 */
	public ArrayList getMessages()
	{
		// Returns the shared static list, so changes made by a caller are seen by every instance.
		return messageArray.messages;
	}
	
	public static void main(String[] args)
	{
		// Messages go to the console, because main has no bridge host to collect them.
		PrintingLog printingLog = new PrintingLog();
		
		try 
		{
			MIRCognosRnRepositoryImport bridge;
			bridge = new MIRCognosRnRepositoryImport();
			
			// Remove and logon options are added only for positions 3 to 6 that are present. Multiple-model
			// import is always on.
			if (args.length < 3)
			{
				System.err.println("usage:  java MIRCognosRNRepositoryImport serverURL searchPath outputFile [removeTmpfile('True'|'False')] " +
						"[logonNamespace] [logonUsername] [logonPassword]");
				return;
			}
			
			ArrayList list = new ArrayList();
			BridgeMessages messages;
			
			OptionInfo optionInfo = new OptionInfo();
			optionInfo.setName(OPTION_SERVER_URL);
			optionInfo.setValue(args[0]);
			list.add(optionInfo);
			
			optionInfo = new OptionInfo();
			optionInfo.setName(OPTION_SEARCH_PATH);
			optionInfo.setValue(args[1]);
			list.add(optionInfo);
			
			if (args.length > 3)
			{
				optionInfo = new OptionInfo();
				optionInfo.setName(OPTION_REMOVE_TMP_FILE);
				optionInfo.setValue(args[3]);
				list.add(optionInfo);
			}
			
			if (args.length > 4)
			{
				optionInfo = new OptionInfo();
				optionInfo.setName(OPTION_LOGON_NAMESPACE);
				optionInfo.setValue(args[4]);
				list.add(optionInfo);
			}
		
			if (args.length > 5)
			{
				optionInfo = new OptionInfo();
				optionInfo.setName(OPTION_LOGON_USER_NAME);
				optionInfo.setValue(args[5]);
				list.add(optionInfo);
			}
		
			if (args.length > 6)
			{
				optionInfo = new OptionInfo();
				optionInfo.setName(OPTION_LOGON_PASSWORD);
				optionInfo.setValue(args[6]);
				list.add(optionInfo);
			}
		
			optionInfo = new OptionInfo();
			optionInfo.setName(OPTION_IMPORT_MULTIPLE_MODELS);
			optionInfo.setValue("True");
			list.add(optionInfo);
		
			// The message texts come from the same static array that getMessages returns.
			messages = new BridgeMessages(0, messageArray.messages);
		
			// Any failure reaches the catch below, which prints the message and the stack trace.
			bridge.run(list, messages, printingLog);
		}
		catch (Exception ex)
		{
			System.err.println("Exception: " + ex.getMessage());
			ex.printStackTrace();
		}
	}
}
