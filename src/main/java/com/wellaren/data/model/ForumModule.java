/*
 * Holds one forum module's fixed id and server URL, plus the Config and User that ForumManager
 * loads into it. The query methods turn the "1" flags into booleans.
 */
package com.wellaren.data.model;

/** A forum module: its server, and the config and signed-in user loaded from it. Flags are "1" or "0". */
public class ForumModule {
    public final long id;
    public final String url;
    public Config config;
    public User user;

    public ForumModule(long id, String url) {
        this.id = id;
        this.url = url;
    }

    public boolean isSignedIn() {
        return user != null;
    }

    public boolean isRestricted() {
        // A user counts as restricted only while signed in and with restricted exactly "1"; null
        // and "0" both mean not restricted.
        return isSignedIn() && "1".equals(user.restricted);
    }

    public boolean supportsGuestSearch() {
        // Until a config is loaded, every feature reads as off.
        return config != null && "1".equals(config.guestSearchEnabled);
    }

    public boolean supportsMessages() {
        return config != null && "1".equals(config.messagesEnabled);
    }

    public boolean supportsConversations() {
        return config != null && "1".equals(config.conversationsEnabled);
    }

    public static class Config {
        public String guestPeopleEnabled;
        public String guestSearchEnabled;
        public String signUpEnabled;
        public String messagesEnabled;
        public String conversationsEnabled;
    }

    public static class User {
        public String userId;
        public String userName;
        public String avatarUrl;
        public String restricted;
    }
}
