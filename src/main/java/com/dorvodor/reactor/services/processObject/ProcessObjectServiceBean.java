package com.dorvodor.reactor.services.processObject;

import com.dorvodor.reactor.LabelPath;
import com.dorvodor.reactor.processMediation.ACL;
import com.dorvodor.reactor.processMediation.Process;
import com.dorvodor.reactor.processMediation.ProcessMediationObject;
import com.dorvodor.reactor.requests.PopulateConstants;
import com.dorvodor.reactor.services.ServiceBean;
import com.dorvodor.reactor.services.ServiceRequestObj;
import com.dorvodor.reactor.services.ServiceResponseObj;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import net.sf.hibernate.Session;

/**
 * The ProcessObjectService: reads stored process objects, and maps label
 * paths to ids and back.
 */
public class ProcessObjectServiceBean extends ServiceBean {

    public ServiceResponseObj handleRequest(final ServiceRequestObj request) {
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
                    response.setReturnValue("resultSet", store.getIdSet(
                            (LabelPath) request.getParameter("labelPath", LabelPath.class), filterClass,
                            definitionsOnly != null && definitionsOnly.booleanValue()));
                    return response;
                } else if ("process_object_id_to_label_path".equals(type)) {
                    String id = (String) request.getParameter("id", String.class);
                    LabelPath labelPath = store.getLabelPath(id);
                    if (labelPath == null) {
                        return new ServiceResponseObj(420, "No object " + id);
                    }
                    ServiceResponseObj response = new ServiceResponseObj();
                    response.setReturnValue("labelPath", labelPath);
                    return response;
                }
                return new ServiceResponseObj(501, "Not implemented: " + type);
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
            type = ProcessMediationObject.class;
        }
        String id = store.getId(request, "id", "labelPath", type);
        ProcessMediationObject object = id == null ? null : store.get(id, type);
        if (object == null) {
            return new ServiceResponseObj(420, "No " + type.getName() + " " + id);
        }
        Integer spec = (Integer) request.getParameter("populationSpec", Integer.class);
        populate(object, spec == null ? PopulateConstants.POPULATE_ALL : spec.intValue());
        ServiceResponseObj response = new ServiceResponseObj();
        response.setReturnValue("object", object);
        return response;
    }

    /**
     * Leaves out of a loaded object what the population spec (the bits of
     * PopulateConstants) does not ask for.
     */
    static void populate(ProcessMediationObject object, int spec) {
        if ((spec & PopulateConstants.POPULATE_ACLS) == 0) {
            object.setACL(new ACL());
        }
        if ((spec & PopulateConstants.POPULATE_ATTRIBUTES) == 0) {
            for (Iterator i = new ArrayList(object.getAttributeKeys()).iterator(); i.hasNext();) {
                object.removeAttribute((String) i.next());
            }
        }
        if ((spec & PopulateConstants.POPULATE_METADATA) == 0) {
            for (Iterator i = new ArrayList(object.getMetadataKeys()).iterator(); i.hasNext();) {
                object.removeMetadata((String) i.next());
            }
        }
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
