/*
 * Implements Hibernate's Cache as a region that stores nothing: get always returns null, so every
 * read goes to the database, and writes, removals, clearing and locks do nothing.
 */
package com.bridelin.workflow.cache;

import net.sf.hibernate.cache.Cache;
import net.sf.hibernate.cache.Timestamper;

/**
 * A second-level cache region that keeps nothing: every lookup misses.
 */
public class NoCache implements Cache {

    public Object get(Object key) {
        return null;
    }

    public void put(Object key, Object value) {
    }

    public void remove(Object key) {
    }

    public void clear() {
    }

    public void destroy() {
    }

    public void lock(Object key) {
    }

    public void unlock(Object key) {
    }

    public long nextTimestamp() {
        return Timestamper.next();
    }

    public int getTimeout() {
        // 60000 times ONE_MS, which is sixty thousand milliseconds, or one minute, in
        // Timestamper's units.
        return Timestamper.ONE_MS * 60000;
    }
}
