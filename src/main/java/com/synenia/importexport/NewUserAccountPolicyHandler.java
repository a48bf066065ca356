/*
 * Sets up the inherited policy fields for a new-account request policy and supplies its actions.
 * The constructor runs the superclass constructor first, then overwrites the name, description,
 * applied object type, attribute key and success template. addActionInstances adds an approval
 * action and then a user action built for the given organization.
 */
package com.synenia.importexport;

import com.synenia.jaxr.SyneNiaConnection;
import com.softwareag.synenia.policy.api.Policy;
import com.softwareag.synenia.policy.api.PolicyActionInstance;

import javax.xml.registry.infomodel.Organization;

public class NewUserAccountPolicyHandler extends AbstractPolicyHandler {
	
	private static final String NEWUSER_ACCOUNT_POLICY_ATTRIBUTE = "uddi:11891c97-364b-11e3-96d3-9ae72afc3f86";

	public NewUserAccountPolicyHandler(SyneNiaConnection portalAdminConnection) throws Exception {
		super(portalAdminConnection);
		policyName = "New User Account Policy";
		policyDesc = "Policy for requesting a new account";
		appliedObjectType = "uddi:b0b195f4-cad3-8936-53ca-480ebee74c03";
		attributeKey = NEWUSER_ACCOUNT_POLICY_ATTRIBUTE;
		successTemplate = "NewAccountSuccessMessage.html";
	}

	/**
	 * The approval action is added before the organization's user action, so the policy holds them
	 * in that order.
	 */
	@Override
	protected void addActionInstances(Policy policy, Organization organization) throws Exception {
		// create the policy's action instances
		PolicyActionInstance approvalAction = createApprovalActionInstance();
		policy.addActionInstance(approvalAction);
		
		PolicyActionInstance orgAction = createUserActionInstance(organization);
		policy.addActionInstance(orgAction);
	}
	
}
