/*
 * Retrofit client that posts a LoginRequest to the login server's /login. session stays null until
 * AuthActivity stores the session of a successful answer.
 */
package com.wellaren.manager;

import com.wellaren.model.login.LoginRequest;
import com.wellaren.model.login.LoginResponse;

import retrofit.RestAdapter;
import retrofit.http.Body;
import retrofit.http.POST;

/** The login server's client, and the session of the last successful login. */
public class LoginManager {
    public String session;
    public final Api api;

    public LoginManager(String serverUrl) {
        api = new RestAdapter.Builder().setEndpoint(serverUrl).build().create(Api.class);
    }

    public interface Api {
        @POST("/login")
        LoginResponse login(@Body LoginRequest request);
    }
}
