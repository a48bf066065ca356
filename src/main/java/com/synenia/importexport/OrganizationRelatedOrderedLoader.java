package com.synenia.importexport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.Organization;

/**
 * Returns ordered information related to organization. Returns users, groups,
 * roles, permissions, and other objects related to a specific organization.
 */
public class OrganizationRelatedOrderedLoader {

    public static final String rcsId = "@(#)$Id$";

    private IFilenameHandler filenameHandler;

    /**
     * A set, so each organization is held once; iteration order over organizations is unspecified,
     * which also fixes the order of the getAll* results.
     */
    private Set<String> orgList;

    /**
     * Keyed by the organization id taken from the file name; an entry is created on the first add
     * for that organization.
     */
    private Map<String, RelatedInfo> orgRelatedMap;

    /**
     * @param filenameHandler
     */
    public OrganizationRelatedOrderedLoader(IFilenameHandler filenameHandler) {
        this.filenameHandler = filenameHandler;
        orgList = new HashSet<String>();
        orgRelatedMap = new HashMap<String, RelatedInfo>();
    }

    /**
     * @return Returns the orgList.
     */
    public Set<String> getOrgList() {
        // Returns the live set, so changes made by the caller affect every later getAll* call.
        return orgList;
    }

    public String getOrganizationId(Organization org) throws JAXRException {
        String uddiKey = org.getKey().getId();
        return getOrganizationId(uddiKey);
    }

    /**
     * The organization id is the UDDI key, unchanged.
     */
    public String getOrganizationId(String uddiKey) {
        return uddiKey;
    }

    /**
     * Returns all users for a given organization.
     * 
     * @param organizationId
     * @return collection of file names
     */
    public Collection<String> getUsers(String organizationId) {
        RelatedInfo info = orgRelatedMap.get(organizationId);
        // An unknown organization gives a new empty list rather than null; a known one gives the
        // stored set itself, so changing the result changes this loader.
        return (info == null) ? new ArrayList<String>() : info.getUsers();
    }

    /**
     * Returns all groups for a given organization.
     * 
     * @param organizationId
     * @return collection of file names
     */
    public Collection<String> getGroups(String organizationId) {
        RelatedInfo info = orgRelatedMap.get(organizationId);
        return (info == null) ? new ArrayList<String>() : info.getGroups();
    }

    /**
     * Returns all roles for a given organization.
     * 
     * @param organizationId
     * @return collection of file names
     */
    public Collection<String> getRoles(String organizationId) {
        RelatedInfo info = orgRelatedMap.get(organizationId);
        return (info == null) ? new ArrayList<String>() : info.getRoles();
    }

    /**
     * Returns all permissions for a given organization.
     * 
     * @param organizationId
     * @return collection of file names
     */
    public Collection<String> getPerms(String organizationId) {
        RelatedInfo info = orgRelatedMap.get(organizationId);
        return (info == null) ? new ArrayList<String>() : info.getPerms();
    }

    /**
     * Returns all other objects for a given organization.
     * 
     * @param organizationId
     * @return collection of file names
     */
    public Collection<String> getOthers(String organizationId) {
        RelatedInfo info = orgRelatedMap.get(organizationId);
        return (info == null) ? new ArrayList<String>() : info.getOthers();
    }

    /**
     * Returns all objects for a given organization.
     * 
     * @param organizationId
     * @param withOthers include others or not
     * @return collection of file names
     */
    public Collection<String> getAllEntries(String organizationId, boolean withOthers) {
        // Order is users, groups, roles, permissions, then others; within each category the order
        // is that of a HashSet.
        Collection<String> allEntries = new ArrayList<String>();
        allEntries.addAll(getUsers(organizationId));
        allEntries.addAll(getGroups(organizationId));
        allEntries.addAll(getRoles(organizationId));
        allEntries.addAll(getPerms(organizationId));
        if (withOthers) {
            allEntries.addAll(getOthers(organizationId));
        }
        return allEntries;
    }

    /**
     * Returns all objects for a given organization.
     * 
     * @param organizationId
     * @return collection of file names
     */
    public Collection<String> getAllEntries(String organizationId) {
        return getAllEntries(organizationId, false);
    }

    /**
     * Returns all ordered objects, except the organization.
     * 
     * @return collection of file names
     */
    public Collection<String> getAllEntries() {
        Collection<String> allEntries = new ArrayList<String>();
        for (String organizationId : orgList) {
            // Unlike getAllEntries(String), this includes the other objects of every organization.
            allEntries.addAll(getAllEntries(organizationId, true));
        }
        return allEntries;
    }

    /**
     * Returns all user objects.
     * 
     * @return collection of file names
     */
    public Collection<String> getAllUsers() {
        // Kept in a list, so a user file listed under several organizations appears once per
        // organization.
        Collection<String> allEntries = new ArrayList<String>();
        for (String organizationId : orgList) {
            allEntries.addAll(getUsers(organizationId));
        }
        return allEntries;
    }

    /**
     * Returns all group objects.
     * 
     * @return collection of file names
     */
    public Collection<String> getAllGroups() {
        // Kept in a set, so a group file listed under several organizations appears only once, in
        // no fixed order.
        Collection<String> allEntries = new HashSet<String>();
        for (String organizationId : orgList) {
            allEntries.addAll(getGroups(organizationId));
        }
        return allEntries;
    }

    /**
     * Adds a file name.
     * 
     * @param completeFilename
     * @throws Exception
     */
    public void add(String completeFilename) throws Exception {
        // The organization is recorded even if the file later fits no category.
        String organizationId = filenameHandler.getKeyFromFilename(completeFilename);
        orgList.add(organizationId);
        if (orgRelatedMap.get(organizationId) == null) {
            orgRelatedMap.put(organizationId, new RelatedInfo());
        }
        RelatedInfo info = orgRelatedMap.get(organizationId);
        // The category comes from the top directory prefix; prefixes are tested in this order and
        // the first match wins.
        String typeStart = filenameHandler.extractTopDirectory(completeFilename);
        if (typeStart.startsWith(ExportOrganizationRegistryObject.ORG_TYP_USER)) {
            info.addUser(completeFilename);
        }
        else if (typeStart.startsWith(ExportOrganizationRegistryObject.ORG_TYP_GROUP)) {
            info.addGroups(completeFilename);
        }
        else if (typeStart.startsWith(ExportOrganizationRegistryObject.ORG_TYP_ROLE)) {
            info.addRole(completeFilename);
        }
        else if (typeStart.startsWith(ExportOrganizationRegistryObject.ORG_TYP_PERM)) {
            info.addPerm(completeFilename);
        }
        else if (typeStart.length() > 0) {
            info.addOther(completeFilename);
        }
    }

    /**
     * Removes a file name.
     * 
     * @param completeFilename
     */
    public void remove(String completeFilename) {
        // Removes the file from every organization; orgList keeps an organization even when all
        // its sets become empty.
        for (String organizationId : orgList) {
            RelatedInfo info = orgRelatedMap.get(organizationId);
            if (info != null) {
                info.remove(completeFilename);
            }
        }
    }

    /**
     * Container for information related to an organization.
     */
    static class RelatedInfo {

        /**
         * Each category is a set, so adding the same file name twice stores it once.
         */
        private Set<String> users;

        private Set<String> groups;

        private Set<String> roles;

        private Set<String> perms;

        private Set<String> others;

        /**
         * Standard constructor.
         */
        public RelatedInfo() {
            users = new HashSet<String>();
            groups = new HashSet<String>();
            roles = new HashSet<String>();
            perms = new HashSet<String>();
            others = new HashSet<String>();
        }

        /**
         * Returns all users.
         * 
         * @return set of user file names.
         */
        public Set<String> getUsers() {
            return users;
        }

        /**
         * Returns all groups.
         * 
         * @return set of group file names.
         */
        public Set<String> getGroups() {
            return groups;
        }

        /**
         * Returns all roles.
         * 
         * @return set of role file names.
         */
        public Set<String> getRoles() {
            return roles;
        }

        /**
         * Returns all permissions.
         * 
         * @return set of permission file names.
         */
        public Set<String> getPerms() {
            return perms;
        }

        /**
         * Returns all other objects.
         * 
         * @return set of other file names.
         */
        public Set<String> getOthers() {
            return others;
        }

        /**
         * Adds user file name.
         * 
         * @param userFilename
         */
        public void addUser(String userFilename) {
            users.add(userFilename);
        }

        /**
         * Adds group file name.
         * 
         * @param groupFilename
         */
        public void addGroups(String groupFilename) {
            groups.add(groupFilename);
        }

        /**
         * Adds role file name.
         * 
         * @param roleFilename
         */
        public void addRole(String roleFilename) {
            roles.add(roleFilename);
        }

        /**
         * Adds permission file name.
         * 
         * @param permFilename
         */
        public void addPerm(String permFilename) {
            perms.add(permFilename);
        }

        /**
         * Adds other object file name.
         * 
         * @param otherFilename
         */
        public void addOther(String otherFilename) {
            others.add(otherFilename);
        }

        /**
         * Removes a file name from all collections.
         * 
         * @param filename
         */
        public void remove(String filename) {
            // A file name missing from a set is ignored, so removing an unknown name does nothing.
            users.remove(filename);
            groups.remove(filename);
            roles.remove(filename);
            perms.remove(filename);
            others.remove(filename);
        }

        /**
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString() {
            return "Users: " + users.size() + ", Groups: " + groups.size() + ", Roles: "
                    + roles.size() + ", Permissions: " + perms.size();
        }

    }

}
