/*
 * Hands Hibernate a new NoCache for every buildCache call, ignoring the region name and
 * properties. Timestamps come from Hibernate's Timestamper, and start and stop do nothing.
 */
package com.bridelin.workflow.cache;

import java.util.Properties;

import net.sf.hibernate.cache.Cache;
import net.sf.hibernate.cache.CacheException;
import net.sf.hibernate.cache.CacheProvider;
import net.sf.hibernate.cache.Timestamper;

public class NoCacheProvider implements CacheProvider {
    public Cache buildCache(String regionName, Properties properties) throws CacheException {
        return new NoCache();
    }

    public long nextTimestamp() {
        return Timestamper.next();
    }

    public void start(Properties properties) throws CacheException {
    }

    public void stop() {
    }
}
