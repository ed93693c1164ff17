/*
 * Declares the management interface of the repository service. It covers backup triggers, database
 * connection and pool settings, housekeeping, purge and cache switches, and scheduling for full
 * and incremental backups. Every method carries a @Security annotation listing the roles allowed
 * to call it. The role set often differs between a getter and its setter, so a caller that can
 * read a value may be unable to write it.
 */
package com.sybase.ua.services.repository;

import com.sybase.ua.security.annotation.Access;
import com.sybase.ua.security.annotation.Security;
import com.sybase.ua.service.AgentServiceMBean;

import java.util.Date;

/**
 * ID and BUILD_NUMBER are interface fields and so are implicitly public static final, like the
 * explicitly qualified constants of the sibling service interfaces.
 */
public interface RepositoryServiceMBean extends AgentServiceMBean {

    /** Service id. */
    String ID = "RepositoryService";

    /** Build number. */
    String BUILD_NUMBER = "300";

    /** Tell agent the configuration has changed. */
    @Security(@Access(role = "sccAdminRole"))
    void configurationChanged();

    /** Do complete backup. */
    @Security(@Access(role = "sccAdminRole"))
    void doFullBackup();

    /** Do incremental backup. */
    @Security(@Access(role = "sccAdminRole"))
    void doIncrementalBackup();

    /** Report the connection pool retryable error configuration file. */
    @Security(@Access(role = {"uaAnonymous", "uaAgentAdmin", "sccAdminRole"}))
    String getConnectionPoolRetryableErrorConfigFile();

    /**
     * Readable by uaAnonymous, uaAgentAdmin and sccAdminRole, while
     * setConnectionPoolShutdownTimeout drops uaAnonymous; the value is a long, matching the
     * setter's delay parameter.
     */
    @Security(@Access(role = {"uaAnonymous", "uaAgentAdmin", "sccAdminRole"}))
    long getConnectionPoolShutdownTimeout();

    /** Report database connection URL. */
    @Security(@Access(role = {"uaAnonymous", "uaAgentAdmin", "sccAdminRole"}))
    String getConnectionURL();

    /** Report the amount of time the house keeper sleeps. */
    @Security(@Access(role = {"uaAnonymous", "uaAgentAdmin", "sccAdminRole"}))
    long getHouseKeeperSleepTime();

    /** Report the SQL used by the house keeper. */
    @Security(@Access(role = {"uaAnonymous", "uaAgentAdmin", "sccAdminRole"}))
    String getHouseKeeperSQLQuery();

    /** Report the initial number of connections in the pool. */
    @Security(@Access(role = {"uaAnonymous", "uaAgentAdmin", "sccAdminRole"}))
    int getInitialPoolSize();

    /**
     * Starts the connection-retry group: retry count, maximum wait, wait increment and minimum
     * wait. All four getters allow the three roles, and their setters allow only uaAgentAdmin and
     * sccAdminRole.
     */
    @Security(@Access(role = {"uaAnonymous", "uaAgentAdmin", "sccAdminRole"}))
    int getMaxConnectionRetries();

    @Security(@Access(role = {"uaAnonymous", "uaAgentAdmin", "sccAdminRole"}))
    long getMaxConnectionRetryWait();

    /**
     * The increment is an int, while the minimum and maximum waits it sits between are longs, so
     * the setters take mixed types.
     */
    @Security(@Access(role = {"uaAnonymous", "uaAgentAdmin", "sccAdminRole"}))
    int getMaxConnectionRetryWaitIncrement();

    /**
     * Active time and lifetime are both long-valued and follow the same rule: three roles may read
     * them, and two may write them.
     */
    @Security(@Access(role = {"uaAnonymous", "uaAgentAdmin", "sccAdminRole"}))
    long getMaximumConnectionActiveTime();

    @Security(@Access(role = {"uaAnonymous", "uaAgentAdmin", "sccAdminRole"}))
    long getMaximumConnectionLifetime();

    /** Report the maximum active connections in connection pool. */
    @Security(@Access(role = {"uaAnonymous", "uaAgentAdmin", "sccAdminRole"}))
    int getMaximumPoolSize();

    /**
     * The minimum-wait counterpart to getMaxConnectionRetryWait, declared apart from it but with
     * the same long type and role set.
     */
    @Security(@Access(role = {"uaAnonymous", "uaAgentAdmin", "sccAdminRole"}))
    long getMinConnectionRetryWait();

    /** Report the minimum number of connections in the pool. */
    @Security(@Access(role = {"uaAnonymous", "uaAgentAdmin", "sccAdminRole"}))
    int getMinimumPoolSize();

    /** Report database password. */
    @Security(@Access(role = {"uaAgentAdmin", "sccAdminRole"}))
    String getPassword();

    /**
     * Unlike its neighbouring getters, this one is restricted to sccAdminRole. The whole purge
     * group (max age, alerts, statistics, regular purge) and all of its setters share that single
     * role.
     */
    @Security(@Access(role = "sccAdminRole"))
    int getPurgeMaxAge();

    /**
     * The setter for this throttle, setSimultaneousBuildThrottle, excludes uaAnonymous, so
     * anonymous callers can see it but not change it.
     */
    @Security(@Access(role = {"uaAnonymous", "uaAgentAdmin", "sccAdminRole"}))
    int getSimultaneousBuildThrottle();

    /** Report database user name. */
    @Security(@Access(role = "uaAnonymous"))
    String getUsername();

    /**
     * The two Proxool flags are booleans readable by all three roles, and their setters allow
     * uaAgentAdmin and sccAdminRole.
     */
    @Security(@Access(role = {"uaAnonymous", "uaAgentAdmin", "sccAdminRole"}))
    boolean isProxoolTracing();

    @Security(@Access(role = {"uaAnonymous", "uaAgentAdmin", "sccAdminRole"}))
    boolean isProxoolVerbose();

    @Security(@Access(role = "sccAdminRole"))
    boolean isPurgeAlerts();

    @Security(@Access(role = "sccAdminRole"))
    boolean isPurgeStatistics();

    /** Return whether the query cache is enabled. */
    @Security(@Access(role = "uaAnonymous"))
    boolean isQueryCacheEnabled();

    @Security(@Access(role = "sccAdminRole"))
    boolean isRegularPurgeEnabled();

    /** Return whether the second-level cache is enabled. */
    @Security(@Access(role = "uaAnonymous"))
    boolean isSecondLevelCacheEnabled();

    /**
     * Each setter from here through setProxoolVerbose requires uaAgentAdmin or sccAdminRole, so
     * none of them is callable under uaAnonymous alone.
     */
    @Security(@Access(role = {"uaAgentAdmin", "sccAdminRole"}))
    void setConnectionPoolRetryableErrorConfigFile(String configFile);

    @Security(@Access(role = {"uaAgentAdmin", "sccAdminRole"}))
    void setConnectionPoolShutdownTimeout(long delay);

    /**
     * The parameter is named minutes and is a long, the same type getHouseKeeperSleepTime returns.
     */
    @Security(@Access(role = {"uaAgentAdmin", "sccAdminRole"}))
    void setHouseKeeperSleepTime(long minutes);

    @Security(@Access(role = {"uaAgentAdmin", "sccAdminRole"}))
    void setHouseKeeperSQLQuery(String sql);

    @Security(@Access(role = {"uaAgentAdmin", "sccAdminRole"}))
    void setInitialPoolSize(int connections);

    @Security(@Access(role = {"uaAgentAdmin", "sccAdminRole"}))
    void setMaxConnectionRetries(int maxConnectionRetries);

    @Security(@Access(role = {"uaAgentAdmin", "sccAdminRole"}))
    void setMaxConnectionRetryWait(long maxConnectionRetryWait);

    @Security(@Access(role = {"uaAgentAdmin", "sccAdminRole"}))
    void setMaxConnectionRetryWaitIncrement(int maxConnectionRetryWaitIncrement);

    @Security(@Access(role = {"uaAgentAdmin", "sccAdminRole"}))
    void setMaximumConnectionActiveTime(long maximumConnectionActiveTime);

    @Security(@Access(role = {"uaAgentAdmin", "sccAdminRole"}))
    void setMaximumConnectionLifetime(long maximumConnectionLifetime);

    @Security(@Access(role = {"uaAgentAdmin", "sccAdminRole"}))
    void setMaximumPoolSize(int connections);

    @Security(@Access(role = {"uaAgentAdmin", "sccAdminRole"}))
    void setMinConnectionRetryWait(long minConnectionRetryWait);

    @Security(@Access(role = {"uaAgentAdmin", "sccAdminRole"}))
    void setMinimumPoolSize(int connections);

    /**
     * Shares its role set with getPassword, which is the only getter here that allows uaAgentAdmin
     * and sccAdminRole but not uaAnonymous.
     */
    @Security(@Access(role = {"uaAgentAdmin", "sccAdminRole"}))
    void setPassword(String password);

    @Security(@Access(role = {"uaAgentAdmin", "sccAdminRole"}))
    void setProxoolTracing(boolean proxoolTracing);

    @Security(@Access(role = {"uaAgentAdmin", "sccAdminRole"}))
    void setProxoolVerbose(boolean proxoolVerbose);

    @Security(@Access(role = "sccAdminRole"))
    void setPurgeAlerts(boolean purgeAlerts);

    @Security(@Access(role = "sccAdminRole"))
    void setPurgeMaxAge(int purgeMaxAge);

    @Security(@Access(role = "sccAdminRole"))
    void setPurgeStatistics(boolean purgeStatistics);

    /** Set whether the query cache is enabled. */
    @Security(@Access(role = "sccAdminRole"))
    void setQueryCacheEnabled(boolean queryCacheEnabled);

    @Security(@Access(role = "sccAdminRole"))
    void setRegularPurgeEnabled(boolean regularPurgeEnabled);

    /** Set whether the second-level cache is enabled. */
    @Security(@Access(role = "sccAdminRole"))
    void setSecondLevelCacheEnabled(boolean cacheEnabled);

    @Security(@Access(role = {"uaAgentAdmin", "sccAdminRole"}))
    void setSimultaneousBuildThrottle(int simultaneousBuildThrottle);

    /**
     * Writable by uaAgentAdmin or sccAdminRole, whereas getUsername lists only uaAnonymous, so the
     * reader and writer role sets for the user name do not overlap.
     */
    @Security(@Access(role = {"uaAgentAdmin", "sccAdminRole"}))
    void setUsername(String username);

    /**
     * Starts the backup-schedule block. Full and incremental backups each have an int repeat
     * interval, a String root, a java.util.Date start time, a purge flag and a scheduled flag.
     * Every member from here to the end allows only sccAdminRole.
     */
    @Security(@Access(role = "sccAdminRole"))
    int getFullRepeatInterval();

    @Security(@Access(role = "sccAdminRole"))
    String getFullRoot();

    @Security(@Access(role = "sccAdminRole"))
    Date getFullStartTime();

    @Security(@Access(role = "sccAdminRole"))
    int getIncrementalRepeatInterval();

    @Security(@Access(role = "sccAdminRole"))
    String getIncrementalRoot();

    @Security(@Access(role = "sccAdminRole"))
    Date getIncrementalStartTime();

    @Security(@Access(role = "sccAdminRole"))
    boolean isFullPurgeEnabled();

    @Security(@Access(role = "sccAdminRole"))
    boolean isFullScheduled();

    @Security(@Access(role = "sccAdminRole"))
    boolean isIncrementalPurgeEnabled();

    @Security(@Access(role = "sccAdminRole"))
    boolean isIncrementalScheduled();

    /**
     * The setters mirror the schedule getters one to one and have the same sccAdminRole
     * restriction, so reading and changing a schedule need the same role.
     */
    @Security(@Access(role = "sccAdminRole"))
    void setFullPurgeEnabled(boolean fullPurgeEnabled);

    @Security(@Access(role = "sccAdminRole"))
    void setFullRepeatInterval(int fullRepeatInterval);

    @Security(@Access(role = "sccAdminRole"))
    void setFullRoot(String fullRoot);

    @Security(@Access(role = "sccAdminRole"))
    void setFullScheduled(boolean fullScheduled);

    @Security(@Access(role = "sccAdminRole"))
    void setFullStartTime(Date fullStartTime);

    @Security(@Access(role = "sccAdminRole"))
    void setIncrementalPurgeEnabled(boolean incrementalPurgeEnabled);

    @Security(@Access(role = "sccAdminRole"))
    void setIncrementalRepeatInterval(int incrementalRepeatInterval);

    @Security(@Access(role = "sccAdminRole"))
    void setIncrementalRoot(String incrementalRoot);

    @Security(@Access(role = "sccAdminRole"))
    void setIncrementalScheduled(boolean incrementalScheduled);

    @Security(@Access(role = "sccAdminRole"))
    void setIncrementalStartTime(Date incrementalStartTime);

}
