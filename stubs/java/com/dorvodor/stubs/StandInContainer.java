/*
 * Stands in for the EJB container (its JNDI naming and its homes), which these machines lack;
 * chosen with -Djava.naming.factory.initial=com.dorvodor.stubs.StandInContainer, together with
 * StandInNarrow for PortableRemoteObject.narrow. Its context binds, in this JVM, the front desk's
 * remote home at lsbpm/LsBpmEjbFrontDesk (or ejb.front.desk.jndi.name) and each service's local
 * home at <ejb.local.jndi.prefix>local/lsbpm/<Service> of LsBpmServices.properties; create() on a
 * home makes an EJB object over a new instance of the project's real bean (EJBFrontDeskBean,
 * <Service>Bean). For a cluster node (local-node.cluster-enabled) it also starts the RMI registry
 * named by java.naming.provider.url (rmi://host:port) in the file at local-node.jndi-properties.url
 * and binds there, at local-node.jndi-name, a front desk home that the other nodes call over RMI.
 */
package com.dorvodor.stubs;

import com.dorvodor.reactor.ReactorProperties;
import com.dorvodor.reactor.event.jgroups.JGroupsConfigurator;
import com.dorvodor.reactor.frontDesk.EJBFrontDesk;
import com.dorvodor.reactor.frontDesk.EJBFrontDeskBean;
import com.dorvodor.reactor.frontDesk.EJBFrontDeskHome;

import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URL;
import java.rmi.Remote;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StandInContainer implements InitialContextFactory {

    private static Log log = LogFactory.getLog(StandInContainer.class);

    private static final String[] SERVICES = {"AdminService", "AuthenticationService",
            "DirectoryService", "ProcessCommandService", "ProcessObjectService", "TimerService"};

    /** Homes by JNDI name, bound on first use */
    private static Map bindings;
    /** The registry of a cluster node, kept while the JVM runs */
    private static Registry registry;

    public Context getInitialContext(Hashtable environment) throws NamingException {
        final Map homes = bindings();
        return (Context) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {Context.class},
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        // Only lookup and close work; bind, list and every other Context method
                        // throw OperationNotSupportedException, unlike a container's naming
                        // context.
                        if (method.getName().equals("lookup")) {
                            Object home = homes.get(args[0].toString());
                            if (home == null) {
                                throw new NameNotFoundException(args[0] + " is not bound");
                            }
                            return home;
                        } else if (method.getName().equals("close")) {
                            return null;
                        }
                        throw new OperationNotSupportedException(method.getName());
                    }
                });
    }

    private static synchronized Map bindings() throws NamingException {
        if (bindings == null) {
            try {
                Properties settings = ReactorProperties.getProperties("LsBpmServices.properties");
                Map homes = new HashMap();
                homes.put(settings.getProperty("ejb.front.desk.jndi.name", "lsbpm/LsBpmEjbFrontDesk"),
                        home(EJBFrontDeskHome.class, EJBFrontDesk.class, EJBFrontDeskBean.class, null));
                // the name as the service wrappers build it
                String prefix = settings.getProperty("ejb.local.jndi.prefix", "");
                for (int i = 0; i < SERVICES.length; i++) {
                    String name = SERVICES[i];
                    String type = "com.dorvodor.reactor.services." + Character.toLowerCase(name.charAt(0))
                            + name.substring(1, name.length() - "Service".length()) + "." + name;
                    homes.put(prefix + "local/lsbpm/" + name, home(Class.forName(type + "Home"),
                            Class.forName(type), Class.forName(type + "Bean"), null));
                }
                if (Boolean.valueOf(settings.getProperty("local-node.cluster-enabled")).booleanValue()) {
                    startRegistry(settings);
                }
                bindings = homes;
            } catch (Exception e) {
                NamingException failure = new NamingException("The stand-in container cannot start: " + e);
                failure.setRootCause(e);
                throw failure;
            }
        }
        return bindings;
    }

    private static Object home(Class homeInterface, Class objectInterface, Class beanClass, RMIServerSocketFactory remote) {
        return Proxy.newProxyInstance(StandInContainer.class.getClassLoader(), new Class[] {homeInterface},
                new EJB(objectInterface, beanClass, null, remote));
    }

    /**
     * Starts the node's registry and binds its front desk home there, for
     * the other nodes of the cluster.
     */
    private static void startRegistry(Properties settings) throws Exception {
        Properties jndi = new Properties();
        InputStream in = new URL(settings.getProperty(JGroupsConfigurator.LOCAL_NODE_JNDI_PROPERTIES_URL_KEY)).openStream();
        jndi.load(in);
        in.close();
        URI provider = new URI(jndi.getProperty(Context.PROVIDER_URL));
        final InetAddress host = InetAddress.getByName(provider.getHost());
        // the address the stubs of this JVM's remote objects carry
        System.setProperty("java.rmi.server.hostname", host.getHostAddress());
        RMIServerSocketFactory sockets = new RMIServerSocketFactory() {
            public ServerSocket createServerSocket(int port) throws java.io.IOException {
                return new ServerSocket(port, 50, host);
            }
        };
        String name = settings.getProperty(JGroupsConfigurator.LOCAL_NODE_JNDI_NAME_KEY);
        Remote home = (Remote) home(EJBFrontDeskHome.class, EJBFrontDesk.class, EJBFrontDeskBean.class, sockets);
        UnicastRemoteObject.exportObject(home, 0, null, sockets);
        registry = LocateRegistry.createRegistry(provider.getPort(), null, sockets);
        registry.rebind(name, home);
        log.info("Front desk home " + name + " bound in the registry at " + provider);
    }

    /**
     * A home (no bean yet: create() makes an EJB object over a new bean) or an
     * EJB object (its methods go to its bean). Homes and objects reached over
     * RMI are exported with the server sockets given.
     */
    static class EJB implements InvocationHandler {

        private Class objectInterface;
        private Class beanClass;
        private Object bean;
        private RMIServerSocketFactory remote;

        EJB(Class objectInterface, Class beanClass, Object bean, RMIServerSocketFactory remote) {
            this.objectInterface = objectInterface;
            this.beanClass = beanClass;
            this.bean = bean;
            this.remote = remote;
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            try {
                if (bean == null && method.getName().equals("create")) {
                    Object newBean = beanClass.newInstance();
                    // Arguments of create are ignored and only the no-argument ejbCreate is
                    // called, whereas a container calls the ejbCreate matching create's
                    // parameters.
                    beanClass.getMethod("ejbCreate").invoke(newBean);
                    Object ejb = Proxy.newProxyInstance(StandInContainer.class.getClassLoader(),
                            new Class[] {objectInterface}, new EJB(objectInterface, beanClass, newBean, remote));
                    if (remote != null) {
                        UnicastRemoteObject.exportObject((Remote) ejb, 0, null, remote);
                    }
                    return ejb;
                } else if (bean != null) {
                    if (remote != null) {
                        log.info("Remote call " + method.getName() + "(" + args[0].getClass().getName() + ")");
                    }
                    // EJBObject methods such as remove or getHandle are also looked up on the
                    // bean, so they fail unless the bean declares them, instead of being handled
                    // by a container.
                    return beanClass.getMethod(method.getName(), method.getParameterTypes()).invoke(bean, args);
                }
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
            throw new UnsupportedOperationException(method.getName() + " is not offered by the stand-in container");
        }
    }
}
