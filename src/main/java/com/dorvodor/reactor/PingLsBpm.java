package com.dorvodor.reactor;

import com.dorvodor.reactor.services.ServiceRequestObj;
import com.dorvodor.reactor.services.ServiceResponseObj;

public class PingLsBpm {

    private boolean verbose = false;

    public PingLsBpm() {
        // nothing to do
    }

    public boolean ping() {
        // Sends an admin ping through AdminService; success means the response did not report
        // failure.
        ServiceRequestObj request = new ServiceRequestObj("admin_ping_all", "test");
        log("Sending request: '" + request + "'");
        ServiceResponseObj response = request.send("AdminService");
        log("Got response: '" + response + "'");
        if (response.failed()) {
            return false;
        }
        return true;
    }

    /**
     * Sets whether or not status or error messages are output to 
     * the console triggered by the ping methods. If set to false
     * (set by default) no messages will be written, if set to true, 
     * all messages will be written as indicated by the method descriptions.
     */
    public void setVerbose(boolean value) {
        this.verbose = value;
    }

    public static void main(String[] args) {
        // print status messages?
        // default - yes
        // option to turn off with -q
        PingLsBpm test = new PingLsBpm();
        // Verbose is off only when the single argument is exactly "-q"; any other arguments leave
        // it on.
        test.setVerbose(args.length != 1 || !("-q".equals(args[0])));
        if (test.ping()) {
            System.err.println("Ping Succeeded.");
            // The exit status is 0 on success and 1 on failure, so scripts can test the result.
            System.exit(0);
        }
        else {
            System.err.println("Ping Failed.");
            System.exit(1);
        }
    }

    protected void log(String message) {
        if (this.verbose) {
            System.err.println(message);
        }
    }

}
