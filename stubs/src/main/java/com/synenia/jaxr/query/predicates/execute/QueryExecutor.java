/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.query.predicates.execute;

import com.synenia.jaxr.JAXRAccessor;
import com.synenia.jaxr.Session;
import com.synenia.jaxr.infomodel.ObjectHandler;

import java.io.StringReader;
import java.util.Collection;
import java.util.List;
import javax.xml.registry.FindQualifier;
import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.RegistryObject;
import javax.xml.registry.infomodel.User;
import org.xml.sax.InputSource;

/**
 * The saved searches of a user: stored objects {@code <savedSearch>} owned by the user, each
 * holding in {@code query} the text of a search as a search file gives it.
 */
public class QueryExecutor {
	private final JAXRAccessor accessor;
	private final String userName;

	/** The searches of the user of that name ("INTERNAL\" may be left out), null: of the caller. */
	public QueryExecutor(JAXRAccessor accessor, String userName) {
		this.accessor = accessor;
		this.userName = userName;
	}

	public Collection<RegistryObject> execute(String savedSearchName) throws Exception {
		Session session = Session.of(accessor.getConnection());
		User user = session.getCaller();
		if (userName != null) {
			Collection<?> users = session.findUsers(List.of(FindQualifier.EXACT_NAME_MATCH),
					List.of(userName.contains("\\") ? userName : "INTERNAL\\" + userName)).getCollection();
			if (users.isEmpty()) {
				throw new JAXRException("no user " + userName);
			}
			user = (User) users.iterator().next();
		}
		for (Object search : session.findObjects("savedSearch", "owner", user.getKey().getId())) {
			if (savedSearchName.equals(((RegistryObject) search).getName().getValue())) {
				return QueryFileExecutor.execute(accessor, new InputSource(new StringReader((String) ObjectHandler.handler(search).get("query"))));
			}
		}
		throw new JAXRException("no saved search " + savedSearchName + " of " + user.getName().getValue());
	}
}
