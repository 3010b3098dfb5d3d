package com.dorvodor.reactor.client;

import com.dorvodor.reactor.IdentifierMappingException;
import com.dorvodor.reactor.LabelPath;
import com.dorvodor.reactor.LabelPathToIdMapper;
import com.dorvodor.reactor.ReactorObjectId;
import com.dorvodor.reactor.processMediation.Operand;
import com.dorvodor.reactor.processMediation.Policy;
import com.dorvodor.reactor.processMediation.Process;
import com.dorvodor.reactor.processMediation.ProcessMediationException;
import com.dorvodor.reactor.processMediation.ProcessMediationObject;
import com.dorvodor.reactor.processMediation.ProcessNode;
import com.dorvodor.reactor.processMediation.RootNode;
import com.dorvodor.reactor.processMediation.Status;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Resolves slash-separated label paths into sets of ids by walking process nodes from a root built
 * from the object map.
 */
public class ClientLabelPathToIdMapper implements LabelPathToIdMapper {

    private Map         objectMap   = null;
    private Map         cache       = new HashMap();
    private boolean     useCaching  = true;
    /**
     * Holds the objects that have no owning process or parent. It is rebuilt every time the map
     * changes or the cache is emptied.
     */
    private RootNode    root        = null;

    public ClientLabelPathToIdMapper() {

    }

    public ClientLabelPathToIdMapper(Map objectMap) throws ProcessMediationException {

        this.objectMap = objectMap;
        initializeRootNode();
    }

    /**
     * The cache is cleared before the root is rebuilt, because cached results came from the
     * previous map.
     */
    public void setObjectMap(Map objectMap) throws ProcessMediationException {

        this.objectMap = objectMap;
        cache.clear();
        initializeRootNode();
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

    /**
     * This also rebuilds the root node, so objects added to the map since the last rebuild become
     * visible at the top level.
     */
    public void emptyCache()throws ProcessMediationException {

        cache.clear();
        initializeRootNode();
    }

    /**
     * Checks every entry of the map: the value must be a Process, Operand, Status or Policy, and
     * its id must equal its key. The first entry that breaks a rule throws, leaving root partly
     * built. Only objects with no owner are added to root.
     */
    private void initializeRootNode() throws ProcessMediationException {

        if (objectMap == null) {
            root = null;
            return;
        }

        root = new RootNode();

        Iterator i = objectMap.entrySet().iterator();

        while(i.hasNext()) {

            Map.Entry  e = (Map.Entry) i.next();
            Object     o = e.getValue();

            if (!(o instanceof ProcessMediationObject)) {
                throw new ProcessMediationException("The object Map must only include values that " +
                                                    "are instances of ProcessMediationObject.  Got: " +
                                                     o.getClass().getName());
            }

            ProcessMediationObject pmo = (ProcessMediationObject) o;

            if (pmo.getId() == null) {
                throw new ProcessMediationException("The object Map contained a ProcessMediationObject " +
                                                    "without an Id.  The key of the object was " +
                                                    e.getKey());
            }

            if (!pmo.getId().equals(e.getKey())) {
                throw new ProcessMediationException("The object Map contained a Key/Value id mismatch.  " +
                                                    "The key of the object was " + e.getKey() +
                                                    ".  The id of the object was " + pmo.getId());
            }

            if (pmo instanceof Process) {

                Process p = (Process) pmo;

                if (p.getParent() == null) {
                    root.addSubprocess(new ReactorObjectId(p.getId()));
                }
            }
            else if (pmo instanceof Operand) {

                Operand op = (Operand) pmo;

                if (op.getProcess() == null) {
                    root.addOperand(new ReactorObjectId(op.getId()));
                }
            }
            else if (pmo instanceof Status) {

                Status s = (Status) pmo;

                if (s.getProcess() == null) {
                    root.addStatus(new ReactorObjectId(s.getId()));
                }
            }
            else if (pmo instanceof Policy) {

                Policy p = (Policy) pmo;

                if (p.getProcess() == null) {
                    root.addPolicy(new ReactorObjectId(p.getId()));
                }
            }
            else {
                throw new ProcessMediationException("The object Map must only include values that " +
                                                    "are instances of Process, Operand, Status, or " +
                                                    "Policy.  Got: " +
                                                     o.getClass().getName());
            }
        }
    }

    /**
     * Picks the node where the walk starts. An explicit root id comes first, then the path's
     * default root, and otherwise the top-level root. Null means the chosen id is not a Process,
     * or is not a definition when definitionsOnly is set.
     */
    private ProcessNode createStartingNode(LabelPath lp, String rootIdString, boolean definitionsOnly) {

        ReactorObjectId r = lp.getDefaultRoot();
        String lpDefRt = ((r == null) ? null : r.toString());

        // The first test compares references, not contents.
        if (rootIdString != "" && ((rootIdString != null) || ((lpDefRt != null) && !lpDefRt.equals("")))) {

            String startingId = ((rootIdString != null) ? rootIdString : lpDefRt);

            Object pmo = objectMap.get(startingId);

            if (pmo instanceof Process) {

                Process startingNode = (Process) pmo;

                if (definitionsOnly && !startingNode.isDefinition()) {
                    return null;
                }

                return new ProcessNode(startingNode);
            }
            else {
                return null;
            }
        }
        else {
            return root;
        }
    }

    /**
     * Cache key made of path, filter class and definitionsOnly. Its hash uses path.toString(), so
     * it stays consistent only while LabelPath equality agrees with its string form.
     */
    private class CacheKey {

        private LabelPath path;
        private Class     c;
        private boolean   definitionsOnly;

        public CacheKey(LabelPath path, Class c, boolean definitionsOnly) {
            this.path = path;
            this.c = c;
            this.definitionsOnly = definitionsOnly;
        }

        public boolean equals(Object obj) {

            // Calls getClass on obj directly, so comparing with null throws instead of returning
            // false.
            if (!this.getClass().equals(obj.getClass())) {
                return false;
            }
            CacheKey that = (CacheKey) obj;

            return path.equals(that.path) && c.equals(that.c) && definitionsOnly == that.definitionsOnly;
        }

        public int hashCode() {
            return (path.toString() + c.getName()).hashCode();
        }

        public String toString() {
            return "CacheKey(Class: " + c.getName() + " path: " + path + ")";
        }
    }

    /**
     * getIdSet(LabelPath, Class) - filterClass must be an implementation of ProcessMediationObject
     */
    public Set getIdSet(LabelPath pathToMap, Class filterClass) {
        return getIdSet(pathToMap, filterClass, null, false);
    }

    /**
     * getIdSet(LabelPath, Class, boolean) - filterClass must be an implementation of Process
     */
    public Set getIdSet(LabelPath pathToMap, Class filterClass, boolean definitionsOnly) {
        return getIdSet(pathToMap, filterClass, null, definitionsOnly);
    }

    /**
     * getIdSet(LabelPath, Class, ReactorObjectId) - filterClass must be an implementation of ProcessMediationObject.
     *                                               Uses the given ReactorObjectId as a default root, even if
     *                                               the LabelPath also defines one.
     */
    public Set getIdSet(LabelPath pathToMap, Class filterClass, ReactorObjectId root) {
        return getIdSet(pathToMap, filterClass, root, false);
    }

    /**
     * getIdSet(LabelPath, Class, ReactorObjectId, boolean) - filterClass must be an implementation of ProcessMediationObject.
     *                                                        Uses the given ReactorObjectId as a default root, even if
     *                                                        the LabelPath also defines one.
     */
    public Set getIdSet(LabelPath pathToMap, Class filterClass, ReactorObjectId root, boolean definitionsOnly) {

        if (pathToMap == null) {
            throw new IllegalArgumentException("can not map a null LabelPath");
        }

        if (filterClass == null) {
            throw new IllegalArgumentException("filterClass was nulll");
        }

        ReactorObjectId temp = null;

        // The override must be set before the cache key is built, because the key holds the path
        // whose default root was just changed.
        if (root != null) {

            temp = pathToMap.getDefaultRoot();

            pathToMap.setDefaultRoot(root);
        }

        CacheKey ck = new CacheKey(pathToMap, filterClass, definitionsOnly);

        if (useCaching && cache.containsKey(ck)) {

            if (root != null) pathToMap.setDefaultRoot(temp);
            return (Set) cache.get(ck);
        }

        Set            resultSet         = new HashSet();
        // Example: "a/b/c" walks through processes labelled a and then b. The last token, c, is
        // matched against the objects of each node reached.
        StringTokenizer tknizr           = new StringTokenizer(pathToMap.getPath(), "/");
        String         token             = null;

        // An empty path, or one made only of "/", gives an empty set. That result is not cached.
        if (tknizr.hasMoreTokens()) {

            token = tknizr.nextToken();
        }
        else {
            if (root != null) pathToMap.setDefaultRoot(temp);
            return resultSet;
        }

        if (objectMap == null) {
            if (root != null) pathToMap.setDefaultRoot(temp);
            return resultSet;
        }

        // Sets are used, so a node reached by more than one route is searched only once.
        Set nodesToSearch = new HashSet(); //Nodes to search for child nodes later
        Set childNodesToSearch = new HashSet(); //Child nodes to search for associated Objects
        ProcessNode startingNode = createStartingNode(pathToMap, null, definitionsOnly);

        if (startingNode == null) {
            if (root != null) pathToMap.setDefaultRoot(temp);
            return resultSet;
        }

        childNodesToSearch.add(startingNode);

        while(tknizr.hasMoreTokens()) {

            nodesToSearch.clear();

            // A "." token stays on the current nodes and moves on to the next token.
            if (token.equals(".")) {
                token = tknizr.nextToken();
                continue;
            }

            nodesToSearch.addAll(childNodesToSearch);
            childNodesToSearch.clear();

            Iterator i = nodesToSearch.iterator();

            while (i.hasNext()) {
                addChildNodesByLabel((ProcessNode)i.next(), token, childNodesToSearch);
            }

            token = tknizr.nextToken();
        }

        //Now we've got the ProcessNodes, put the ids of their associated ProcessMediationObjects of filterClass into the resultSet
        Iterator i = childNodesToSearch.iterator();

        while(i.hasNext()) {
            addAssociatedObjectIdsByLabel((ProcessNode)i.next(), token, filterClass, resultSet);
        }

        // Only a full search is cached; the early empty returns above are not.
        if (useCaching) {
            cache.put(ck, resultSet);
        }

        if (root != null) pathToMap.setDefaultRoot(temp);
        return resultSet;
    }

    private void addChildNodesByLabel(ProcessNode parentNode, String label, Set results) {

        // ".." goes to the superprocess, or to the top-level root when there is none.
        if (label.equals("..")) {

            ReactorObjectId parentId = parentNode.getSuperprocess();

            if (parentId == null) {
                results.add(root);
            }
            else {
                results.add(new ProcessNode((Process)objectMap.get(parentId.toString())));
            }
        }
        else {

            // Other labels match subprocesses whose label is equal. Ids missing from the map are
            // skipped.
            Iterator i = parentNode.getSubprocesses().iterator();

            while (i.hasNext()) {

                ReactorObjectId id = ((ReactorObjectId)i.next());
                Process p = (Process) objectMap.get(id.toString());

                if (p != null && label.equals(p.getLabel())) {
                    results.add(new ProcessNode(p));
                }
            }
        }
    }

    private void addAssociatedObjectIdsByLabel(ProcessNode node, String label, Class filterClass, Set results) {

        // A final "." or ".." gives the node's own process or its superprocess, but only if
        // filterClass is Process or one of its supertypes, such as Object.
        if (label.equals(".") && filterClass.isAssignableFrom(Process.class)) {

            results.add(node.getProcess());
            return;
        }

        if (label.equals("..") && filterClass.isAssignableFrom(Process.class)) {

            results.add(node.getSuperprocess());
            return;
        }

        Set candidates = new HashSet();

        // The node's own process is taken out of the candidates, and its subprocesses are added so
        // that processes can also be matched by label.
        candidates.addAll(node.getAssociatedObjects());
        candidates.remove(node.getProcess());
        candidates.addAll(node.getSubprocesses());

        Iterator i = candidates.iterator();

        while (i.hasNext()) {

            ReactorObjectId     id  = (ReactorObjectId) i.next();
            ProcessMediationObject pmo = (ProcessMediationObject) objectMap.get(id.toString());

            if (pmo != null && filterClass.isInstance(pmo) && label.equals(pmo.getLabel())) {
                results.add(new ReactorObjectId(pmo.getId()));
            }
        }
    }

    /**
     * getIdSet(LabelPath) This is equivalent to getIdSet(LabelPath, Object.class)
     */
    public Set getIdSet(LabelPath pathToMap) {
        return getIdSet(pathToMap, Object.class);
    }

    /**
     * getIdSet(LabelPath, ReactorObjectId) This is equivalent to getIdSet(LabelPath, Object.class, ReactorObjectId)
     */
    public Set getIdSet(LabelPath pathToMap, ReactorObjectId root) {
        return getIdSet(pathToMap, Object.class, root);
    }

    /**
     * Puts a one-element set into the cache under this path and class, so later lookups of all
     * objects (not definitions only) return the same id.
     */
    protected void addToCache(LabelPath pathToMap, Class filterClass, ReactorObjectId id) {

        if (!useCaching) return;

        CacheKey cacheKey = new CacheKey(pathToMap, filterClass, false);

        HashSet resultSet = new HashSet();
        resultSet.add(id);
        cache.put(cacheKey, resultSet);
    }

    /**
     * getId(LabelPath) maps pathToMap to an id of any type
     */
    public ReactorObjectId getId(LabelPath pathToMap) {

        // With several matches, which id comes back is not defined, because HashSet has no order.
        Set candidates = getIdSet(pathToMap);

        if (candidates.size() == 0)
            return null;
        else
            return (ReactorObjectId) candidates.iterator().next();
    }

    /**
     * getId(LabelPath, ReactorObjectId) - This is similar to getId(LabelPath), except
     *                                     that the ReactorObjectId passed as the second argument
     *                                     will be used as a default root, even if the LabelPath
     *                                     already specifies one.  By default, the root is
     *                                     the process tree.
     */
    public ReactorObjectId getId(LabelPath pathToMap, ReactorObjectId root) {

        Set candidates = getIdSet(pathToMap, root);

        if (candidates.size() == 0)
            return null;
        else
            return (ReactorObjectId) candidates.iterator().next();
    }

    /**
     * getId(LabelPath, Class) maps pathToMap to an id of an instance of
     * filterClass
     */
    public ReactorObjectId getId(LabelPath pathToMap, Class filterClass) {

        Set results = getIdSet(pathToMap, filterClass);

        if (results.size() != 0) {
            return (ReactorObjectId) results.iterator().next();
        }
        return null;
    }

    /**
     * getId(LabelPath, Class, ReactorObjectId) - filterClass must be an implementation of ProcessMediationObject.
     *                                            This is similar to getId(LabelPath, Class), except that the
     *                                            ReactorObjectId passed as the second argument will be used as
     *                                            a default root, even if the LabelPath already specifies one.
     *                                            By default, the root is the process tree.
     */
    public ReactorObjectId getId(LabelPath pathToMap, Class filterClass, ReactorObjectId root) {

        Set results = getIdSet(pathToMap, filterClass, root);

        if (results.size() != 0) {
            return (ReactorObjectId) results.iterator().next();
        }
        return null;
    }

    /**
     * getIdForUniqueLabelPath(LabelPath) - This is similar to getId(LabelPath), except
     *                                      that if pathToMap is associated to more than
     *                                      one id, an IdentifierMappingException is thrown.
     *                                      If pathToMap is not mapped to any id, null is
     *                                      returned.
     */
    public ReactorObjectId getIdForUniqueLabelPath(LabelPath uniquePathToMap)
                                                    throws IdentifierMappingException {
        Set results = getIdSet(uniquePathToMap, Object.class);

        int size = results.size();

        if (size == 0)
            return null;

        if (size > 1) {
            throw new IdentifierMappingException("LabelPath '" + uniquePathToMap +
                                                 "' was" + " not unique");
        }
        return (ReactorObjectId) results.iterator().next();
    }

    /**
     * getIdForUniqueLabelPath(LabelPath, ReactorObjectId) - This is similar to
     *                                                       getId(LabelPath, ReactorObjectId), except
     *                                                       that if pathToMap is associated to more than
     *                                                       one id, an IdentifierMappingException is thrown.
     *                                                       If pathToMap is not mapped to any id, null is
     *                                                       returned.
     */
    public ReactorObjectId getIdForUniqueLabelPath(LabelPath uniquePathToMap, ReactorObjectId root)
                                                    throws IdentifierMappingException {
        Set results = getIdSet(uniquePathToMap, Object.class, root);

        int size = results.size();

        if (size == 0)
            return null;

        if (size > 1) {
            throw new IdentifierMappingException("LabelPath '" + uniquePathToMap +
                                                 "' was" + " not unique");
        }
        return (ReactorObjectId) results.iterator().next();
    }

    /**
     * getIdForUniqueLabelPath(LabelPath, Class) - This is similar to getId(LabelPath, Class),
     *                                             except that if pathToMap maps to more than
     *                                             one id of filterClass, an IdentifierMappingException
     *                                             is thrown.  If pathToMap is not mapped to any
     *                                             id of class filterClass, null is returned.
     */
    public ReactorObjectId getIdForUniqueLabelPath(LabelPath uniquePathToMap, Class filterClass)
            throws IdentifierMappingException {

        Set results = getIdSet(uniquePathToMap, filterClass);

        int size = results.size();

        if (size == 0)
            return null;

        if (size > 1) {
            throw new IdentifierMappingException("LabelPath '" + uniquePathToMap.toString() +
                                                 "' maps to" + " more than one instance of " +
                                                 filterClass.getName());
        }
        return (ReactorObjectId) results.iterator().next();
    }

    /**
     * getIdForUniqueLabelPath(LabelPath, Class, ReactorObjectId) - This is similar to getId(LabelPath, Class, ReactorObjectId),
     *                                                              except that if pathToMap maps to more than
     *                                                              one id of filterClass, an IdentifierMappingException
     *                                                              is thrown.  If pathToMap is not mapped to any
     *                                                              id of class filterClass, null is returned.
     */
    public ReactorObjectId getIdForUniqueLabelPath(LabelPath uniquePathToMap, Class filterClass, ReactorObjectId root)
            throws IdentifierMappingException {

        Set results = getIdSet(uniquePathToMap, filterClass, root);

        int size = results.size();

        if (size == 0)
            return null;

        if (size > 1) {
            throw new IdentifierMappingException("LabelPath '" + uniquePathToMap.toString() +
                                                 "' maps to" + " more than one instance of " +
                                                 filterClass.getName());
        }
        return (ReactorObjectId) results.iterator().next();
    }
}
