package com.synenia.importexport;

import com.synenia.jaxr.SyneNiaConnection;

/**
 * Factory creating right policy handlers according to the way to save
 * users/groups
 */
class PolicyHandlerFactory {
   
    /**
     * Gets policy handler.
     * 
     * @param connection connection to use
     * @param attr user and group policy
     * @return policy handler
     * @throws Exception if error occurs
     */
    public static AbstractPolicyHandler getInstance(SyneNiaConnection connection,
            Attribute attr) throws Exception {
        // Any value other than Onboarding gets a NewUserAccountPolicyHandler. A null attr makes
        // the switch throw NullPointerException.
        switch (attr) {
        case Onboarding:
            return new OnboardingPolicyHandler(connection);
        case NewAccount:
            return new NewUserAccountPolicyHandler(connection);
        default:
            return new NewUserAccountPolicyHandler(connection);
        }
    }
}
