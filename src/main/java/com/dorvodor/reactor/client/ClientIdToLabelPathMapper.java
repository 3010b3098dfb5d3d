/*
 * Builds a LabelPath for an object id by looking the id up in a caller-supplied object map, then
 * recursing through each object's parent or owning process until it reaches an object with no
 * parent. Built paths are memoized per id, and callers get copies of the cached entries. The
 * object map must be set, by the constructor or setObjectMap, before any uncached lookup.
 */
package com.dorvodor.reactor.client;

import com.dorvodor.reactor.IdToLabelPathMapper;
import com.dorvodor.reactor.IdentifierMappingException;
import com.dorvodor.reactor.LabelPath;
import com.dorvodor.reactor.ReactorObjectId;
import com.dorvodor.reactor.processMediation.Process;
import com.dorvodor.reactor.processMediation.ProcessAssociatedObject;
import com.dorvodor.reactor.processMediation.ProcessMediationObject;
import com.dorvodor.util.ObjectDereferencingException;

import java.util.HashMap;
import java.util.Map;

public class ClientIdToLabelPathMapper implements IdToLabelPathMapper {

    private Map     objectMap   = null;
    /**
     * Maps each ReactorObjectId to the LabelPath built for it. setObjectMap does not clear this
     * cache, so emptyCache is needed after the map changes.
     */
    private Map     cache       = new HashMap();
    private boolean useCaching  = true;

    public ClientIdToLabelPathMapper() {

    }

    public ClientIdToLabelPathMapper(Map objectMap) {
        this.objectMap = objectMap;
    }

    public void setObjectMap(Map objectMap) {
        this.objectMap = objectMap;
    }

    public Map getObjectMap() {
        return objectMap;
    }

    public void setUseCaching(boolean useCaching) {
        this.useCaching = useCaching;
    }

    public boolean usesCaching() {
        return useCaching;
    }

    public void emptyCache() {
        cache.clear();
    }

    public LabelPath getLabelPath(String id) throws IdentifierMappingException {
        return getLabelPath(new ReactorObjectId(id));
    }

    public LabelPath getLabelPath(ReactorObjectId id) throws IdentifierMappingException {

        if (id == null) {
            throw new IllegalArgumentException("null is an illegal argument to getLabelPath()");
        }

        // The cache is checked before the object map, so a cached id still resolves while
        // objectMap is null.
        if (useCaching) {
            if (cache.containsKey(id)) {
                return ((LabelPath) cache.get(id)).copy();
            }
        }

        if (objectMap == null) {
            throw new IdentifierMappingException("Mapper had no source from which to retrieve objects for use in constructing LabelPaths");
        }

        ProcessMediationObject pmo = null;
        ReactorObjectId prevId = null;
        Object o = null;

        try {
            o = id.dereference(objectMap);
        }
        catch (ObjectDereferencingException e) {
            throw new IdentifierMappingException("IdToLabelMapper couldn't get the object for id " + id.toString());
        }

        if (o != null && o instanceof ProcessMediationObject) {
            pmo = (ProcessMediationObject) o;
        }
        else {
            throw new IdentifierMappingException("This mapper can only map identifiers of objects of type ProcessMeditaionObject.  Id'" + id.toString() + "' does not " + "refer to a ProcessMediationObject.");
        }

        // A Process continues to its parent, and any other associated object continues to its
        // owning process. A null id there ends the recursion with an empty path.
        if (pmo instanceof Process) {
            prevId = ((Process) pmo).getParent();
        }
        else if (pmo instanceof ProcessAssociatedObject) {
            prevId = ((ProcessAssociatedObject) pmo).getProcess();
        }
        else {
            throw new IdentifierMappingException("Unrecognized implementation of ProcessMediationObject: " + pmo.getClass().getName());
        }

        LabelPath path = (prevId == null) ? new LabelPath() : getLabelPath(prevId);

        // Example: a top-level non-definition process with id P gets a path rooted at P followed
        // by ".", while a top-level definition appends its own label instead.
        if (prevId == null && pmo instanceof Process && !((Process)pmo).isDefinition()) {

            path.setDefaultRoot(new ReactorObjectId(pmo.getId()));
            path.append(".");
        }
        else {
            path.append(pmo.getLabel());
        }

        // The caller receives path.copy() rather than the cached object, since recursive callers
        // append their own label to what they receive.
        if (useCaching) {
            cache.put(id, path);
            path = path.copy();
        }

        return path;
    }
}
