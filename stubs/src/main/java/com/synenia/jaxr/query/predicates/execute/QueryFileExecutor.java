/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.query.predicates.execute;

import com.synenia.jaxr.JAXRAccessor;
import com.synenia.jaxr.Session;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.RegistryObject;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * A search in an XML file: {@code <search>} with an optional {@code <objectType>} (the value of
 * the object's type concept) and an optional {@code <name>} (a name pattern, '%' any text, '_'
 * one character). It selects the stored objects of an object type that match all it gives.
 */
public class QueryFileExecutor {
	private final JAXRAccessor accessor;
	private final String queryFileName;

	public QueryFileExecutor(JAXRAccessor accessor, String queryFileName) {
		this.accessor = accessor;
		this.queryFileName = queryFileName;
	}

	public Collection<RegistryObject> execute() throws Exception {
		return execute(accessor, new InputSource(new File(queryFileName).toURI().toString()));
	}

	/** The objects a search selects. */
	static Collection<RegistryObject> execute(JAXRAccessor accessor, InputSource search) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(search).getDocumentElement();
		String name = text(root, "name");
		String type = text(root, "objectType");
		Session session = Session.of(accessor.getConnection());
		List<RegistryObject> found = new ArrayList<RegistryObject>();
		for (Object object : name == null ? session.findObjects(null, null, null) : session.findByName(null, null, List.of(name)).getCollection()) {
			Concept objectType = ((RegistryObject) object).getObjectType();
			if (objectType != null && (type == null || type.equals(objectType.getValue()))) {
				found.add((RegistryObject) object);
			}
		}
		return found;
	}

	private static String text(Element root, String element) {
		return root.getElementsByTagName(element).getLength() == 0 ? null : root.getElementsByTagName(element).item(0).getTextContent().trim();
	}
}
