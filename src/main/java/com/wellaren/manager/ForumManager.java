/*
 * Keeps one ForumModule and a Retrofit client built for its URL. loadConfig and loadUser fill in
 * the module's config and user, and signOut asks the server to end the session set through
 * setSession. Every call blocks on the network, and Retrofit errors reach the caller.
 */
package com.wellaren.manager;

import com.wellaren.data.model.ForumModule;

import retrofit.RestAdapter;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * The forum module and its server: loads the module's config and signed-in user, for the current
 * session, and ends that session. Calls block, so they run off the main thread.
 */
public class ForumManager {
    public String sessionId;
    public String sessionToken;
    private final ForumModule module;
    private final Api api;

    public ForumManager(ForumModule module) {
        this.module = module;
        api = new RestAdapter.Builder().setEndpoint(module.url).build().create(Api.class);
    }

    /**
     * Only the held module's id matches and any other id gives null. loadConfig and loadUser write
     * into the result, so they need that id.
     */
    public ForumModule getModule(long moduleId) {
        return moduleId == module.id ? module : null;
    }

    public void loadConfig(long moduleId) {
        getModule(moduleId).config = api.config();
    }

    /** Without a session, or with one the server does not know, no user is signed in. */
    public void loadUser(long moduleId) {
        // Both parts of the session must be set; otherwise user is cleared without a request.
        getModule(moduleId).user = hasSession() ? api.user(sessionId, sessionToken) : null;
    }

    /** Returns whether the server ended the current session. */
    public boolean signOut(long moduleId) {
        // Without a session no request is made and the result is false. Either way, sessionId and
        // sessionToken stay as they are.
        return hasSession() && api.signOut(sessionId, sessionToken);
    }

    public boolean hasSession() {
        return sessionId != null && sessionToken != null;
    }

    public void setSession(String sessionId, String sessionToken) {
        this.sessionId = sessionId;
        this.sessionToken = sessionToken;
    }

    interface Api {
        @GET("/config")
        ForumModule.Config config();

        @GET("/user")
        ForumModule.User user(@Query("sessionId") String sessionId, @Query("sessionToken") String sessionToken);

        @DELETE("/session")
        boolean signOut(@Query("sessionId") String sessionId, @Query("sessionToken") String sessionToken);
    }
}
