/*
 * Stands in for the ORB's implementation of javax.rmi.PortableRemoteObject, which these machines
 * lack; chosen with -Djavax.rmi.CORBA.PortableRemoteObjectClass=com.dorvodor.stubs.StandInNarrow.
 * Only narrow is offered: it hands the object back when it already is of the asked type, as the
 * homes of StandInContainer and the RMI stubs of remote homes are.
 */
package com.dorvodor.stubs;

import java.rmi.Remote;

import javax.rmi.CORBA.PortableRemoteObjectDelegate;

public class StandInNarrow implements PortableRemoteObjectDelegate {

    public Object narrow(Object narrowFrom, Class narrowTo) {
        // Unlike the ORB's narrow, this never converts a stub; it only casts.
        if (narrowTo.isInstance(narrowFrom)) {
            return narrowFrom;
        }
        throw new ClassCastException(narrowFrom + " is not a " + narrowTo.getName());
    }

    public void exportObject(Remote obj) {
        throw new UnsupportedOperationException("exportObject");
    }

    public Remote toStub(Remote obj) {
        throw new UnsupportedOperationException("toStub");
    }

    public void unexportObject(Remote obj) {
        throw new UnsupportedOperationException("unexportObject");
    }

    public void connect(Remote target, Remote source) {
        throw new UnsupportedOperationException("connect");
    }
}
