/*
 * Holds enterprise connection settings as plain mutable strings: an account name and token,
 * endpoints for general and search requests, a remote version URL, license server addresses, a
 * version and a group. Every field is public and also has a matching getter and setter, so callers
 * can read or write it either way. Nothing is validated, defaulted or copied, and each field stays
 * null until it is set.
 */
package com.dorvovo.lib;

public class EnterpriseConfig {
    /**
     * The user name and token are stored exactly as given, and this class never checks that both
     * are set together.
     */
    public String enterpriseUserName;
    public String enterpriseToken;

    public String endpoint;

    public String searchendpoint;

    public String remoteVersionUrl;

    public String licenseServer;

    public String licenseServerManagement;

    /**
     * Kept as a free-form string; nothing in this class parses it or compares it with
     * remoteVersionUrl.
     */
    public String version;


    public String group;

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getSearchendpoint() {
        return searchendpoint;
    }

    public void setSearchendpoint(String searchendpoint) {
        this.searchendpoint = searchendpoint;
    }

    public String getRemoteVersionUrl() {
        return remoteVersionUrl;
    }

    public void setRemoteVersionUrl(String remoteVersionUrl) {
        this.remoteVersionUrl = remoteVersionUrl;
    }

    public String getLicenseServer() {
        return licenseServer;
    }

    public void setLicenseServer(String licenseServer) {
        this.licenseServer = licenseServer;
    }

    public String getLicenseServerManagement() {
        return licenseServerManagement;
    }

    public void setLicenseServerManagement(String licenseServerManagement) {
        this.licenseServerManagement = licenseServerManagement;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getEnterpriseUserName() {
        return enterpriseUserName;
    }

    public void setEnterpriseUserName(String enterpriseUserName) {
        this.enterpriseUserName = enterpriseUserName;
    }

    public String getEnterpriseToken() {
        return enterpriseToken;
    }

    public void setEnterpriseToken(String enterpriseToken) {
        this.enterpriseToken = enterpriseToken;
    }
}
