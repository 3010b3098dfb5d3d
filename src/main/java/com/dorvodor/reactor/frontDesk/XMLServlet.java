/*
 * Serves the reactor's request protocol as XML over HTTP. A static table maps each request type,
 * and each query element under process_object_query, to its request class. Each POST is parsed,
 * turned into a fresh instance of that class with a label-path mapper, sent, and answered with the
 * response XML. Parse errors, unknown types and configuration failures come back as error response
 * documents rather than exceptions. main starts the front desk first, then serves this servlet in
 * embedded Jetty and blocks until the server stops.
 */
package com.dorvodor.reactor.frontDesk;

import com.dorvodor.reactor.FailedRequestException;
import com.dorvodor.reactor.LabelPathToIdMapper;
import com.dorvodor.reactor.ReactorProperties;
import com.dorvodor.reactor.ReactorResponse;
import com.dorvodor.reactor.Responses;
import com.dorvodor.reactor.XMLReactorResponse;
import com.dorvodor.reactor.requests.AddStatus;
import com.dorvodor.reactor.requests.CloneInstance;
import com.dorvodor.reactor.requests.Create;
import com.dorvodor.reactor.requests.Delete;
import com.dorvodor.reactor.requests.Get;
import com.dorvodor.reactor.requests.GetOperandIdsByLabelAndValue;
import com.dorvodor.reactor.requests.GetProcessIdsForOperandsByLabelAndValue;
import com.dorvodor.reactor.requests.GetUser;
import com.dorvodor.reactor.requests.Lock;
import com.dorvodor.reactor.requests.Login;
import com.dorvodor.reactor.requests.Logout;
import com.dorvodor.reactor.requests.Purge;
import com.dorvodor.reactor.requests.QueryAllObjects;
import com.dorvodor.reactor.requests.QueryGeneral;
import com.dorvodor.reactor.requests.QueryProcessTree;
import com.dorvodor.reactor.requests.QueryProcesses;
import com.dorvodor.reactor.requests.ReactorRequest;
import com.dorvodor.reactor.requests.RemoveStatus;
import com.dorvodor.reactor.requests.SetACL;
import com.dorvodor.reactor.requests.SetObjects;
import com.dorvodor.reactor.requests.Start;
import com.dorvodor.reactor.requests.Stop;
import com.dorvodor.reactor.requests.Unlock;
import com.dorvodor.reactor.requests.WorklistQuery;
import com.dorvodor.xml.XMLObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.jdom.Element;

/**
 * The front desk for XML over HTTP: each POST holds a reactor_request
 * document, which is read into its request class, sent to the front desk of
 * this JVM, and answered with the response document. <code>main</code> starts
 * the server: the front desk, then this servlet in embedded Jetty at
 * <code>frontdesk.url</code> of frontDesk.properties, or at the URL given as
 * the first argument.
 */
public class XMLServlet extends HttpServlet {

    private static Log log = LogFactory.getLog(XMLServlet.class);

    /** Request classes by request type */
    private static Map requestClasses = new HashMap();
    /** Query request classes by the element under parameters/query */
    private static Map queryClasses = new HashMap();

    static {
        // Each class is keyed by the request type a new instance reports, so each needs a public
        // no-argument constructor. If two classes report the same type, the later one in this
        // array wins.
        Class[] classes = {AddStatus.class, CloneInstance.class, Create.class, Delete.class,
                Get.class, GetOperandIdsByLabelAndValue.class,
                GetProcessIdsForOperandsByLabelAndValue.class, GetUser.class, Lock.class,
                Login.class, Logout.class, Purge.class, RemoveStatus.class, SetACL.class,
                SetObjects.class, Start.class, Stop.class, Unlock.class};
        for (int i = 0; i < classes.length; i++) {
            requestClasses.put(newRequest(classes[i]).getRequestType(), classes[i]);
        }
        // Keyed by the name of the first element under parameters/query, not by request_type.
        queryClasses.put("general_query", QueryGeneral.class);
        queryClasses.put("processes", QueryProcesses.class);
        queryClasses.put("process_tree", QueryProcessTree.class);
        queryClasses.put("all_objects", QueryAllObjects.class);
        queryClasses.put("worklist_query", WorklistQuery.class);
    }

    /**
     * Any reflective failure becomes an IllegalStateException; thrown from the static block, it
     * stops the class from loading.
     */
    private static ReactorRequest newRequest(Class requestClass) {
        try {
            return (ReactorRequest) requestClass.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Cannot create a " + requestClass.getName() + ": " + e);
        }
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
        InputStream in = request.getInputStream();
        // Reads the whole body and decodes it as UTF-8. The servlet sets no status, so error
        // documents go out with the default status of 200.
        String answer = handleRequest(new String(in.readAllBytes(), "UTF-8"));
        response.setContentType("text/xml; charset=UTF-8");
        response.getOutputStream().write(answer.getBytes("UTF-8"));
    }

    /**
     * Answers a reactor_request document with a response document.
     */
    public String handleRequest(String xml) {
        XMLObject in = new XMLObject(xml);
        Element root = in.toElement();
        // A null root element is answered with code 407, carrying the parser's exception text.
        if (root == null) {
            return new XMLReactorResponse(Responses.CODE407_COULD_NOT_PARSE_REQUEST, "Could not parse the request: " + in.getJDOMException()).toString();
        }
        // With no request_type element, this is null, HashMap.get(null) finds nothing, and the
        // answer is 405 "Unknown request type: null".
        String requestType = root.getChildTextTrim("request_type");
        Element params = root.getChild("parameters");
        Class requestClass = (Class) requestClasses.get(requestType);
        // Only the first child under query selects the class. For example,
        // <query><processes/>...</query> gives QueryProcesses. An unlisted element name gives null
        // and a 405. With an empty query, the class found by request_type stays.
        if ("process_object_query".equals(requestType) && params != null && params.getChild("query") != null) {
            List query = params.getChild("query").getChildren();
            if (!query.isEmpty()) {
                requestClass = (Class) queryClasses.get(((Element) query.get(0)).getName());
            }
        }
        if (requestClass == null) {
            return new XMLReactorResponse(Responses.CODE405_BAD_REQUEST_TYPE, "Unknown request type: " + requestType).toString();
        }
        ReactorRequest reactorRequest = newRequest(requestClass);
        LabelPathToIdMapper mapper;
        // Create requests get a mapper that can also create objects. The presence of a
        // definitions_only element, whatever its content, sets the flag.
        if (reactorRequest instanceof Create) {
            FrontDeskLabelPathToIdMapperAndCreator creator = new FrontDeskLabelPathToIdMapperAndCreator();
            creator.setDefinitionsOnly(params != null && params.getChild("definitions_only") != null);
            mapper = creator;
        } else {
            mapper = new FrontDeskLabelPathToIdMapper();
        }
        // send is reached only after configuration succeeds. A FailedRequestException is answered
        // from the exception itself.
        try {
            reactorRequest.configureFromXML(in, mapper);
        } catch (FailedRequestException e) {
            return new XMLReactorResponse(e).toString();
        }
        ReactorResponse reactorResponse = reactorRequest.send();
        // When use_id_object_references is present, null is passed in place of the
        // id-to-label-path mapper.
        boolean useIds = params != null && params.getChild("use_id_object_references") != null;
        if (log.isDebugEnabled()) {
            log.debug("XML request " + requestType + " answered " + reactorResponse.getCodeNumber());
        }
        return reactorRequest.createResponseXML(reactorResponse,
                useIds ? null : new FrontDeskIdToLabelPathMapper()).toString();
    }

    /**
     * Serves this servlet at the URL (its host, port and path) in embedded
     * Jetty; port 0 takes a free port.
     */
    public static Server start(URL url) throws Exception {
        // A URL without an explicit port gives getPort() -1, which InetSocketAddress rejects with
        // IllegalArgumentException.
        Server server = new Server(new InetSocketAddress(url.getHost(), url.getPort()));
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
        context.addServlet(new ServletHolder(new XMLServlet()), url.getPath());
        server.setHandler(context);
        // Returns once Jetty is running. The caller must join or stop the server.
        server.start();
        return server;
    }

    /**
     * Starts the server: the front desk in this JVM, then the servlet.
     *
     * @param args optionally the URL to serve at instead of frontdesk.url
     */
    public static void main(String[] args) throws Exception {
        // The front desk starts before Jetty, so no request can arrive before it runs.
        new NonEJBFrontDeskWrapper().startReactor();
        URL url = new URL(args.length > 0 ? args[0] : ReactorProperties.getFrontDeskURL());
        Server server = start(url);
        log.info("Serving XML requests at " + url);
        // Blocks the main thread until Jetty stops, keeping the JVM serving.
        server.join();
    }
}
