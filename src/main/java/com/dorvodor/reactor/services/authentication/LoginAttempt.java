package com.dorvodor.reactor.services.authentication;

import java.io.Serializable;

/**
 * A user name and the password given to log in with it.
 */
public class LoginAttempt implements Serializable {

    private String username;
    private String password;

    /**
     * Either field may be null. checkPassword never accepts a null password.
     */
    public LoginAttempt(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
