/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.lcm;

import com.synenia.jaxr.Session;
import com.synenia.jaxr.infomodel.ObjectHandler;
import com.synenia.jaxr.infomodel.SyneNiaRegistryObject;
import com.synenia.lcmapi.LCMFactory;
import com.synenia.lcmapi.LCMRegistryService;

import java.util.ArrayList;
import java.util.List;
import javax.xml.registry.Connection;
import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.Association;
import javax.xml.registry.infomodel.Classification;
import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.RegistryObject;

/**
 * The lifecycle runtime. A lifecycle model is a classification scheme classified as one; its
 * concepts are its states, and an association of one state to another is a transition. An object
 * is in a state when it has a classification with that state that carries the inner
 * classification marking a lifecycle state. Its node URLs name those states:
 * {@code <scheme>://<host>:<port>/lcm/<model key>/<state key>}.
 */
public class LCMFactoryImpl extends LCMFactory {
	/** The concept of the inner classification that marks a lifecycle state. */
	private static final String LIFECYCLE_STATE = "uddi:054b1e91-0160-11dd-a6f1-98ffe58bead2";
	private static final String LIFECYCLE_MODEL = "uddi:62410da4-ef68-11dc-a886-d365d156c97a";

	public LCMRegistryService createLCMRegistryService(Connection connection) {
		String url = Session.of(connection).getQueryManagerURL();
		String prefix = url.substring(0, url.indexOf('/', url.indexOf("//") + 2)) + "/lcm/";
		return () -> object -> {
			List<String> nodes = new ArrayList<String>();
			try {
				for (Classification state : getStates(object)) {
					Concept concept = state.getConcept();
					nodes.add(prefix + concept.getClassificationScheme().getKey().getId() + "/" + concept.getKey().getId());
				}
			} catch (JAXRException e) {
				throw new IllegalStateException(e);
			}
			return nodes;
		};
	}

	/** The classifications of an object that are lifecycle states. */
	public static List<Classification> getStates(RegistryObject object) throws JAXRException {
		List<Classification> states = new ArrayList<Classification>();
		for (Object classification : object.getClassifications()) {
			if (isState(classification)) {
				states.add((Classification) classification);
			}
		}
		return states;
	}

	public static boolean isState(Object classification) {
		ObjectHandler handler = ObjectHandler.handler(classification);
		for (Object inner : handler == null || !"classification".equals(handler.getKind()) ? List.of() : handler.getParts()) {
			if (LIFECYCLE_STATE.equals(ObjectHandler.handler(inner).getReferenceKey("concept"))) {
				return true;
			}
		}
		return false;
	}

	/** The key of the state a node URL names. */
	public static String getStateKey(String nodeURL) {
		return nodeURL.substring(nodeURL.lastIndexOf('/') + 1).trim();
	}

	/** Puts the object into the state, unless it is in it. */
	public static void addState(Session session, RegistryObject object, String stateKey) throws JAXRException {
		for (Classification state : getStates(object)) {
			if (stateKey.equals(ObjectHandler.handler(state).getReferenceKey("concept"))) {
				return;
			}
		}
		Object state = ObjectHandler.create(session, "classification");
		Object marker = ObjectHandler.create(session, "classification");
		ObjectHandler.handler(state).set("concept", stateKey);
		ObjectHandler.handler(marker).set("concept", LIFECYCLE_STATE);
		((Classification) state).addClassification((Classification) marker);
		object.addClassification((Classification) state);
	}

	/**
	 * Puts each state of the object that is being saved into the state the registry gives it: the
	 * state of that model the stored object is in, else the model's initial state.
	 */
	public static void enterStates(Session session, RegistryObject object, RegistryObject stored) throws JAXRException {
		for (Classification state : getStates(object)) {
			String model = ObjectHandler.handler(state.getConcept()).getReferenceKey("parent");
			Concept entered = getInitialState(session, model);
			for (Classification storedState : stored == null ? List.<Classification>of() : getStates(stored)) {
				if (model.equals(ObjectHandler.handler(storedState.getConcept()).getReferenceKey("parent"))) {
					entered = storedState.getConcept();
				}
			}
			if (entered != null) {
				state.setConcept(entered);
			}
		}
	}

	/** Puts the object into the initial state of each lifecycle model associated with its type. */
	public static void enterInitialStates(Session session, RegistryObject object) throws JAXRException {
		for (Object model : session.findObjects("classificationScheme", null, null)) {
			if (((SyneNiaRegistryObject) model).isClassifiedWith(LIFECYCLE_MODEL)
					&& ((SyneNiaRegistryObject) model).getAssociatedObjects().contains(object.getObjectType())) {
				Concept initial = getInitialState(session, ObjectHandler.handler(model).getId());
				if (initial != null) {
					addState(session, object, initial.getKey().getId());
				}
			}
		}
	}

	/** The state of a model that no transition leads to, null when there is none. */
	private static Concept getInitialState(Session session, String model) throws JAXRException {
		List<Object> states = session.findObjects("concept", "parent", model);
		List<Object> targets = new ArrayList<Object>();
		for (Object state : states) {
			for (Object transition : ((RegistryObject) state).getAssociations()) {
				targets.add(((Association) transition).getTargetObject());
			}
		}
		states.removeAll(targets);
		return states.isEmpty() ? null : (Concept) states.get(0);
	}
}
