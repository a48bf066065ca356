/*
 * Rewrites a type schema held as text, using plain string searches rather than an XML parser, in a
 * fixed sequence of repairs. Each step takes and returns the whole string, so later steps see the
 * earlier edits. A step whose markers are not found returns the text unchanged.
 */
package com.synenia.importexport;

import com.synenia.jaxr.xml.XMLDocumentAnalyzer;

public class VerifyTypeSchema {

	private String schema;
	
	public VerifyTypeSchema(StringBuffer schema) {
		// A null buffer throws NullPointerException here.
		this.schema = schema.toString();
	}
	
	/**
	 * Repair the schema and return the repaired version.
	 */
	public String repair() {
		String s = schema;
		
		// 1. remove the associations
		int assoc1 = s.indexOf("<associations");
		int assoc2 = s.indexOf("</associations>");
		int valueIdx = s.indexOf("</value");
		// The cut runs only when the first closing associations tag lies before the first
		// "</value". If "</value" is absent, valueIdx is -1 and the step is skipped.
		if(assoc1 >= 0 && assoc2 >= 0 && assoc2 < valueIdx) {
			String schemaPart = s.substring(0, valueIdx);
			// The last closing tag before "</value" is used, so every associations block before
			// the value is removed in one cut from the first opening tag.
			assoc2 = schemaPart.lastIndexOf("</associations>");

			s = s.substring(0, assoc1) + s.substring(assoc2 + "</associations>".length());

			// 2. remove the second classification
			valueIdx = s.indexOf("</value");
			schemaPart = s.substring(0, valueIdx);
			int cl1 = schemaPart.indexOf("<classifications");
			int cl2 = schemaPart.lastIndexOf("</classifications>");
			if(cl1 > 0 && cl2 > 0 && valueIdx > cl2) {
				String clstring = s.substring(cl1 + "<classifications".length(), cl2);
				int idx = clstring.indexOf("<classification");
				if(idx >= 0) {
					idx = clstring.indexOf("<classification", idx + "<classification".length());
				}
				// When a second classification exists, the text from its start up to the closing
				// "</classifications>" is cut, so only the first classification remains. The
				// search starts after the "<classifications" opening tag, because that tag itself
				// begins with "<classification".
				if(idx > 0) {
					int cl1start = s.indexOf(
							"<classification", cl1 + "<classification".length());
					int cl2start = s.indexOf(
							"<classification", cl1start + "<classification".length());
					String part1 = s.substring(0,cl2start);
					String part2 = s.substring(cl2);
					s = part1 + part2;
				}
			}
		}

		// 3. check for wrong doctypeName
		s = repairDoctypeName(s);
		
		// 4. check for wrong submittingOrganization
		s = repairSubmittingOrganization(s);
		
		// 5. check for wrong package/registryPackage element
		s = repairPackageType(s);

		return s;
	}

	/**
	 * Takes the key of the first "<concept " element and turns ':' into '_', so "uddi:k1" becomes
	 * "uddi_k1". The first instanceSlots block after it whose schemaName starts with "uddi_" and
	 * differs from this value is repaired. The schema name is used as a regular expression
	 * pattern.
	 */
	private String repairDoctypeName(String schema) {
		int instConc = schema.indexOf("<concept ");
		if (instConc > 0) {
			XMLDocumentAnalyzer analyzer = new XMLDocumentAnalyzer(schema.substring(instConc));
			String conceptKey = analyzer.getTextValue("key"); // "uddi:xxx"
			conceptKey = conceptKey.replaceAll(":", "_");
			
			int instIdx = instConc;
			int startIdx, endIdx;
			while(true) {
				startIdx = schema.indexOf("<instanceSlots", instIdx);
				if(startIdx < 0) break;
				endIdx = schema.indexOf("</instanceSlots", startIdx);
				if(endIdx < 0) break;
				// Moving past the closing tag makes the next search start after this block.
				endIdx += "</instanceSlots>".length();
				analyzer = new XMLDocumentAnalyzer(schema.substring(startIdx, endIdx));
				String schemaName = analyzer.getTextValue("schemaName");
				if(schemaName.startsWith("uddi_") && ! schemaName.equals(conceptKey)) {
					// replace every occurrence of the wrong schema name by the concept key
					return schema.replaceAll(schemaName,conceptKey);
				}
				instIdx = endIdx;
			}
		}
		return schema;
	}


	/**
	 * For each submittingOrganization element, the text from the first "uddi" after its opening
	 * tag up to its closing tag is replaced by the fixed key, unless it already matches. submIdx
	 * advances past each opening tag, so each element is visited once.
	 */
	private String repairSubmittingOrganization(String schema) {
		String submName = "<submittingOrganization";
		String uddiName = "uddi";
		StringBuffer schemaBuf = new StringBuffer(schema);
		int submIdx = 0;
		while(true) {
			int i1 = schemaBuf.indexOf(submName,submIdx);
			if(i1 < 0) break;
			submIdx = i1 + submName.length();
			i1 = schemaBuf.indexOf(uddiName, i1);
			if(i1 > 0) {
				int i2 = schemaBuf.indexOf("</submittingOrganization", i1);
				if(i2 > 0) {
					String key = schemaBuf.substring(i1,i2);
					if( ! key.equals("uddi:207ff1cc-25c5-544c-415c-5d98ea91060c")) {
						schemaBuf = schemaBuf.replace(i1,i2,"uddi:207ff1cc-25c5-544c-415c-5d98ea91060c");
					}
				}
			}
		} 
		return schemaBuf.toString();
	}
	
	/**
	 * Runs only when the fixed package key is present. The first "package" element declaration is
	 * renamed only if it occurs before that key.
	 */
	private String repairPackageType(String schema) {
		int packageIdx = schema.indexOf(
				"<key v2Key=\"8b1305ba-28b5-3373-92a2-0cc6d44a2736\">" +
				"uddi:8b1305ba-28b5-3373-92a2-0cc6d44a2736</key>");
		if(packageIdx > 0) {
			// 2. check schema:
			String wrongPackageEle = "<xs:element name='package'>";
			String rightPackageEle = "<xs:element name='registryPackage'>";
			StringBuffer schemaBuf = new StringBuffer(schema);
			int packageIdx2 = schemaBuf.indexOf(wrongPackageEle);
			if(packageIdx2 > 0 && packageIdx2 < packageIdx) {
				schemaBuf = schemaBuf.replace(
							packageIdx2,packageIdx2 + wrongPackageEle.length(), rightPackageEle);
				return schemaBuf.toString();
			}
		}
		return schema;
	}
}
