/*
 * Robolectric tests that launch MainActivity, whose content fragment is a ForumAccountFragment,
 * against a local HTTP server that Host starts before each test, and check the rows of the account
 * and forum cards, their theming, the screens their taps open, the options menu, sign-out and
 * refresh. A test first steers the app's shared state: it stores a session through signIn, sets
 * module.config or module.user, changes the theme or replaces app.forumManager. Only then does it
 * call start(), which builds the activity and waits for the cards. The helpers read each
 * CardViewNative by child index, with the header at 0 and the rows after it. They tap a row by its
 * label and then drain the main looper before asserting on started intents, dialogs or views.
 */
package com.wellaren.forum.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.how.to.be.saved.R;
import com.sun.net.httpserver.HttpServer;
import com.wellaren.Host;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.model.ForumModule;
import com.wellaren.manager.ForumManager;

import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ForumAccountFragmentTest {
    private final ApplicationContext app = (ApplicationContext) RuntimeEnvironment.getApplication();
    /**
     * The module id comes from a resource, so it is the same id the app uses. assertOpened and
     * assertOpenedForResult expect every launched intent to carry it as ARG_MODULE_ID.
     */
    private final long moduleId = app.getResources().getInteger(R.integer.forum_module_id);
    /**
     * This is the module object the screen reads. Tests change its config and user fields in place
     * to choose which rows appear.
     */
    private final ForumModule module = app.forumManager.getModule(moduleId);
    private HttpServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void startServer() throws Exception {
        // Each test gets a fresh server. The After method stops whichever server the field holds
        // at that point.
        server = Host.startServer();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * This only writes the session id and token into preferences and contacts no server. The
     * screen sees them only when it next builds or refreshes its cards, so call it before start(),
     * a refresh or a result that rebuilds.
     */
    private void signIn(String sessionId, String sessionToken) {
        app.forumPreferences.setSessionId(module, sessionId);
        app.forumPreferences.setSessionToken(module, sessionToken);
    }

    /**
     * The flags are strings. The tests use "1" for on and "0" for off.
     */
    private ForumModule.Config config(String guestPeople, String signUp, String messages, String conversations) {
        ForumModule.Config config = new ForumModule.Config();
        config.guestPeopleEnabled = guestPeople;
        config.signUpEnabled = signUp;
        config.messagesEnabled = messages;
        config.conversationsEnabled = conversations;
        return config;
    }

    private ForumModule.User user(String restricted) {
        ForumModule.User user = new ForumModule.User();
        user.userName = "carol";
        user.restricted = restricted;
        return user;
    }

    /** Starts the screen and waits until its cards are built. */
    private void start() throws Exception {
        // A second start() in the same test tears down the earlier activity and its fragment
        // before building a new one.
        if (controller != null) {
            controller.destroy();
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The cards are filled asynchronously, so the row helpers would see empty views without
        // this wait. The forum card having a card is taken as the sign that building is done.
        Host.waitFor(() -> card(R.id.card_forum).getCard() != null);
    }

    private ForumAccountFragment fragment() {
        return (ForumAccountFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private CardViewNative card(int id) {
        return activity.findViewById(id);
    }

    private List<String> rows(int cardId) {
        List<String> labels = new ArrayList<>();
        CardViewNative card = card(cardId);
        // Child 0 is the card header, so rows start at index 1. A signed-out account card holds
        // the header, then Sign in, then Sign up, which gives ["Sign in", "Sign up"].
        for (int i = 1; i < card.getChildCount(); i++) {
            labels.add(((TextView) card.getChildAt(i).findViewById(R.id.row_label)).getText().toString());
        }
        return labels;
    }

    private void tap(int cardId, int label) {
        // The label's index among the rows plus one skips the header. "Sign up" at row index 1 is
        // clicked as child 2. A label that is not present gives -1 and so clicks the header.
        int row = rows(cardId).indexOf(app.getString(label));
        card(cardId).getChildAt(row + 1).performClick();
        // This runs the tasks the click posted, so the started intent or dialog exists before the
        // test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View header(int id) {
        return card(R.id.card_account).getChildAt(0).findViewById(id);
    }

    private void assertOpened(Class<?> screen, String... extras) {
        // Each call takes the oldest launch not yet checked, so the assertOpened calls must follow
        // the order of the taps.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(moduleId, intent.getLongExtra("ARG_MODULE_ID", -1));
        // The extras come as key/value pairs. ("ARG_USER_NAME", "alice", "ARG_USER_ID", "1")
        // checks two string extras.
        for (int i = 0; i < extras.length; i += 2) {
            assertEquals(extras[i + 1], intent.getStringExtra(extras[i]));
        }
    }

    private void assertOpenedForResult(Class<?> screen, int requestCode) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(screen.getName(), request.intent.getComponent().getClassName());
        assertEquals(moduleId, request.intent.getLongExtra("ARG_MODULE_ID", -1));
        assertEquals(requestCode, request.requestCode);
    }

    /** The options menu as the fragment makes it. */
    private Menu optionsMenu() {
        // An empty menu from a PopupMenu lets the fragment fill a menu outside the action bar. The
        // test can then read item visibility and icons again after changing the theme, without
        // restarting the activity.
        Menu menu = new PopupMenu(activity, null).getMenu();
        fragment().onCreateOptionsMenu(menu, activity.getMenuInflater());
        return menu;
    }

    @Test
    public void signedOutScreenOffersSignInAndSignUp() throws Exception {
        start();
        assertEquals(Arrays.asList("Sign in", "Sign up"), rows(R.id.card_account));
        assertEquals(Arrays.asList("Statistics"), rows(R.id.card_forum));
        assertEquals("Account", ((TextView) header(R.id.card_header_title)).getText().toString());
        assertEquals(R.drawable.default_avatar_light,
                shadowOf(((ImageView) header(R.id.card_header_ico)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
    }

    @Test
    public void storedSessionShowsTheMember() throws Exception {
        signIn("session-alice", "token-alice");
        start();
        assertEquals(Arrays.asList("Messages", "Conversations", "Profile", "Sign out"), rows(R.id.card_account));
        assertEquals(Arrays.asList("People", "Statistics"), rows(R.id.card_forum));
        assertEquals("alice", ((TextView) header(R.id.card_header_title)).getText().toString());
        ImageView avatar = (ImageView) header(R.id.card_header_ico);
        // The avatar arrives after the header text, so the test waits for a drawable instead of
        // asserting at once.
        Host.waitFor(() -> avatar.getDrawable() != null);
    }

    @Test
    public void darkThemeUsesTheDarkLayouts() throws Exception {
        // The theme is set before start() because the fragment picks its layouts and colors when
        // it builds.
        app.themeManager.theme.PrimaryBgColor = "DARK";
        start();
        assertEquals(0xFF212121, ((ColorDrawable) fragment().getView().getBackground()).getColor());
        View row = card(R.id.card_account).getChildAt(1);
        assertEquals(0xFF424242, ((ColorDrawable) row.getBackground()).getColor());
        assertEquals(app.getColor(R.color.theme_dark_title),
                ((TextView) header(R.id.card_header_title)).getCurrentTextColor());
        assertEquals(R.drawable.default_avatar_dark,
                shadowOf(((ImageView) header(R.id.card_header_ico)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void rowsFollowTheForumFlagsAndTheMember() throws Exception {
        // No config (the server is down): no People, Sign up, Messages or Conversations.
        server.stop(0);
        // No session is stored here, yet Profile and Sign out appear, so the member rows follow
        // module.user.
        module.user = user("0");
        start();
        assertEquals(Arrays.asList("Profile", "Sign out"), rows(R.id.card_account));
        assertEquals(Arrays.asList("Statistics"), rows(R.id.card_forum));
        // The new server is assigned to the field so that the After method stops the running one,
        // not the stopped one.
        server = Host.startServer();
        // A restricted member sees no People, even when guests do; messages and conversations can be off.
        module.config = config("1", "1", "0", "0");
        module.user = user("1");
        start();
        assertEquals(Arrays.asList("Profile", "Sign out"), rows(R.id.card_account));
        assertEquals(Arrays.asList("Statistics"), rows(R.id.card_forum));
        // Guests see People when the forum allows it; sign-up can be off.
        module.config = config("1", "0", "1", "1");
        module.user = null;
        start();
        assertEquals(Arrays.asList("Sign in"), rows(R.id.card_account));
        assertEquals(Arrays.asList("People", "Statistics"), rows(R.id.card_forum));
    }

    @Test
    public void rowsOpenTheirScreens() throws Exception {
        start();
        tap(R.id.card_forum, R.string.statistics);
        assertOpened(ForumStatisticsActivity.class);
        tap(R.id.card_account, R.string.sign_in);
        // Sign in uses request code 3 and sign up uses 7. A result for 3 with code 0 does not
        // rebuild the cards, as the last test shows.
        assertOpenedForResult(ForumSignInActivity.class, 3);
        tap(R.id.card_account, R.string.sign_up);
        assertOpenedForResult(ForumSignUpActivity.class, 7);

        signIn("session-alice", "token-alice");
        start();
        tap(R.id.card_account, R.string.messages);
        assertOpened(ForumMessageActivity.class);
        tap(R.id.card_account, R.string.conversations);
        assertOpened(ForumConversationActivity.class);
        tap(R.id.card_account, R.string.profile);
        // The profile screen gets the member's name and id as string extras. Both come from what
        // the server returns for alice's session.
        assertOpened(ForumProfileActivity.class, "ARG_USER_NAME", "alice", "ARG_USER_ID", "1");
        tap(R.id.card_forum, R.string.people);
        assertOpened(ForumPeopleActivity.class);
    }

    @Test
    public void signOutAsksThenEndsTheSessionEverywhere() throws Exception {
        signIn("session-alice", "token-alice");
        start();
        // This rebuilds the activity's menu for the signed-in state before its search item is
        // read.
        activity.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertTrue(menu.findItem(R.id.menu_search).isVisible());

        tap(R.id.card_account, R.string.sign_out);
        // The negative button cancels, so the session stays in both the module and the
        // preferences.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(module.isSignedIn());
        assertEquals("session-alice", app.forumPreferences.getSessionId(module));

        tap(R.id.card_account, R.string.sign_out);
        // The positive button clears the module state and both stored values as soon as the
        // dialog's tasks run. The manager's own session id is cleared later, hence the wait below.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(module.isSignedIn());
        assertNull(app.forumPreferences.getSessionId(module));
        assertNull(app.forumPreferences.getSessionToken(module));
        Host.waitFor(() -> app.forumManager.sessionId == null);
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).isVisible());
        // A fresh manager that reuses the old id and token loads no user, which the test expects
        // as proof that the session ended on the server too.
        ForumManager probe = new ForumManager(new ForumModule(moduleId, module.url));
        probe.setSession("session-alice", "token-alice");
        probe.loadUser(moduleId);
        assertNull(probe.getModule(moduleId).user);
    }

    @Test
    public void refreshRebuildsTheCardsOneLoadAtATime() throws Exception {
        start();
        // The screen was built signed out, so this stored session only shows up once the refresh
        // reloads.
        signIn("session-alice", "token-alice");
        final CountDownLatch release = new CountDownLatch(1);
        final AtomicInteger loads = new AtomicInteger();
        // This replacement counts loadUser calls and holds each one on the latch. It must run off
        // the main thread, or the first refresh click would never return.
        app.forumManager = new ForumManager(module) {
            @Override
            public void loadUser(long id) {
                loads.incrementAndGet();
                try {
                    release.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                super.loadUser(id);
            }
        };
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        // The progress view is shown while the held load is still running.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress).getVisibility());
        // A second refresh arrives while the first load is held. The single count checked at the
        // end shows that it started no load of its own.
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        // Releasing the latch lets the held load finish and rebuild the cards with the stored
        // session.
        release.countDown();
        Host.waitFor(() -> rows(R.id.card_account).contains("Profile"));
        assertEquals(1, loads.get());
    }

    @Test
    public void searchShowsForMembersWithIconsContrastingTheActionBar() throws Exception {
        start();
        assertFalse(optionsMenu().findItem(R.id.menu_search).isVisible());

        signIn("session-alice", "token-alice");
        // With this bar color the menu takes the black icons. With the color set later it takes
        // the white ones.
        app.themeManager.theme.ActionBarBgColor = "#FFEB3B";
        start();
        Menu menu = optionsMenu();
        MenuItem search = menu.findItem(R.id.menu_search);
        assertTrue(search.isVisible());
        assertEquals(R.drawable.ic_search_black_24dp, shadowOf(search.getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.ic_refresh_black_24dp,
                shadowOf(menu.findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());

        // There is no start() here. The fragment reads the theme each time it fills a menu, so a
        // new menu alone shows the change.
        app.themeManager.theme.ActionBarBgColor = "#1565C0";
        menu = optionsMenu();
        search = menu.findItem(R.id.menu_search);
        assertEquals(R.drawable.ic_search_white_24dp, shadowOf(search.getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.ic_refresh_white_24dp,
                shadowOf(menu.findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());

        // setQuery with submit true hands the query to the fragment, which opens the search screen
        // with it as ARG_SEARCH_QUERY.
        search.expandActionView();
        ((android.widget.SearchView) search.getActionView()).setQuery("prayer", true);
        assertOpened(ForumSearchActivity.class, "ARG_SEARCH_QUERY", "prayer");
    }

    @Test
    public void resultOfRequest111RebuildsTheCards() throws Exception {
        start();
        signIn("session-alice", "token-alice");
        // The card object is kept so the test can check that a result for request 3 leaves the
        // very same card in place.
        Object card = card(R.id.card_account).getCard();
        fragment().onActivityResult(3, 0, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
        assertSame(card, card(R.id.card_account).getCard());
        // Request 111 rebuilds the cards. The session stored after start() then turns the account
        // card into the member's rows.
        fragment().onActivityResult(111, 0, null);
        Host.waitFor(() -> rows(R.id.card_account).contains("Profile"));
    }
}
