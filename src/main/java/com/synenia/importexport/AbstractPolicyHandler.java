/*
 * Creates a design-time system policy for an organization and links it back to that organization.
 * A subclass must set policyName, policyDesc, appliedObjectType, attributeKey and successTemplate
 * before calling createPolicy, which fills the policy from those fields. createPolicy adds a fixed
 * event type and the subclass's action instances, then saves the policy. It then stores the policy
 * in the organization's relationship attribute whose key equals attributeKey and saves the
 * organization. isPolicyExists reads that same attribute, and the protected helpers build action
 * instances that addActionInstances can attach.
 */
package com.synenia.importexport;

import com.synenia.jaxr.SyneNiaConnection;
import com.synenia.jaxr.SyneNiaQueryManager;
import com.synenia.jaxr.infomodel.SyneNiaRegistryObject;
import com.synenia.jaxr.type.SyneNiaRelationShipAttribute;
import com.synenia.jaxr.type.SyneNiaTypeDescription;
import com.softwareag.synenia.commons.util.RegistryUtil;
import com.softwareag.synenia.policy.PolicyException;
import com.softwareag.synenia.policy.PolicyManagerFactory;
import com.softwareag.synenia.policy.api.Policy;
import com.softwareag.synenia.policy.api.PolicyActionInstance;
import com.softwareag.synenia.policy.api.PolicyActionParameter;
import com.softwareag.synenia.policy.api.PolicyActionTemplate;
import com.softwareag.synenia.policy.api.PolicyLifeCycleManager;
import com.softwareag.synenia.policy.api.PolicyParameter;
import com.softwareag.synenia.policy.api.PolicyQueryManager;
import com.softwareag.synenia.policy.model.PolicyType;

import java.util.Collection;
import java.util.List;

import javax.xml.registry.BusinessLifeCycleManager;
import javax.xml.registry.BusinessQueryManager;
import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.Concept;
import javax.xml.registry.infomodel.Organization;
import javax.xml.registry.infomodel.RegistryObject;

public abstract class AbstractPolicyHandler {
	
	protected PolicyQueryManager pqm;
	protected PolicyLifeCycleManager plcm;
	protected BusinessQueryManager bqm;
	protected BusinessLifeCycleManager blcm;
	
	protected String policyName;
	protected String policyDesc;
	
	protected String appliedObjectType;
	protected String attributeKey;
	protected String successTemplate;
	
	private static final String ONBOARDING_CONSUME_API_REQUESTOR = "uddi:54c3c0b1-05af-11e3-b141-f9520a0b7716";

	/**
	 * Constructor to initialize the policy query manager and policy lifecycle managers.
	 * 
	 * @param conn SyneNiaConnection
	 * @throws Exception
	 */
	public AbstractPolicyHandler(final SyneNiaConnection conn) throws Exception {
		// The policy managers come from the factory and the JAXR managers from the connection's
		// registry service; all four are shared by the methods below.
		pqm = PolicyManagerFactory.getPolicyQueryManager(conn);
		plcm = PolicyManagerFactory.getPolicyLifeCycleManager(conn);		
		bqm = conn.getRegistryService().getBusinessQueryManager();
		blcm = conn.getRegistryService().getBusinessLifeCycleManager();
	}

	/**
	 * Creates a policy using information from the specific policy handlers. 
	 * 
	 * @param org
	 * @throws Exception
	 */
	public void createPolicy(final Organization org) throws Exception {
		final Policy policy = plcm.createPolicy(PolicyType.DESIGN_TIME, policyName, policyDesc, false);
		policy.setSystem();
		policy.setPriority(11);
		policy.getJAXRObject().setSubmittingOrganization(org);
		
		// appliedObjectType must hold the key of a Concept, otherwise the cast fails; the policy
		// then applies to objects of that type.
		final Concept organization = (Concept) bqm.getRegistryObject(this.appliedObjectType);
		policy.addObjectType(organization);
		
		final Concept onTrigger = (Concept) bqm.getRegistryObject("uddi:2efa1698-7509-11dd-b203-f031e242da2e");
		policy.addEventType(onTrigger);
		
		this.addActionInstances(policy, org);
		
		// The policy is saved before the organization references it, and the organization is saved
		// last, after every matching relationship attribute has been set.
		this.plcm.savePolicy(policy);
		final SyneNiaTypeDescription orgType = ((SyneNiaQueryManager) this.bqm).getTypeDescription("Organization");
		final Collection<SyneNiaRelationShipAttribute> relAttrs = orgType.getRelationShipAttributes();
		for (final SyneNiaRelationShipAttribute relAttr : relAttrs) {
			// A null attributeKey makes this comparison throw NullPointerException, so subclasses
			// must set it before calling.
			if (this.attributeKey.equals(relAttr.getAttributeKey())) {
				final RegistryObject polRegObj = policy.getJAXRObject();
				((SyneNiaRegistryObject) org).setRelationShipValue(relAttr, RegistryUtil.getAsCollection(polRegObj));
			}
		}
		
		this.blcm.saveObjects(RegistryUtil.getAsCollection(org));
	}
	
	/**
	 * Returns true only when the first relationship attribute of the Organization type whose key
	 * is attributeKey holds a non-empty value on org; if no attribute has that key, the result is
	 * false.
	 */
	public boolean isPolicyExists(final Organization org) throws JAXRException,
			PolicyException {
		final SyneNiaTypeDescription orgType = ((SyneNiaQueryManager) this.bqm)
				.getTypeDescription("Organization");
		final Collection<SyneNiaRelationShipAttribute> relAttrs = orgType
				.getRelationShipAttributes();
		for (final SyneNiaRelationShipAttribute relAttr : relAttrs) {
			if (this.attributeKey.equals(relAttr.getAttributeKey())) {
				return !RegistryUtil.isEmpty(((SyneNiaRegistryObject) org)
						.getRelationShipValue(relAttr));
			}
		}
		return false;
	}
	
	/**
	 * Adds actions to policy scope.
	 * 
	 * @param policy
	 * @param org
	 * @throws Exception
	 */
	protected abstract void addActionInstances(Policy policy, Organization org) throws Exception;

	/**
	 * Creates Create User action for policy scope.
	 * 
	 * @return PolicyActionInstance
	 * @throws Exception
	 */
	protected PolicyActionInstance createUserActionInstance(Organization org) throws Exception {
		// Fills only the two template parameters whose key ids match: one receives the
		// organization and the other successTemplate, and every other parameter of the template is
		// left off the instance.
		PolicyActionTemplate useractionTemplate = pqm.getPolicyAction("uddi:9ec7c46f-05ae-11e3-a436-f99381465cc5");
		PolicyActionInstance actionInstance = plcm.createActionInstance(useractionTemplate);
		List<PolicyActionParameter> parameterTemps = useractionTemplate.getActionParameters();
		for(PolicyActionParameter paramTemp : parameterTemps) {
			if("uddi:b3a51adf-0eef-11e3-9bd3-d6259902ccf6".equals(paramTemp.getKey().getId())) {
					PolicyParameter parameter = plcm.createPolicyParameter(paramTemp);
					parameter.setValue(((SyneNiaRegistryObject)org));
					actionInstance.addParameter(parameter);
			}
			if("uddi:4864e95a-0ee8-11e3-bd1b-8b09833dcd86".equals(paramTemp.getKey().getId())) {
				PolicyParameter userParam = plcm.createPolicyParameter(paramTemp);
				userParam.setValue(successTemplate);
				actionInstance.addParameter(userParam);
			}	
		}
		return actionInstance;
	}
	
	/**
	 * Creates Approval Flow action for policy scope.
	 * 
	 * @return PolicyActionInstance
	 * @throws Exception
	 */
	protected PolicyActionInstance createApprovalActionInstance() throws Exception {
		PolicyActionTemplate approvalTemplate = pqm.getPolicyAction("uddi:90409ad4-f70d-11dc-a221-ea5cbfe1a96b");
		PolicyActionInstance actionInstance = plcm.createActionInstance(approvalTemplate);
		// Sets the parameter named "Approval Flow Name" to a fixed flow name and adds no other
		// parameter.
		PolicyActionParameter paramTemp = approvalTemplate.getActionParameter("Approval Flow Name");
		PolicyParameter parameter = plcm.createPolicyParameter(paramTemp);
		parameter.setValue("User Onboarding Approval Flow");
		actionInstance.addParameter(parameter);
		
		return actionInstance;
	}
	
	/**
	 * Creates Consume API action for the policy scope 
	 * 
	 * @return PolicyActionInstance
	 * @throws Exception
	 */
	protected PolicyActionInstance createConsumeAPIActionInstance() throws Exception {
		// Creates the instance from the template without adding any parameters.
		PolicyActionTemplate approvalTemplate = pqm.getPolicyAction(ONBOARDING_CONSUME_API_REQUESTOR);
		return plcm.createActionInstance(approvalTemplate);
	}
}
