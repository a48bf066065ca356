package com.synenia.importexport;

import java.net.URL;
import java.util.Hashtable;
import java.util.Properties;

import javax.wvcm.Provider;
import javax.wvcm.ProviderFactory;
import javax.wvcm.ProviderFactory.Callback;
import javax.wvcm.ProviderFactory.Callback.Authentication;

/**
 * Builds a WVCM provider from the parts of a repository URL. Credentials reach the provider only
 * through the callback.
 */
public class WebDavConnection {
	
	public static final String rcsId = "@(#)$Id$";

	private String user;
	
	private String password;
	
	private Provider provider;

	/**
	 * Creates the WebDAV provider for the given repository URL.
	 * @param repositoryString URL of SyneNia
	 * @param user user name
	 * @param password password
     * @param sslProperties SSL/TLS properties - could be null
	 */
	public WebDavConnection(String repositoryString, String user, String password, Properties sslProperties)
	throws Exception
	{
        // An invalid URL string throws MalformedURLException.
        final URL repositoryUrl = new URL(repositoryString);
		this.user = user;
		this.password = password;
	
        String port = null;
        String context = null;
        String host = null;
        String protocol = null;
		
				
			Hashtable hash = new Hashtable();
			host = repositoryUrl.getHost();
			if (host != null) {
				hash.put("host", host);
			}

			// getPort returns -1 when the URL has no explicit port. The scheme's default port is
			// then passed.
			if (repositoryUrl.getPort() > 0)
			{
				port = String.valueOf(repositoryUrl.getPort());
			}
			else
			{
				// default port if the URL has none
				port = String.valueOf(repositoryUrl.getDefaultPort());
			}

			if (port != null) {
				hash.put("port", port);
			}
            // An empty path is passed as an empty context, since only null is left out.
            context = repositoryUrl.getPath();

			if (context != null) {
				hash.put("context", context);
			}
			protocol = repositoryUrl.getProtocol();
			if (protocol != null) {
				hash.put("scheme", protocol);
			}

            if ( sslProperties != null )
            {
				hash.put("tlsProperties", sslProperties );
            }
			Callback callback = new CallbackImpl();

			// to enable support for "single sign on" tokens:
			//  - inform provider of the http header used to pass the token
			hash.put("TokenAuthenticationHeader", "X-INO-SSO-Token");

			provider =
				ProviderFactory.createProvider("org.apache.wvcm.ProviderImpl", callback, hash);
		
	}

	public WebDavConnection(String repositoryString, String user, String password)
	throws Exception 
	{
		// Creates the provider without TLS properties.
		this( repositoryString, user, password, null );
	}


	public Provider getProvider() {
		return provider;
	}

	public String getUser() {
		return user;
	}


    private class CallbackImpl implements Callback {

        private Authentication authentication;

        CallbackImpl() {
			super();
            authentication = new AuthenticationImpl();
        }

        /**
         * realm and retryCount are ignored; the same credentials are returned every time.
         */
        public Authentication getAuthentication(String realm, Integer retryCount) {
            return authentication;
        }

        class AuthenticationImpl implements Authentication {

            AuthenticationImpl() {
                super();
            }

            public String password()
            {
                // Reads the outer fields at call time.
                return password;
            }

            public String loginName()
            {
                return user;
            }
        }
    }
}
