/*
 * Launcher screen: colours the action bar with the theme's ActionBarBgColor and, on first creation
 * only, puts a ForumAccountFragment for the forum module into the content container.
 */
package com.wellaren.activity;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.how.to.be.saved.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;

/** The launcher: the account screen of the forum module in the settings. */
public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationContext appContext = (ApplicationContext) getApplicationContext();
        getActionBar().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor(appContext.themeManager.theme.ActionBarBgColor)));
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            // The id comes from the same resource that ApplicationContext gives ForumManager, so
            // ForumManager.getModule finds this module instead of returning null.
            arguments.putLong("ARG_MODULE_ID", getResources().getInteger(R.integer.forum_module_id));
            Fragment fragment = new ForumAccountFragment();
            fragment.setArguments(arguments);
            getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    /** Builds the options menu again, so that it follows the signed-in state. */
    public void refreshNavigation() {
        invalidateOptionsMenu();
    }
}
