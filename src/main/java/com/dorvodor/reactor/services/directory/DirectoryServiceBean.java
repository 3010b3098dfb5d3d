package com.dorvodor.reactor.services.directory;

import com.dorvodor.reactor.Responses;
import com.dorvodor.reactor.services.ServiceBean;
import com.dorvodor.reactor.services.ServiceRequestObj;
import com.dorvodor.reactor.services.ServiceResponseObj;

/**
 * The DirectoryService: looks users and their e-mail addresses up in the
 * user directory.
 */
public class DirectoryServiceBean extends ServiceBean {

    /**
     * <code>directory_get_user</code>: the user of <code>userid</code> under
     * <code>user</code>; <code>directory_lookup_email</code>: the e-mail
     * address of <code>username</code> under <code>email</code>. 420 for an
     * unknown user.
     */
    public ServiceResponseObj handleRequest(ServiceRequestObj request) {
        String type = request.getType();
        String userId;
        if ("directory_get_user".equals(type)) {
            // A missing parameter, or one that is not a String, gives a null id, which is looked
            // up like any other.
            userId = (String) request.getParameter("userid", String.class);
        } else if ("directory_lookup_email".equals(type)) {
            userId = (String) request.getParameter("username", String.class);
        } else {
            return new ServiceResponseObj(Responses.CODE405_BAD_REQUEST_TYPE, "Unknown request type " + type);
        }
        // Both request types look the user up by user id. directory_lookup_email takes that id
        // from "username".
        User user = UserDirectory.getUser(userId);
        if (user == null) {
            return new ServiceResponseObj(Responses.CODE420_NOT_FOUND, "No user " + userId);
        }
        ServiceResponseObj response = new ServiceResponseObj();
        if ("directory_get_user".equals(type)) {
            response.setReturnValue("user", user);
        } else {
            // A user without an e-mail address gives null, which setReturnValue drops, so the
            // response is 200 with no email value.
            response.setReturnValue("email", user.getEmail());
        }
        return response;
    }
}
