/*
 * The login server's answer; AuthActivity accepts only the status "SUCCESS".
 */
package com.wellaren.model.login;

/** Answer of the login server: "SUCCESS" with a session, or another status. */
public class LoginResponse {
    public String status;
    public String session;
}
