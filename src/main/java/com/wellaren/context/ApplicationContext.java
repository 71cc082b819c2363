/*
 * Builds the shared managers once per process, in onCreate, before any activity starts, using
 * string and integer resources. Screens and tests cast the Application to this class to reach
 * them. The login server and the forum server each get a client of their own.
 */
package com.wellaren.context;

import android.app.Application;
import android.content.Intent;

import com.how.to.be.saved.R;
import com.wellaren.data.model.ForumModule;
import com.wellaren.manager.ForumManager;
import com.wellaren.manager.ForumPreferences;
import com.wellaren.manager.LoginManager;
import com.wellaren.manager.ThemeManager;

/** The application: holds the managers, made from the settings in res/values/settings.xml. */
public class ApplicationContext extends Application {
    public LoginManager loginManager;
    public ThemeManager themeManager;
    public ForumManager forumManager;
    public ForumPreferences forumPreferences;

    @Override
    public void onCreate() {
        super.onCreate();
        loginManager = new LoginManager(getString(R.string.login_server_url));
        themeManager = new ThemeManager(this);
        // This is the same module id that MainActivity passes as ARG_MODULE_ID, so
        // ForumManager.getModule matches it.
        forumManager = new ForumManager(new ForumModule(getResources().getInteger(R.integer.forum_module_id),
                getString(R.string.forum_server_url)));
        forumPreferences = new ForumPreferences(this);
    }

    /** Screens are started from here, outside any activity's task, so each gets a task of its own. */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
