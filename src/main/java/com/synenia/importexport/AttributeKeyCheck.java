package com.synenia.importexport;

import com.synenia.jaxr.common.JAXRBasics;
import com.synenia.jaxr.infomodel.SyneNiaRegistryObject;
import com.synenia.jaxr.type.SyneNiaClassificationAttribute;
import com.synenia.jaxr.type.SyneNiaRelationShipAttribute;
import com.synenia.jaxr.type.SyneNiaTypeDescription;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.Association;
import javax.xml.registry.infomodel.Classification;
import javax.xml.registry.infomodel.ClassificationScheme;
import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.RegistryObject;
import javax.xml.registry.infomodel.Slot;

import org.apache.log4j.Logger;

/**
 * This class checks whether attributes of a RegistryObject have valid
   attributeKeys (=ObjectIDs of the Relationships between the attributes).
 *
 */
public class AttributeKeyCheck extends AttributeInfo {
    private static final Logger logger = Logger.getLogger(AttributeKeyCheck.class);
    /**
     * Read once when the class loads, so changing the log level later does not switch these debug
     * messages on or off.
     */
    private static final boolean logDebug = logger.isDebugEnabled();

    // A Map which stores the values of all the attributes for a particular Concept
    
    private Map<Concept, List<AttributeTypeInfo>> typeAttributeInfos = new HashMap<Concept, List<AttributeTypeInfo>> (); // Key: Concept, Value: List(AttributeTypeInfo)

    // Whenever a valid attributeKey is found, it is put into this list.
    // That reduces the number of getRegistryObject() calls and improves
    // performance. Of course we accept that the list consumes some memory.

    private List<String> presentAttributeKeys = new ArrayList<String> (); // List: String

    // Collects the asset objects whose attribute slots were modified by this check.

    private Collection<RegistryObject> modifiedObjects;

    /**
     * modifiedObjects is owned by the caller and is only appended to. Each fixed attribute adds
     * its asset again, so with a List an asset fixed twice appears twice.
     */
    public AttributeKeyCheck (JaxrConnection jaxrConnection, Collection<RegistryObject> modifiedObjects) {
        super(jaxrConnection);
        this.modifiedObjects = modifiedObjects;
    }

    /**
     * Checks all assets for invalid attributeKeys and fixes them.
     * Objects of the collection that are not assets
     * (e.g. concepts or associations) are not checked.
     * @param registryObjects Collection(RegistryObject)
     * @throws JAXRException . If an exception occurs while checking the attributes
     */    
	public void check (Collection<RegistryObject> registryObjects) throws JAXRException {
        for (RegistryObject regObj : registryObjects) {
            if (JAXRBasics.isAsset(regObj))
                checkAttributes (regObj);
        }
    }

	/**
     * Checks the attributeKeys of all attributes of an asset object.
     * If they are invalid, they are fixed (which means they will be written to the DB).
     * @param asset the asset object (BO or service)
     * @throws JAXRException . If an exception occurs while performing operations of an asset attributes
     */
	protected void checkAttributes (RegistryObject asset) throws JAXRException {
        if (logDebug) logger.debug ("checkAttributes(): " + JAXRBasics.getObjectInfo (asset));

        // check classification-attributes
        for (Classification cl : (Collection<Classification>) asset.getClassifications()) {
            Slot slot = getAttributeSlot (cl);
            // Both the concept and the attribute slot are needed, since the taxonomy used for
            // matching comes from the concept's classification scheme.
            if (cl.getConcept() != null && slot != null) {
                String attributeKey = getAttributeKeyFromSlot (slot);
                if (attributeKey != null) {
                    ClassificationAttributeInfo info = new ClassificationAttributeInfo (attributeKey, asset);
                    info.classification = cl;
                    info.taxonomy = cl.getConcept().getClassificationScheme();
                    checkAttribute (info);
                }
            }
        }

        // check association-attributes and consumerRegistrationKey
        for (Association assoc : (Collection<Association>) asset.getAssociations()) {
            // Associations without a target are skipped entirely, since both info classes read the
            // target's object type in their constructor.
            if (assoc.getTargetObject() != null) {
                Slot slot = getAttributeSlot (assoc);
                if (slot != null) {
                    String attributeKey = getAttributeKeyFromSlot (slot);
                    if (attributeKey != null) {
                        // RelationshipAttributeInfo is a subclass of ConsumerRegistrationKeyInfo.
                        // The overload is chosen by the static type, so this call goes to the
                        // relationship variant.
                        RelationshipAttributeInfo info = new RelationshipAttributeInfo (attributeKey, asset, assoc);
                        checkAttribute (info);
                    }
                }

                // Checked independently of the attribute slot above. One association can carry
                // both slots, and each gets its own check.
                Slot consumerRegistrationSlot = getConsumerRegistrationSlot (assoc);
                if (consumerRegistrationSlot != null) {
                    String consumerKey = getAttributeKeyFromSlot (consumerRegistrationSlot);
                    if (consumerKey != null) {
                        ConsumerRegistrationKeyInfo info = new ConsumerRegistrationKeyInfo (consumerKey, asset, assoc);
                        checkAttribute (info);
                    }
                }
            }
        }
    }

    /**
     * Checks a classification attribute of an asset object.
     * If it is invalid, it is fixed.
     * @param infoOfAsset ClassificationAttributeInfo object
     * @throws JAXRException . If an exception occurs while performing attribute key check
     */
    protected void checkAttribute (ClassificationAttributeInfo infoOfAsset) throws JAXRException {
        if (logDebug) logger.debug ("checkAttribute(): " + infoOfAsset);

        // A key counts as valid when an Association with that ID exists. Only an invalid key is
        // replaced.
        if (!isAttributeKeyPresent (infoOfAsset.attributeKey)) {
            if (logDebug) logger.debug ("checkAttribute(): attributeKey not found!!");
            Concept objectType = infoOfAsset.asset.getObjectType();
            List<AttributeTypeInfo> typeInfos = getTypeAttributeInfo (objectType);
            // Every matching type attribute writes its key, so with several matches the last one
            // in list order stays in the slot. If none match, the invalid key is left unchanged.
            for (AttributeTypeInfo typeInfo : typeInfos) {
                // Only entries built from classification attributes have a taxonomy, so
                // relationship entries never match here.
                if (typeInfo.isMatchingTaxonomy (infoOfAsset)) {
                    updateAttributeKey (infoOfAsset, typeInfo.attributeKey);
                }
            }
        }
    }

    /**
     * Checks a relationship-attribute of an asset object.
     * If it is invalid, it is fixed.
     * @param infoOfAsset RelationshipAttributeInfo object
     * @throws JAXRException . If an exception occurs while performing relationship attributes check
     */
    protected void checkAttribute (RelationshipAttributeInfo infoOfAsset) throws JAXRException {
		if (logDebug) logger.debug ("checkAttribute(): " + infoOfAsset);

        // check relationship-attributes

        if (!isAttributeKeyPresent (infoOfAsset.attributeKey)) {
            if (logDebug) logger.debug ("checkAttribute(): attributeKey not found!!");
            Concept objectType = infoOfAsset.asset.getObjectType();
            List<AttributeTypeInfo> typeInfos = getTypeAttributeInfo (objectType);
            for (AttributeTypeInfo typeInfo : typeInfos) {
                // Matches on the association type and on the target's plain object type, not its
                // virtual type.
                if (typeInfo.isMatchingTargetType (infoOfAsset)) {
                    updateAttributeKey (infoOfAsset, typeInfo.attributeKey);
                }
            }
        }
    }

    /**
     * Checks the consumerRegistrationKey of an association of an asset object.
     * If it is invalid, it is fixed.
     * @param infoOfAsset ConsumerRegistrationKeyInfo object
     * @throws JAXRException . If an exception occurs while performing attribute key check
     */
    protected void checkAttribute (ConsumerRegistrationKeyInfo infoOfAsset) throws JAXRException {
        if (logDebug) logger.debug ("checkAttribute(): " + infoOfAsset);

        if (!isAttributeKeyPresent (infoOfAsset.attributeKey)) {
            if (logDebug) logger.debug ("checkAttribute(): consumerRegistrationKey not found!!");
            // Unlike attribute keys, the replacement is not found by matching; it is read from the
            // type description of the target.
            updateConsumerRegistrationKey (infoOfAsset);
        }
    }

    /**
     * Writes an attributeKey to a classification attribute.
     * No checks are done (overwrite!).
     * @param infoOfAsset attribute information
     * @param newAttributeKey attribute key
     * @throws JAXRException . If an exception occurs while performing attribute key updation
     */
    private void updateAttributeKey (ClassificationAttributeInfo infoOfAsset, String newAttributeKey) throws JAXRException {
        updateAttributeKey (infoOfAsset, infoOfAsset.classification, newAttributeKey);
    }

    /**
     * Writes an attributeKey to a relationship attribute.
     * No checks are done (overwrite!).
     * @param infoOfAsset attribute information
     * @param newAttributeKey attribute key
     * @throws JAXRException . If an exception occurs while performing attribute key updation
     */
    private void updateAttributeKey (RelationshipAttributeInfo infoOfAsset, String newAttributeKey) throws JAXRException {
        updateAttributeKey (infoOfAsset, infoOfAsset.association, newAttributeKey);
    }

    /**
     * Writes an attributeKey to an attribute.
     * No checks are done (overwrite!).
     * @param infoOfAsset attribute information
     * @param slotObject the object holding the attribute slot
     * @param newAttributeKey attribute key
     * @throws JAXRException . If an exception occurs while performing attribute key updation
     */
    private void updateAttributeKey (AbstractAttributeInfo infoOfAsset, RegistryObject slotObject, String newAttributeKey) throws JAXRException {
        if (logDebug) logger.debug ("updateAttributeKey(): " + infoOfAsset + "\nnewAttributeKey: " + newAttributeKey);

        // The slot is looked up again on the holding object. If it is absent, nothing is written
        // and the asset is not marked modified.
        Slot slot = getAttributeSlot (slotObject);

        if (slot != null) {
            if (logDebug) logger.debug ("updateAttributeKey(): modify attributeKey!!");
            Collection<String> values = new ArrayList<String> ();
            values.add (newAttributeKey);
            // Replaces all existing values with the single new key.
            slot.setValues (values);
            modifiedObjects.add (infoOfAsset.asset);
        }
    }

    /**
     * Writes the consumerRegistrationKey to the slot of an association.
     * @param infoOfAsset attribute information
     * @throws JAXRException . If an exception occurs while performing consumer registration key updation
     */
    private void updateConsumerRegistrationKey (ConsumerRegistrationKeyInfo infoOfAsset) throws JAXRException {
        Slot slot = getConsumerRegistrationSlot (infoOfAsset.association);
        if (slot != null) {
            String key = getCurrentConsumerRegistrationKey (infoOfAsset.getAssociation().getTargetObject());
            // A type description without a consumerRegistrationKey leaves the slot as it is and
            // the asset unmarked.
            if (key != null) {
                Collection<String> values = new ArrayList<String> ();
                values.add (key);
                slot.setValues (values);
                modifiedObjects.add (infoOfAsset.asset);
            }
        }
    }

    /**
     * Gets the consumerRegistrationKey slot of an association.
     * @param regObj the association
     * @return Slot (can be null)
     * @throws JAXRException . If an exception occurs while reading the slot
     */
    private Slot getConsumerRegistrationSlot (RegistryObject regObj) throws JAXRException {
        return regObj.getSlot ("{http://namespaces.SyneNia.com/Schema}consumerRegistrationKey");
    }

    /**
     * Checks if an attributeKey exists in the database.
     * The attribute must be a valid association (= objectID).
     * @param attributeKey the attribute key
     * @return true: attributeKey exists; else false
     * @throws JAXRException . If an exception occurs while performing attribute key check
     */
    private boolean isAttributeKeyPresent (String attributeKey) throws JAXRException {
        // Only found keys are cached, so a missing key is queried again each time it occurs. The
        // list lookup is linear in the number of cached keys.
        if (presentAttributeKeys.contains (attributeKey))
            return true;
        if (getQm().getRegistryObject (attributeKey, "Association") != null) {
            presentAttributeKeys.add (attributeKey);
            return true;
        }
        return false;
    }

    /**
     * Gets all the attributes of an object type.
     * No context-filtering is done.
     * The values are pulled from the DB once and stored internally for subsequent calls.
     * @param objectType the object type
     * @return List(AttributeTypeInfo)
     * @throws JAXRException . If an exception occurs during retrieval of all attributes of an object
     */
    private List<AttributeTypeInfo> getTypeAttributeInfo (Concept objectType) throws JAXRException {
        List<AttributeTypeInfo> infos = typeAttributeInfos.get (objectType);
        if (infos == null) {
            infos = new ArrayList<AttributeTypeInfo> ();

            // Loaded once per object type for the lifetime of this checker. Later changes to the
            // type in the registry are not seen.
            SyneNiaTypeDescription td = getQm().getTypeDescription (objectType.getValue());

            // classification attributes
            Collection<SyneNiaClassificationAttribute> classificationAttributes = td.getClassificationAttributes();
            for (SyneNiaClassificationAttribute classificationAttribute : classificationAttributes) {
                AttributeTypeInfo info = new AttributeTypeInfo (classificationAttribute.getAttributeKey());
                info.taxonomy = classificationAttribute.getTaxonomy();
                infos.add (info);
            }
            
            // relationship attributes
            Collection<SyneNiaRelationShipAttribute> relationAttributes = td.getRelationShipAttributes();
            for (SyneNiaRelationShipAttribute relationAttribute : relationAttributes) {
                AttributeTypeInfo info = new AttributeTypeInfo (relationAttribute.getAttributeKey());
                info.targetTypes = relationAttribute.getTargetTypes();
                info.associationType = relationAttribute.getAssociationType();
                infos.add (info);
            }
            
            typeAttributeInfos.put (objectType, infos);
        }
        return infos;
    }

    /**
     * Gets the current consumerRegistrationKey from the type description
     * of the target object's (virtual) type.
     * @param asset the target object
     * @return a String as value
     * @throws JAXRException . If an exception occurs while performing current consumer registration key of an object retrieval
     */
    protected String getCurrentConsumerRegistrationKey (RegistryObject asset) throws JAXRException {
        // Uses the virtual type when set, so the key may come from a different type than the
        // target type used for relationship matching.
        Concept assetType = getVirtualType (asset);
        SyneNiaTypeDescription td = getQm().getTypeDescription (assetType.getValue());
        return td.getConsumerRegistrationKey();
    }

    /**
     * Gets the virtual type property of an asset, falling back to its object type.
     * @param regObj the asset object
     * @return Concept virtual type
     * @throws JAXRException . If an exception occurs while performing virtual type retrieval of an object
     */
    private static Concept getVirtualType (RegistryObject regObj) throws JAXRException {
        // Requires a SyneNiaRegistryObject; any other RegistryObject makes this cast throw
        // ClassCastException.
        Concept virtConcept = ((SyneNiaRegistryObject)regObj).getVirtualObjectType();
        if (virtConcept == null)
            virtConcept = regObj.getObjectType();
        return virtConcept;
    }

    /**
     * Stores all information about an attribute of an asset.
     */
    public class AttributeTypeInfo {
        /**
         * One attribute declared by a type. Classification entries set only taxonomy, relationship
         * entries set only targetTypes and associationType, and the unused fields stay null.
         */
        protected String attributeKey;
        protected ClassificationScheme taxonomy = null;
        protected Collection<Concept> targetTypes = null;
        protected Concept associationType = null;

        public AttributeTypeInfo (String attributeKey) {
            this.attributeKey = attributeKey;
        }

        public boolean isMatchingTaxonomy (ClassificationAttributeInfo assetInfo) {
            // A null taxonomy never matches, even when the asset's taxonomy is null too.
            return taxonomy != null && taxonomy.equals (assetInfo.taxonomy);
        }

        public boolean isMatchingTargetType (RelationshipAttributeInfo assetInfo) {
            // All four conditions must hold, so a relationship declared without target types
            // matches nothing.
            return associationType != null && associationType.equals (assetInfo.associationType) &&
            targetTypes != null && targetTypes.contains (assetInfo.getTargetType());
        }
        
        @Override
		public String toString() {
            return "AttributeTypeInfo: attributeKey: " + attributeKey + ", tax: " + taxonomy + ", targetTypes: " + targetTypes;
        }
    }

    /**
     * Holds information about an attribute inside an asset object.
     * Derived classes should add the actual attribute type infos
     * (classification, association, etc.).
     * The asset is of course equal for all attributes.
     */
    public abstract class AbstractAttributeInfo {
        protected String attributeKey;
        protected RegistryObject asset;

        /**
         * Creates a new attribute info object.
         * @param attributeKey
         * @param asset
         */
        public AbstractAttributeInfo (String attributeKey, RegistryObject asset) {
            this.attributeKey = attributeKey;
            this.asset = asset;
        }

        public String getAttributeKey() {
            return attributeKey;
        }
        
        public RegistryObject getAsset() {
            return asset;
        }
    }

    /**
     * Holds information about a classification attribute and
     * the classification object itself.
     */
    public class ClassificationAttributeInfo extends AbstractAttributeInfo {
        protected Classification classification;
        protected ClassificationScheme taxonomy;

        public ClassificationAttributeInfo (String attributeKey, RegistryObject asset) {
            super (attributeKey, asset);
        }
        
        @Override
		public String toString() {
            return "ClassificationAttributeInfo: " + JAXRBasics.getObjectInfo (asset) + ", attributeKey: " + attributeKey + ", tax: " + taxonomy;
        }
    }

    /**
     * Holds information about a relationship attribute
     * and the association itself.
     */
    public class RelationshipAttributeInfo extends ConsumerRegistrationKeyInfo {
        protected Concept associationType;

        public RelationshipAttributeInfo (String attributeKey, RegistryObject asset, Association association) throws JAXRException {
            super (attributeKey, asset, association);
            // Read from the association once, when the info is built.
            this.associationType = association.getAssociationType();
        }
        
        @Override
		public String toString() {
            return "RelationshipAttributeInfo: " + JAXRBasics.getObjectInfo (asset) + ", attributeKey: " + attributeKey + ", targetType: " + targetType;
        }
    }

    /**
     * Holds information about the consumerRegistrationKey slot of an association.
     */
    public class ConsumerRegistrationKeyInfo extends AbstractAttributeInfo {
        /**
         * Also used by RelationshipAttributeInfo for the association and the target's object type.
         */
        protected Association association = null;
        protected Concept targetType = null;

        public ConsumerRegistrationKeyInfo (String attributeKey, RegistryObject asset, Association association) throws JAXRException {
            super (attributeKey, asset);
            this.association = association;
            // Throws NullPointerException when the association has no target object, which is why
            // callers check the target first.
            this.targetType = association.getTargetObject().getObjectType();
        }

        public Association getAssociation() {
            return association;
        }

        public Concept getTargetType() {
            return targetType;
        }

        @Override
		public String toString() {
            return "ConsumerRegistrationKeyInfo: " + JAXRBasics.getObjectInfo (asset) + ", attributeKey: " + attributeKey;
        }
    }
}
