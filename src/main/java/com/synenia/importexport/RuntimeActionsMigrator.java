/*
 * Rewrites the policy action instances of registry-stored policies from older parameter layouts to
 * newer ones. Each public entry point loads the Policy whose key matches the given registry object
 * and selects action instances by template key. It then builds replacement parameters or instances
 * through the query and lifecycle managers created in the constructor, and rewires associations on
 * the registry object or on the action instance. createParameter makes a fresh, unattached
 * parameter from a definition key, and getParameter finds an existing parameter on an instance by
 * its definition key. Several migrations first check for the newer form and skip, and
 * PolicyException is rethrown as JAXRException.
 */
package com.synenia.importexport;

import com.synenia.jaxr.common.JAXRBasics;
import com.synenia.jaxr.infomodel.SyneNiaAssociation;
import com.synenia.jaxr.infomodel.SyneNiaInternationalString;
import com.synenia.jaxr.infomodel.SyneNiaRegistryObject;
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

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.registry.Connection;
import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.RegistryObject;
import javax.xml.registry.infomodel.Slot;

import org.apache.log4j.Logger;

/**
 * Class used to migrate the runtime policy actions - Routing protocol, Entry
 * Protocol, Respone Processing
 * 
 */
public class RuntimeActionsMigrator {
	/**
	 * Class-wide log4j logger used to trace which branch each migration takes and which instance
	 * it is working on.
	 */
	private static final Logger logger = Logger.getLogger(RuntimeActionsMigrator.class);

	/**
	 * Template key of the old combined HTTP authentication action; migrateRoutingProtocols
	 * replaces its instance with one of the three templates below, chosen by the old
	 * authentication scheme parameter.
	 */
	private String SET_HTTP_AUTHENTICATION_ID = "uddi:6f17b939-2374-4ca5-a07b-71b41f237fb3";
	/**
	 * Template keys of the replacement actions; they serve both as the template passed to
	 * createActionInstance and, in the is...Associated checks, as the sign that a policy already
	 * has the new form.
	 */
	private String HTTP_BASIC_AUTHENTION_ID = "uddi:e4cf886b-5e4b-11e3-98c4-c049f8dfb273";
	private String NTLM_AUTHENTICATION_ID = "uddi:eff20b50-5e76-11e3-b12c-93b1f1059e53";
	private String OAUTH_AUTHENTICATION_ID = "uddi:c00b268e-5e99-11e3-af7d-cecb35561931";

	/*
	 * set HTTP Authentication parameter IDs
	 * 
	 */
	private String SET_HTTP_AUTHENTICATION_HTTP_AUTHENTICATION_ID = "uddi:1e0f6b86-8958-11dd-978b-98adeaafd805";
	/**
	 * Parameter definition keys on the old HTTP authentication instance, read with getParameter;
	 * the scheme parameter decides which migration runs and the others supply the copied values.
	 */
	private String SET_HTTP_AUTHENTICATION_AUTHENTICATION_SCHEME_ID = "uddi:756edba2-7778-11e2-91d7-ff776bcb6320";
	private String SET_HTTP_AUTHENTICATION_USERNAME_ID = "uddi:1e1b7976-8958-11dd-978b-d20cd1d168f0";
	private String SET_HTTP_AUTHENTICATION_PASSWORD_ID = "uddi:1e227e56-8958-11dd-978b-b71a1d8d89ab";
	private String SET_HTTP_AUTHENTICATION_DOMAIN_ID = "uddi:1e29aa46-8958-11dd-978b-a06e43028186";
	private String SET_HTTP_AUTHENTICATION_OAUTH_TOCKEN_ID = "uddi:39759504-e3e2-11e2-b24c-ff3b7694ec1a";

	public static final String EXISTING_AUTHENTICATION = "Use Existing Credentials";

	/**
	 * Compared with the old HTTP authentication value in the basic and NTLM migrations; only this
	 * value triggers building the custom credentials subtree with username, password and domain.
	 */
	public static final String CUSTOM_AUTHENTICATION = "Custom Credentials";

	public static final String ISANONYMOUS_AUTHENTICATION = "Is Anonymous";

	public static final String TRANSPARENT = "transparent";

	/**
	 * Old HTTP authentication value that the OAuth migration maps to CUSTOM_TOKEN; any other old
	 * value maps to EXISTING_TOKEN.
	 */
	public static final String SPECIFY_ACCESS_TOKEN = "Access token";

	/**
	 * Scheme values matched with case-sensitive equals against the old scheme parameter; each
	 * selects one of the three migrate methods, and since they differ a given instance yields at
	 * most one replacement.
	 */
	public static final String AUTHSCHEME_BASICAUTH = "basicauth";

	public static final String AUTHSCHEME_NTLM = "ntlm";

	public static final String AUTHSCHEME_OAUTH = "oauth_2";

	/**
	 * Values written into the new OAuth authenticate-using parameter, never read from the old
	 * instance.
	 */
	public static final String EXISTING_TOKEN = "Use Existing Token";

	public static final String CUSTOM_TOKEN = "Custom Token";

	/**
	 * Names, not keys, of the old pre- and post-processing parameters; migrateCEP matches them
	 * against each associated object's name through isPolicyParameterName.
	 */
	private static final String PRE_PROC_IS_SERVICE_PARAM_NAME = "Pre-processing webMethods IS Service";
	private static final String POST_PROC_IS_SERVICE_PARAM_NAME = "Post-processing webMethods IS Service";
	/**
	 * Definition keys for the new wrapper parameter and for its child that receives the copied
	 * value; used by migrateCEP through createParameter.
	 */
	private static final String PRE_PROC_PARAM_KEY = "uddi:5bfae6e0-c7a8-11e4-ad04-ec3a0103411e";
	private static final String POST_PROC_PARAM_KEY = "uddi:5bfae6e0-c7a8-11e4-ad04-e51fd7142bf9";
	private static final String PRE_PROC_WEBM_IS_SERVICE_PARAM_KEY = "uddi:5bfae6e0-c7a8-11e4-ad04-8210ba2353d4";
	private static final String POST_PROC_WEBM_IS_SERVICE_PARAM_KEY = "uddi:5bfd30d0-c7a8-11e4-ad04-e85a9ee785d9";



	/**
	 * An old parameter with this name is rebuilt only when isActualFailureMessage finds no Error
	 * Template below it.
	 */
	private static final String OLD_FAILURE_MESSAGE_PARAM_NAME = "Failure Message";
	/**
	 * Definition keys for the new failure message tree: configure at the top, failure message
	 * beneath it, and content type, error template and use-as-default beneath that.
	 */
	private static final String CONFIGURE_FAILURE_MESSAGE_PARAM_KEY = "uddi:c680e050-f3c1-11e4-ab70-d0d2751cc40e";
	private static final String FAILURE_MESSAGE_PARAM_KEY = "uddi:c6815580-f3c1-11e4-ab70-c87b089eeaff";
	private static final String CONTENT_TYPE_PARAM_KEY = "uddi:c681cab0-f3c1-11e4-ab70-fdd2bac70ed7";
	private static final String ERROR_TEMPLATE_PARAM_KEY = "uddi:c681cab0-f3c1-11e4-ab70-990258019a90";
	private static final String USE_AS_DEFAULT_PARAM_KEY = "uddi:c6863780-f3c1-11e4-ab70-df0cf782c590";
	/**
	 * Name searched for below an old failure message parameter; finding it marks the parameter as
	 * already in the new layout.
	 */
	private static final String ERROR_TEMPLATE_PARAM_NAME = "Error Template";

	/**
	 * Protocol values written into the new protocol parameter; HTTP comes from the old HTTP flag
	 * and HTTPS from the old SSL flag.
	 */
	private static final String HTTPS = "HTTPS";
	private static final String HTTP = "HTTP";
	/**
	 * Template keys of the old require protocol action and of its replacement; the replacement's
	 * presence on a policy stops migrateEntryprotocol.
	 */
	private static final String REQUIRE_PROTOCOL_ID = "uddi:84d71922-b69d-4ed8-ae25-812a35483482";
	private static final String REQUIRE_HTTP_HTTPS_PROTOCOL_ID = "uddi:d4fc6a81-4ba3-11e3-8ade-bb647d452e30";

	/**
	 * Template key whose instances migrateResponseProcessing hands one by one to migrateCEP.
	 */
	private static final String CEP_ACTION_TEMPLATE_KEY = "uddi:61849291-3bad-4612-819b-5fe5a6b4e958";

	// property ids
	private static final String PROTOCOL_ID = "uddi:d536b461-4ba3-11e3-8ade-f0ac85d9a5cc";
	/**
	 * Old and new parameter definition keys for the protocol migration; getParameter reads the old
	 * ones from the existing instance and createParameter builds the new ones.
	 */
	private static final String IS_SSL_ENABLED_ID = "uddi:1c5fe6c6-8958-11dd-978b-b279ff683d06";
	private static final String HTTP_ID = "uddi:8ca47f08-9803-11e1-9f1f-b3a36cd82c6d";
	private static final String OLD_SOAP_VERSION_ID = "uddi:1cb35df6-8958-11dd-978b-9f6ae3ab16db";
	private static final String SOAP_VERSION_ID = "uddi:d5422611-4ba3-11e3-8ade-86fc6f436d53";
	private static final String OLD_HTTP_METHOD_ID = "uddi:3919252e-25bd-11df-b8d7-fed298547826";
	private static final String HTTP_METHOD_ID = "uddi:d5424d21-4ba3-11e3-8ade-c95294ed126f";

	/**
	 * Slot name getParameterValue reads the raw value from when a parameter is handled as a plain
	 * registry object rather than a PolicyParameter.
	 */
	private static final String SLOT_NAME = "ParameterValue";

	// Policy Action Template Ids
	private static final String REQ_WSS_SAML_ACTION_TEMPLATE_KEY = "uddi:3cd4b1a0-f413-4f50-ac6c-851961f99635";
	/**
	 * Template keys for the enforcement migrations, together with the definition keys of the
	 * Enforcement Point parameter each Kerberos migration adds when missing.
	 */
	private static final String REQ_SIGN_TEMPLATE_KEY = "uddi:8d7557de-18b8-428d-b496-03226805abda";
	private static final String REQ_ENCRYPT_TEMPLATE_KEY = "uddi:2f3a20f0-6328-4f8d-be8e-27c90dba711c";
	private static final String EVAL_KERB_TEMPLATE_KEY = "uddi:21164600-ed72-11e4-a795-e18366c054fa";
	private static final String ENFORCEMENT_POINT = "uddi:f6687f81-4d9a-11e6-9f18-a573a8ee2df5";
	private static final String KERB_AUTH_TEMPLATE_KEY = "uddi:4455986a-611e-11e5-b51f-b11544af6236";
	private static final String KERB_AUTH_ENFORCEMENT_POINT = "uddi:1a69af97-4db2-11e6-87fd-c333bc747e88";

	// WSS SAML Action parameters
	private static final String SAML_WS_TRUST_VERSION = "uddi:52e075e2-0abf-11e6-a8db-eb54dc150f81";
	/**
	 * Definition keys of the parameters added to Holder of Key SAML instances; the initiator and
	 * recipient parameters go beneath the asymmetric one.
	 */
	private static final String SAML_ALGO_SUITE = "uddi:52f5ab92-0abf-11e6-a8db-a55a0fd8fa06";
	private static final String SAML_ENCRYPT_SIG = "uddi:52f5d2a2-0abf-11e6-a8db-cdaa9e134891";
	private static final String SAML_LAYOUT = "uddi:52f5f9b2-0abf-11e6-a8db-8e0495de0071";
	private static final String SAML_HOK_ASYMM = "uddi:52f620c2-0abf-11e6-a8db-a85611a70a83";
	private static final String SAML_HOK_INITIATOR = "uddi:52f620c2-0abf-11e6-a8db-bd66b17f0877";
	private static final String SAML_HOK_RECIPIENT = "uddi:52f647d2-0abf-11e6-a8db-8aa74c656f5b";

	/**
	 * Definition keys for the Sign By and Encrypt By parameters, added with the value Element when
	 * an instance lacks them.
	 */
	private static final String SIGN_BY = "uddi:f6133f8d-1826-11e6-86ec-821fdb099b06";
	private static final String ENCRYPT_BY = "uddi:d04ea689-11b0-11e6-82dd-a3d3e851c535";

	/**
	 * Creates action instances and parameters; set once in the constructor and shared by every
	 * migration.
	 */
	private PolicyLifeCycleManager policyLifeCycleManager;

	/**
	 * Looks up policies, action templates and parameter definitions by key; set once in the
	 * constructor.
	 */
	private PolicyQueryManager policyQueryManager;

	/**
	 * Both managers are bound to the given connection, so every lookup and creation made by this
	 * object runs against that registry connection; a factory PolicyException is wrapped so
	 * callers only handle JAXRException.
	 */
	public RuntimeActionsMigrator(Connection connection) throws JAXRException {
		try {
			this.policyLifeCycleManager = PolicyManagerFactory.getPolicyLifeCycleManager(connection);
			this.policyQueryManager = PolicyManagerFactory.getPolicyQueryManager(connection);
		} catch (PolicyException e) {
			throw new JAXRException(e);
		}
	}

	/**
	 * Method used to start the migration related routing protocol policy
	 * actions
	 * 
	 * @param registryObject
	 *            - object
	 * @throws JAXRException
	 */
	public void migrateRoutingProtocols(RegistryObject registryObject) throws JAXRException {
		try {
			// The policy is looked up with the registry object's own key, so the caller must pass
			// an object that is itself a policy.
			Policy policy = policyQueryManager.getPolicy(registryObject.getKey().getId());

			logger.info("Policy:" + policy);
			// Kerberos authentication instances are completed before the early returns below, so
			// they get their Enforcement Point even when there is no HTTP authentication to
			// migrate.
			migrateKerberosAuth(policy);
			List<PolicyActionInstance> httpAuthentications = policy
					.getActionInstancesByTemplateId(SET_HTTP_AUTHENTICATION_ID);
			// No old HTTP authentication instance means there is nothing to replace.
			if (RegistryUtil.isEmpty(httpAuthentications)) {
				logger.info("set http authentication instances is not exists, means asset created using BusinessUI");
				return;
			} else if (isHttpBasicAuthenticationAssociated(policy) || isOAuthAuthenticationAssociated(policy)
					|| isNtlmAuthenticationAssociated(policy)) {
				// A policy already holding any of the three new templates is left as it is, so it
				// never gets a second new authentication action from this method.
				logger.info("set http basic, ntml, oauth instances exists, means asset created using BusinessUI");
				return;
			} else {
				// Only the first old instance is migrated; any further ones stay associated.
				PolicyActionInstance httpAuthentication = httpAuthentications.iterator().next();
				// migrate set httpAuthentication to httpBasicAuthentication
				PolicyActionInstance httpBasicAuthentication = migrateHttpBasicAuthentication(httpAuthentication);
				// Each migrate method returns null unless the scheme matches its own value, and
				// the three scheme values differ, so at most one of these three associations is
				// added; for example scheme ntlm makes only migrateNtlmAuthentication return an
				// instance.
				if (httpBasicAuthentication != null)
					registryObject.addAssociation(httpBasicAuthentication.getJAXRObject());

				// migrate set httpAuthentication to ntlmAuthentication
				PolicyActionInstance ntlmAuthentication = migrateNtlmAuthentication(httpAuthentication);
				if (ntlmAuthentication != null)
					registryObject.addAssociation(ntlmAuthentication.getJAXRObject());

				// migrste sethttpAnuthentication to oauthAuthentication
				PolicyActionInstance oauthAuthentication = migrateOAuthAuthentication(httpAuthentication);
				if (oauthAuthentication != null)
					registryObject.addAssociation(oauthAuthentication.getJAXRObject());

				// The old instance is disassociated whatever the scheme was, so a scheme matching
				// none of the three removes it without adding a replacement; as the list is read
				// again, iterator().next() yields the same first element the migrate methods
				// received.
				registryObject.removeAssociation(httpAuthentications.iterator().next().getJAXRObject());
			}
		} catch (PolicyException e) {
			// Any policy lookup or creation failure above surfaces to the caller as a
			// JAXRException wrapping the original.
			throw new JAXRException(e);
		}
	}

	/**
	 * method used to migrate the require protocol to require http and https
	 * policy action
	 * 
	 * @param registryObject
	 *            - object
	 * @throws JAXRException
	 */
	public void migrateEntryprotocol(RegistryObject registryObject) throws JAXRException {

		try {
			// Same key lookup as in migrateRoutingProtocols: the registry object must be the
			// policy itself.
			Policy policy = policyQueryManager.getPolicy(registryObject.getKey().getId());
			/*
			 * check require http and https is associated if yes means policy is
			 * created in new bui else policy is created in old bui or bui api
			 * can call only if policy is created in old bui or using bui api
			 */
			Collection<PolicyActionInstance> requireHttpAndHttps = policy
					.getActionInstancesByTemplateId(REQUIRE_HTTP_HTTPS_PROTOCOL_ID);
			if (RegistryUtil.isEmpty(requireHttpAndHttps)) {
				logger.info("require http and https is empty");
				// Only the first old require protocol instance is converted; an empty collection
				// leaves the policy untouched.
				Collection<PolicyActionInstance> requireProtocol = policy
						.getActionInstancesByTemplateId(REQUIRE_PROTOCOL_ID);
				// get the require protocol policy action instance associated to
				// the
				// policy
				if (RegistryUtil.isNotEmpty(requireProtocol)) {
					logger.info("require protocol not empty");
					// creates the new require http/https policy action instance
					PolicyActionInstance newRequireHttpAndHttps = migrateRequireProtocol(
							requireProtocol.iterator().next());
					// The new instance has already been built from the old one's parameters at
					// this point; it is attached to the registry object only here, because
					// migrateRequireProtocol returns it unattached.
					logger.info("remove the old policy action instance");
					// removes the old policy action instance
					registryObject.removeAssociation(requireProtocol.iterator().next().getJAXRObject());
					// adds the new require http/https policy action instnace to
					// the
					// policy
					registryObject.addAssociation(newRequireHttpAndHttps.getJAXRObject());
				}
			} else {
				// Nothing is changed when the new template is already present, so a repeated run
				// on a migrated policy is a no-op.
				logger.info("Require Http and Https instances is empty means asset created using bui");
			}
		} catch (PolicyException e) {
			throw new JAXRException(e);
		}
	}

	/**
	 * method used to migrate the Response Processing related Policy Actions
	 * - Conditional Error Processing
	 * 
	 * @param obj
	 *            - object
	 * @throws JAXRException
	 */
	public void migrateResponseProcessing(RegistryObject obj) throws JAXRException {

		// Every Conditional Error Processing instance on the policy is migrated, not only the
		// first as in the authentication and protocol migrations.
		try {
			Policy policy = policyQueryManager.getPolicy(obj.getKey().getId());
			Collection<PolicyActionInstance> cepActionInstances = policy
					.getActionInstancesByTemplateId(CEP_ACTION_TEMPLATE_KEY);
			if (!RegistryUtil.isEmpty(cepActionInstances)) {
				logger.info("Migrating Conditional Error processing");
				for (PolicyActionInstance cepActionInstance : cepActionInstances) {
					migrateCEP(cepActionInstance);
				}
			} else {
				logger.info("Policy " + obj.getKey().getId() + " does not contain Conditional Error Processing");
			}
		} catch (PolicyException e) {
			throw new JAXRException(e);
		}

	}

	/**
	 * migrateCEP - migrates Conditional ErrorProcessing. The old
	 * ParameterInstances that are removed are not deleted but disassociated
	 * from the policy action instance.
	 * 
	 * @param policyActionInstance
	 * @throws JAXRException
	 */
	@SuppressWarnings("unchecked")
	private void migrateCEP(PolicyActionInstance policyActionInstance) throws JAXRException, PolicyException {
		logger.debug("migrateCEP: migrating " + JAXRBasics.getObjectInfo(policyActionInstance.getJAXRObject()));
		Collection<SyneNiaAssociation> associations = policyActionInstance.getAssociations();
		// Each association of the instance points at a top-level parameter, cast to
		// SyneNiaRegistryObject and recognised by name; parameters whose name matches none of the
		// three branches stay as they are.
		for (SyneNiaAssociation csa : associations) {
			SyneNiaRegistryObject param = (SyneNiaRegistryObject) csa.getTargetObject();
			logger.debug("migrateCEP: PolicyParameter: " + JAXRBasics.getObjectInfo(param));
			// The old value is read from the raw slot, the wrapper gets a value-holding child
			// under the parameter-to-parameter key, the old link is removed, and the wrapper is
			// attached to the instance under the other key; for example an old pre-processing
			// parameter holding svc ends as a PRE_PROC_PARAM_KEY wrapper whose
			// PRE_PROC_WEBM_IS_SERVICE_PARAM_KEY child holds svc.
			if (isPolicyParameterName(param, PRE_PROC_IS_SERVICE_PARAM_NAME)) {
				PolicyParameter preProcParam = createParameter(PRE_PROC_PARAM_KEY);
				PolicyParameter isServiceParam = createParameter(PRE_PROC_WEBM_IS_SERVICE_PARAM_KEY);
				isServiceParam.setValue(getParameterValue(param));
				preProcParam.addAssociation(isServiceParam.getJAXRObject(),
						"uddi:a539e23d-f04c-bdc8-4fd2-57017679d0b5");
				removeParameterAssociation(policyActionInstance, csa);
				policyActionInstance.addAssociation(preProcParam.getJAXRObject(),
						"uddi:6a003c8f-9c16-f387-c674-0ea93a99dc87");
			} else if (isPolicyParameterName(param, POST_PROC_IS_SERVICE_PARAM_NAME)) {
				// Same shape as the pre-processing branch, using the post-processing keys.
				PolicyParameter postProcParam = createParameter(POST_PROC_PARAM_KEY);
				PolicyParameter isServiceParam = createParameter(POST_PROC_WEBM_IS_SERVICE_PARAM_KEY);
				isServiceParam.setValue(getParameterValue(param));
				postProcParam.addAssociation(isServiceParam.getJAXRObject(),
						"uddi:a539e23d-f04c-bdc8-4fd2-57017679d0b5");
				removeParameterAssociation(policyActionInstance, csa);
				policyActionInstance.addAssociation(postProcParam.getJAXRObject(),
						"uddi:6a003c8f-9c16-f387-c674-0ea93a99dc87");
			} else if (isPolicyParameterName(param, OLD_FAILURE_MESSAGE_PARAM_NAME)) {
				// An old failure message parameter already holding an Error Template below it is
				// in the new layout and is left untouched, which also makes a repeated run skip
				// it.
				if (!isActualFailureMessage(param)) {
					/*
					 * migrate failure message param is required only if is not
					 * actual failure message, since this paramter is used both
					 * in content creation on failure message and
					 * onvalidatePolicy
					 */
					PolicyParameter configureFailureMsgParam = createParameter(CONFIGURE_FAILURE_MESSAGE_PARAM_KEY);
					PolicyParameter failureMsgParam = createParameter(FAILURE_MESSAGE_PARAM_KEY);
					PolicyParameter contentTypeParam = createParameter(CONTENT_TYPE_PARAM_KEY);
					PolicyParameter errorTemplateParam = createParameter(ERROR_TEMPLATE_PARAM_KEY);
					PolicyParameter useAsDefaultParam = createParameter(USE_AS_DEFAULT_PARAM_KEY);

					// set the values
					errorTemplateParam.setValue(getParameterValue(param));
					// The migrated message is marked as plain text and as the default, while the
					// old value goes into the error template.
					contentTypeParam.setValue("text");
					useAsDefaultParam.setValue(true);

					// create the parameter tree
					failureMsgParam.addAssociation(errorTemplateParam.getJAXRObject(),
							"uddi:a539e23d-f04c-bdc8-4fd2-57017679d0b5");
					failureMsgParam.addAssociation(contentTypeParam.getJAXRObject(),
							"uddi:a539e23d-f04c-bdc8-4fd2-57017679d0b5");
					failureMsgParam.addAssociation(useAsDefaultParam.getJAXRObject(),
							"uddi:a539e23d-f04c-bdc8-4fd2-57017679d0b5");

					// The finished tree is configure, then failure message, then error template,
					// content type and use-as-default, every link using the same
					// parameter-to-parameter key; only the root is attached to the instance below.
					configureFailureMsgParam.addAssociation(failureMsgParam.getJAXRObject(),
							"uddi:a539e23d-f04c-bdc8-4fd2-57017679d0b5");

					// remove old parameter tree association
					removeParameterAssociation(policyActionInstance, csa);

					policyActionInstance.addAssociation(configureFailureMsgParam.getJAXRObject(),
							"uddi:6a003c8f-9c16-f387-c674-0ea93a99dc87");
				}
			}
		}
	}

	/**
	 * isPolicyParameterName - checks whether the name of the given parameter
	 * contains the given value
	 * 
	 * @param param
	 * @param name
	 * @return
	 */
	private boolean isPolicyParameterName(SyneNiaRegistryObject param, String name) throws JAXRException {
		// The name returned by getName must be a SyneNiaInternationalString or the cast throws;
		// matching goes through its containsValue method rather than a single-locale value.
		return ((SyneNiaInternationalString) param.getName()).containsValue(name);
	}

	/**
	 * @param param
	 * @return
	 * @throws JAXRException
	 */
	private boolean isActualFailureMessage(SyneNiaRegistryObject param) throws JAXRException {

		// Walks associated objects depth first; only children whose object type key equals the
		// literal below are examined or descended into, and the first one named Error Template
		// ends the search with true. Example: Failure Message with a child of that type named
		// Configure whose own child is named Error Template returns true on the second level.
		// Nothing tracks visited objects, so the association graph below param must have no
		// cycles.
		Collection<SyneNiaRegistryObject> paramChildren = (Collection<SyneNiaRegistryObject>) param
				.getAssociatedObjects();
		for (SyneNiaRegistryObject paramChild : paramChildren) {
			logger.debug(
					"isFailureMessageToBeMigrated: child of FailureMessage: " + JAXRBasics.getObjectInfo(paramChild));
			if (paramChild.getObjectType().getKey().getId().equals("uddi:2a75b387-6f7b-11dd-9440-b42f99d4f7fb")) {
				if (isPolicyParameterName(paramChild, ERROR_TEMPLATE_PARAM_NAME)) {
					return true;
				} else if (isActualFailureMessage(paramChild)) {
					return true;
				}
			}
		}
		// No matching descendant means the parameter still has the old flat layout, so migrateCEP
		// rebuilds it.
		return false;

	}

	/**
	 * @param parameterRO
	 * @return
	 * @throws JAXRException
	 */
	private String getParameterValue(SyneNiaRegistryObject parameterRO) throws JAXRException {
		// Stays null when the parameter has no ParameterValue slot; otherwise it is the value
		// RegistryUtil.getFromCollection picks from the slot's values, cast to String.
		String slotValue = null;
		Slot parameterValueSlot = parameterRO.getSlot(SLOT_NAME);
		if (parameterValueSlot != null) {
			slotValue = (String) RegistryUtil.getFromCollection(parameterValueSlot.getValues());
		}
		logger.debug("getParameterValue: for " + JAXRBasics.getObjectInfo(parameterRO) + ", value: " + slotValue);
		return slotValue;
	}

	/**
	 * removeParameterAssociation - removes the parameter tree association with
	 * the policy action instance
	 * 
	 * @param policyActionInstance
	 * @param csa
	 * @throws JAXRException
	 */
	public void removeParameterAssociation(PolicyActionInstance policyActionInstance,
			SyneNiaAssociation csa) throws JAXRException {
		// Works on the registry-level object of the instance; csa must be one of that object's
		// associations, as migrateCEP passes it.
		SyneNiaAssociation paIRO = policyActionInstance.getJAXRObject();
		paIRO.removeAssociation(csa);
	}

	/**
	 * Method to migrate the require protocol policy action instance to the new
	 * action instance
	 * 
	 * @param requireProtocolInstance
	 *            - old require protocol instance
	 * @return PolicyActionInstance
	 * @throws PolicyException,
	 *             JAXRException
	 */
	private PolicyActionInstance migrateRequireProtocol(PolicyActionInstance requireProtocolInstance)
			throws PolicyException, JAXRException {
		// A fresh instance of the new template is created and filled from the old instance; it is
		// not attached to any policy here, migrateEntryprotocol does that.
		PolicyActionTemplate policyActionTemplate = policyQueryManager
				.getPolicyAction(REQUIRE_HTTP_HTTPS_PROTOCOL_ID);
		PolicyActionInstance policyActionInstnace = policyLifeCycleManager.createActionInstance(policyActionTemplate);

		logger.info("migrating the RequireProtocol action");
		PolicyParameter protocolParameter = createParameter(PROTOCOL_ID);

		// Example: HTTP flag true and SSL flag true give [HTTP, HTTPS]; HTTP false and SSL true
		// give [HTTPS]; missing or false flags give an empty list, which is still set and
		// attached.
		Collection<String> protocolValues = new ArrayList<String>();

		PolicyParameter httpParameter = getParameter(requireProtocolInstance, HTTP_ID);
		if (httpParameter != null && httpParameter.getValueAsBoolean()) {
			protocolValues.add(HTTP);
		}

		PolicyParameter isSSLParameter = getParameter(requireProtocolInstance, IS_SSL_ENABLED_ID);
		if (isSSLParameter != null && isSSLParameter.getValueAsBoolean()) {
			protocolValues.add(HTTPS);
		}

		protocolParameter.setValues(protocolValues);

		policyActionInstnace.addAssociation(protocolParameter.getJAXRObject(),
				"uddi:6a003c8f-9c16-f387-c674-0ea93a99dc87");

		// The SOAP version is copied as a single value while the HTTP method below is copied with
		// all its values; either new parameter is added only when the old one exists.
		PolicyParameter oldSoapVersion = getParameter(requireProtocolInstance, OLD_SOAP_VERSION_ID);
		if (oldSoapVersion != null) {
			PolicyParameter soapVersion = createParameter(SOAP_VERSION_ID);
			soapVersion.setValue(oldSoapVersion.getValue());
			policyActionInstnace.addAssociation(soapVersion.getJAXRObject(),
					"uddi:6a003c8f-9c16-f387-c674-0ea93a99dc87");
		}

		PolicyParameter oldHttpMethod = getParameter(requireProtocolInstance, OLD_HTTP_METHOD_ID);
		if (oldHttpMethod != null) {
			PolicyParameter httpMethod = createParameter(HTTP_METHOD_ID);
			httpMethod.setValues(oldHttpMethod.getValues());
			policyActionInstnace.addAssociation(httpMethod.getJAXRObject(),
					"uddi:6a003c8f-9c16-f387-c674-0ea93a99dc87");
		}

		return policyActionInstnace;
	}

	/*
	 * creates the new policy parameter for the given parameter id
	 * 
	 * @param parameterId
	 * 
	 * @returns PolicyParameter
	 * 
	 * @throws PolicyException JAXRException
	 */
	private PolicyParameter createParameter(String parameterId) throws PolicyException, JAXRException {
		// Looks up the parameter definition by key, then creates a new parameter from it; the
		// result is attached to nothing until a caller adds an association or parameter.
		PolicyActionParameter policyActionParameter = policyQueryManager.getPolicyActionParameter(parameterId);
		return policyLifeCycleManager.createPolicyParameter(policyActionParameter);
	}

	/*
	 * method to check whether the http basic authenticaiton association is
	 * alevy associated
	 */
	private boolean isHttpBasicAuthenticationAssociated(Policy policy) throws JAXRException, PolicyException {
		// True when the policy has at least one instance of the basic authentication template; the
		// NTLM and OAuth checks below work the same way with their own template keys.
		List<PolicyActionInstance> actionInstances = policy.getActionInstancesByTemplateId(HTTP_BASIC_AUTHENTION_ID);
		return RegistryUtil.isNotEmpty(actionInstances);
	}

	/*
	 * method to check whether the ntml authenticaiton association is alevy
	 * associated
	 */
	private boolean isNtlmAuthenticationAssociated(Policy policy) throws JAXRException, PolicyException {
		List<PolicyActionInstance> actionInstances = policy.getActionInstancesByTemplateId(NTLM_AUTHENTICATION_ID);
		return RegistryUtil.isNotEmpty(actionInstances);
	}

	/*
	 * method to check whether the oauth authenticaiton association is alevy
	 * associated
	 */
	private boolean isOAuthAuthenticationAssociated(Policy policy) throws JAXRException, PolicyException {
		List<PolicyActionInstance> actionInstances = policy.getActionInstancesByTemplateId(OAUTH_AUTHENTICATION_ID);
		return RegistryUtil.isNotEmpty(actionInstances);
	}

	/*
	 * migrate the Http Authentications credetnials to the Http Basic
	 * Authenticaiton policy MigrateHttpBasicAuthentication
	 * 
	 * @param PolicyActionInstance
	 * 
	 * @return PolicyActionInstance
	 * 
	 * @throws JAXRException, PolicyException
	 */

	private PolicyActionInstance migrateHttpBasicAuthentication(PolicyActionInstance httpAuthentication)
			throws JAXRException, PolicyException {
		// Stays null, and is returned as null, unless the old scheme parameter exists and equals
		// basicauth.
		PolicyActionInstance policyActionInstance = null;
		// Keys of the new template's parameter definitions; the NTLM and OAuth migrations declare
		// their own sets with the same local names.
		String AUTHENTICATION_USING_ID = "uddi:e51f561b-5e4b-11e3-98c4-bd50c2beacde";
		String CUSTOM_CREDENTIALS_ID = "uddi:e52aeedb-5e4b-11e3-98c4-d62db5c833ae";
		String USERNAME_ID = "uddi:e52b15eb-5e4b-11e3-98c4-f9494343860e";
		String PASSWORD_ID = "uddi:e52b3cfb-5e4b-11e3-98c4-8a28c2f1262c";
		String DOMAIN_ID = "uddi:e52b640b-5e4b-11e3-98c4-f090caa33f97";
		PolicyParameter authenticationSchemaParameter = getParameter(httpAuthentication,
				SET_HTTP_AUTHENTICATION_AUTHENTICATION_SCHEME_ID);
		if (authenticationSchemaParameter != null) {
			// The scheme parameter must hold a value when present, since equals is called on it
			// directly.
			String authenticationScheme = authenticationSchemaParameter.getValue();

			/*
			 * if template instances are not associated then return null means
			 * same policy created using BUI
			 */
			if (authenticationScheme.equals(AUTHSCHEME_BASICAUTH)) {
				logger.info("migrating to http basic authentication ");
				PolicyActionTemplate httpBasicAuthenticationTemplate = policyQueryManager
						.getPolicyAction(HTTP_BASIC_AUTHENTION_ID);

				policyActionInstance = policyLifeCycleManager.createActionInstance(httpBasicAuthenticationTemplate);
				// On this path the old HTTP authentication parameter is required; its value is
				// copied unchanged into authenticate-using, so Use Existing Credentials stays Use
				// Existing Credentials.
				PolicyParameter httpAuthenticationParameter = getParameter(httpAuthentication,
						SET_HTTP_AUTHENTICATION_HTTP_AUTHENTICATION_ID);

				PolicyActionParameter authenticateUsingActionParameter = policyQueryManager
						.getPolicyActionParameter(AUTHENTICATION_USING_ID);
				PolicyParameter authenticateUsing = policyLifeCycleManager
						.createPolicyParameter(authenticateUsingActionParameter);
				authenticateUsing.setValue(httpAuthenticationParameter.getValue());
				policyActionInstance.addAssociation(authenticateUsing.getJAXRObject(),
						"uddi:6a003c8f-9c16-f387-c674-0ea93a99dc87");
				// Only Custom Credentials builds the credentials subtree; username, password and
				// domain are each required on the old instance here and become children of the
				// custom credentials parameter, which is then attached to the new instance.
				if (httpAuthenticationParameter.getValue().equals(CUSTOM_AUTHENTICATION)) {
					logger.info("migrating the custom credentails");
					PolicyActionParameter customCredentailsParameter = policyQueryManager
							.getPolicyActionParameter(CUSTOM_CREDENTIALS_ID);
					PolicyParameter customCredentails = policyLifeCycleManager
							.createPolicyParameter(customCredentailsParameter);

					PolicyActionParameter usernameActionParameter = policyQueryManager
							.getPolicyActionParameter(USERNAME_ID);
					PolicyParameter username = policyLifeCycleManager.createPolicyParameter(usernameActionParameter);
					username.setValue(getParameter(httpAuthentication, SET_HTTP_AUTHENTICATION_USERNAME_ID).getValue());
					customCredentails.addAssociation(username.getJAXRObject(),
							"uddi:a539e23d-f04c-bdc8-4fd2-57017679d0b5");

					PolicyActionParameter passwordActionParameter = policyQueryManager
							.getPolicyActionParameter(PASSWORD_ID);
					PolicyParameter password = policyLifeCycleManager.createPolicyParameter(passwordActionParameter);
					password.setValue(getParameter(httpAuthentication, SET_HTTP_AUTHENTICATION_PASSWORD_ID).getValue());
					customCredentails.addAssociation(password.getJAXRObject(),
							"uddi:a539e23d-f04c-bdc8-4fd2-57017679d0b5");

					PolicyActionParameter domainActionParameter = policyQueryManager
							.getPolicyActionParameter(DOMAIN_ID);
					PolicyParameter domain = policyLifeCycleManager.createPolicyParameter(domainActionParameter);
					domain.setValue(getParameter(httpAuthentication, SET_HTTP_AUTHENTICATION_DOMAIN_ID).getValue());
					customCredentails.addAssociation(domain.getJAXRObject(),
							"uddi:a539e23d-f04c-bdc8-4fd2-57017679d0b5");

					policyActionInstance.addAssociation(customCredentails.getJAXRObject(),
							"uddi:6a003c8f-9c16-f387-c674-0ea93a99dc87");
				}
			}
		}
		// Returned unattached; migrateRoutingProtocols associates it with the registry object.
		return policyActionInstance;
	}

	/*
	 * migrate the NTML Authentications credetnials to the NTLM
	 * Authenticaiton policy migrateNtlmAuthentication
	 * 
	 * @param PolicyActionInstance
	 * 
	 * @return PolicyActionInstance
	 * 
	 * @throws JAXRException, PolicyException
	 */

	private PolicyActionInstance migrateNtlmAuthentication(PolicyActionInstance httpAuthentication)
			throws JAXRException, PolicyException {
		// Same flow as migrateHttpBasicAuthentication but with the NTLM template and its own
		// parameter keys; stays null unless the scheme equals ntlm.
		PolicyActionInstance policyActionInstance = null;
		String AUTHENTICATION_USING_ID = "uddi:f0344470-5e76-11e3-b12c-f458908e905c";
		String CUSTOM_CREDENTIALS_ID = "uddi:f0405260-5e76-11e3-b12c-c57619439316";
		String USERNAME_ID = "uddi:f0407970-5e76-11e3-b12c-ba394b278f14";
		String PASSWORD_ID = "uddi:f040a080-5e76-11e3-b12c-bb341d723d5c";
		String DOMAIN_ID = "uddi:f040c790-5e76-11e3-b12c-bbe4a3c3c627";
		PolicyParameter policyParameter = getParameter(httpAuthentication,
				SET_HTTP_AUTHENTICATION_AUTHENTICATION_SCHEME_ID);
		if (policyParameter != null) {
			String authenticationScheme = policyParameter.getValue();

			/*
			 * if template instances are not associated then return null means
			 * same policy created using BUI
			 */
			if (authenticationScheme.equals(AUTHSCHEME_NTLM)) {
				logger.info("migrating the ntlm");
				PolicyActionTemplate ntlmAuthenticationTemplate = policyQueryManager
						.getPolicyAction(NTLM_AUTHENTICATION_ID);

				policyActionInstance = policyLifeCycleManager.createActionInstance(ntlmAuthenticationTemplate);
				PolicyParameter httpAuthenticationParameter = getParameter(httpAuthentication,
						SET_HTTP_AUTHENTICATION_HTTP_AUTHENTICATION_ID);

				PolicyActionParameter authenticateUsingActionParameter = policyQueryManager
						.getPolicyActionParameter(AUTHENTICATION_USING_ID);
				PolicyParameter authenticateUsing = policyLifeCycleManager
						.createPolicyParameter(authenticateUsingActionParameter);
				authenticateUsing.setValue(httpAuthenticationParameter.getValue());
				policyActionInstance.addAssociation(authenticateUsing.getJAXRObject(),
						"uddi:6a003c8f-9c16-f387-c674-0ea93a99dc87");
				// As in the basic migration, only Custom Credentials gets username, password and
				// domain copied under a custom credentials parameter.
				if (httpAuthenticationParameter.getValue().equals(CUSTOM_AUTHENTICATION)) {
					logger.info("migrating the custom credentails");
					PolicyActionParameter customCredentailsParameter = policyQueryManager
							.getPolicyActionParameter(CUSTOM_CREDENTIALS_ID);
					PolicyParameter customCredentails = policyLifeCycleManager
							.createPolicyParameter(customCredentailsParameter);

					PolicyActionParameter usernameActionParameter = policyQueryManager
							.getPolicyActionParameter(USERNAME_ID);
					PolicyParameter username = policyLifeCycleManager.createPolicyParameter(usernameActionParameter);
					username.setValue(getParameter(httpAuthentication, SET_HTTP_AUTHENTICATION_USERNAME_ID).getValue());
					customCredentails.addAssociation(username.getJAXRObject(),
							"uddi:a539e23d-f04c-bdc8-4fd2-57017679d0b5");

					PolicyActionParameter passwordActionParameter = policyQueryManager
							.getPolicyActionParameter(PASSWORD_ID);
					PolicyParameter password = policyLifeCycleManager.createPolicyParameter(passwordActionParameter);
					password.setValue(getParameter(httpAuthentication, SET_HTTP_AUTHENTICATION_PASSWORD_ID).getValue());
					customCredentails.addAssociation(password.getJAXRObject(),
							"uddi:a539e23d-f04c-bdc8-4fd2-57017679d0b5");

					PolicyActionParameter domainActionParameter = policyQueryManager
							.getPolicyActionParameter(DOMAIN_ID);
					PolicyParameter domain = policyLifeCycleManager.createPolicyParameter(domainActionParameter);
					domain.setValue(getParameter(httpAuthentication, SET_HTTP_AUTHENTICATION_DOMAIN_ID).getValue());
					customCredentails.addAssociation(domain.getJAXRObject(),
							"uddi:a539e23d-f04c-bdc8-4fd2-57017679d0b5");

					policyActionInstance.addAssociation(customCredentails.getJAXRObject(),
							"uddi:6a003c8f-9c16-f387-c674-0ea93a99dc87");
				}
			}
		}
		return policyActionInstance;
	}

	/*
	 * migrate the OAUTH Authentications credetnials to the OAuth
	 * Authenticaiton policy MigrateOauthAuthentication
	 * 
	 * @param PolicyActionInstance
	 * 
	 * @return PolicyActionInstance
	 * 
	 * @throws JAXRException, PolicyException
	 */

	private PolicyActionInstance migrateOAuthAuthentication(PolicyActionInstance httpAuthentication)
			throws JAXRException, PolicyException {
		// Stays null unless the scheme is oauth_2; unlike the other two migrations, the old HTTP
		// authentication value is translated rather than copied.
		PolicyActionInstance policyActionInstance = null;
		String AUTHENTICATION_USING_ID = "uddi:c068d6ee-5e99-11e3-af7d-c4450a92718d";
		String CUSTOM_CREDENTIALS_ID = "uddi:c074bdce-5e99-11e3-af7d-91508af1f3b7";
		String OAUTH_TOCKEN_ID = "uddi:c074e4de-5e99-11e3-af7d-d5606b0ebf91";
		PolicyParameter policyParameter = getParameter(httpAuthentication,
				SET_HTTP_AUTHENTICATION_AUTHENTICATION_SCHEME_ID);
		if (policyParameter != null) {
			String authenticationScheme = policyParameter.getValue();

			/*
			 * if template instances are not associated then return null means
			 * same policy created using BUI
			 */
			if (authenticationScheme.equals(AUTHSCHEME_OAUTH)) {
				logger.info("migrating the oauth");
				PolicyActionTemplate oathAuthenticationTemplate = policyQueryManager
						.getPolicyAction(OAUTH_AUTHENTICATION_ID);

				policyActionInstance = policyLifeCycleManager.createActionInstance(oathAuthenticationTemplate);
				PolicyParameter httpAuthenticationParameter = getParameter(httpAuthentication,
						SET_HTTP_AUTHENTICATION_HTTP_AUTHENTICATION_ID);

				PolicyActionParameter authenticateUsingActionParameter = policyQueryManager
						.getPolicyActionParameter(AUTHENTICATION_USING_ID);
				PolicyParameter authenticateUsing = policyLifeCycleManager
						.createPolicyParameter(authenticateUsingActionParameter);
				// The authenticate-using parameter is attached before its value is chosen below,
				// and both paths through the following if set it.
				policyActionInstance.addAssociation(authenticateUsing.getJAXRObject(),
						"uddi:6a003c8f-9c16-f387-c674-0ea93a99dc87");
				// Example: old value Access token gives authenticate-using Custom Token plus a
				// custom credentials parameter holding the old OAuth token; any other old value,
				// such as Use Existing Credentials, gives Use Existing Token and no credentials.
				if (httpAuthenticationParameter.getValue().equals(SPECIFY_ACCESS_TOKEN)) {
					logger.info("migrating the custom tocken");
					authenticateUsing.setValue(CUSTOM_TOKEN);
					PolicyActionParameter customCredentailsParameter = policyQueryManager
							.getPolicyActionParameter(CUSTOM_CREDENTIALS_ID);
					PolicyParameter customCredentails = policyLifeCycleManager
							.createPolicyParameter(customCredentailsParameter);

					PolicyActionParameter oauthTokenActionParameter = policyQueryManager
							.getPolicyActionParameter(OAUTH_TOCKEN_ID);
					PolicyParameter oauthToken = policyLifeCycleManager.createPolicyParameter(oauthTokenActionParameter);
					// The old OAuth token parameter must exist on this path, since getValue is
					// called on the lookup result directly.
					oauthToken.setValue(getParameter(httpAuthentication, SET_HTTP_AUTHENTICATION_OAUTH_TOCKEN_ID)
							.getValue());
					customCredentails.addAssociation(oauthToken.getJAXRObject(),
							"uddi:a539e23d-f04c-bdc8-4fd2-57017679d0b5");
					policyActionInstance.addAssociation(customCredentails.getJAXRObject(),
							"uddi:6a003c8f-9c16-f387-c674-0ea93a99dc87");
				} else {
					authenticateUsing.setValue(EXISTING_TOKEN);
				}
			}
		}
		return policyActionInstance;
	}

	// get policy parameter
	private PolicyParameter getParameter(PolicyActionInstance actionInstance, String id)
			throws JAXRException, PolicyException {
		// Linear search by parameter definition key; the first match is returned, and null means
		// the instance lacks that parameter, which only some callers check.
		List<PolicyParameter> parameters = actionInstance.getParameters();
		for (PolicyParameter parameter : parameters) {
			if (parameter.getActionParameter().getKey().getId().equals(id)) {
				return parameter;
			}
		}

		return null;
	}

	/**
	 * migrateEnforcePolicyActions - migrates Require WSS SAML Token, Require
	 * Signing, Require Encryption and Evaluate Kerberos related policy actions
	 * 
	 * @param obj
	 * @throws JAXRException
	 */
	public void migrateEnforcePolicyActions(RegistryObject obj) throws JAXRException {

		// Runs the four enforcement migrations against one policy; each touches only instances of
		// its own template.
		try {
			Policy policy = policyQueryManager.getPolicy(obj.getKey().getId());
			migrateReqWssSAMLToken(policy);
			migrateReqSigning(policy);
			migrateReqEncryption(policy);
			migrateEvalKerberos(policy);
		} catch (PolicyException e) {
			throw new JAXRException(e);
		}
	}

	/**
	 * Adds an Enforcement Point parameter set to Message Level to each Kerberos authentication
	 * instance that has no parameter of that name; the check is by name while creation uses the
	 * definition key, and the new parameter is added with addParameter.
	 */
	private void migrateKerberosAuth(Policy policy) throws JAXRException, PolicyException {

		Collection<PolicyActionInstance> actionInstances = policy.getActionInstancesByTemplateId(KERB_AUTH_TEMPLATE_KEY);
		logger.debug("Starting migration for Kerberos Authentication policy action");
		// A null collection skips the loop, and an empty one leaves the policy unchanged.
		if (actionInstances != null) {
			for (PolicyActionInstance policyActionInstance : actionInstances) {
				logger.debug("Migrating " + policyActionInstance.getKey().getId());
				PolicyParameter polParameter = policyActionInstance.getParameter("Enforcement Point");
				if (polParameter == null) {
					PolicyParameter enforcementPoint = createParameter(KERB_AUTH_ENFORCEMENT_POINT);
					enforcementPoint.setValue("Message Level");
					policyActionInstance.addParameter(enforcementPoint);
				}
				logger.debug("Migration Completed for Kerberos Authentication policy action");
			}
		}
	}

	/**
	 * Same steps as migrateKerberosAuth for Evaluate Kerberos instances, with that template's own
	 * Enforcement Point definition key.
	 */
	private void migrateEvalKerberos(Policy policy) throws JAXRException, PolicyException {

		Collection<PolicyActionInstance> actionInstances = policy.getActionInstancesByTemplateId(EVAL_KERB_TEMPLATE_KEY);
		logger.debug("Starting migration for Evaluate Kerberos policy action");
		if (actionInstances != null) {
			for (PolicyActionInstance policyActionInstance : actionInstances) {
				logger.debug("Migrating " + policyActionInstance.getKey().getId());
				PolicyParameter polParameter = policyActionInstance.getParameter("Enforcement Point");
				if (polParameter == null) {
					PolicyParameter enforcementPoint = createParameter(ENFORCEMENT_POINT);
					enforcementPoint.setValue("Message Level");
					policyActionInstance.addParameter(enforcementPoint);
				}
				logger.debug("Migration Completed for Evaluate Kerberos policy action");
			}
		}
	}

	/**
	 * Instances without a parameter named Encrypt By get one with value Element, attached through
	 * addAssociation with the instance-level key rather than addParameter.
	 */
	private void migrateReqEncryption(Policy policy) throws JAXRException, PolicyException {

		Collection<PolicyActionInstance> actionInstances = policy.getActionInstancesByTemplateId(REQ_ENCRYPT_TEMPLATE_KEY);
		logger.debug("Starting migration for Require Require Encryption policy action");
		if (actionInstances != null) {
			for (PolicyActionInstance policyActionInstance : actionInstances) {
				logger.debug("Migrating " + policyActionInstance.getKey().getId());
				PolicyParameter polParameter = policyActionInstance.getParameter("Encrypt By");
				if (polParameter == null) {
					PolicyParameter encryptBy = createParameter(ENCRYPT_BY);
					encryptBy.setValue("Element");
					policyActionInstance.addAssociation(encryptBy.getJAXRObject(),
							"uddi:6a003c8f-9c16-f387-c674-0ea93a99dc87");
				}
				logger.debug("Migration Completed for Require Encryption policy action");
			}
		}
	}

	/**
	 * Same steps as migrateReqEncryption for signing: a missing Sign By parameter is added with
	 * value Element.
	 */
	private void migrateReqSigning(Policy policy) throws JAXRException, PolicyException {

		Collection<PolicyActionInstance> actionInstances = policy.getActionInstancesByTemplateId(REQ_SIGN_TEMPLATE_KEY);
		logger.debug("Starting migration for Require Require Signing policy action");
		if (actionInstances != null) {
			for (PolicyActionInstance policyActionInstance : actionInstances) {
				logger.debug("Migrating " + policyActionInstance.getKey().getId());
				PolicyParameter polParameter = policyActionInstance.getParameter("Sign By");
				if (polParameter == null) {
					PolicyParameter signBy = createParameter(SIGN_BY);
					signBy.setValue("Element");
					policyActionInstance.addAssociation(signBy.getJAXRObject(),
							"uddi:6a003c8f-9c16-f387-c674-0ea93a99dc87");
				}
				logger.debug("Migration Completed for Require Signing policy action");
			}
		}
	}

	/**
	 * Converts Holder Of Key subject confirmations to the asymmetric form with fixed defaults and
	 * gives Bearer ones a WS-Trust version; instances without a subject confirmation parameter are
	 * skipped.
	 */
	private void migrateReqWssSAMLToken(Policy policy) throws JAXRException, PolicyException {

		Collection<PolicyActionInstance> actionInstances = policy
				.getActionInstancesByTemplateId(REQ_WSS_SAML_ACTION_TEMPLATE_KEY);
		logger.debug("Starting migration for Require WSS SAML Token policy action");
		if (actionInstances != null) {
			for (PolicyActionInstance policyActionInstance : actionInstances) {
				logger.debug("Migrating " + policyActionInstance.getKey().getId());
				PolicyParameter subjectConfirmationParam = policyActionInstance
						.getParameter("SAML Subject Confirmation");
				// A Holder Of Key value is renamed. The new name no longer matches this test, so
				// on a repeated run the WS-Trust, algorithm suite, encryption, layout and
				// asymmetric parameters are not added again. Bearer gets its WS-Trust version
				// only where it has none.
				if (subjectConfirmationParam != null) {
					// The subject confirmation parameter must hold a value, since equals is called
					// on it; any value other than the two tested here is left alone.
					if (subjectConfirmationParam.getValue().equals("Holder Of Key")) {
						subjectConfirmationParam.setValue("Holder of Key (Asymmetric)");

						// Fixed defaults added for Holder of Key: WS-Trust VERSION_05_02,
						// algorithm suite Basic128, signature encryption No, layout Strict, and an
						// asymmetric group.
						PolicyParameter wsTrustVersion = createParameter(SAML_WS_TRUST_VERSION);
						wsTrustVersion.setValue("VERSION_05_02");
						policyActionInstance.addAssociation(wsTrustVersion.getJAXRObject(),
								"uddi:6a003c8f-9c16-f387-c674-0ea93a99dc87");

						PolicyParameter samlAlgoSuite = createParameter(SAML_ALGO_SUITE);
						samlAlgoSuite.setValue("Basic128");
						policyActionInstance.addAssociation(samlAlgoSuite.getJAXRObject(),
								"uddi:6a003c8f-9c16-f387-c674-0ea93a99dc87");

						PolicyParameter samlEncryptSig = createParameter(SAML_ENCRYPT_SIG);
						samlEncryptSig.setValue("No");
						policyActionInstance.addAssociation(samlEncryptSig.getJAXRObject(),
								"uddi:6a003c8f-9c16-f387-c674-0ea93a99dc87");

						PolicyParameter samlLayout = createParameter(SAML_LAYOUT);
						samlLayout.setValue("Strict");
						policyActionInstance.addAssociation(samlLayout.getJAXRObject(),
								"uddi:6a003c8f-9c16-f387-c674-0ea93a99dc87");

						// The asymmetric group holds two children, initiator AlwaysToRecipient and
						// recipient Never, and is attached to the instance only after both are
						// linked to it.
						PolicyParameter samlHokAsymm = createParameter(SAML_HOK_ASYMM);
						PolicyParameter samlHokIntitator = createParameter(SAML_HOK_INITIATOR);
						samlHokIntitator.setValue("AlwaysToRecipient");
						samlHokAsymm.addAssociation(samlHokIntitator.getJAXRObject(),
								"uddi:6a003c8f-9c16-f387-c674-0ea93a99dc87");

						PolicyParameter samlHokRecipient = createParameter(SAML_HOK_RECIPIENT);
						samlHokRecipient.setValue("Never");
						samlHokAsymm.addAssociation(samlHokRecipient.getJAXRObject(),
								"uddi:6a003c8f-9c16-f387-c674-0ea93a99dc87");

						policyActionInstance.addAssociation(samlHokAsymm.getJAXRObject(),
								"uddi:6a003c8f-9c16-f387-c674-0ea93a99dc87");

					} else if (subjectConfirmationParam.getValue().equals("Bearer")
							&& policyActionInstance.getParameter("WS-Trust Version") == null) {

						// WS-Trust is the only parameter added for Bearer, and only when the
						// instance has none named WS-Trust Version.
						PolicyParameter wsTrustVersion = createParameter(SAML_WS_TRUST_VERSION);
						wsTrustVersion.setValue("VERSION_05_02");
						policyActionInstance.addAssociation(wsTrustVersion.getJAXRObject(),
								"uddi:6a003c8f-9c16-f387-c674-0ea93a99dc87");
					}
				}
			}
			// Logged once after all instances have been processed, and only when the collection
			// was not null.
			logger.debug("Migration Completed for Require WSS SAML policy action");
		}
	}

	/**
	 * Migrates global policies
	 * 
	 * @param obj
	 *            - obj
	 * @throws JAXRException
	 */
	public void migrateGlobalPolicyActions(RegistryObject obj) throws JAXRException {
		// Global policies receive exactly the enforcement migrations and nothing else: no
		// authentication, protocol or error-processing changes.
		migrateEnforcePolicyActions(obj);
	}

}
