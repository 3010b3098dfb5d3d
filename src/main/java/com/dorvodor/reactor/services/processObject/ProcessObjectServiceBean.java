package com.dorvodor.reactor.services.processObject;

import com.dorvodor.reactor.LabelPath;
import com.dorvodor.reactor.ReactorObjectId;
import com.dorvodor.reactor.Responses;
import com.dorvodor.reactor.processMediation.ACE;
import com.dorvodor.reactor.processMediation.ACL;
import com.dorvodor.reactor.processMediation.Process;
import com.dorvodor.reactor.processMediation.ProcessMediationObject;
import com.dorvodor.reactor.processMediation.hibernate.HibACE;
import com.dorvodor.reactor.processMediation.hibernate.HibMediationObject;
import com.dorvodor.reactor.processMediation.hibernate.HibOperand;
import com.dorvodor.reactor.processMediation.hibernate.HibProcess;
import com.dorvodor.reactor.processMediation.hibernate.HibProcessACE;
import com.dorvodor.reactor.requests.PopulateConstants;
import com.dorvodor.reactor.requests.QueryGeneral;
import com.dorvodor.reactor.services.ServiceBean;
import com.dorvodor.reactor.services.ServiceRequestObj;
import com.dorvodor.reactor.services.ServiceResponseObj;
import com.dorvodor.reactor.services.directory.User;
import com.dorvodor.reactor.services.directory.UserDirectory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.Session;
import net.sf.hibernate.type.Type;

/**
 * The ProcessObjectService: reads and queries stored process objects, sets
 * their ACLs, finds operands by label and value, and maps label paths to ids
 * and back.
 */
public class ProcessObjectServiceBean extends ServiceBean {

    public ServiceResponseObj handleRequest(final ServiceRequestObj request) {
        // Each request runs inside one session; a type not matched below falls through to 501.
        return inSession(new SessionWork() {
            public ServiceResponseObj run(Session session) throws Exception {
                StoredObjects store = new StoredObjects(session);
                String type = request.getType();
                if ("process_object_get".equals(type)) {
                    return get(store, request);
                } else if ("process_object_label_path_to_id_set".equals(type)) {
                    Class filterClass = (Class) request.getParameter("filterClass", Class.class);
                    Boolean definitionsOnly = (Boolean) request.getParameter("definitionsOnly", Boolean.class);
                    ServiceResponseObj response = new ServiceResponseObj();
                    // An absent definitionsOnly counts as false.
                    response.setReturnValue("resultSet", store.getIdSet(
                            (LabelPath) request.getParameter("labelPath", LabelPath.class), filterClass,
                            definitionsOnly != null && definitionsOnly.booleanValue()));
                    return response;
                } else if ("process_object_id_to_label_path".equals(type)) {
                    String id = (String) request.getParameter("id", String.class);
                    LabelPath labelPath = store.getLabelPath(id);
                    if (labelPath == null) {
                        // An id that maps to no label path is reported as 420 rather than as an
                        // empty path.
                        return new ServiceResponseObj(Responses.CODE420_NOT_FOUND, "No object " + id);
                    }
                    ServiceResponseObj response = new ServiceResponseObj();
                    response.setReturnValue("labelPath", labelPath);
                    return response;
                } else if ("process_object_query".equals(type)) {
                    return query(store, request);
                } else if ("process_object_set_acl".equals(type)) {
                    Class objectType = (Class) request.getParameter("type", Class.class);
                    // The object may be named by id or label path; with no type given, any
                    // ProcessMediationObject is looked up.
                    HibMediationObject hibObject = store.find(request, "id", "labelPath",
                            objectType == null ? ProcessMediationObject.class : objectType);
                    ACL acl = (ACL) request.getParameter("acl", ACL.class);
                    // The object is checked before the ACL, so a request missing both gets 420,
                    // not 404.
                    if (hibObject == null) {
                        return new ServiceResponseObj(Responses.CODE420_NOT_FOUND, "No object given or found");
                    } else if (acl == null) {
                        return new ServiceResponseObj(Responses.CODE404_BAD_PARAMETERS, "No ACL given");
                    }
                    store.setACL(hibObject, acl);
                    return new ServiceResponseObj();
                } else if ("process_object_get_operand_ids_by_label_and_value".equals(type)
                        || "process_object_get_process_ids_for_operands_by_label_and_value".equals(type)) {
                    // The ids as Strings (the requests write each as a String)
                    List operands = session.find("from HibOperand as o where o.label = ? and o.indexValue = ?"
                            + " and o.process.isDeleted = 'N'", new Object[] {request.getParameter("label"),
                            request.getParameter("value")}, new Type[] {Hibernate.STRING, Hibernate.STRING});
                    // A set, so a process appears once even when several of its operands match.
                    Set ids = new HashSet();
                    for (Iterator i = operands.iterator(); i.hasNext();) {
                        HibOperand operand = (HibOperand) i.next();
                        // The request type is told apart by the substring "process_ids"; renaming
                        // either type changes which ids come back.
                        ids.add(type.indexOf("process_ids") >= 0 ? operand.getProcess().getReactorObjectId()
                                : operand.getReactorObjectId());
                    }
                    ServiceResponseObj response = new ServiceResponseObj();
                    response.setReturnValue("resultSet", ids);
                    return response;
                }
                // Only reached when no request type above matched.
                return new ServiceResponseObj(Responses.CODE501_NOT_IMPLEMENTED, "Not implemented: " + type);
            }
        });
    }

    /**
     * <code>process_object_get</code>: the object of the type named by
     * <code>id</code> or <code>labelPath</code>, populated as its population
     * spec says, under <code>object</code>; 420 when there is none.
     */
    private ServiceResponseObj get(StoredObjects store, ServiceRequestObj request) throws Exception {
        Class type = (Class) request.getParameter("type", Class.class);
        if (type == null) {
            // The class defaults here as in set_acl, so either may be called without a type.
            type = ProcessMediationObject.class;
        }
        String id = store.getId(request, "id", "labelPath", type);
        // Without an id nothing is looked up, and the message below then reads "null".
        ProcessMediationObject object = id == null ? null : store.get(id, type);
        if (object == null) {
            return new ServiceResponseObj(Responses.CODE420_NOT_FOUND, "No " + type.getName() + " " + id);
        }
        Integer spec = (Integer) request.getParameter("populationSpec", Integer.class);
        // An absent spec means a fully populated object.
        populate(object, spec == null ? PopulateConstants.POPULATE_ALL : spec.intValue());
        ServiceResponseObj response = new ServiceResponseObj();
        response.setReturnValue("object", object);
        return response;
    }

    /**
     * <code>process_object_query</code>, of the kind its <code>type</code>
     * names: the processes (and objects) found under <code>resultSet</code>,
     * or for a worklist query its four return values. Deleted processes are
     * never found.
     */
    private ServiceResponseObj query(StoredObjects store, ServiceRequestObj request) throws Exception {
        // Here "type" names the kind of query as a String, unlike the Class "type" of get and
        // set_acl.
        String kind = (String) request.getParameter("type", String.class);
        // Results drops a second object with an id already added, so overlapping trees yield each
        // object once.
        Results results = new Results(store, spec(request));
        if ("general_query".equals(kind)) {
            generalQuery(store, request, results);
        } else if ("processes".equals(kind)) {
            ACE profile = (ACE) request.getParameter("aceProfile", ACE.class);
            // Without a profile the ACL is not checked; with one, a process matches when an ACL
            // entry matches that single ACE.
            List aces = profile == null ? null : Arrays.asList(new ACE[] {profile});
            for (Iterator i = store.getProcesses().iterator(); i.hasNext();) {
                HibProcess process = (HibProcess) i.next();
                if (matches(process, request, aces)) {
                    // With returnRefs, ids are returned instead of loaded objects. These bypass
                    // Results, so nothing is deduplicated; each process is listed once anyway.
                    results.list.add(isTrue(request, "returnRefs") ? (Object) new ReactorObjectId(process
                            .getReactorObjectId()) : load(store, process, results.spec));
                }
            }
        } else if ("process_tree".equals(kind)) {
            HibProcess root = (HibProcess) store.find(request, "id", "labelPath", Process.class);
            if (root == null) {
                return new ServiceResponseObj(Responses.CODE420_NOT_FOUND, "No process given or found");
            }
            processTree(store, request, root, results);
        } else if ("all_objects".equals(kind)) {
            for (Iterator i = store.getProcesses().iterator(); i.hasNext();) {
                // Every process with all its operands, statuses and policies; shared ids are added
                // once.
                results.addProcess((HibProcess) i.next(), results.spec, true, true, true);
            }
        } else if ("worklist_query".equals(kind)) {
            // The worklist builds its own response with four maps instead of resultSet.
            return worklist(store, request);
        } else {
            return new ServiceResponseObj(Responses.CODE404_BAD_PARAMETERS, "No query of type " + kind);
        }
        ServiceResponseObj response = new ServiceResponseObj();
        response.setReturnValue("resultSet", results.list);
        return response;
    }

    /**
     * A general query: of the process named and its subprocesses (or of all
     * processes) down to <code>depth</code> levels (0: no limit), those that
     * meet every criterion given, sorted and paged as asked, each followed by
     * its parent, operands, statuses and policies as asked; thin processes are
     * populated with nothing but their own values.
     */
    private void generalQuery(StoredObjects store, ServiceRequestObj request, Results results) throws Exception {
        Integer depth = (Integer) request.getParameter("depth", Integer.class);
        // A null, zero or negative depth means no limit; depth 2 keeps a process, its children and
        // its grandchildren.
        int levels = depth == null || depth.intValue() <= 0 ? Integer.MAX_VALUE : depth.intValue();
        List candidates = new ArrayList();
        if (request.getParameter("processId") != null || request.getParameter("processLabelPath") != null) {
            HibProcess start = (HibProcess) store.find(request, "processId", "processLabelPath", Process.class);
            if (start != null) {
                addTree(candidates, start, levels);
            }
        } else {
            for (Iterator i = store.getProcesses().iterator(); i.hasNext();) {
                HibProcess process = (HibProcess) i.next();
                int level = 0;
                // The level is the number of ancestors: a root is 0 and a grandchild 2, so depth 2
                // keeps levels 0 to 2.
                for (HibProcess p = process.getParent(); p != null; p = p.getParent()) {
                    level++;
                }
                if (level <= levels) {
                    candidates.add(process);
                }
            }
        }
        List aces = null;
        ACL acl = (ACL) request.getParameter("acl", ACL.class);
        ACE ace = (ACE) request.getParameter("ace", ACE.class);
        if (acl != null || ace != null) {
            aces = new ArrayList();
            if (acl != null) {
                aces.addAll(acl);
            }
            if (ace != null) {
                aces.add(ace);
            }
            // aces stays null when neither an ACL nor an ACE is given, so the ACL check is
            // skipped, not failed.
            aces = expand(aces, isTrue(request, "expandUser"));
        }
        List matches = new ArrayList();
        for (Iterator i = candidates.iterator(); i.hasNext();) {
            HibProcess process = (HibProcess) i.next();
            if (matches(process, request, aces)) {
                matches.add(process);
            }
        }
        // Sorting comes before paging so that successive pages split one ordering; ties go by id.
        sort(store, matches, (String) request.getParameter("sortOrder", String.class),
                (Integer) request.getParameter("sortDirection", Integer.class));
        // processSpec applies to the process and its parent only; its components keep the query's
        // spec.
        int processSpec = isTrue(request, "getThinProcesses") ? PopulateConstants.POPULATE_NONE : results.spec;
        for (Iterator i = page(matches, request).iterator(); i.hasNext();) {
            HibProcess process = (HibProcess) i.next();
            if (isTrue(request, "includeParent") && process.getParent() != null) {
                // The parent goes in before its child; if it was added already, even as a match,
                // it keeps its first place.
                results.add(process.getParent(), processSpec);
            }
            results.addProcess(process, processSpec, isTrue(request, "includeOperands"),
                    isTrue(request, "includeStatuses"), isTrue(request, "includePolicies"));
        }
    }

    /**
     * A process-tree query: the superprocess if asked, then the process named
     * and its subprocesses down to <code>depth</code> levels (0: no limit),
     * each followed by its operands, statuses and policies as asked. Unless
     * <code>getDefinitionTreeOnly</code> is set, the tree of a definition
     * brings the trees of the instances made from it as well.
     */
    private void processTree(StoredObjects store, ServiceRequestObj request, HibProcess root, Results results)
            throws Exception {
        Integer depth = (Integer) request.getParameter("depth", Integer.class);
        // Same depth rule as the general query.
        int levels = depth == null || depth.intValue() <= 0 ? Integer.MAX_VALUE : depth.intValue();
        List processes = new ArrayList();
        addTree(processes, root, levels);
        if (!isTrue(request, "getDefinitionTreeOnly") && root.getIsDefinition()) {
            // Instances follow the definition's own tree, in id order, each cut to the same depth.
            for (Iterator i = sort(store, store.getInstances(root), null, null).iterator(); i.hasNext();) {
                addTree(processes, (HibProcess) i.next(), levels);
            }
        }
        // The superprocess is added first, so it leads the result list.
        if (isTrue(request, "getSuperprocess") && root.getParent() != null) {
            results.add(root.getParent(), results.spec);
        }
        for (Iterator i = processes.iterator(); i.hasNext();) {
            results.addProcess((HibProcess) i.next(), results.spec, isTrue(request, "getOperands"),
                    isTrue(request, "getStatuses"), isTrue(request, "getPolicies"));
        }
    }

    /**
     * A worklist query: the instances whose ACLs match one of the ACEs given
     * (a user's expanded to the user's titles and groups when
     * <code>expandUser</code> is set), ordered and paged as asked, under
     * <code>processList</code>; and by process id, as asked, the titles (the
     * labels of their root processes) under <code>titles</code>, and the ids
     * and labels of their definitions under <code>defIds</code> and
     * <code>defLabels</code>.
     */
    private ServiceResponseObj worklist(StoredObjects store, ServiceRequestObj request) throws Exception {
        ACE[] aces = (ACE[]) request.getParameter("aces", ACE[].class);
        // With no ACEs the list is empty and matchesACL never matches, so the worklist comes back
        // empty.
        List expanded = expand(aces == null ? new ArrayList() : Arrays.asList(aces), isTrue(request, "expandUser"));
        List matches = new ArrayList();
        for (Iterator i = store.getProcesses().iterator(); i.hasNext();) {
            HibProcess process = (HibProcess) i.next();
            // Definitions never appear on a worklist.
            if (!process.getIsDefinition() && matchesACL(process, expanded)) {
                matches.add(process);
            }
        }
        // The sort key is read from "ordering" here, not from "sortOrder" as in the general query.
        sort(store, matches, (String) request.getParameter("ordering", String.class),
                (Integer) request.getParameter("sortDirection", Integer.class));
        List processList = new ArrayList();
        Map titles = new HashMap();
        Map defIds = new HashMap();
        Map defLabels = new HashMap();
        int spec = spec(request);
        for (Iterator i = page(matches, request).iterator(); i.hasNext();) {
            HibProcess process = (HibProcess) i.next();
            processList.add(load(store, process, spec));
            String id = process.getReactorObjectId();
            HibProcess definition = process.getProcessDefinition();
            if (isTrue(request, "includeTitles")) {
                // The title is the root process's label, as in the title sort.
                titles.put(id, store.getRoot(process).getLabel());
            }
            // The maps are keyed by process id and hold only processes on the returned page; an
            // instance with no definition has no defIds or defLabels entry.
            if (definition != null && isTrue(request, "includeDefIds")) {
                defIds.put(id, definition.getReactorObjectId());
            }
            if (definition != null && isTrue(request, "includeDefLabels")) {
                defLabels.put(id, definition.getLabel());
            }
        }
        ServiceResponseObj response = new ServiceResponseObj();
        // All four values are always set, the maps empty when not asked for.
        response.setReturnValue("processList", processList);
        response.setReturnValue("titles", titles);
        response.setReturnValue("defIds", defIds);
        response.setReturnValue("defLabels", defLabels);
        return response;
    }

    /**
     * Whether a process meets the criteria of a query that it carries: must
     * be a definition, an instance, a root, started; state equals; the ACEs
     * (null for none) match its ACL; has a current status, an operand, a
     * status, a policy, a subprocess, a parent and a definition of the id,
     * label (and for an operand value) given.
     */
    static boolean matches(HibProcess process, ServiceRequestObj request, List aces) {
        // A null or zero stateEquals accepts any state.
        Integer state = (Integer) request.getParameter("stateEquals", Integer.class);
        // Deleted subprocesses cannot satisfy the subprocess criterion.
        Set subprocesses = new HashSet();
        for (Iterator i = process.getSubprocesses().iterator(); i.hasNext();) {
            HibProcess subprocess = (HibProcess) i.next();
            if (!subprocess.getIsDeleted()) {
                subprocesses.add(subprocess);
            }
        }
        // Every criterion left unset passes, so a request with none matches every process.
        return !(isTrue(request, "mustBeDefinition") && !process.getIsDefinition())
                && !(isTrue(request, "mustBeInstance") && process.getIsDefinition())
                && !(isTrue(request, "mustBeRoot") && process.getParent() != null)
                && !(isTrue(request, "mustBeStarted") && process.getState() != Process.STATE_STARTED)
                && (state == null || state.intValue() == 0 || state.intValue() == process.getState())
                && (aces == null || matchesACL(process, aces))
                && hasOne(request, "hasStatus", process.getCurrentStatuses())
                && hasOne(request, "hasAssociatedOperand", process.getOperands())
                && hasOne(request, "hasAssociatedStatus", process.getStatuses())
                && hasOne(request, "hasAssociatedPolicy", process.getPolicies())
                && hasOne(request, "hasAssociatedSubprocess", subprocesses)
                && hasOne(request, "hasParent", Collections.singleton(process.getParent()))
                && hasOne(request, "hasDefinition", Collections.singleton(process.getProcessDefinition()));
    }

    /**
     * Whether, when the request gives an id, label or value under the
     * parameter names that start with prefix (prefix + "Id", "Label",
     * "Value"), one of the objects has all that are given.
     */
    private static boolean hasOne(ServiceRequestObj request, String prefix, Collection objects) {
        String id = (String) request.getParameter(prefix + "Id", String.class);
        String label = (String) request.getParameter(prefix + "Label", String.class);
        String value = (String) request.getParameter(prefix + "Value", String.class);
        if (id == null && label == null && value == null) {
            return true;
        }
        for (Iterator i = objects.iterator(); i.hasNext();) {
            // Null entries never match. Only the given fields are compared; a value is compared
            // with the operand's index value.
            HibMediationObject object = (HibMediationObject) i.next();
            if (object != null && (id == null || id.equals(object.getReactorObjectId()))
                    && (label == null || label.equals(object.getLabel()))
                    && (value == null || value.equals(((HibOperand) object).getIndexValue()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The ACEs, each user's followed when expandUser is set by ACEs of the
     * same role for the titles and groups the directory gives the user.
     */
    static List expand(Collection aces, boolean expandUser) {
        // Works on a copy, so the caller's collection, which may be fixed-size, is never added to;
        // originals come first.
        List expanded = new ArrayList(aces);
        // When expandUser is false the loop never runs and the ACEs come back unchanged.
        for (Iterator i = aces.iterator(); expandUser && i.hasNext();) {
            ACE ace = (ACE) i.next();
            // Non-user ACEs, and users the directory does not know, are kept but not expanded; the
            // added ACEs keep the user's role.
            User user = ace.isUser() ? UserDirectory.getUser(ace.getName()) : null;
            if (user != null) {
                for (Iterator j = user.getTitles().iterator(); j.hasNext();) {
                    expanded.add(new ACE(ACE.TITLE_TYPE, (String) j.next(), ace.getRole()));
                }
                for (Iterator j = user.getGroups().iterator(); j.hasNext();) {
                    expanded.add(new ACE(ACE.GROUP_TYPE, (String) j.next(), ace.getRole()));
                }
            }
        }
        return expanded;
    }

    /**
     * Whether an entry of the process's ACL matches one of the ACEs, as
     * HibACE.equalsIgnoreNull matches them: an unspecified type, or a null
     * name or role, matches any.
     */
    static boolean matchesACL(HibProcess process, List aces) {
        // An empty ACL, or an empty ACE list, never matches.
        for (Iterator i = process.getACL().iterator(); i.hasNext();) {
            HibACE entry = (HibACE) i.next();
            for (Iterator j = aces.iterator(); j.hasNext();) {
                if (new HibProcessACE((ACE) j.next()).equalsIgnoreNull(entry)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Adds the process and its subprocesses down to levels below it. */
    private static void addTree(List processes, HibProcess process, int levels) {
        // A deleted process drops out with its whole subtree, even if its subprocesses are not
        // deleted.
        if (process.getIsDeleted()) {
            return;
        }
        processes.add(process);
        // Subprocesses are visited in id order; the collection's own order is not relied on.
        Iterator i = new TreeMap(idMap(process.getSubprocesses())).values().iterator();
        // levels counts levels still allowed below this process: at 0 only the process itself is
        // added. Starting from Integer.MAX_VALUE it only decreases, so it cannot wrap.
        while (levels > 0 && i.hasNext()) {
            addTree(processes, (HibProcess) i.next(), levels - 1);
        }
    }

    private static Map idMap(Collection objects) {
        Map map = new HashMap();
        for (Iterator i = objects.iterator(); i.hasNext();) {
            HibMediationObject object = (HibMediationObject) i.next();
            // When two objects share an id, the later one replaces the earlier.
            map.put(object.getReactorObjectId(), object);
        }
        return map;
    }

    /**
     * Sorts processes by the sort order (start date, end date, title - the
     * label of the root process -, id, definition label or activity label -
     * the process's own label -; by id when none is given), ascending unless
     * the direction is descending; empty values come first, ties go by id.
     */
    static List sort(final StoredObjects store, List processes, final String order, Integer direction) {
        // Only SORT_DESCENDING reverses; any other or no direction sorts ascending.
        final int sign = direction != null && direction.intValue() == QueryGeneral.SORT_DESCENDING ? -1 : 1;
        // The given list is sorted in place and returned.
        Collections.sort(processes, new Comparator() {
            public int compare(Object a, Object b) {
                String keyA = sortKey(store, (HibProcess) a, order);
                String keyB = sortKey(store, (HibProcess) b, order);
                // Null keys sort before all others ascending, and last when descending.
                int c = keyA == null ? (keyB == null ? 0 : -1) : keyB == null ? 1 : keyA.compareTo(keyB);
                // The sign also applies to the id tie-break, so ties reverse with the direction.
                return sign * (c != 0 ? c
                        : ((HibProcess) a).getReactorObjectId().compareTo(((HibProcess) b).getReactorObjectId()));
            }
        });
        return processes;
    }

    private static String sortKey(StoredObjects store, HibProcess process, String order) {
        if (QueryGeneral.ORDER_START_DATE.equals(order)) {
            return process.getStartDate();
        } else if (QueryGeneral.ORDER_END_DATE.equals(order)) {
            return process.getEndDate();
        } else if (QueryGeneral.ORDER_PROCESS_TITLE.equals(order)) {
            // The title is the root process's label.
            return store.getRoot(process).getLabel();
        } else if (QueryGeneral.ORDER_DEF_LABEL.equals(order)) {
            return process.getProcessDefinition() == null ? null : process.getProcessDefinition().getLabel();
        } else if (QueryGeneral.ORDER_ACTIVITY_LABEL.equals(order)) {
            return process.getLabel();
        }
        // No order, or one not listed above, sorts by id.
        return process.getReactorObjectId();
    }

    /**
     * The page of items the request asks for: from <code>firstItem</code>
     * (counted from 0), at most <code>maxItems</code> (none or 0: all).
     */
    private static List page(List items, ServiceRequestObj request) {
        Integer first = (Integer) request.getParameter("firstItem", Integer.class);
        Integer max = (Integer) request.getParameter("maxItems", Integer.class);
        // A negative firstItem counts as 0, and one past the end yields an empty page. With 10
        // items, firstItem 8 and maxItems 5 give items 8 and 9.
        int from = Math.min(items.size(), first == null ? 0 : Math.max(0, first.intValue()));
        int to = max == null || max.intValue() <= 0 ? items.size() : Math.min(items.size(), from + max.intValue());
        // The page is a view of the list, not a copy.
        return items.subList(from, to);
    }

    private static boolean isTrue(ServiceRequestObj request, String name) {
        // An absent or false parameter counts as false.
        return Boolean.TRUE.equals(request.getParameter(name, Boolean.class));
    }

    /** Loads a stored object, populated as the population spec says. */
    private static ProcessMediationObject load(StoredObjects store, HibMediationObject hibObject, int spec) {
        ProcessMediationObject object = store.getLoader().load(hibObject);
        populate(object, spec);
        return object;
    }

    /** The request's population spec, or all. */
    private static int spec(ServiceRequestObj request) {
        Integer spec = (Integer) request.getParameter("populationSpec", Integer.class);
        return spec == null ? PopulateConstants.POPULATE_ALL : spec.intValue();
    }

    /**
     * The objects of a query's result, loaded in the order added, each once,
     * populated as asked.
     */
    private static class Results {
        List list = new ArrayList();
        /**
         * Ids already added; the first add of an id wins, along with the spec it was populated
         * with.
         */
        Set ids = new HashSet();
        StoredObjects store;
        int spec;

        Results(StoredObjects store, int spec) {
            this.store = store;
            this.spec = spec;
        }

        void add(HibMediationObject hibObject, int populationSpec) {
            if (ids.add(hibObject.getReactorObjectId())) {
                list.add(load(store, hibObject, populationSpec));
            }
        }

        /** Adds the process, then as asked its operands, statuses and policies. */
        void addProcess(HibProcess process, int processSpec, boolean operands, boolean statuses, boolean policies) {
            // The process comes before its components, which follow in id order, not grouped by
            // kind.
            add(process, processSpec);
            // Merging by id means a component in two of the collections is added once.
            Map components = new TreeMap();
            if (operands) {
                components.putAll(idMap(process.getOperands()));
            }
            if (statuses) {
                components.putAll(idMap(process.getStatuses()));
            }
            if (policies) {
                components.putAll(idMap(process.getPolicies()));
            }
            for (Iterator i = components.values().iterator(); i.hasNext();) {
                // Components use the query's spec, not processSpec, so a thin process still gets
                // populated components.
                add((HibMediationObject) i.next(), spec);
            }
        }
    }

    /**
     * Leaves out of a loaded object what the population spec (the bits of
     * PopulateConstants) does not ask for.
     */
    static void populate(ProcessMediationObject object, int spec) {
        // A part that is not asked for is replaced with an empty value, not left as loaded.
        if ((spec & PopulateConstants.POPULATE_ACLS) == 0) {
            object.setACL(new ACL());
        }
        if ((spec & PopulateConstants.POPULATE_ATTRIBUTES) == 0) {
            // The keys are copied first so removal does not change the collection being iterated.
            for (Iterator i = new ArrayList(object.getAttributeKeys()).iterator(); i.hasNext();) {
                object.removeAttribute((String) i.next());
            }
        }
        if ((spec & PopulateConstants.POPULATE_METADATA) == 0) {
            for (Iterator i = new ArrayList(object.getMetadataKeys()).iterator(); i.hasNext();) {
                object.removeMetadata((String) i.next());
            }
        }
        // A non-process object has only its ACL, attributes and metadata to strip.
        if (!(object instanceof Process)) {
            return;
        }
        Process process = (Process) object;
        if ((spec & PopulateConstants.POPULATE_CONDITIONAL_CHANGES) == 0) {
            process.setPreconditions(new HashSet());
            process.setChangeConditions(new HashSet());
        }
        if ((spec & PopulateConstants.POPULATE_CURRENT_STATUSES) == 0) {
            process.setCurrentStatuses(new HashSet());
        }
        if ((spec & PopulateConstants.POPULATE_OPERANDS) == 0) {
            process.setOperands(new HashSet());
        }
        if ((spec & PopulateConstants.POPULATE_POLICIES) == 0) {
            process.setPolicies(new HashSet());
        }
        if ((spec & PopulateConstants.POPULATE_STATUSES) == 0) {
            process.setStatuses(new HashSet());
        }
        if ((spec & PopulateConstants.POPULATE_SUBPROCESSES) == 0) {
            process.setSubprocesses(new HashSet());
        }
        if ((spec & PopulateConstants.POPULATE_TIMERS) == 0) {
            process.setTimers(new ArrayList());
            process.setTimerIds(new ArrayList());
        }
    }
}
