/*
 * Sets up the inherited policy fields for the user onboarding policy and supplies its actions. The
 * superclass constructor runs first, and its policy fields are then overwritten with onboarding
 * values.
 */
package com.synenia.importexport;

import com.synenia.jaxr.SyneNiaConnection;
import com.softwareag.synenia.policy.api.Policy;
import com.softwareag.synenia.policy.api.PolicyActionInstance;

import javax.xml.registry.infomodel.Organization;

public class OnboardingPolicyHandler extends AbstractPolicyHandler {

	private static final String ONBOARDING_POLICY_ATTRIBUTE = "uddi:f34f2305-0575-11e3-8c2e-ff8bb9cedf24";
	
	public OnboardingPolicyHandler(SyneNiaConnection portalAdminConnection) throws Exception {
		super(portalAdminConnection);
		policyName = "User Onboarding Policy";
		policyDesc = "User Onboarding Policy";
		appliedObjectType = "uddi:cd906138-59f5-4d7f-4f5f-6115adfa8d9c";
		attributeKey = ONBOARDING_POLICY_ATTRIBUTE;
		successTemplate = "OnboardingSuccessMessage.html";
	}

	/**
	 * Public here, so outside callers can reach it. Three actions are added in this order:
	 * approval, a user action for the given organization, then a consume-API action.
	 */
	@Override
	public void addActionInstances(Policy policy, Organization organization) throws Exception {
		// create the policy's action instances
		PolicyActionInstance approvalAction = createApprovalActionInstance();
		policy.addActionInstance(approvalAction);
		
		PolicyActionInstance orgAction = createUserActionInstance(organization);
		policy.addActionInstance(orgAction);

		PolicyActionInstance consumeAPIAction = createConsumeAPIActionInstance();
		policy.addActionInstance(consumeAPIAction);

	}
	
}
