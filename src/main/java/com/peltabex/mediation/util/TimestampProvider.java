/*
 * Supplies the current wall-clock time in milliseconds since the Unix epoch.
 */
package com.peltabex.mediation.util;

import java.util.Date;

public class TimestampProvider {

    public long get() {
        return new Date().getTime();
    }
}
