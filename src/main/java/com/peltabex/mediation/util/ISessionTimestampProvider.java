package com.peltabex.mediation.util;

/**
 * Interface to return a session timestamp in ms.
 */
public interface ISessionTimestampProvider {
    long getSessionTimestampMS();
}
