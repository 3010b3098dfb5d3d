/*
 * Extends the label-path-to-id lookup so that a path with no match under the given filter class
 * gets a freshly generated id. That id is cached, so repeated lookups of the same path and class
 * return it.
 */
package com.dorvodor.reactor.client;

import com.dorvodor.reactor.LabelPath;
import com.dorvodor.reactor.ReactorObjectId;
import com.dorvodor.reactor.processMediation.ProcessMediationException;
import com.dorvodor.util.UniqueId;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

public class ClientLabelPathToIdMapperAndCreator extends ClientLabelPathToIdMapper implements Serializable {

    public ClientLabelPathToIdMapperAndCreator() {

    }

    public ClientLabelPathToIdMapperAndCreator(Map objectMap) throws ProcessMediationException {
        super(objectMap);
    }

    public Set getIdSet(LabelPath pathToMap, Class filterClass)  {

        Set resultSet = super.getIdSet(pathToMap, filterClass);

        if (resultSet.isEmpty()) {

            ReactorObjectId id = new ReactorObjectId(UniqueId.getId());

            // addToCache does nothing when caching is off, so in that case each call yields a new
            // id.
            addToCache(pathToMap, filterClass, id);

            resultSet.add(id);
        }
        return resultSet;
    }
}
