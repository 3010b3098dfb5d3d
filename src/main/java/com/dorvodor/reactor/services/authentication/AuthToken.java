package com.dorvodor.reactor.services.authentication;

import java.io.Serializable;
import java.util.Date;

/**
 * The token a login gives a user: the token string, the user's name and the
 * time the token expires. Kept in the database (AuthToken.hbm.xml).
 */
public class AuthToken implements Serializable {

    private String token;
    private String userName;
    private Date expiration;

    /**
     * Hibernate needs this no-argument constructor to load tokens from the database.
     */
    public AuthToken() {
    }

    /**
     * The token string is the key the service looks tokens up by. A token is valid only while its
     * expiration is after the current time.
     */
    public AuthToken(String token, String userName, Date expiration) {
        this.token = token;
        this.userName = userName;
        this.expiration = expiration;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Date getExpiration() {
        return expiration;
    }

    public void setExpiration(Date expiration) {
        this.expiration = expiration;
    }
}
