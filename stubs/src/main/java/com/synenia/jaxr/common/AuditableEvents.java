/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.common;

import java.util.Collection;
import javax.xml.registry.infomodel.AuditableEvent;

public class AuditableEvents {
	public AuditableEvents(Collection<AuditableEvent> auditTrail) {
		throw new UnsupportedOperationException("AuditableEvents.AuditableEvents");
	}

	public Collection<AuditableEvent> minimizeAuditableEvents() {
		throw new UnsupportedOperationException("AuditableEvents.minimizeAuditableEvents");
	}
}
