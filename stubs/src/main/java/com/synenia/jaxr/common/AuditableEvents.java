/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.common;

import com.synenia.jaxr.infomodel.SyneNiaAuditableEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.AuditableEvent;

/** An audit trail. */
public class AuditableEvents {
	private final Collection<AuditableEvent> auditTrail;

	public AuditableEvents(Collection<AuditableEvent> auditTrail) {
		this.auditTrail = auditTrail;
	}

	/**
	 * The earliest and the latest event of update type; the first event of the trail when none is
	 * of update type.
	 */
	public Collection<AuditableEvent> minimizeAuditableEvents() throws JAXRException {
		AuditableEvent earliest = null;
		AuditableEvent latest = null;
		for (AuditableEvent event : auditTrail) {
			if (((SyneNiaAuditableEvent) event).isUpdateType()) {
				if (earliest == null || event.getTimestamp().before(earliest.getTimestamp())) {
					earliest = event;
				}
				if (latest == null || event.getTimestamp().after(latest.getTimestamp())) {
					latest = event;
				}
			}
		}
		if (earliest == null) {
			return new ArrayList<AuditableEvent>(auditTrail.isEmpty() ? List.of() : List.of(auditTrail.iterator().next()));
		}
		return new ArrayList<AuditableEvent>(new LinkedHashSet<AuditableEvent>(List.of(earliest, latest)));
	}
}
