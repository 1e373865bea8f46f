package com.zennotec.android.commons.log.server;

/**
 * The address that logs are sent to.
 */
public interface IServerUrlProvider {
    /**
     * The address as text; implementations decide where it comes from.
     */
    String getServerUrl();
}
