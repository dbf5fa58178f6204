/*
 * Runs the bridge end to end against an XML content store and checks the model tree it returns and
 * the lines it logs. Each case passes option pairs to run, which always puts the sample store URL
 * first and runs a new bridge with a new TextLog. Results are then read through product, which
 * walks the returned model's directory, or through logged and assertStoppedAt, which read the log
 * texts. failure turns a ending MIRException into its message and fails the test if the run
 * completes. Cases that need odd content write their own store with markupStore into the per-test
 * temporary folder.
 */
package MITI.bridges.cognos.rnrepository.Import;

import static MITI.bridges.cognos.rnrepository.Import.MIRCognosRnRepositoryImport.*;
import static org.junit.Assert.*;

import MITI.MIRException;
import MITI.bridges.BridgeMessages;
import MITI.bridges.OptionInfo;
import MITI.sdk.MIRDirectory;
import MITI.sdk.MIRMappingFormat;
import MITI.sdk.MIRModel;
import MITI.sdk.MIRModelFormat;
import MITI.sdk.MIRProduct;
import MITI.util.AbstractLog;
import MITI.util.Message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the bridge as the host does, on the sample content store of the stand-in server.
 */
public class MIRCognosRnRepositoryImportTest
{
	/**
	 * A relative file URL, so it opens against the working directory and the tests must run from
	 * the directory that holds stubs.
	 */
	static final String STORE = "file:stubs/content-store.xml";
	static final String SALES_MODEL = "/content/package[@name='Sales']/model[@name='Sales Model']";
	static final String ORDERS_REPORT = "/content/report[@name='Orders by Region']";
	static final String BUDGET_REPORT = "/content/folder[@name='Finance']/package[@name='Budget']/report[@name='Budget Summary']";

	/**
	 * JUnit gives each test a new folder and deletes it afterwards, so the files from markupStore
	 * and the temporary-file test never carry over between tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Keeps the labelled text of each message.
	 */
	static class TextLog extends AbstractLog
	{
		/**
		 * Holds the decoded texts in the order they arrive; logged scans the list, and
		 * assertStoppedAt indexes it from the end.
		 */
		ArrayList texts = new ArrayList();

		TextLog()
		{
			// With a null resource, AbstractLog registers no resource.
			super(null);
		}

		public void addMessage(Message message)
		{
			// decodeMessage puts the type label in front of the text, so an info message "Logon is
			// successful." is stored as "INFO: Logon is successful.", the form that logged matches
			// against.
			texts.add(decodeMessage(null, message));
		}

		public void addException(Throwable ex, Message message)
		{
			texts.add(decodeMessage(ex, message));
		}

		public String getLogText()
		{
			return String.join("\n", texts);
		}
	}

	/**
	 * Replaced on each run, so after a second run in the same test only that run's messages can be
	 * seen.
	 */
	TextLog log;

	/**
	 * Runs the bridge on the sample store with options given as name, value pairs; a server URL
	 * among them replaces the sample's.
	 */
	MIRModel run(String... options) throws MIRException
	{
		ArrayList list = new ArrayList();
		list.add(option(OPTION_SERVER_URL, STORE));
		// Reads the options two at a time, so an odd count throws ArrayIndexOutOfBoundsException
		// on options[i + 1].
		for (int i = 0; i < options.length; i += 2)
			list.add(option(options[i], options[i + 1]));

		log = new TextLog();
		MIRCognosRnRepositoryImport bridge = new MIRCognosRnRepositoryImport();
		// Context 0 and the bridge's own {id, text} pairs; a message's text is found by matching
		// the identity of its id.
		return bridge.run(list, new BridgeMessages(0, bridge.getMessages()), log);
	}

	static OptionInfo option(String name, String value)
	{
		OptionInfo option = new OptionInfo();
		option.setName(name);
		option.setValue(value);
		return option;
	}

	/**
	 * Returns the message of the MIRException that the run ends with.
	 */
	String failure(String... options)
	{
		try
		{
			run(options);
		}
		catch (MIRException ex)
		{
			// Holds the Message text without a label, as in "Malformed URL.". A text that was
			// built with its label already in it, like the converter's "FATAL: ..." text, keeps
			// that label.
			return ex.getMessage();
		}
		// fail throws AssertionError; the return that follows only satisfies the compiler.
		fail("the run did not fail");
		return null;
	}

	static MIRProduct product(MIRModel model, String... names)
	{
		// Starts from the directory root that holds the returned model, so the lookup works
		// however deep in the tree that model lies.
		MIRDirectory directory = model.getModelFormat().getVersion().getProduct().getDirectory();
		MIRProduct product = directory.getProduct(names[0]);
		// Stops at the first missing level and returns null instead of throwing, so assertNull can
		// check for a branch that is absent, such as "Drafts".
		for (int i = 1; i < names.length && product != null; i++)
			product = product.getChildProduct(names[i]);
		return product;
	}

	/**
	 * Writes a store with a package whose name holds a ';', a model that is not XML, and an
	 * account whose name and password hold markup characters.
	 */
	String markupStore() throws Exception
	{
		File store = folder.newFile("store.xml");
		// Once parsed, model M holds the text "<model/>", which is valid XML, and Broken holds
		// "not XML", which fails to parse. The account's name becomes o'neil and its password
		// a&b<c"d, the values the logon test sends.
		Files.write(store.toPath(), ("<content>"
			+ "<package name='A;B'><model name='M'>&lt;model/></model></package>"
			+ "<package name='Broken'><model name='M'>not XML</model></package>"
			+ "<namespace name='Local'><account name='o&apos;neil' password='a&amp;b&lt;c&quot;d'/></namespace>"
			+ "</content>").getBytes("UTF-8"));
		return store.toURI().toString();
	}

	boolean logged(String start)
	{
		for (int i = 0; i < log.texts.size(); i++)
			if (((String)log.texts.get(i)).startsWith(start))
				return true;
		return false;
	}

	/**
	 * Checks that the run warned at that object and processed nothing after it.
	 */
	void assertStoppedAt(String name)
	{
		// Checks the third-to-last and second-to-last texts; the last text is left unchecked.
		assertTrue(((String)log.texts.get(log.texts.size() - 3)).startsWith("INFO: Processing object \"" + name + "\""));
		assertTrue(((String)log.texts.get(log.texts.size() - 2)).startsWith("WARNING: Found more than one model"));
	}

	@Test
	public void mainImportsAndPrintsTheLog() throws Exception
	{
		// The original streams are put back in finally, so later tests still print normally if
		// main throws.
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream(), errors = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		System.setErr(new PrintStream(errors, true));
		try
		{
			MIRCognosRnRepositoryImport.main(new String[] {STORE, "/content//model", "out.xml", "True"});
			// With only two arguments, main is expected to print its usage text on System.err.
			MIRCognosRnRepositoryImport.main(new String[] {STORE, "/content//model"});
		}
		finally
		{
			System.setOut(out);
			System.setErr(err);
		}
		String text = printed.toString();
		assertTrue(text.contains("CognosRnFrameworkManager1 imported model \"Sales Model\"."));
		assertTrue(text.trim().endsWith("INFO: Cognost ReportNet Repository objects import completed."));
		assertFalse(text.contains("temporary file"));
		assertTrue(errors.toString().startsWith("usage:"));
	}

	@Test
	public void multipleModeAddsDependentsStitchesAndStrips() throws Exception
	{
		// Two search paths joined by the unescaped ';' that separates search paths.
		MIRModel model = run(OPTION_SEARCH_PATH, SALES_MODEL + ";" + BUDGET_REPORT);

		MIRProduct sales = product(model, "content", "Sales", "Sales Model");
		assertEquals("Sales Model", ((MIRModelFormat)sales.getVersion(DEFAULT_VERSION_NAME).getFormat("Model")).getModel().getName());
		MIRProduct orders = product(model, "content", "Orders by Region");
		// The report is not in the search path, yet it gets a version; it comes in as a dependent
		// object.
		assertEquals(1, orders.getVersionCount());
		assertEquals(1, product(model, "content", "Finance", "Budget", "Budget Model").getVersionCount());

		MIRMappingFormat stitching = (MIRMappingFormat)sales.getVersion(DEFAULT_VERSION_NAME)
			.getFormat(FORMAT_NAME_STITCHING + ORDERS_REPORT);
		assertSame(sales.getVersion(DEFAULT_VERSION_NAME).getFormat("Model"), stitching.getSourceModelFormat());
		assertSame(orders.getVersion(DEFAULT_VERSION_NAME).getFormat("Report"), stitching.getDestinationModelFormat());
		assertNotNull(product(model, "content", "Finance", "Budget", "Budget Model").getVersion(DEFAULT_VERSION_NAME)
			.getFormat(FORMAT_NAME_STITCHING + BUDGET_REPORT));

		// Drafts is not in the search path and no import depends on it, so none of its branch is
		// built.
		assertNull(product(model, "content", "Drafts"));
	}

	@Test
	public void browserModeBuildsTheStructure() throws Exception
	{
		MIRModel model = run(OPTION_BROWSE_MODE, "Folders");

		MIRProduct finance = product(model, "content", "Finance");
		assertEquals(0, finance.getVersionCount());
		// getPropertyValue finds the value by the name of its property type.
		assertEquals(OBJECT_TYPE_FOLDER, finance.getPropertyValue("nativeType"));
		assertEquals("/content/folder[@name='Finance']//*", finance.getPropertyValue("nativeAddress"));
		assertEquals(OBJECT_TYPE_PACKAGE, product(model, "content", "Finance", "Budget").getPropertyValue("nativeType"));
		MIRProduct budget = product(model, "content", "Finance", "Budget", "Budget Model");
		assertEquals(1, budget.getVersionCount());
		assertEquals(OBJECT_TYPE_MODEL, budget.getPropertyValue("nativeType"));
		assertEquals(OBJECT_TYPE_REPORT, product(model, "content", "Drafts", "Notes").getPropertyValue("nativeType"));
		assertFalse(logged("INFO: Importing objects"));

		model = run(OPTION_BROWSE_MODE, "Folders", OPTION_IMPORT_MULTIPLE_MODELS, "False",
			OPTION_IMPORT_OBJECTS_OF_TYPE, OPTION_VALUE_IMPORT_MODELS);
		assertNull(product(model, "content", "Drafts"));
		assertNotNull(product(model, "content", "Finance", "Budget", "Budget Model"));
	}

	@Test
	public void singleModeReturnsTheFirstModel() throws Exception
	{
		// The store sorts objects by default name, so "Budget Model" comes before "Sales Model".
		// The first model is returned, and the run stops with a warning at the second.
		MIRModel model = run(OPTION_SEARCH_PATH, "/content//model;/content//report", OPTION_IMPORT_MULTIPLE_MODELS, "False");
		assertEquals("Budget Model", model.getName());
		assertStoppedAt("Sales Model");

		// Sorted by name, the reports run Budget Summary, Notes, Orders by Region, so the run
		// stops at Notes.
		model = run(OPTION_SEARCH_PATH, "/content//report", OPTION_IMPORT_MULTIPLE_MODELS, "False");
		assertEquals("Budget Summary", model.getName());
		assertStoppedAt("Notes");
	}

	@Test
	public void filterImportsOneTypeOnly() throws Exception
	{
		MIRModel model = run(OPTION_SEARCH_PATH, "//*", OPTION_IMPORT_DEPENDENT_OBJECTS, "False",
			OPTION_IMPORT_OBJECTS_OF_TYPE, OPTION_VALUE_IMPORT_MODELS);
		assertNotNull(product(model, "content", "Sales", "Sales Model"));
		assertNull(product(model, "content", "Orders by Region"));

		model = run(OPTION_SEARCH_PATH, "//*", OPTION_IMPORT_DEPENDENT_OBJECTS, "False",
			OPTION_IMPORT_OBJECTS_OF_TYPE, OPTION_VALUE_IMPORT_REPORTS);
		assertNotNull(product(model, "content", "Orders by Region"));
		assertNull(product(model, "content", "Sales"));
	}

	@Test
	public void logonChecksTheCredential() throws Exception
	{
		run(OPTION_SEARCH_PATH, SALES_MODEL, OPTION_LOGON_NAMESPACE, "Local", OPTION_LOGON_USER_NAME, "admin",
			OPTION_LOGON_PASSWORD, "secret");
		assertTrue(logged("INFO: Logon is successful."));

		assertTrue(failure(OPTION_SEARCH_PATH, SALES_MODEL, OPTION_LOGON_NAMESPACE, "Local",
			OPTION_LOGON_USER_NAME, "admin", OPTION_LOGON_PASSWORD, "wrong").startsWith("Logon failed."));

		// The credential values hold ', &, < and ", so logon succeeds only if they reach the
		// store's account check unchanged.
		run(OPTION_SERVER_URL, markupStore(), OPTION_SEARCH_PATH, "//namespace", OPTION_LOGON_NAMESPACE, "Local",
			OPTION_LOGON_USER_NAME, "o'neil", OPTION_LOGON_PASSWORD, "a&b<c\"d");
		assertTrue(logged("INFO: Logon is successful."));
	}

	@Test
	public void connectFailuresEndTheRun()
	{
		// "no url" has no scheme, so it cannot be parsed as a URL.
		assertEquals("Malformed URL.", failure(OPTION_SERVER_URL, "no url"));
		// The file does not exist, so the locator fails while reading it and reports a
		// ServiceException.
		assertTrue(failure(OPTION_SERVER_URL, new File(folder.getRoot(), "none.xml").toURI().toString())
			.startsWith("General Cognos ReportNet service exception: "));
	}

	@Test
	public void queryFailuresAndEmptyResults() throws Exception
	{
		// "/content/[" is not valid XPath, so that query fails and is logged as an error, while
		// the next path still imports.
		MIRModel model = run(OPTION_SEARCH_PATH, "/content/[;" + SALES_MODEL);
		assertTrue(logged("ERROR: Query to the Cognos ReportNet failed."));
		assertNotNull(product(model, "content", "Sales", "Sales Model"));

		run(OPTION_SEARCH_PATH, "/content/none");
		assertTrue(logged("WARNING: No objects found using search path \"[/content/none]\"."));

		assertEquals("No objects found using search path \"[/content/none]\".",
			failure(OPTION_SEARCH_PATH, "/content/none", OPTION_FAIL_EMPTY_QUERY, "True"));
		// In single mode an empty result ends the run even without the fail-on-empty option.
		assertTrue(failure(OPTION_SEARCH_PATH, "/content/none", OPTION_IMPORT_MULTIPLE_MODELS, "False")
			.startsWith("No objects found"));
	}

	@Test
	public void subsetSplitsAtUnescapedSemicolons() throws Exception
	{
		// In Java source "\\;" is a backslash then ';', so the first token is
		// /content/package[@name='A;B']/model[@name='M']. The ";;" that follows gives an empty
		// token before the Broken path.
		MIRModel model = run(OPTION_SERVER_URL, markupStore(),
			OPTION_SEARCH_PATH, "/content/package[@name='A\\;B']/model[@name='M'];;/content/package[@name='Broken']/model");

		assertEquals(1, product(model, "content", "A;B", "M").getVersionCount());
	}

	@Test
	public void failedDependentImportEndsTheRunWithItsMessages() throws Exception
	{
		String message = failure(OPTION_SERVER_URL, markupStore(), OPTION_SEARCH_PATH, "/content/package[@name='Broken']/model");

		assertTrue(message.startsWith("FATAL: CognosRnFrameworkManager1 cannot parse"));
		assertTrue(logged("FATAL: CognosRnFrameworkManager1 cannot parse"));
	}

	@Test
	public void temporaryFileIsKeptOrRemoved() throws Exception
	{
		// The file is created inside the temporary folder, so it is deleted after the test.
		File tmpFile = folder.newFile("objects.xml");
		String tmpFileName = tmpFile.getPath();

		run(OPTION_SEARCH_PATH, SALES_MODEL, OPTION_IMPORT_DEPENDENT_OBJECTS, "False", OPTION_TMP_FILE, tmpFileName);
		assertTrue(new String(Files.readAllBytes(tmpFile.toPath()), "UTF-8").contains("<model name=\"Sales\">"));
		assertTrue(logged("DEBUG: Bridge will use temporary file \"" + tmpFileName + "\""));

		run(OPTION_SEARCH_PATH, SALES_MODEL, OPTION_TMP_FILE, tmpFileName, OPTION_REMOVE_TMP_FILE, "True");
		assertFalse(tmpFile.exists());

		// The file is made again so that the failing run's removal of it can be seen.
		tmpFile.createNewFile();
		failure(OPTION_SEARCH_PATH, "/content/none", OPTION_FAIL_EMPTY_QUERY, "True", OPTION_TMP_FILE, tmpFileName,
			OPTION_REMOVE_TMP_FILE, "True");
		assertFalse(tmpFile.exists());
	}
}
