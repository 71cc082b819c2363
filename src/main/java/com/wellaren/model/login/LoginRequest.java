/*
 * The fields a login sends; a password login sets provider, username and password and leaves the
 * rest null.
 */
package com.wellaren.model.login;

import java.util.UUID;

/** Body of a login to the login server. */
public class LoginRequest {
    public UUID appId;
    public String provider;
    public String token;
    public String name;
    public String email;
    public String clientId;
    public String username;
    public String password;
}
