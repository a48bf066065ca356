/*
 * Decides which concepts, classifications and associations a reference check should look at: each
 * check returns false to leave an object out and true to keep it. Concepts are left out when
 * predefined and unchanged or when their scheme matches an IGNORE_REF_TAX row. Associations are
 * left out when they are version associations or point to permission objects, organizations or
 * predefined objects of any object type. The versioning adapter is built from the connection only
 * when the first association is checked.
 */
package com.synenia.importexport;

import com.synenia.jaxr.common.JAXRBasics;
import com.synenia.jaxr.common.VersioningAdapter;
import com.synenia.jaxr.infomodel.SyneNiaConcept;

import java.util.Collection;

import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.Association;
import javax.xml.registry.infomodel.Classification;
import javax.xml.registry.infomodel.ClassificationScheme;
import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.Organization;
import javax.xml.registry.infomodel.RegistryObject;

/**
 * API for checking whether an object is referenced or not is decided by
 * validation listener.
 */
public class ReferenceCheckListener implements IReferenceCheckListener {

    private JaxrConnection jaxrConnection;

    private VersioningAdapter versioningAdapter;

    /**
     * Each row pairs a scheme key with a concept key; an empty second entry excludes every concept
     * of that scheme, otherwise only concepts classified with that key are excluded.
     */
    private static String[][] IGNORE_REF_TAX = { 
                                                {
                                                    "uddi:363af767-ea8b-11dc-81c3-e5408cd82d9e", 
                                                    "",
                                                },
    };

    /**
     * Standard constructor.
     * 
     * @param jaxrConnection
     */
    public ReferenceCheckListener(JaxrConnection jaxrConnection) {
        this.jaxrConnection = jaxrConnection;
        // Left null so that getVersioningAdapter builds it on first use.
        this.versioningAdapter = null;
    }

    /**
     * Checks whether classification concept is to be checked.
     * 
     * @param concept
     * @return boolean
     * @throws JAXRException
     */
    @Override
    public boolean checkClassificationConcept(Concept concept) throws JAXRException {
        // Predefined, unchanged concepts are never checked, whatever their scheme.
        if (ExportRegistryObject.isPredefinedAndUnchanged(concept)) {
            return false;
        }
        return isConceptToConsider(concept);
    }

    /**
     * Checks whether classification is to be checked.
     * 
     * @param cl
     * @return boolean
     * @throws JAXRException
     */
    @Override
    public boolean checkClassification(Classification cl) throws JAXRException {
        Collection<Classification> innerCls = cl.getClassifications();
        // Any nested classification whose concept has this fixed key excludes the whole
        // classification; with no nested classifications the result is true.
        for (Classification innerCl : innerCls) {
            Concept innerConcept = innerCl.getConcept();
            if (innerConcept.getKey().getId().equals("uddi:054b1e91-0160-11dd-a6f1-98ffe58bead2")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks whether association is to be checked.
     * 
     * @param assoc
     * @param target
     *            target object of association
     * @return boolean
     * @throws JAXRException
     */
    @Override
    public boolean checkAssociation(Association assoc, RegistryObject target) throws JAXRException {
        // Building the adapter needs the connection's business query manager, so it is obtained
        // here rather than in the constructor.
        VersioningAdapter va = getVersioningAdapter();
        if (va.isVersionAssociation(assoc)) {
            return false; // special versioning associations
        }
        if (JAXRBasics.isPermissionObject(target)) {
            return false; // permission objects
        }
        if (target instanceof Organization) {
            return false;
        }
        // Both conditions must hold: a predefined object that is not an object type is still
        // checked.
        if (ExportAssetType.isAnyObjectType(target) && ExportRegistryObject.isPredefined(target)) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isConceptToConsider(Concept concept) throws JAXRException {
        ClassificationScheme scheme = concept.getClassificationScheme();
        // Concepts without a scheme match no row and are always considered.
        if (scheme != null) {
            for (int i = 0; i < IGNORE_REF_TAX.length; i++) {
                if (IGNORE_REF_TAX[i][0].equals(scheme.getKey().getId())) {
                    // With a non-empty second entry the concept must be a SyneNiaConcept, or the
                    // cast throws ClassCastException.
                    if ((IGNORE_REF_TAX[i][1].length() == 0)
                            || ((SyneNiaConcept) concept).isClassifiedWith(IGNORE_REF_TAX[i][1])) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    @Override
    public boolean isSchemeToConsider(ClassificationScheme scheme) throws JAXRException {
        // Every scheme is considered; only concepts are filtered.
        return true;
    }

    private VersioningAdapter getVersioningAdapter() {
        // Created once and reused for all later association checks.
        if (versioningAdapter == null) {
            versioningAdapter = new VersioningAdapter(jaxrConnection.getBusinessQueryManager());
        }
        return versioningAdapter;
    }
}
