package com.dorvodor.reactor.services;

import com.dorvodor.reactor.LabelPath;
import com.dorvodor.reactor.ReactorObjectId;
import com.dorvodor.reactor.ReactorProperties;
import com.dorvodor.reactor.Responses;
import com.dorvodor.reactor.event.distribution.DistributionException;
import com.dorvodor.reactor.event.distribution.DistributionFacade;
import com.dorvodor.reactor.event.distribution.DistributionFacadeI;
import com.dorvodor.reactor.processMediation.Process;
import com.dorvodor.reactor.processMediation.ProcessMediationObject;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class ServiceWrapper {

	private static int deployTypeInt = 0;
	public final static int EJB_TYPE = 1;
	public final static int NON_EJB_TYPE = 2;

	private static Log log = LogFactory.getLog(ServiceWrapper.class);

	private static String EJB_LOCAL_JNDI_PREFIX = "ejb.local.jndi.prefix";

	private static String jndiPrefix = null;

	/** The parameters that name a process or object by id, and by label path */
	private static final String[] ID_NAMES = {"id", "processId", "objectId"};
	private static final String[] LABEL_PATH_NAMES = {"labelPath", "processLabelPath", "objectLabelPath"};

	/**
	 * Gets the log attribute of the ServiceWrapper class
	 * 
	 * @return The log value
	 */
	public static Log getLog() {
		return log;
	}

	/**
	 * Sets the log object of the ServiceWrapper class.
	 * 
	 * @param log The new log value
	 */
	public static void setLog(Log log) {
		ServiceWrapper.log = log;
	}

	/**
	 * Reads a property from the LsBpmServices.properties configuration file.
	 * 
	 * @exception ServiceLookupException if the configuration file is not found
	 */
	public static String getReactorServicesProperty(String propertyName)
			throws ServiceLookupException {
		Properties properties = ReactorProperties.getProperties("LsBpmServices.properties");
		if (!properties.isEmpty()) {
			return properties.getProperty(propertyName);
		} else {
			throw new ServiceLookupException(
					"Could not find configuration file: LsBpmServices.properties");
		}
	}

	public ServiceResponseObj serializeRequest(ServiceRequestObj request) {
		try {
			SerializableServiceRequest serializableRequest = new SerializableServiceRequest(
					this, request);
			// The request is wrapped with this wrapper and sent through the distribution facade,
			// and whatever comes back is the reply. A distribution failure becomes a 503 response,
			// not an exception.
			return (ServiceResponseObj) getDistributionFacade().handleEvent(
					serializableRequest);
		} catch (DistributionException e) {
			return new ServiceResponseObj(
					Responses.CODE503_SERVICE_UNAVAILABLE,
					"unable to distribute request '" + request.getType()
							+ "' from user '" + request.getUserID() + "':", e);
		}
	}

	public String getSerializationValue(ServiceRequestObj request)
			throws DistributionException {
		throw new DistributionException(
				"Should not distribute requests allocated to this type of service: "
						+ getClass().getName());
	}

	public abstract ServiceResponseObj handleRequest(ServiceRequestObj request);

	public boolean shouldSerializeRequest(ServiceRequestObj request) {
		return false;
	}

	/**
	 * Determine Deployment Structure EJB or Non-EJB
	 * 
	 * @return EJB_TYPE or NON_EJB_TYPE
	 * @exception ServiceLookupException if the configuration is missing or
	 *                holds an illegal deployment type
	 */
	public static int getDeployType() throws ServiceLookupException {
		// The result is cached after the first success, since the only valid values, 1 and 2, are
		// above zero. An illegal value is not cached, so the file is read and the exception thrown
		// again on every call.
		if (deployTypeInt > 0) {
			return deployTypeInt;
		}
		String deployTypeString = getReactorServicesProperty("deployment.type");
		// A missing property defaults to EJB. Matching ignores case, and both "NonEJB" and
		// "Non-EJB" are accepted.
		if (deployTypeString == null
				|| deployTypeString.equalsIgnoreCase("EJB")) {
			// default to EJB if property not set
			deployTypeInt = EJB_TYPE;
		} else if (deployTypeString.equalsIgnoreCase("NonEJB")
				|| deployTypeString.equalsIgnoreCase("Non-EJB")) {
			deployTypeInt = NON_EJB_TYPE;
		} else {
			throw new ServiceLookupException(
					"Illegal value '"
							+ deployTypeString
							+ "'for property 'deployment.type' "
							+ "in configuration file 'LsBpmServices.properties'.  Please "
							+ "specify 'EJB' or 'NonEJB'.");
		}
		return deployTypeInt;
	}

	/**
	 * Get the local JNDI prefix in which the Reactor EJBs are stored.
	 * 
	 * @return The jNDIPrefix value
	 * @exception ServiceLookupException if the configuration file is not found
	 */
	protected String getJNDIPrefix() throws ServiceLookupException {
		// A null property value is never cached, so the file is read again on each call until the
		// key appears.
		if (jndiPrefix == null) {
			jndiPrefix = getReactorServicesProperty(EJB_LOCAL_JNDI_PREFIX);
		}
		// Without the setting there is no prefix, rather than the text "null".
		return jndiPrefix == null ? "" : jndiPrefix;
	}

	protected DistributionFacadeI getDistributionFacade() {
		return DistributionFacade.getSoleInstance();
	}

	protected String getRootProcessIdentifier(ServiceRequestObj request)
			throws DistributionException {
		// The identifiers are tried in a fixed order: the id (id, processId, objectId), the label
		// path (labelPath, processLabelPath, objectLabelPath), then objects. The first one present
		// decides, and later ones are ignored.
		if (getIdentifier(request, ID_NAMES, Object.class) != null) {
			Object oid = getIdentifier(request, ID_NAMES, Object.class);
			String rid = null;
			if (oid instanceof ReactorObjectId) {
				rid = ((ReactorObjectId) oid).getId();
			} else {
				// A non-ReactorObjectId id must be a String, or this cast throws
				// ClassCastException.
				rid = (String) oid;
			}
			return getRootProcessIdForObject(rid);
		} else if (getIdentifier(request, LABEL_PATH_NAMES, LabelPath.class) != null) {
			LabelPath label = (LabelPath) getIdentifier(request, LABEL_PATH_NAMES, LabelPath.class);
			return getRootProcessIdForLabelPath(label);
		} else if (request.getParameter("objects",
				Set.class) != null) {
			Set objects = (Set) request.getParameter(
					"objects", Set.class);
			return getRootProcessIdForObjects(objects);
		}
		throw new DistributionException("No identifier in request...");
	}

	protected String getRootProcessIdForLabelPath(LabelPath labelPath) {
		return ReactorObjectId.getRootProcessId(labelPath);
	}

	protected String getRootProcessIdForObject(String rid) {
		return ReactorObjectId.getRootProcessId(rid);
	}

	protected String getRootProcessIdForObjects(Set objects)
			throws DistributionException {
		Set rootProcessIds = getRootProcessIdsForObjects(objects);
		// Distribution needs exactly one root process. An empty set and objects that span several
		// roots are both rejected.
		if (rootProcessIds.size() == 1) {
			return (String) rootProcessIds.iterator().next();
		} else if (rootProcessIds.size() < 1) {
			throw new DistributionException(
					"Cannot distribute a request with no root process ids...");
		} else {
			throw new DistributionException(
					"Cannot distribute a request with many root process ids...");
		}
	}

	protected Set getRootProcessIdsForObjects(Set objects) {
		// A set merges duplicate roots, so many objects in one process count as one id.
		Set rootProcessIds = new HashSet();
		Iterator objectIterator = objects.iterator();
		while (objectIterator.hasNext()) {
			ProcessMediationObject pmo = (ProcessMediationObject) objectIterator
					.next();
			String rootProcessId = pmo.getRootProcessId();
			// A process not stored yet knows no root: a root process is its own, a subprocess
			// has its parent's.
			if (rootProcessId == null && pmo instanceof Process) {
				Process process = (Process) pmo;
				rootProcessId = ReactorObjectId.getRootProcessId(process.getParent() == null
						? process.getId() : process.getParent().getId());
			}
			rootProcessIds.add(rootProcessId);
		}
		return rootProcessIds;
	}

	/**
	 * @return the first of the named parameters the request holds with the
	 *         type (AddStatus and RemoveStatus name their process by processId,
	 *         a ReactorObjectId, or processLabelPath; Lock and Unlock their
	 *         object by objectId or objectLabelPath), or null
	 */
	protected Object getIdentifier(ServiceRequestObj request, String[] names, Class type) {
		for (int i = 0; i < names.length; i++) {
			if (request.getParameter(names[i], type) != null) {
				return request.getParameter(names[i], type);
			}
		}
		return null;
	}

	protected boolean requestContainsProcessIdentifier(ServiceRequestObj request) {
		if (getIdentifier(request, ID_NAMES, Object.class) != null) {
			return true;
		} else if (getIdentifier(request, LABEL_PATH_NAMES, LabelPath.class) != null) {
			return true;
		} else if (request.getParameter("objects",
				Set.class) != null) {
			Set objects = (Set) request.getParameter(
					"objects", Set.class);
			Set processIds = getRootProcessIdsForObjects(objects);
			// For "objects" this answers true only for exactly one root, matching what
			// getRootProcessIdForObjects accepts.
			return processIds.size() == 1;
		}
		// Reached only when none of the identifier parameters is present.
		getLog().warn(
				"Unable to find identifier in request ("
						+ request.getType() + ")");
		if (getLog().isDebugEnabled()) {
			Iterator parameterNameIterator = request.getParameterNames()
					.iterator();
			while (parameterNameIterator.hasNext()) {
				String parameterName = (String) parameterNameIterator.next();
				Object parameter = request.getParameter(parameterName);
				if (getLog().isDebugEnabled()) {
					getLog().debug(parameterName + "=" + parameter);
				}
			}
		}
		return false;
	}
}
