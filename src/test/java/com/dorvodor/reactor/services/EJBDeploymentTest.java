/*
 * Runs JUnit in a child JVM over the nested InEJBMode class with deployment.type set to EJB, and
 * fails with the child's output unless it exits with 0. Inside that JVM, the checks create a
 * definition through the EJB client and fetch a user through the directory wrapper.
 */
package com.dorvodor.reactor.services;

import static org.junit.Assert.assertEquals;

import com.dorvodor.reactor.JavaProcess;
import com.dorvodor.reactor.ReactorObjectId;
import com.dorvodor.reactor.TestDatabase;
import com.dorvodor.reactor.client.EJBReactorProxy;
import com.dorvodor.reactor.processMediation.Process;
import com.dorvodor.reactor.services.directory.DirectoryServiceWrapper;
import com.dorvodor.reactor.services.directory.User;

import java.util.Properties;

import org.junit.Test;

/**
 * The EJB deployment on the stand-in container (stubs/java). The deployment
 * type, the front desk and the wrappers' homes are kept per JVM, and the other
 * tests run NonEJB, so the checks (InEJBMode) run in a JVM of their own with
 * deployment.type=EJB.
 */
public class EJBDeploymentTest {

    @Test
    public void theEJBDeploymentRunsOnTheStandInContainer() throws Exception {
        // The database is made before the child starts and dropped in the finally block, so it
        // goes away even when the assertion fails.
        TestDatabase database = new TestDatabase();
        try {
            Properties ejb = new Properties();
            ejb.setProperty("deployment.type", "EJB");
            JavaProcess checks = new JavaProcess(JavaProcess.directory("ejb"), ejb,
                    "org.junit.runner.JUnitCore", InEJBMode.class.getName());
            int exitCode = checks.exitCode(120);
            // JUnitCore exits non-zero when any test fails, and the child's output is the
            // assertion message, so its failure report shows here.
            assertEquals(checks.output(), 0, exitCode);
        } finally {
            database.drop();
        }
    }

    public static class InEJBMode {

        @Test
        public void anEJBClientCreatesADefinitionAndGetsItBack() throws Exception {
            // Confirms that the child really picked up deployment.type=EJB; without this the
            // checks below could pass in another deployment mode.
            assertEquals(ServiceWrapper.EJB_TYPE, ServiceWrapper.getDeployType());
            EJBReactorProxy proxy = new EJBReactorProxy();
            proxy.login("ann", "ann");
            // The shared definition holds six objects: the process, its subprocess, an operand,
            // two statuses and a policy.
            assertEquals(6, proxy.createObjects(ProcessServicesTest.definition("E1", "Order")).size());
            assertEquals("Order", ((Process) proxy.get(new ReactorObjectId("E1"))).getLabel());
        }

        @Test
        public void theDirectoryWrapperFindsItsBean() throws Exception {
            ServiceRequestObj request = new ServiceRequestObj("directory_get_user", "test");
            request.setParameter("userid", "bob");
            ServiceResponseObj response = new DirectoryServiceWrapper().handleRequest(request);
            assertEquals("bob", ((User) response.getReturnValue("user", User.class)).getUserId());
        }
    }
}
