package com.synenia.importexport;

import com.synenia.jaxr.SyneNiaRegistryService;

import java.util.Collection;

import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.RegistryObject;
import javax.xml.registry.infomodel.User;

import org.apache.log4j.Logger;

/**
 * Locates a GUI configuration download path by user name, e.g. only from user registered
 * in target repository.
 */
public class ImportGUIConfiguration
{
    private static final Logger logger =
        Logger.getLogger(ImportGUIConfiguration.class);
    private Collection<RegistryObject> importedUsers;
    
    public ImportGUIConfiguration(final Collection<RegistryObject> importedUsers)
    {
        this.importedUsers = importedUsers;
    }
    
	/**
	 * Handles paths of the form
	 * ".../projects/SyneNia/Control/users/<user>/GUIConfiguration.xml"; pos2 - 1 excludes the
	 * separator before the file name. A user given by name is replaced with the matching imported
	 * user's id. A "uddi:" user is kept only if an imported user has that key. Returns null when
	 * no imported user matches. Paths lacking either marker, or with an empty user part, are
	 * returned unchanged.
	 */
	public String getWebdavFilename(String webdavFilename)
	{
		final int pos1 = webdavFilename.indexOf("/projects/SyneNia/Control/users/");
		final int pos2 = webdavFilename.indexOf("GUIConfiguration.xml");
		if (pos1 >= 0)
		{
			final int pos3 = pos1 + "/projects/SyneNia/Control/users/".length();
			if (pos2 - 1 > pos3)
			{
				final String userSpec = webdavFilename.substring(pos3, pos2 - 1);
				if (logger.isDebugEnabled()) logger.debug("getWebdavFilename() user part: [" + userSpec + "]");
				if (!userSpec.startsWith("uddi:"))
				{
					final String userID = matchUser(userSpec);
					if (userID != null)
					{
						webdavFilename = webdavFilename.substring(0,
							pos3) + userID + webdavFilename.substring(pos2 - 1);
					}
					else
					{
						webdavFilename = null; // Silently ignore 
					}
				}
				else if (!matchUserID(userSpec)) // Check it directly against the import...
				{
					webdavFilename = null;
				}
			}
		}
		return webdavFilename;
	}	
	
	/**
	 * The first JAXRException ends the search with null, even if later users could still match.
	 */
	private String matchUser(final String userSpec)
	{
		for (final RegistryObject importedUser : importedUsers)
		{
			try
			{
				final SyneNiaRegistryService csr =
					(SyneNiaRegistryService) importedUser.getLifeCycleManager().getRegistryService();
				final User user = (User) importedUser;
				final String fullName = csr.getGUIConfigurationUtil().determineUserName(user);
				if (logger.isDebugEnabled()) logger.debug("matchUser() checking user: [" + fullName + "]");
				if (userSpec.equals(fullName))
				{
					return csr.getGUIConfigurationUtil().determineUserId(user);
				}
			}
			catch (final JAXRException e)
			{
				// Unexpected; it must be a user... for irony, we ignore the case.
				logger.error("matchUser(): unexpected error " + e);
				return null;
			}
		}
		return null;
	}
	
	private boolean matchUserID(final String userID)
	{
		for (final RegistryObject importedUser : importedUsers)
		{
			try
			{
				if (userID.equals(importedUser.getKey().getId()))
				{
					return true;
				}
			}
			catch (final JAXRException e)
			{
				// Unexpected; it must be a user... for irony, we ignore the case.
				logger.error("matchUserID(): unexpected error " + e);
				return false;
			}
		}
		return false;
	}
}
