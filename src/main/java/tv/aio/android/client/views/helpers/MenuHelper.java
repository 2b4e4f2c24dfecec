/*
 * Shows and hides a menu panel whose content is a stack of fragments placed in one container view.
 * showMenu starts a fresh stack, animates the panel in and blocks focus in the listed view groups,
 * and loadMenuFragment swaps the shown fragment and pushes it. goBackOnMenuFragment returns to the
 * previous fragment or closes the panel, and hideMenu animates out, restores focus handling and
 * refocuses the menu button. toggleShowMenu reads open state from the container's visibility,
 * while loadMenuFragment reads mIsOpen; showMenu and hideMenu set both. The stack is null until
 * the menu is first shown.
 */
package tv.aio.android.client.views.helpers;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import tv.aio.android.client.R;
import tv.aio.android.client.views.fragments.MenuFragment;
import tv.aio.android.client.views.fragments.SearchFragment;

public class MenuHelper {
	private static final String LOG_TAG = MenuHelper.class.getSimpleName();

	/**
	 * Fragment classes that begin a menu stack; calling toggleShowMenu with one of these while the
	 * menu is open only closes the menu.
	 */
	private List<Class> mBaseMenuFragments = new ArrayList<Class>();
	/**
	 * Fragments of the current menu, with the visible one on top; showMenu replaces it with an
	 * empty stack each time it runs.
	 */
	private Stack<Fragment> mMenuFragmentStack;
	private Activity mActivity;
	private int mMenuFragmentLayoutId;
	/**
	 * When true, hideMenu leaves focus where it is instead of moving it to the menu button.
	 */
	private boolean mBlockMenuButtonRefocus;
	private boolean mIsOpen;

	private View mMenuContainer;
	private View mMenuFragmentContainer;
	private View mMenuButton;
	/**
	 * Groups whose descendants cannot take focus while the menu is open.
	 */
	private List<ViewGroup> mViewGroupsToBlockFocus;

	public MenuHelper(Activity activity, int menuFragmentLayoutId,
			View menuContainer, View menuFragmentContainer,
			View menuButton, List<ViewGroup> viewGroupsToBlockFocus) {
		mActivity = activity;
		mMenuFragmentLayoutId = menuFragmentLayoutId;
		mMenuContainer = menuContainer;
		mMenuFragmentContainer = menuFragmentContainer;
		mMenuButton = menuButton;
		mViewGroupsToBlockFocus = viewGroupsToBlockFocus;

		mBaseMenuFragments.add(MenuFragment.class);
		mBaseMenuFragments.add(SearchFragment.class);

		setBlockMenuButtonRefocus(false);
	}

	/**
	 * The views are looked up in the activity's current content, so the layout must already be
	 * set; an id that is not found gives a null view.
	 */
	public MenuHelper(Activity activity, int menuFragmentLayoutId,
			int menuContainerResId, int menuFragmentContainerResId,
			int menuButtonResId) {
		this(activity, menuFragmentLayoutId,
				activity.findViewById(menuContainerResId),
				activity.findViewById(menuFragmentContainerResId),
				activity.findViewById(menuButtonResId),
				new ArrayList<ViewGroup>());
	}

	public MenuHelper(Activity activity, int menuFragmentLayoutId,
			View menuContainer, View menuFragmentContainer, View menuButton) {
		this(activity, menuFragmentLayoutId, menuContainer,
				menuFragmentContainer, menuButton, new ArrayList<ViewGroup>());
	}

	/**
	 * The id must name a ViewGroup or the cast throws; an id that is not found gives null, which
	 * addViewToBlockFocus drops.
	 */
	public MenuHelper(Activity activity, int menuFragmentLayoutId,
			int menuContainerResId, int menuFragmentContainerResId,
			int menuButtonResId, int viewGroupIdToBlockFocus) {
		this(activity, menuFragmentLayoutId, menuContainerResId,
				menuFragmentContainerResId, menuButtonResId);
		addViewToBlockFocus((ViewGroup) activity
				.findViewById(viewGroupIdToBlockFocus));
	}

	public MenuHelper(Activity activity, int menuFragmentLayoutId,
			View menuContainer, View menuFragmentContainer, View menuButton,
			ViewGroup viewGroupToBlockFocus) {
		this(activity, menuFragmentLayoutId, menuContainer,
				menuFragmentContainer, menuButton);
		addViewToBlockFocus(viewGroupToBlockFocus);
	}

	public MenuHelper(Activity activity, int menuFragmentLayoutId,
			int menuContainerResId, int menuFragmentContainerResId,
			int menuButtonResId, List<Integer> viewGroupsToBlockFocus) {
		this(activity, menuFragmentLayoutId, menuContainerResId,
				menuFragmentContainerResId, menuButtonResId);
		for (Integer viewGroupId : viewGroupsToBlockFocus) {
			addViewToBlockFocus((ViewGroup) activity.findViewById(viewGroupId));
		}
	}

	/**
	 * Opens or closes the default menu: a new MenuFragment whose arguments carry the layout id
	 * under the key fragmentMenuLayoutId.
	 */
	public void toggleShowMenu() {
		Fragment menuFragment = new MenuFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("fragmentMenuLayoutId", mMenuFragmentLayoutId);
		menuFragment.setArguments(bundle);

		toggleShowMenu(menuFragment);
	}

	/**
	 * When closed, this opens the menu with the given fragment. When open, it closes the menu and
	 * reopens it with the fragment only if that fragment's class is already in the closing stack
	 * and is not a base class. Example: with a stack of MenuFragment and a fragment of class X, a
	 * new X closes the menu and reopens it starting with X, while a new MenuFragment only closes
	 * it.
	 */
	public void toggleShowMenu(Fragment menuFragment) {
		Log.i(LOG_TAG, "toggling menu");

		boolean isMenuOpen = (mMenuContainer.getVisibility() == View.VISIBLE);
		if (isMenuOpen) {
			hideMenu();

			// Evaluated after hideMenu, which leaves the stack untouched, so this checks the menu
			// that was just closed.
			boolean isMenuInThisStack = isFragmentInStack(menuFragment
					.getClass());
			boolean isFirstFragmentInAMenuStack = mBaseMenuFragments
					.contains(menuFragment.getClass());
			boolean loadNewMenuFragment = isMenuInThisStack
					&& !isFirstFragmentInAMenuStack ? true : false;
			if (loadNewMenuFragment) {
				showMenu(menuFragment);
			}
		}

		else {
			showMenu(menuFragment);
		}
	}

	public void hideMenu() {
		setIsOpen(false);

		// Hides the menu
		Animation anim = AnimationUtils.loadAnimation(mActivity,
				R.anim.menu_out_animation);
		mMenuContainer.startAnimation(anim);
		mMenuContainer.setVisibility(View.GONE);
		if (mViewGroupsToBlockFocus != null) {
			for (ViewGroup v : mViewGroupsToBlockFocus) {
				v.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
			}
		}

		if (mMenuButton != null && !getBlockMenuButtonRefocus()) {
			mMenuButton.requestFocus();
		}
	}

	/**
	 * mIsOpen is set first, so the loadMenuFragment call at the end pushes onto the new stack
	 * instead of calling back into toggleShowMenu.
	 */
	private void showMenu(Fragment menuFragment) {
		setIsOpen(true);

		// Creates a new stack of fragments for the new menu
		mMenuFragmentStack = new Stack<Fragment>();

		// Reveals the menu
		Animation anim = AnimationUtils.loadAnimation(mActivity,
				R.anim.menu_in_animation);
		mMenuContainer.startAnimation(anim);
		mMenuContainer.setVisibility(View.VISIBLE);

		if (mViewGroupsToBlockFocus != null) {
			for (ViewGroup v : mViewGroupsToBlockFocus) {
				v.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			}
		}

		loadMenuFragment(menuFragment);
	}

	/**
	 * When the menu is closed this goes through toggleShowMenu; its showMenu sets the open flag
	 * and calls back here, so the fragment is pushed once onto a fresh stack.
	 */
	public void loadMenuFragment(Fragment menuFragment) {
		if (!this.isOpen()) {
			toggleShowMenu(menuFragment);

		} else {
			Log.d(LOG_TAG, "Pushing on a new fragment to the menu");
			// The old fragment is removed and flushed before the replace is queued.
			removeShownMenuFragment();
			mActivity
					.getFragmentManager()
					.beginTransaction()
					.replace(mMenuFragmentContainer.getId(), menuFragment)
					.commit();
			// The instance itself is kept so goBackOnMenuFragment can show it again.
			mMenuFragmentStack.push(menuFragment);
		}
	}

	/**
	 * Returns true after showing the previous fragment. When one fragment or none is left, it pops
	 * what remains, hides the menu and returns false.
	 */
	public boolean goBackOnMenuFragment() {
		boolean success = true;
		if (mMenuFragmentStack.size() > 1) {
			Log.d(LOG_TAG, "Pushing off fragment from the menu");
			mMenuFragmentStack.pop();
			// Peek, not pop, so the previous fragment stays on the stack as the new top.
			Fragment fragment = mMenuFragmentStack.peek();
			removeShownMenuFragment();
			mActivity
					.getFragmentManager()
					.beginTransaction()
					.replace(mMenuFragmentContainer.getId(), fragment)
					.commit();
		} else {
			if (mMenuFragmentStack.size() > 0) {
				mMenuFragmentStack.pop();
			}

			hideMenu();
			success = false;
		}

		return success;
	}

	/**
	 * Removes the fragment the menu container shows, in a transaction of its own. A replace would
	 * resume the new fragment while the old one's views are still attached, and the screens look
	 * the menu items up by id in the whole activity when the menu resumes.
	 */
	private void removeShownMenuFragment() {
		Fragment shown = mActivity.getFragmentManager().findFragmentById(mMenuFragmentContainer.getId());
		if (shown != null) {
			mActivity.getFragmentManager().beginTransaction().remove(shown).commit();
			mActivity.getFragmentManager().executePendingTransactions();
		}
	}

	/**
	 * Nulls are ignored, so an id that matches no view adds nothing.
	 */
	private void addViewToBlockFocus(ViewGroup v) {
		if (v != null) {
			if (mViewGroupsToBlockFocus == null) {
				mViewGroupsToBlockFocus = new ArrayList<ViewGroup>();
			}

			mViewGroupsToBlockFocus.add(v);
		}
	}

	public boolean isOpen() {
		return mIsOpen;
	}

	private void setIsOpen(boolean isOpen) {
		mIsOpen = isOpen;
	}

	public boolean getBlockMenuButtonRefocus() {
		return mBlockMenuButtonRefocus;
	}

	public void setBlockMenuButtonRefocus(boolean blockMenuButtonRefocus) {
		this.mBlockMenuButtonRefocus = blockMenuButtonRefocus;
	}

	/**
	 * Matches exact runtime classes only, so a subclass does not count. The loop runs over a copy
	 * of the stack.
	 */
	public boolean isFragmentInStack(Class fragmentClass) {
		List<Fragment> allFragments = new ArrayList<Fragment>();
		allFragments.addAll(this.mMenuFragmentStack);
		for (Fragment currFragment : allFragments) {
			if (currFragment.getClass() == fragmentClass) {
				return true;
			}
		}

		return false;
	}
}
