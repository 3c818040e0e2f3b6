/*
 * Supplies a one-item submenu that opens SelectContactActivity and tags the intent with its own
 * class name as the source.
 */
package com.c35.eq.widget;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ActionProvider;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import com.c35.eq.BaseConfig;
import com.c35.eq.R;
import com.c35.eq.activity.SelectContactActivity;

/**
 * Action-bar menu of the main screen. Its item starts a discussion group: the contact picker,
 * told it comes from here, preselects the logged-in user.
 */
public class MainMenuActionProvider extends ActionProvider {

	private final Context mContext;

	public MainMenuActionProvider(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public View onCreateActionView() {
		// Returns no custom view, so the item is shown as a plain menu entry.
		return null;
	}

	@Override
	public boolean hasSubMenu() {
		// Returning true makes the menu call onPrepareSubMenu each time the submenu opens.
		return true;
	}

	@Override
	public void onPrepareSubMenu(SubMenu subMenu) {
		// Clearing first stops the item from being added again on every opening.
		subMenu.clear();
		subMenu.add(R.string.main_menu_create_discuss_group).setOnMenuItemClickListener(
				new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						Intent intent = new Intent(mContext, SelectContactActivity.class);
						// The value is the plain class name string "MainMenuActionProvider", so
						// renaming the class changes it.
						intent.putExtra(BaseConfig.INTENT_PARA_SELECT_CONTACT_FROM,
								MainMenuActionProvider.class.getSimpleName());
						mContext.startActivity(intent);
						return true;
					}
				});
	}
}
