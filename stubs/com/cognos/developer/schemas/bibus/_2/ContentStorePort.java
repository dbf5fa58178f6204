// Stand-in for the ReportNet server: answers logon and queries from a content store held as
// XML. Root element "content"; each object is an element named by its class with a "name"
// attribute; a model's text is its model XML, a report's text its specification, and a
// report's "metadataModel" attribute the search path of its model. Search paths are XPath.
package com.cognos.developer.schemas.bibus._2;

import java.io.StringReader;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The service over one content store.
 */
class ContentStorePort implements CognosReportNetPortType
{
	private Document store;

	ContentStorePort(Document store)
	{
		this.store = store;
	}

	static Document parse(InputSource source) throws Exception
	{
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(source);
	}

	/**
	 * Succeeds only when the store has the credential's namespace holding an account of its
	 * user name and password.
	 */
	public void logon(String credentialXML, String[] roles) throws RemoteException
	{
		Element credential;
		try
		{
			credential = parse(new InputSource(new StringReader(credentialXML))).getDocumentElement();
		}
		catch (Exception ex)
		{
			throw new RemoteException("Malformed credential: " + ex.getMessage());
		}

		String namespace = credential.getElementsByTagName("namespace").item(0).getTextContent();
		String userName = credential.getElementsByTagName("username").item(0).getTextContent();
		String password = credential.getElementsByTagName("password").item(0).getTextContent();
		NodeList namespaces = store.getElementsByTagName("namespace");

		for (int i = 0; i < namespaces.getLength(); i++)
		{
			Element namespaceElement = (Element)namespaces.item(i);
			if (!nameOf(namespaceElement).equals(namespace))
				continue;

			NodeList accounts = namespaceElement.getElementsByTagName("account");
			for (int j = 0; j < accounts.getLength(); j++)
			{
				Element account = (Element)accounts.item(j);
				if (nameOf(account).equals(userName) && account.getAttribute("password").equals(password))
					return;
			}
		}

		throw new RemoteException("Logon refused for \"" + userName + "\" in namespace \"" + namespace + "\".");
	}

	/**
	 * Returns the objects that the search path selects, sorted, with the properties asked for.
	 */
	public BaseClass[] query(String searchPath, PropEnum[] properties, final Sort[] sortBy,
			QueryOptions options) throws RemoteException
	{
		NodeList nodes;
		try
		{
			nodes = (NodeList)XPathFactory.newInstance().newXPath().evaluate(searchPath, store, XPathConstants.NODESET);
		}
		catch (XPathExpressionException ex)
		{
			throw new RemoteException("Cannot evaluate search path \"" + searchPath + "\": " + ex);
		}

		List elements = new ArrayList();
		for (int i = 0; i < nodes.getLength(); i++)
		{
			if (!(nodes.item(i) instanceof Element))
				throw new RemoteException("Search path \"" + searchPath + "\" selects no objects.");
			elements.add(nodes.item(i));
		}

		Collections.sort(elements, new Comparator()
		{
			public int compare(Object first, Object second)
			{
				return sortKey((Element)first, sortBy).compareTo(sortKey((Element)second, sortBy));
			}
		});

		BaseClass[] objects = new BaseClass[elements.size()];
		for (int i = 0; i < objects.length; i++)
			objects[i] = makeObject((Element)elements.get(i), Arrays.asList(properties));

		return objects;
	}

	/**
	 * Sorts by the search path when the first Sort asks for it, else by the default name.
	 */
	private static String sortKey(Element element, Sort[] sortBy)
	{
		if (sortBy != null && sortBy.length > 0 && sortBy[0].propName == PropEnum.searchPath)
			return pathOf(element);
		return nameOf(element);
	}

	private static BaseClass makeObject(Element element, List properties)
	{
		String objectClass = element.getTagName();
		BaseClass object;

		if (objectClass.equals("folder"))
			object = new Folder();
		else if (objectClass.equals("model"))
		{
			Model model = new Model();
			if (properties.contains(PropEnum.model))
				model.model = new StringProp(element.getTextContent());
			object = model;
		}
		else if (objectClass.equals("report"))
		{
			Report report = new Report();
			if (properties.contains(PropEnum.specification))
				report.specification = new StringProp(element.getTextContent());
			if (properties.contains(PropEnum.metadataModel) && element.hasAttribute("metadataModel"))
			{
				BaseClass modelRef = new BaseClass();
				modelRef.searchPath = new StringProp(element.getAttribute("metadataModel"));
				report.metadataModel = new BaseClassArrayProp(new BaseClass[] {modelRef});
			}
			object = report;
		}
		else
			object = new BaseClass();

		if (properties.contains(PropEnum.defaultName))
			object.defaultName = new StringProp(nameOf(element));
		if (properties.contains(PropEnum.searchPath))
			object.searchPath = new StringProp(pathOf(element));

		return object;
	}

	private static String nameOf(Element element)
	{
		return element.hasAttribute("name") ? element.getAttribute("name") : element.getTagName();
	}

	/**
	 * "/content" followed by "/class[@name='name']" for each element below the root.
	 */
	private static String pathOf(Element element)
	{
		String path = "";
		Node node = element;

		for (; node.getParentNode() instanceof Element; node = node.getParentNode())
			path = "/" + ((Element)node).getTagName() + "[@name='" + nameOf((Element)node) + "']" + path;

		return "/" + ((Element)node).getTagName() + path;
	}
}
