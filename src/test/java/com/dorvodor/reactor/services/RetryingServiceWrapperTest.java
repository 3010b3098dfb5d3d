/*
 * Checks that RetryingServiceWrapper retries a request whose target answers 503. The number of
 * retries is read from LsBpmServices.properties for each request type, with a default for other
 * types. A second test checks that serializeRequest, with no cluster, runs the request on the
 * target in this JVM. Flaky counts its calls and answers 503 for the first N of them, and send
 * wraps one Flaky and returns the code it ends with. The retry settings are static, so the test
 * loads them from a temporary folder and then reloads them with the original context class loader.
 */
package com.dorvodor.reactor.services;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.net.URLClassLoader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RetryingServiceWrapperTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A service that is unavailable (503) for its first few requests. */
    static class Flaky extends ServiceWrapper {
        int unavailable;
        int calls;

        Flaky(int unavailable) {
            this.unavailable = unavailable;
        }

        public ServiceResponseObj handleRequest(ServiceRequestObj request) {
            // The post-increment compares the count from before this call, so Flaky(3) answers 503
            // on calls 0, 1 and 2 and answers 200 from the fourth call on.
            return new ServiceResponseObj(calls++ < unavailable ? 503 : 200);
        }

        public String getSerializationValue(ServiceRequestObj request) {
            return "polygenelubricants"; // its hash is Integer.MIN_VALUE
        }
    }

    static int send(Flaky target, String type) {
        return new RetryingServiceWrapper(target).handleRequest(new ServiceRequestObj(type, "ann"))
                .getCodeNumber();
    }

    @Test
    public void retriesWhileUnavailable() throws Exception {
        File settings = new File(folder.getRoot(), "LsBpmServices.properties");
        FileWriter w = new FileWriter(settings);
        w.write("retries.default=1\nretries.process_command_set=2\n");
        w.close();
        Thread thread = Thread.currentThread();
        ClassLoader loader = thread.getContextClassLoader();
        // A URLClassLoader with a null parent sees only the temporary folder, so the file written
        // above is the one found. The old loader is put back in finally, even when the load
        // throws.
        thread.setContextClassLoader(new URLClassLoader(new URL[] {folder.getRoot().toURI().toURL()}, null));
        try {
            RetryingServiceWrapper.initializePerRequestRetries();
        } finally {
            thread.setContextClassLoader(loader);
        }
        try {
            Flaky set = new Flaky(3);
            // With retries.process_command_set=2 there are three attempts, and all of them fall
            // inside Flaky(3)'s unavailable window. So the last 503 is returned and calls ends at
            // 3.
            assertEquals(503, send(set, "process_command_set"));
            assertEquals(3, set.calls);
            Flaky other = new Flaky(1);
            // process_command_start has no key of its own, so retries.default=1 gives two
            // attempts: 503 first, then 200.
            assertEquals(200, send(other, "process_command_start"));
            assertEquals(2, other.calls);
        } finally {
            // Reloading after the loader is restored drops the temporary keys, and the check below
            // expects a single attempt.
            RetryingServiceWrapper.initializePerRequestRetries();
        }
        // without retries.* keys: one attempt
        Flaky once = new Flaky(1);
        assertEquals(503, send(once, "process_command_set"));
        assertEquals(1, once.calls);
    }

    /** A distributed request runs on this node when there is no cluster. */
    @Test
    public void distributedRequestRunsLocally() throws Exception {
        Flaky target = new Flaky(0);
        ServiceRequestObj request = new ServiceRequestObj("process_command_start", "ann");
        // With no cluster the request goes to the target itself, so it is called exactly once.
        assertEquals(200, new RetryingServiceWrapper(target).serializeRequest(request).getCodeNumber());
        assertEquals(1, target.calls);
        assertEquals(0, new SerializableServiceRequest(target, request).getDistributionCode());
    }
}
