/*
 * Records which association attributes of the given asset types count as aggregations, then
 * answers that question for a concrete asset and association. The constructor that takes concepts
 * stores a "typeKey-associationKey" string for each qualifying association on each type.
 * isAggregationType rebuilds the same string from the asset's object type key and the
 * association's attributeKey slot value, then checks whether the set contains it.
 */
package com.synenia.importexport;

import java.util.ArrayList;
import java.util.Collection;

import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.Association;
import javax.xml.registry.infomodel.Classification;
import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.RegistryObject;
import javax.xml.registry.infomodel.Slot;

/**
 * Class that determines the aggregation informations.
 */
public class AggregationAssetInfo {

    private Collection<String> aggregationTypes = new ArrayList<String>();

    /**
     * Leaves the set empty, so isAggregationType then always returns false.
     */
    public AggregationAssetInfo() {
    }

    public AggregationAssetInfo(final Collection<Concept> assetTypes) throws JAXRException {
        for (final Concept assetType : assetTypes) {
            final Collection<Association> typeAssociations = assetType.getAssociations();
            for (final Association asso : typeAssociations) {
                if (isAggregation(asso.getClassifications())) {
                    aggregationTypes.add(getAggregationEntry(assetType.getKey().getId(), asso.getKey().getId()));
                }
            }
        }
    }

    public boolean isAggregationType(final RegistryObject asset, final Association assoc) throws JAXRException {
        final Slot attributeKeySlot = assoc.getSlot("{http://namespaces.SyneNia.com/Schema}attributeKey");
        if (attributeKeySlot == null) {
            return false;
        }
        // Only the first slot value is used.
        final String attributeId = (String) attributeKeySlot.getValues().iterator().next();
        return aggregationTypes.contains(getAggregationEntry(asset.getObjectType().getKey().getId(), attributeId));
    }

    /**
     * For example, concept id "uddi:t" and attribute id "uddi:a" give "uddi:t-uddi:a".
     */
    private String getAggregationEntry(final String conceptId, final String attId) {
        return conceptId + "-" + attId;
    }

    /**
     * A single classification of any kind counts as an aggregation; with none or several, one of
     * them must reference one of the two listed concept ids, and a classification without a
     * concept is skipped.
     */
    private boolean isAggregation(final Collection<Classification> classifications) throws JAXRException {
        if (classifications.size() == 1) {
            // only one entry: this is an aggregation
            return true;
        }
        for (final Classification classification : classifications) {
            final Concept concept = classification.getConcept();
            if (concept != null) {
                final String conceptId = concept.getKey().getId();
                if (conceptId.equals("uddi:3dd38fad-4a6a-11e2-85ca-805133aa0cc3")
                        || conceptId.equals("uddi:3dd38fad-4a6a-11e2-85ca-f77969e03a29")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "AggregationAssetInfo: [" + aggregationTypes + "]";
    }
}
