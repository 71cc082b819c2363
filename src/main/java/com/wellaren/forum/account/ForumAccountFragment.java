/*
 * Builds a forum module's account screen from two list cards: one with account actions that depend
 * on the sign-in state, and one with forum-level rows. onActivityCreated reads the module id,
 * looks up the module and starts CardBuildTask. That task loads any missing config and user in the
 * background, restoring a stored session first, then builds fresh cards, shows them and fades out
 * the progress bar. Each row carries a tag string, and its click handler dispatches on that tag to
 * open an activity with the module id as an extra. The refresh menu item, result code 111 and
 * sign-out all re-run background work, and a PrimaryBgColor of "DARK" selects the dark layouts and
 * colours throughout.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.model.ForumModule;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ColorHelper;
import com.wellaren.util.Logger;
import com.facebook.drawee.view.SimpleDraweeView;
import com.how.to.be.saved.R;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;
import it.gmariotti.cardslib.library.prototypes.a_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is also the search view's query and close listener, and the nested cards and tasks
 * read its fields (account, moduleId, appContext) directly.
 */
public final class ForumAccountFragment extends com.wellaren.forum.BaseFragment implements
		SearchView.OnCloseListener, SearchView.OnQueryTextListener {
	/**
	 * Set in onCreate and used afterwards for the theme, forum manager, preferences and starting
	 * activities, so it must be assigned before onCreateView reads the theme.
	 */
	protected ApplicationContext appContext;
	/**
	 * Read from the "ARG_MODULE_ID" argument and passed unchanged as the same extra to every
	 * activity this screen opens.
	 */
	protected long moduleId;
	/**
	 * Assigned in onCreateOptionsMenu; onQueryTextSubmit collapses it, so a search can only be
	 * submitted after the menu exists.
	 */
	protected MenuItem searchItem = null;
	private SearchView searchView;
	private CardViewNative accountCard;
	private CardViewNative forumCard;
	/**
	 * Holds the latest build task so that refresh can check its status before starting another
	 * one.
	 */
	private CardBuildTask loadTask;
	/**
	 * The card builders read this module's config, user and sign-in state each time they run, so
	 * cards rebuilt after a task reflect what that task loaded or cleared.
	 */
	private ForumModule account;

	/**
	 * Enabling the options menu makes the framework call onCreateOptionsMenu, where search and
	 * refresh are set up.
	 */
	public final void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setHasOptionsMenu(true);
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	/**
	 * Exact string match: only a PrimaryBgColor of "DARK" gives the dark layout, and any other
	 * value, including different case, gives the light one.
	 */
	public final View onCreateView(LayoutInflater paramLayoutInflater,
			ViewGroup paramViewGroup, Bundle paramBundle) {
		if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK")) {
			return paramLayoutInflater.inflate(
					R.layout.forum_account_dark, null);
		}
		return paramLayoutInflater.inflate(
				R.layout.forum_account_light, null);
	}

	public final void onActivityCreated(Bundle paramBundle) {
		super.onActivityCreated(paramBundle);
		// moduleId and account must be set before the task starts, because fetchAccountData and
		// both card builders read them.
		this.moduleId = getArguments().getLong("ARG_MODULE_ID");
		this.account = this.appContext.forumManager.getModule(this.moduleId);

		this.accountCard = ((CardViewNative) getActivity().findViewById(
				R.id.card_account));
		// Both cards stay GONE until CardBuildTask has built them, so no empty card is shown
		// during the first load.
		this.accountCard.setVisibility(View.GONE);
		this.forumCard = ((CardViewNative) getActivity().findViewById(
				R.id.card_forum));
		forumCard.setVisibility(View.GONE);
		// The first load starts unconditionally; later loads go through the refresh guard or an
		// activity result.
		loadTask = new CardBuildTask();
		loadTask.execute(new Void[0]);
	}

	public final void onCreateOptionsMenu(Menu paramMenu,
			MenuInflater paramMenuInflater) {
		super.onCreateOptionsMenu(paramMenu, paramMenuInflater);
		paramMenuInflater.inflate(R.menu.forum_browse_option_menu, paramMenu);
		try {
			MenuItem menuRefreshItem = paramMenu.findItem(R.id.menu_refresh);
			searchItem = paramMenu.findItem(R.id.menu_search);
			// Search is offered only to hosts that are MainActivity, and only when the module
			// allows guest search or the user is signed in; a signed-out user on a module without
			// guest search gets no search item. The icon recolouring below also runs only in this
			// branch.
			if (((account.supportsGuestSearch()) || (account.isSignedIn()))
					&& ((getActivity() instanceof MainActivity))) {
				searchItem.setVisible(true);
				searchView = ((SearchView) searchItem.getActionView());
				try {
					searchView.setIconifiedByDefault(true);
					searchView.setQueryHint(getString(R.string.search_hint));
					// When no SearchManager is available, the view gets no searchable info but
					// still has its listeners attached.
					SearchManager manager = (SearchManager) appContext
							.getSystemService(Context.SEARCH_SERVICE);
					if (manager != null) {
						SearchableInfo info = manager
								.getSearchableInfo(getActivity()
										.getComponentName());
						searchView.setSearchableInfo(info);
					}
					searchView.setOnQueryTextListener(this);
					searchView.setOnCloseListener(this);
				} catch (Exception localException) {
					Logger.logException(localException);
				}
				// White icons when the action bar background calls for a white contrast colour
				if (ColorHelper.getContrastColor(Color.parseColor(appContext.themeManager.theme.ActionBarBgColor)) == Color.WHITE) {
					menuRefreshItem
							.setIcon(R.drawable.ic_refresh_white_24dp);
					searchItem.setIcon(R.drawable.ic_search_white_24dp);
				} else {
					menuRefreshItem
							.setIcon(R.drawable.ic_refresh_black_24dp);
					searchItem.setIcon(R.drawable.ic_search_black_24dp);
				}
			} else {
				searchItem.setVisible(false);
			}
		} catch (Exception localException) {
			Logger.logException(localException);
		}
	}

	/**
	 * Only refresh is handled here. A new build starts only when no task exists or the last one
	 * reports FINISHED, so repeated taps never run two builds at once.
	 */
	public final boolean onOptionsItemSelected(MenuItem paramMenuItem) {
		switch (paramMenuItem.getItemId()) {
		case R.id.menu_refresh:
			if ((loadTask == null)
					|| (loadTask.status == BackgroundTask.Status.FINISHED)) {
				loadTask = new CardBuildTask();
				loadTask.execute(new Void[0]);
			}
			break;
		}
		return super.onOptionsItemSelected(paramMenuItem);
	}

	/**
	 * Returning false lets the search view run its default close behaviour.
	 */
	public final boolean onClose() {
		return false;
	}

	/**
	 * Typing is not handled; only a submitted query does anything.
	 */
	public final boolean onQueryTextChange(String paramString) {
		return false;
	}

	/**
	 * Returning true marks the query as handled, so the search view does not also launch its own
	 * search; the query and module id go to ForumSearchActivity as extras.
	 */
	public final boolean onQueryTextSubmit(String paramString) {
		Intent intent = new Intent(appContext,
				ForumSearchActivity.class);
		intent.putExtra("ARG_MODULE_ID", moduleId);
		intent.putExtra("ARG_SEARCH_QUERY", paramString);
		appContext.startActivity(intent);
		searchItem.collapseActionView();
		return true;
	}

	public final void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 111 triggers a rebuild; any other result is ignored here.
		if (requestCode == 111) {
			loadTask = new CardBuildTask();
			loadTask.execute(new Void[0]);
		}
	}

	/**
	 * Fades the bar out and leaves ProgressHideListener to hide it at the end of the fade. It does
	 * nothing when the fragment has no view.
	 */
	private void hideProgress() {
		try {
			if (getView() != null) {
				ProgressBar localProgressBar = (ProgressBar) getView()
						.findViewById(R.id.progress);
				Animation localAnimation = AnimationUtils
						.loadAnimation(getActivity(),
								R.anim.fade_out_fast);
				localAnimation
						.setAnimationListener(new ProgressHideListener(
								localProgressBar));
				localProgressBar.startAnimation(localAnimation);
			}
		} catch (Exception localException) {
			Logger.logException(localException);
		}
	}

	/**
	 * When the fragment has no view, the exception from the lookup is caught and logged instead of
	 * being thrown.
	 */
	private void showProgress() {
		try {
			((ProgressBar) getView().findViewById(R.id.progress))
					.setVisibility(View.VISIBLE);
		} catch (Exception localException) {
			Logger.logException(localException);
		}
	}

	/**
	 * Card of forum-level rows. Its list is rebuilt from the module's current config and sign-in
	 * state on every call to c().
	 */
	public final class ForumInfoCard extends a_2 {
		private List<c_2> items;

		public ForumInfoCard(Context paramContext) {
			super(paramContext);
		}

		/**
		 * Rows hold an icon, tag, label and value. The handler passed in the constructor casts the
		 * clicked row back and dispatches on its tag: STATISTICS and PEOPLE open their activities,
		 * and any other tag does nothing. The tag must be non-null, which c() ensures.
		 */
		public final class ForumInfoItem extends a_3 {
			public int iconResId;
			public String tag;
			public String label;
			public String value;

			public ForumInfoItem(b_2 paramCard) {
				super(paramCard);
				a(new d_2() {
					public final void a(c_2 row) {
						ForumInfoItem information = (ForumInfoItem) row;
						if (information.tag.equals("STATISTICS")) {
							Intent intent = new Intent(
									appContext,
									ForumStatisticsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (information.tag.equals("PEOPLE")) {
							Intent intent = new Intent(
									appContext, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						}
					}
				});
			}

		}

		public final class ForumInfoHeader extends i {
			public String iconUrl;

			public ForumInfoHeader(Context paramContext) {
				super(paramContext,
						R.layout.forum_account_cardwithlist_header_main);
			}

			/**
			 * Null checks on the view and each child let it bind layouts that lack the icon or the
			 * title view.
			 */
			public final void a(View paramView) {
				if (paramView != null) {
					final SimpleDraweeView ico = (SimpleDraweeView) paramView
							.findViewById(R.id.card_header_ico);
					if (ico != null) {
						// With a null or empty iconUrl the icon is removed from the layout rather
						// than left blank.
						if (TextUtils.isEmpty(iconUrl))
							ico.setVisibility(View.GONE);
						else{
							try {
								com.facebook.drawee.a.a.c_2 controllerBuilder = com.facebook.drawee.a.a.a_2.a.b()
										.a(com.facebook.imagepipeline.l.b_2.a(Uri.parse(iconUrl)).a())
										.a(false)
										.a(ico.getController());
								ico.setController(controllerBuilder.c());
							} catch (Exception localException1) {
								Logger.logException(localException1);
							}
						}
					}
					TextView label = (TextView) paramView
							.findViewById(R.id.card_header_title);
					if (label != null) {
						label.setText(A);
						if (appContext.themeManager.theme.PrimaryBgColor
								.equals("DARK"))
							label.setTextColor(appContext.getResources()
									.getColor(R.color.theme_dark_title));
						else
							label.setTextColor(appContext
									.getResources().getColor(
											R.color.theme_light_title));
					}
				}
			}
		}

		protected final i a() {
			ForumInfoHeader header = new ForumInfoHeader(v);
			header.A = getString(R.string.forum);
			return header;
		}

		protected final void b() {
			a(false);
		}

		/**
		 * Returns a new list on each call, so a rebuilt card never shares row objects with the old
		 * one.
		 */
		protected final List<c_2> c() {
			items = new ArrayList<c_2>();
			// PEOPLE
			// People is listed only with a loaded config and an unrestricted account, and only if
			// guest people is enabled ("1") or the user is signed in. A null config hides the row.
			boolean hasPeoplePermission = account.config != null
					&& !account.isRestricted()
					&& ((account.config.guestPeopleEnabled != null
									&& account.config.guestPeopleEnabled.equals("1"))
							|| account.isSignedIn());
			if (hasPeoplePermission) {
				ForumInfoItem information = new ForumInfoItem(this);
				information.label = getString(R.string.people);
				information.tag = "PEOPLE";
				information.iconResId = R.drawable.ic_group_grey600_48dp;
				items.add(information);
			}
			// STATISTICS
			ForumInfoItem information2 = new ForumInfoItem(this);
			information2.label = getString(R.string.statistics);
			information2.tag = "STATISTICS";
			information2.iconResId = R.drawable.ic_view_list_grey600_18dp;
			items.add(information2);
			return items;
		}

		/**
		 * The cast is valid because c() adds only ForumInfoItem rows. Every icon gets the same
		 * fixed ARGB tint at alpha 200 of 255.
		 */
		public final View a(c_2 row, View paramView) {
			TextView label = (TextView) paramView
					.findViewById(R.id.row_label);
			TextView value = (TextView) paramView
					.findViewById(R.id.row_value);
			ImageView icon = (ImageView) paramView
					.findViewById(R.id.icon);

			ForumInfoItem information = (ForumInfoItem) row;
			label.setText(information.label);
			value.setText(information.value);
			icon.setImageResource(information.iconResId);
			icon.setColorFilter(Color.argb(200, 60, 178, 239));
			return paramView;
		}

		/**
		 * The row layout follows the same "DARK" check as the fragment layout.
		 */
		public final int d() {
			if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;
			}
			return R.layout.forum_account_cardwithlist_item_light;
		}
	}

	/**
	 * Card of account actions whose rows depend on whether the user is signed in and which
	 * features the module supports.
	 */
	public final class AccountCard extends a_2 {
		private List<c_2> items;

		public AccountCard(Context context) {
			super(context);
		}

		protected final i a() {
			AccountHeader header = new AccountHeader(v);
			// Signed in with an empty user name falls back to the generic title and leaves
			// avatarUrl null, so AccountHeader shows the theme's default avatar.
			if (account.isSignedIn()
					&& !TextUtils.isEmpty(account.user.userName)) {
				header.A = account.user.userName;
				header.avatarUrl = account.user.avatarUrl;
			} else {
				header.A = getString(R.string.account);
			}
			return header;
		}

		protected final void b() {
			a(false);
		}

		/**
		 * Rows are added in the order of these checks. Signed out with signUpEnabled "1" gives
		 * Sign in, Sign up; signed out with a null config gives only Sign in. Signed in with
		 * message and conversation support gives Messages, Conversations, Profile, Sign out.
		 */
		protected final List<c_2> c() {
			this.items = new ArrayList<c_2>();
			AccountItem item;
			// SIGNIN
			if (!account.isSignedIn()) {
				item = new AccountItem(this);
				item.label = getString(R.string.sign_in);
				item.tag = "SIGNIN";
				item.iconResId = R.drawable.ic_person_grey600_18dp;
				items.add(item);
			}
			// SIGNUP
			if (!account.isSignedIn()) {
				// A null config, a null flag or any value other than "1" hides Sign up.
				boolean canSignUp = account.config != null
						&& account.config.signUpEnabled != null
						&& account.config.signUpEnabled.equals("1");
				if (canSignUp) {
					item = new AccountItem(
							this);
					item.label = getString(R.string.sign_up);
					item.tag = "SIGNUP";
					item.iconResId = R.drawable.ic_person_grey600_18dp;
					items.add(item);
				}
			}
			// MESSAGE
			if (account.isSignedIn() && account.supportsMessages()) {
				item = new AccountItem(this);
				item.label = getString(R.string.messages);
				item.tag = "MESSAGE";
				item.iconResId = R.drawable.ic_message_grey600_18dp;
				items.add(item);
			}
			// CONVERSATION
			if (account.isSignedIn() && account.supportsConversations()) {
				item = new AccountItem(this);
				item.label = getString(R.string.conversations);
				item.tag = "CONVERSATION";
				item.iconResId = R.drawable.ic_message_grey600_18dp;
				items.add(item);
			}
			// PROFILE
			if (account.isSignedIn()) {
				item = new AccountItem(this);
				item.label = getString(R.string.profile);
				item.tag = "PROFILE";
				item.iconResId = R.drawable.ic_account_circle_grey600_48dp;
				items.add(item);
			}
			// SIGNOUT
			if (account.isSignedIn()) {
				item = new AccountItem(this);
				item.label = getString(R.string.sign_out);
				item.tag = "SIGNOUT";
				item.iconResId = R.drawable.ic_person_grey600_18dp;
				items.add(item);
			}
			return items;
		}

		/**
		 * Binds like the forum card: the label, value and icon come from the item, and the same
		 * fixed tint is applied.
		 */
		public final View a(c_2 row,
				View paramView) {
			TextView label = (TextView) paramView
					.findViewById(R.id.row_label);
			TextView value = (TextView) paramView
					.findViewById(R.id.row_value);
			ImageView icon = (ImageView) paramView
					.findViewById(R.id.icon);

			AccountItem item = (AccountItem) row;
			label.setText(item.label);
			value.setText(item.value);
			icon.setImageResource(item.iconResId);
			icon.setColorFilter(Color.argb(200, 60, 178, 239));
			return paramView;
		}

		public final int d() {
			if (appContext.themeManager.theme.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;
			}
			return R.layout.forum_account_cardwithlist_item_light;
		}

		/**
		 * Rows dispatch on their tag when clicked. Profile checks the sign-in state again at click
		 * time, because the account can change after the card was built, and it passes the user
		 * name and id.
		 */
		public final class AccountItem extends a_3 {
			public int iconResId;
			public String tag;
			public String label;
			public String value;

			public AccountItem(b_2
					paramCard) {
				super(paramCard);
				a(new d_2() {
					public final void a(c_2 row) {
						AccountItem item = (AccountItem) row;
						if (item.tag.equals("MESSAGE")) {
							Intent intent = new Intent(
									appContext, ForumMessageActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (item.tag.equals("CONVERSATION")) {
							Intent intent = new Intent(
									appContext,
									ForumConversationActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (item.tag.equals("SETTINGS")) {
							Intent intent = new Intent(
									appContext,
									ForumSettingsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (item.tag.equals("PEOPLE")) {
							Intent intent = new Intent(
									appContext, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (item.tag.equals("PROFILE")) {
							if (account.isSignedIn()) {
								Intent intent = new Intent(
										appContext,
										ForumProfileActivity.class);
								intent.putExtra("ARG_MODULE_ID", moduleId);
								intent.putExtra("ARG_USER_NAME",
										account.user.userName);
								intent.putExtra("ARG_USER_ID",
										account.user.userId);
								appContext.startActivity(intent);
							}
						} else if (item.tag.equals("SIGNIN")) {
							Intent intent = new Intent(
									appContext,
									ForumSignInActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							// The host activity, not this fragment, starts sign-in and sign-up, so
							// their results (codes 3 and 7) reach the activity's onActivityResult.
							getActivity().startActivityForResult(intent, 3);
						} else if (item.tag.equals("SIGNUP")) {
							Intent intent = new Intent(
									appContext,
									ForumSignUpActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivityForResult(intent, 7);
						} else if (item.tag.equals("SIGNOUT")) {
							// Yes clears the user and the stored session, starts AccountLoadTask
							// and refreshes the navigation; No only dismisses the dialog. The cast
							// requires the host to be MainActivity.
							new AlertDialog.Builder(getActivity())
									.setIcon(android.R.drawable.ic_dialog_alert)
									.setMessage(
											getString(R.string.sign_out_prompt))
									.setPositiveButton(getString(R.string.yes),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													account.user = null;
													// The stored id and token must be cleared, because
													// fetchAccountData restores the session from these
													// preferences whenever the manager has none.
													appContext.forumPreferences
															.setSessionId(
																	account,
																	null);
													appContext.forumPreferences
															.setSessionToken(
																	account,
																	null);
													new AccountLoadTask().execute(
															new Void[0]);
													((MainActivity) getActivity())
															.refreshNavigation();
												}
											})
									.setNegativeButton(getString(R.string.no),
											null).show();
						}
					}
				});
			}
		}

		/**
		 * With a null or empty avatarUrl the header loads the default avatar drawable matching the
		 * theme; otherwise it loads the URL.
		 */
		public final class AccountHeader extends i {
			public String avatarUrl;

			public AccountHeader(Context context) {
				super(context,
						R.layout.forum_account_cardwithlist_header_main);
			}

			public final void a(View paramView) {
				if (paramView != null) {
					final SimpleDraweeView ico = (SimpleDraweeView) paramView
							.findViewById(R.id.card_header_ico);
					if (ico != null) {
						try {
							if (TextUtils.isEmpty(avatarUrl)) {
								if (appContext.themeManager.theme.PrimaryBgColor
										.equals("DARK")) {
									com.facebook.drawee.a.a.c_2 controllerBuilder = com.facebook.drawee.a.a.a_2.a.b()
											.a(com.facebook.imagepipeline.l.b_2
													.a(R.drawable.default_avatar_dark)
													.a()).a(false)
											.a(ico.getController());
									ico.setController(controllerBuilder.c());
								} else {
									com.facebook.drawee.a.a.c_2 controllerBuilder = com.facebook.drawee.a.a.a_2.a.b()
											.a(com.facebook.imagepipeline.l.b_2
													.a(R.drawable.default_avatar_light)
													.a()).a(false)
											.a(ico.getController());
									ico.setController(controllerBuilder.c());
								}
							} else {
								com.facebook.drawee.a.a.c_2 controllerBuilder = com.facebook.drawee.a.a.a_2.a.b()
										.a(com.facebook.imagepipeline.l.b_2.a(Uri.parse(avatarUrl)).a())
										.a(false)
										.a(ico.getController());
								ico.setController(controllerBuilder.c());
							}
						} catch (Exception localException) {
							Logger.logException(localException);
						}
					}
					TextView label = (TextView) paramView
							.findViewById(R.id.card_header_title);
					if (label != null) {
						label.setText(A);
						if (appContext.themeManager.theme.PrimaryBgColor
								.equals("DARK"))
							label.setTextColor(appContext.getResources()
									.getColor(R.color.theme_dark_title));
						else
							label.setTextColor(appContext
									.getResources().getColor(
											R.color.theme_light_title));
					}
				}
			}
		}
	}

	/**
	 * Hides the bar only when the fade ends, so the fade stays visible. The start and repeat
	 * callbacks do nothing.
	 */
	final class ProgressHideListener implements Animation.AnimationListener {
		private ProgressBar progressBar;

		public ProgressHideListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		public final void onAnimationStart(Animation animation) {
		}

		public final void onAnimationRepeat(Animation animation) {
		}

		public final void onAnimationEnd(Animation animation) {
			this.progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs sign-out off the main thread: it calls the manager's signOut for this module, then
	 * drops the manager's session id and token.
	 */
	private final class AccountLoadTask extends BackgroundTask {
		private boolean loaded;

		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final Object doInBackground() {
			this.loaded = appContext.forumManager.signOut(moduleId);
			// The session fields are cleared only after signOut returns, whatever its result.
			appContext.forumManager.sessionId = null;
			appContext.forumManager.sessionToken = null;
			return null;
		}

		@Override
		protected final void onPostExecute(Object paramObject) {
			try {
				isAdded();
			} catch (Exception localException) {
				Logger.logException(localException);
			}
		}

		@Override
		protected final void onPreExecute() {
		}
	}

	/**
	 * Shows the progress bar, loads data in the background, then rebuilds both cards. The cards
	 * are built even when the fetch returned false, from whatever the module holds.
	 */
	private final class CardBuildTask extends BackgroundTask {
		@Override
		protected final void onCancelled() {
		}

		@Override
		protected final void onPostExecute(Object paramObject) {
			// The fragment may have been detached while the task ran; then neither views nor
			// resources are touched.
			if (isAdded()) {
				AccountCard localAccountCard = new AccountCard(appContext);
				localAccountCard.w();
				// The first build attaches each card with setCard; later builds, when the view
				// already holds a card, hand the new card over through the other call.
				if (accountCard.getCard() == null) {
					accountCard.setCard(localAccountCard);
				}else{
					accountCard.a(localAccountCard);
				}
				accountCard.setVisibility(View.VISIBLE);
				ForumInfoCard forumInfoCard = new ForumInfoCard(
						appContext);
				forumInfoCard.w();
				if (forumCard.getCard() == null) {
					forumCard.setCard(forumInfoCard);
				}else{
				    forumCard.a(forumInfoCard);
				}
				forumCard.setVisibility(View.VISIBLE);
				hideProgress();
			}
		}

		/**
		 * Loads only what is missing, so a refresh after a full load makes no fetch. With config
		 * present, no user and no session, it restores the stored id and token and then loads the
		 * user. Any exception is logged and gives false, and a failed config load skips the user
		 * load.
		 */
		private Boolean fetchAccountData() {
			try {
				if (account.config == null) {
					appContext.forumManager.loadConfig(moduleId);
				}
				if (account.user == null) {
					// Restore the stored session before loading the user
					if (!appContext.forumManager.hasSession()) {
						String sessionId = appContext.forumPreferences
								.getSessionId(account);
						String sessionToken = appContext.forumPreferences
								.getSessionToken(account);
						appContext.forumManager.setSession(sessionId, sessionToken);
					}
					appContext.forumManager.loadUser(moduleId);
				}
			} catch (Exception localException) {
				Logger.logException(localException);
				return false;
			}
			return true;
		}

		@Override
		protected final Object doInBackground() {
			return fetchAccountData();
		}

		@Override
		protected final void onPreExecute() {
			// Runs before the background work, so the bar is visible for the whole fetch.
			showProgress();
		}
	}

}
