/*
 * Exposes one getter each for the credentials, stat and log services.
 */
package com.torneren.ads.mediation;

public interface DependenciesFactory {

    CredentialsService getCredentialsService();
    StatService getStatService();
    LogService getLogService();
}
