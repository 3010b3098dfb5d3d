package com.dorvodor.reactor.requests;

import com.dorvodor.reactor.ReactorResponse;
import com.dorvodor.reactor.Responses;

/**
 * Holds the id of the new process instance as a String under the key below,
 * which is also the element name in the return XML; a new instance has result
 * code 200.
 */
public class CloneInstanceResponse extends ReactorResponse {

    /**
     * parseReturnValues and createRtnValXML read and write this key as the element name.
     */
    public static final String INSTANCE_ID_PARM = "instance_id";

    public CloneInstanceResponse() {
        super(Responses.CODE200_OK);
    }

    public CloneInstanceResponse(int resultCode, String debugInfo, Throwable err) {
        super(resultCode, debugInfo, err);
    }

    public CloneInstanceResponse(int resultCode, String debugInfo) {
        super(resultCode, debugInfo);
    }

    /**
     * The id is kept as a String and is never parsed.
     */
    public void setInstanceId(String value) {
        setReturnValue(INSTANCE_ID_PARM, value);
    }

    public String getInstanceId() {
        return (String) getReturnValue(INSTANCE_ID_PARM, String.class);
    }
}
