/*
 * Shows a contact's profile on four swipeable pages (common, job, location, remark), chosen
 * through a ScrollTab and a ViewPager. onCreate inflates and binds every view, fills the row
 * arrays and calls fillUserInfo. fillUserInfo loads the contact held by ProfileHolder and picks
 * edit mode for the current user's own profile or a read-only view for anyone else. The optional
 * custom phone rows are hidden when empty, and findIdleRowIndex, updateAddButton and
 * updateImeOptions all work from that visibility. saveUserInfo copies the edits back into the
 * contact and starts SaveUserInfoTask, but only while connected. Listeners registered in onCreate
 * are removed in onDestroy, and picked avatar images come back through onActivityResult.
 */
package com.c35.eq.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.xutil.PropertyListener;
import android.xutil.XLog;

import com.c35.eq.R;
import com.c35.eq.core.AppSession;
import com.c35.eq.core.AvatarLoader;
import com.c35.eq.core.ContextHolder;
import com.c35.eq.model.ContactInfo;
import com.c35.eq.utils.AvatarUtils;
import com.c35.eq.utils.NoticeHelper;
import com.c35.eq.utils.ProfileHolder;
import com.c35.eq.utils.SkinItem;
import com.c35.eq.widget.ScrollTab;

import java.util.ArrayList;
import java.util.List;

public class UserInfoActivity extends BaseActivity {

	/**
	 * Returns the value_edit child of a phone row, or null when the row itself is null. Callers in
	 * this class call methods on the result directly, so each row passed in must be set and must
	 * contain that child.
	 */
	private static EditText findValueEdit(View view) {
		return (view == null) ? null
				: (EditText) view.findViewById(R.id.value_edit);
	}

	private LayoutInflater inflater;
	private View commonInfoView;
	View jobInfoView;
	View locationInfoView;
	View remarkInfoView;
	private ImageView avatarImage;
	private TextView titleText;
	ScrollTab scrollTab;
	ViewPager viewPager;
	private ImageView cameraButton;
	private Button closeButton;
	Button saveButton;
	ImageButton refreshButton;
	/**
	 * Holds the four page views, filled in onCreate in the same order as tabTitleIds, so tab i and
	 * page i describe the same section.
	 */
	List pages;

	/**
	 * One title string for each tab. onCreate inflates exactly four tab views and reads indexes 0
	 * to 3, so the length must stay 4.
	 */
	int[] tabTitleIds = { R.string.common, R.string.job,
			R.string.location, R.string.remark };

	private View[] tabViews;

	/**
	 * Page indexes appended by addRecentIndex. onCreate seeds it with 0 for the first page.
	 */
	ArrayList recentIndexes = new ArrayList();

	/**
	 * File path of the avatar picture. Request code 2 in onActivityResult sets it from the picked
	 * image, and request code 1 passes whatever it holds to AvatarUtils.updateAvatar.
	 */
	String picturePath;
	EditText fullNameEdit;
	EditText nicknameEdit;
	EditText birthdayEdit;
	EditText emailEdit;
	EditText homepageEdit;
	EditText companyEdit;
	EditText departmentEdit;
	EditText positionEdit;
	EditText roleEdit;
	EditText streetEdit;
	EditText cityEdit;
	EditText provinceEdit;
	EditText postcodeEdit;
	EditText countryEdit;
	EditText remarkEdit;
	/**
	 * The cellphone and company rows always stay in the layout. custom1Row to custom4Row are shown
	 * only when they hold a number.
	 */
	View cellphoneRow;
	View companyPhoneRow;
	View custom1Row;
	View custom2Row;
	View custom3Row;
	View custom4Row;

	private PropertyListener contactListener = new ContactChangeListener(this);

	/**
	 * Field initializers run in order, and the row fields are still null at this point, so this
	 * array starts as five nulls. onCreate writes the company row and the four custom rows into
	 * slots 0 to 4 once they are found.
	 */
	private View[] allRows = { companyPhoneRow, custom1Row, custom2Row,
			custom3Row, custom4Row };

	/**
	 * Starts as four null slots in the same way as allRows, and onCreate fills them with
	 * custom1Row to custom4Row. findIdleRowIndex and updateImeOptions treat the index as the order
	 * in which rows are revealed.
	 */
	View[] phoneRows = { custom1Row, custom2Row, custom3Row, custom4Row };

	private View sendMailButton;
	private ImageView addPhoneButton;
	private View.OnClickListener clickListener = new UserInfoClickListener(this);

	private PropertyListener connectionListener = new ConnectionChangeListener(this);

	/**
	 * Skin entries returned by getItems. onCreate fills it with eight SkinItem records before
	 * applySkin may run.
	 */
	List items = new ArrayList(20);

	// keeps only the two most recent page indexes
	void addRecentIndex(int index) {
		// Example: with [0, 1], adding 2 gives [0, 1, 2]. The size 3 exceeds 2, so index 0 is
		// removed and [1, 2] remains. The first two calls never remove anything.
		this.recentIndexes.add(Integer.valueOf(index));
		if (this.recentIndexes.size() <= 2)
			return;
		this.recentIndexes.remove(0);
	}

	/**
	 * Swaps between the refresh button and the refresh progress bar. true shows the button and
	 * hides the bar, false does the opposite, so exactly one of the two is visible after each
	 * call.
	 */
	static void showRefreshButton(UserInfoActivity activity, boolean show) {
		if (show) {
			activity.refreshButton.setVisibility(View.VISIBLE);
			activity.findViewById(R.id.refresh_progressbar).setVisibility(
					View.INVISIBLE);
		} else {
			activity.refreshButton.setVisibility(View.INVISIBLE);
			activity.findViewById(R.id.refresh_progressbar).setVisibility(
					View.VISIBLE);
		}
	}

	static boolean isValidEmail(CharSequence sequence) {
		return Patterns.EMAIL_ADDRESS.matcher(sequence).matches();
	}

	static void saveUserInfo(UserInfoActivity activity) {
		// With no connection, nothing is copied and the screen stays open. NoticeHelper is shown
		// with code 2 instead.
		if (!AppSession.getConnection().isConnected()) {
			NoticeHelper.show(activity, 2);
		} else {
			// The activity is finished before the fields are read. The EditText views can still be
			// read here, so the copy below takes the text as it stands on screen.
			activity.finish();
			ContactInfo contact = ProfileHolder.getContact();
			if (contact != null) {
				contact.setFullName(activity.fullNameEdit.getText().toString());
				contact.setNickname(activity.nicknameEdit.getText().toString());
				contact.setBirthday(activity.birthdayEdit.getText().toString());
				contact.setEmail(activity.emailEdit.getText().toString());
				contact.setHomepage(activity.homepageEdit.getText().toString());
				contact.setCompany(activity.companyEdit.getText().toString());
				contact.setDepartment(activity.departmentEdit.getText().toString());
				contact.setPosition(activity.positionEdit.getText().toString());
				contact.setRole(activity.roleEdit.getText().toString());
				contact.setStreet(activity.streetEdit.getText().toString());
				contact.setCity(activity.cityEdit.getText().toString());
				contact.setProvince(activity.provinceEdit.getText().toString());
				contact.setPostcode(activity.postcodeEdit.getText().toString());
				contact.setCountry(activity.countryEdit.getText().toString());
				contact.setRemark(activity.remarkEdit.getText().toString());
				// This runs only after every text setter above, so whatever getDisplayName draws
				// on has already been updated when the name converter builds the index value.
				contact.getIndex().setValue(
						AppSession.getNameConverter().convert(
								contact.getDisplayName(), true));
				contact.setCellphone(findValueEdit(activity.cellphoneRow)
						.getText().toString());
				contact.setCompanyPhone(findValueEdit(activity.companyPhoneRow)
						.getText().toString());
				// An empty custom field is stored as null rather than as empty text. fillUserInfo
				// treats null and empty alike, so either one hides the row on the next load. The
				// cellphone and company phone are stored as typed, even when empty.
				if (findValueEdit(activity.custom1Row).getText().length() != 0)
					contact.setCustomPhone1(findValueEdit(activity.custom1Row)
							.getText().toString());
				else
					contact.setCustomPhone1(null);
				if (findValueEdit(activity.custom2Row).getText().length() != 0)
					contact.setCustomPhone2(findValueEdit(activity.custom2Row)
							.getText().toString());
				else
					contact.setCustomPhone2(null);
				if (findValueEdit(activity.custom3Row).getText().length() != 0)
					contact.setCustomPhone3(findValueEdit(activity.custom3Row)
							.getText().toString());
				else
					contact.setCustomPhone3(null);
				if (findValueEdit(activity.custom4Row).getText().length() != 0)
					contact.setCustomPhone4(findValueEdit(activity.custom4Row)
							.getText().toString());
				else
					contact.setCustomPhone4(null);
			}
			// The save task is created even when ProfileHolder has no contact. Only the offline
			// branch skips it.
			new SaveUserInfoTask(activity);
		}
	}

	/**
	 * Copies ProfileHolder's contact into the views, then picks one of two modes by comparing the
	 * contact's user id with the current user id. Expects a non-null contact, since getCellphone
	 * is called on it at once.
	 */
	final void fillUserInfo() {
		ContactInfo contact = ProfileHolder.getContact();
		findValueEdit(this.cellphoneRow).setText(contact.getCellphone());
		findValueEdit(this.companyPhoneRow).setText(contact.getCompanyPhone());

		// A null or empty custom number clears the field and hides the row with GONE, and
		// findIdleRowIndex relies on GONE to find the next free slot. Example: numbers only in
		// slots 1 and 3 leave rows 2 and 4 hidden.
		if ((contact.getCustomPhone1() == null) || (contact.getCustomPhone1().length() == 0)) {
			findValueEdit(this.custom1Row).setText(null);
			this.custom1Row.setVisibility(View.GONE);
		} else {
			this.custom1Row.setVisibility(View.VISIBLE);
			findValueEdit(this.custom1Row).setText(contact.getCustomPhone1());
		}

		if ((contact.getCustomPhone2() == null) || (contact.getCustomPhone2().length() == 0)) {
			findValueEdit(this.custom2Row).setText(null);
			this.custom2Row.setVisibility(View.GONE);
		} else {
			this.custom2Row.setVisibility(View.VISIBLE);
			findValueEdit(this.custom2Row).setText(contact.getCustomPhone2());
		}

		if ((contact.getCustomPhone3() == null) || (contact.getCustomPhone3().length() == 0)) {
			findValueEdit(this.custom3Row).setText(null);
			this.custom3Row.setVisibility(View.GONE);
		} else {
			this.custom3Row.setVisibility(View.VISIBLE);
			findValueEdit(this.custom3Row).setText(contact.getCustomPhone3());
		}

		if ((contact.getCustomPhone4() == null) || (contact.getCustomPhone4().length() == 0)) {
			findValueEdit(this.custom4Row).setText(null);
			this.custom4Row.setVisibility(View.GONE);
		} else {
			this.custom4Row.setVisibility(View.VISIBLE);
			findValueEdit(this.custom4Row).setText(contact.getCustomPhone4());
		}

		// Viewing someone else: the save button and phone controls are removed, and every field is
		// disabled and made unfocusable. Hints are cleared so that empty fields show nothing.
		if (!contact.getUserId().equals(AppSession.getCurrentUserId())) {
			this.saveButton.setVisibility(View.GONE);
			this.commonInfoView
					.findViewById(R.id.phone_num_controller_table)
					.setVisibility(View.GONE);
			findValueEdit(this.cellphoneRow).setEnabled(false);
			findValueEdit(this.cellphoneRow).setFocusable(false);
			findValueEdit(this.companyPhoneRow).setFocusable(false);
			findValueEdit(this.companyPhoneRow).setEnabled(false);
			// This check and the loop below read the text placed in the phone fields above, so
			// they must stay after that setup. An empty cellphone shows call_msg and a filled one
			// shows call_msg_green.
			if (findValueEdit(this.cellphoneRow).getText().length() == 0)
				((ImageView) this.cellphoneRow
						.findViewById(R.id.action_button))
						.setImageResource(R.drawable.call_msg);
			else
				((ImageView) this.cellphoneRow
						.findViewById(R.id.action_button))
						.setImageResource(R.drawable.call_msg_green);
			// For the company row and each custom row, an empty field shows the call image and a
			// filled one shows video_accept.
			View[] rows = allRows;
			int i = rows.length;
			for (int j = 0; j < i; j++) {
				View row = rows[j];
				if (row == null)
					return;
				if (findValueEdit(row).getText().length() == 0)
					((ImageView) row
							.findViewById(R.id.action_button))
							.setImageResource(R.drawable.call);
				else
					((ImageView) row
							.findViewById(R.id.action_button))
							.setImageResource(R.drawable.video_accept);
			}
			rows = phoneRows;
			i = rows.length;
			for (int j = 0; j < i; j++) {
				View row = rows[j];
				findValueEdit(row).setEnabled(false);
				findValueEdit(row).setFocusable(false);
			}
			this.titleText.setText(R.string.userinfo_look);
			this.cameraButton.setVisibility(View.GONE);
			this.fullNameEdit.setEnabled(false);
			this.fullNameEdit.setHint("");
			this.fullNameEdit.setFocusable(false);
			this.nicknameEdit.setEnabled(false);
			this.nicknameEdit.setHint("");
			this.nicknameEdit.setFocusable(false);
			this.birthdayEdit.setEnabled(false);
			this.birthdayEdit.setHint("");
			this.birthdayEdit.setFocusable(false);
			this.emailEdit.setEnabled(false);
			this.emailEdit.setHint("");
			this.emailEdit.setFocusable(false);
			this.homepageEdit.setEnabled(false);
			this.homepageEdit.setHint("");
			this.homepageEdit.setFocusable(false);
			this.companyEdit.setEnabled(false);
			this.companyEdit.setHint("");
			this.companyEdit.setFocusable(false);
			this.departmentEdit.setEnabled(false);
			this.departmentEdit.setHint("");
			this.departmentEdit.setFocusable(false);
			this.positionEdit.setEnabled(false);
			this.positionEdit.setHint("");
			this.positionEdit.setFocusable(false);
			this.roleEdit.setEnabled(false);
			this.roleEdit.setHint("");
			this.roleEdit.setFocusable(false);
			this.streetEdit.setEnabled(false);
			this.streetEdit.setHint("");
			this.streetEdit.setFocusable(false);
			this.cityEdit.setEnabled(false);
			this.cityEdit.setHint("");
			this.cityEdit.setFocusable(false);
			this.provinceEdit.setEnabled(false);
			this.provinceEdit.setHint("");
			this.provinceEdit.setFocusable(false);
			this.postcodeEdit.setEnabled(false);
			this.postcodeEdit.setHint("");
			this.postcodeEdit.setFocusable(false);
			this.countryEdit.setEnabled(false);
			this.countryEdit.setHint("");
			this.countryEdit.setFocusable(false);
			this.remarkEdit.setEnabled(false);
			this.remarkEdit.setHint("");
			this.remarkEdit.setFocusable(false);
		} else {
			// Own profile: the action buttons on the two fixed rows and the mail button are
			// hidden, and each custom row's action image becomes delete.
			this.cellphoneRow.findViewById(R.id.action_button).setVisibility(
					View.GONE);
			this.companyPhoneRow.findViewById(R.id.action_button)
					.setVisibility(View.GONE);
			this.sendMailButton.setVisibility(View.GONE);
			View[] rows = phoneRows;
			int i = rows.length;
			for (int j = 0; j < i; j++) {
				View row = rows[j];
				Log.e("tr", row.toString());
				((ImageView) row.findViewById(R.id.action_button))
						.setImageResource(R.drawable.delete);
			}
			this.titleText.setText(R.string.userinfo_edit);
		}
		// Runs in both modes. Each custom row's action button gets a listener bound to that row,
		// replacing the one onCreate set on the same button.
		for (int n = 0; n < this.phoneRows.length; n++)
			((ImageView) this.phoneRows[n]
					.findViewById(R.id.action_button))
					.setOnClickListener(new PhoneRowActionListener(this, this.phoneRows[n]));
		this.avatarImage.setImageDrawable(AvatarLoader.getAvatar(contact, true));
		this.fullNameEdit.setText(contact.getFullName());
		this.nicknameEdit.setText(contact.getNickname());
		this.birthdayEdit.setText(contact.getBirthday());
		this.emailEdit.setText(contact.getEmail());

		// The mail button is highlighted only when the email text is non-empty and passes
		// isValidEmail. For example, "name@" leaves it plain.
		if ((this.emailEdit.getText().length() == 0)
				|| (!isValidEmail(this.emailEdit.getText())))
			((ImageButton) this.sendMailButton
					.findViewById(R.id.send_mail_button))
					.setImageResource(R.drawable.send_mail);
		else {
			((ImageButton) sendMailButton.findViewById(R.id.send_mail_button))
					.setImageResource(R.drawable.send_mail_hilight);
		}
		this.sendMailButton.setOnClickListener(new SendMailClickListener(this));
		this.homepageEdit.setText(contact.getHomepage());
		this.companyEdit.setText(contact.getCompany());
		this.departmentEdit.setText(contact.getDepartment());
		this.positionEdit.setText(contact.getPosition());
		this.roleEdit.setText(contact.getRole());
		this.streetEdit.setText(contact.getStreet());
		this.cityEdit.setText(contact.getCity());
		this.provinceEdit.setText(contact.getProvince());
		this.postcodeEdit.setText(contact.getPostcode());
		this.countryEdit.setText(contact.getCountry());
		this.remarkEdit.setText(contact.getRemark());
		// Updates the add button now that the custom rows' visibility is settled.
		updateAddButton();
	}

	final void updateAddButton() {
		// -1 means all four custom rows are visible, which gives the add_normal drawable. Any
		// hidden row gives add.
		if (findIdleRowIndex() == -1)
			this.addPhoneButton.setBackgroundDrawable(ContextHolder.getInstance()
					.getResources().getDrawable(R.drawable.add_normal));
		else
			this.addPhoneButton.setBackgroundDrawable(ContextHolder.getInstance()
					.getResources().getDrawable(R.drawable.add));
	}

	// index of the first hidden custom phone row, or -1 if all are shown
	final int findIdleRowIndex() {
		int idleRowIndex = -1;
		// Example: row 0 visible and row 1 GONE returns 1. Only GONE counts as idle, so a row made
		// INVISIBLE would be skipped.
		for (int j = 0; j < phoneRows.length; j++) {
			if (phoneRows[j].getVisibility() != View.GONE)
				continue;
			idleRowIndex = j;
			break;
		}
		return idleRowIndex;
	}

	/**
	 * Gives the last visible phone field the Done action and each earlier field the Next
	 * action. Rows after the first hidden one keep their existing setting.
	 */
	final void updateImeOptions() {
		int idleRowIndex = findIdleRowIndex();
		XLog.d("idleRowIndex" + idleRowIndex);
		// Traces: idle 0 gives the company phone Done and changes no custom row. Idle 2 gives
		// company Next, custom1 Next and custom2 Done. Idle -1 is treated as 4, giving custom1 to
		// custom3 Next and custom4 Done.
		if (idleRowIndex == 0)
			findValueEdit(this.companyPhoneRow).setImeOptions(EditorInfo.IME_ACTION_DONE);
		else
			findValueEdit(this.companyPhoneRow).setImeOptions(EditorInfo.IME_ACTION_NEXT);

		if (idleRowIndex != 0) {
			// 4 is the length of phoneRows, so when every row is shown the last one gets Done.
			if (idleRowIndex == -1)
				idleRowIndex = 4;
			for (int i = 0; i < idleRowIndex; i++) {
				if (i == idleRowIndex - 1) {
					findValueEdit(this.phoneRows[i]).setImeOptions(EditorInfo.IME_ACTION_DONE);
					return;
				} else
					findValueEdit(this.phoneRows[i]).setImeOptions(EditorInfo.IME_ACTION_NEXT);
			}
		}
	}

	@Override
	protected final List getItems() {
		// Returns the live list that onCreate fills, not a copy.
		return this.items;
	}

	/**
	 * Builds a confirm and cancel dialog whose button handling lives in ExitConfirmListener and
	 * ExitCancelListener. onKeyDown shows it when Back is pressed on the user's own profile.
	 */
	public final void showExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.confirm_dialog_exit_message);
		builder.setTitle(R.string.confirm_dialog_exit_title);
		builder.setPositiveButton(getString(R.string.confirm_dialog_exit_confirm),
				new ExitConfirmListener(this));
		builder.setNegativeButton(getString(R.string.confirm_dialog_exit_cancel),
				new ExitCancelListener(this));
		builder.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Code 1 reads nothing from data and passes the current picturePath on RESULT_OK.
		case 1:
			if (resultCode == Activity.RESULT_OK)
				AvatarUtils.updateAvatar(this, this.picturePath);
			break;
		case 2:
			// Code 2 needs both RESULT_OK and data, because the picked image's Uri comes from
			// data. A null cursor skips the avatar update.
			if ((resultCode == Activity.RESULT_OK) && (data != null)) {
				Uri uri = data.getData();
				Cursor cursor = getContentResolver().query(
						uri, null, null, null, null);
				if (cursor != null) {
					cursor.moveToFirst();
					// The file path is read from the provider's data column; a provider without
					// one gives no path, and no avatar is sent.
					int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					this.picturePath = column >= 0 ? cursor.getString(column) : null;
					cursor.close();
					XLog.d("select a picture path = "
							+ this.picturePath);
					AvatarUtils.updateAvatar(this, this.picturePath);
				}
			}
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Reapplies every label text from resources so the labels follow the new configuration.
		// The title is recomputed with the same ownership test that fillUserInfo uses.
		super.onConfigurationChanged(newConfig);
		((TextView) this.commonInfoView.findViewById(R.id.tv_fullname))
				.setText(R.string.settings_fullname);
		((TextView) this.commonInfoView.findViewById(R.id.tv_nickname))
				.setText(R.string.settings_nickname);
		((TextView) this.commonInfoView.findViewById(R.id.tv_birthday))
				.setText(R.string.settings_birthday);
		((TextView) this.commonInfoView.findViewById(R.id.tv_email))
				.setText(R.string.settings_email);
		((TextView) this.commonInfoView.findViewById(R.id.tv_homepage))
				.setText(R.string.settings_homepage);

		((TextView) this.jobInfoView.findViewById(R.id.tv_company))
				.setText(R.string.settings_company);
		((TextView) this.jobInfoView.findViewById(R.id.tv_department))
				.setText(R.string.settings_department);
		((TextView) this.jobInfoView.findViewById(R.id.tv_position))
				.setText(R.string.settings_position);
		((TextView) this.jobInfoView.findViewById(R.id.tv_role))
				.setText(R.string.settings_role);

		((TextView) this.locationInfoView.findViewById(R.id.tv_street))
				.setText(R.string.settings_street);
		((TextView) this.locationInfoView.findViewById(R.id.tv_city))
				.setText(R.string.settings_city);
		((TextView) this.locationInfoView.findViewById(R.id.tv_province))
				.setText(R.string.settings_province);
		((TextView) this.locationInfoView.findViewById(R.id.tv_postcode))
				.setText(R.string.settings_postcode);
		((TextView) this.locationInfoView.findViewById(R.id.tv_country))
				.setText(R.string.settings_country);

		((TextView) this.remarkInfoView.findViewById(R.id.tv_remark))
				.setText(R.string.remark);
		if (!ProfileHolder.getContact().getUserId().equals(AppSession.getCurrentUserId()))
			this.titleText.setText(R.string.userinfo_look);
		else
			this.titleText.setText(R.string.userinfo_edit);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the base onCreate has already finished the activity, setup stops before any view or
		// listener is created.
		if (isFinishing()) {
			return;
		}
		setContentView(R.layout.user_info);
		// Paired with removeListener in onDestroy.
		AppSession.getConnection().addListener(this.connectionListener, AppSession.CONNECTION_CHANGED);

		this.cameraButton = ((ImageView) findViewById(R.id.camera));
		this.avatarImage = ((ImageView) findViewById(R.id.avatarImage));

		this.titleText = ((TextView) findViewById(R.id.userinfo_title));
		this.scrollTab = ((ScrollTab) findViewById(R.id.scrolltab));
		// Four tab views, one per entry in tabTitleIds, each inflated from the same item layout
		// and given the gray1 text color.
		this.tabViews = new View[4];
		for (int j = 0; j < 4; j++) {
			this.tabViews[j] = getLayoutInflater().inflate(
					R.layout.userinfo_tab_item, null);
			TextView tabText = (TextView) this.tabViews[j]
					.findViewById(R.id.item_text);
			tabText.setText(this.tabTitleIds[j]);
			tabText.setTextColor(getResources().getColor(
					R.color.gray1));
		}

		this.scrollTab.setTabs(this.tabViews);
		this.scrollTab.setOnTabChangeListener(new TabChangeListener(this));

		// Seeds the recent-page history with page 0, the page shown first.
		addRecentIndex(0);

		this.inflater = getLayoutInflater();
		this.commonInfoView = this.inflater.inflate(R.layout.commoninfo,
				null);
		this.jobInfoView = this.inflater.inflate(R.layout.jobinfo, null);
		this.locationInfoView = this.inflater.inflate(
				R.layout.locationinfo, null);
		this.remarkInfoView = this.inflater.inflate(R.layout.remarkinfo,
				null);
		// The page order here must match tabTitleIds: common, job, location, remark.
		this.pages = new ArrayList();
		this.pages.add(this.commonInfoView);
		this.pages.add(this.jobInfoView);
		this.pages.add(this.locationInfoView);
		this.pages.add(this.remarkInfoView);
		this.viewPager = ((ViewPager) findViewById(R.id.viewpager));
		this.viewPager.setAdapter(new UserInfoPagerAdapter(this));
		// pageChangeListener is declared at the end of the class, but all field initializers run
		// before onCreate, so it is already set here.
		this.viewPager.setOnPageChangeListener(this.pageChangeListener);
		this.fullNameEdit = ((EditText) this.commonInfoView
				.findViewById(R.id.settings_fullname));
		this.nicknameEdit = ((EditText) this.commonInfoView
				.findViewById(R.id.settings_nickname));
		this.birthdayEdit = ((EditText) this.commonInfoView
				.findViewById(R.id.settings_birthday));
		this.emailEdit = ((EditText) this.commonInfoView
				.findViewById(R.id.settings_email));
		this.sendMailButton = this.commonInfoView
				.findViewById(R.id.send_mail_button);
		this.homepageEdit = ((EditText) this.commonInfoView
				.findViewById(R.id.settings_homepage));
		this.companyEdit = ((EditText) this.jobInfoView
				.findViewById(R.id.settings_company));
		this.departmentEdit = ((EditText) this.jobInfoView
				.findViewById(R.id.settings_department));
		this.positionEdit = ((EditText) this.jobInfoView
				.findViewById(R.id.settings_position));
		this.roleEdit = ((EditText) this.jobInfoView
				.findViewById(R.id.settings_role));
		this.streetEdit = ((EditText) this.locationInfoView
				.findViewById(R.id.settings_street));
		this.cityEdit = ((EditText) this.locationInfoView
				.findViewById(R.id.settings_city));
		this.provinceEdit = ((EditText) this.locationInfoView
				.findViewById(R.id.settings_province));
		this.postcodeEdit = ((EditText) this.locationInfoView
				.findViewById(R.id.settings_postcode));
		this.countryEdit = ((EditText) this.locationInfoView
				.findViewById(R.id.settings_country));
		this.remarkEdit = ((EditText) this.remarkInfoView
				.findViewById(R.id.settings_remark));
		this.saveButton = ((Button) findViewById(R.id.mysave));
		this.closeButton = ((Button) findViewById(R.id.close_button));
		this.refreshButton = ((ImageButton) findViewById(R.id.ibtn_refresh));
		this.cellphoneRow = this.commonInfoView
				.findViewById(R.id.cellphone_row);
		this.addPhoneButton = ((ImageView) this.commonInfoView
				.findViewById(R.id.add_phone_num_button));
		this.companyPhoneRow = this.commonInfoView
				.findViewById(R.id.company_phone_row);
		this.custom1Row = this.commonInfoView
				.findViewById(R.id.custom1_row);
		this.custom2Row = this.commonInfoView
				.findViewById(R.id.custom2_row);
		this.custom3Row = this.commonInfoView
				.findViewById(R.id.custom3_row);
		this.custom4Row = this.commonInfoView
				.findViewById(R.id.custom4_row);
		// Fills the arrays that were created with null entries. Everything that loops over
		// phoneRows or allRows depends on this running first, including fillUserInfo below.
		this.phoneRows[0] = this.custom1Row;
		this.phoneRows[1] = this.custom2Row;
		this.phoneRows[2] = this.custom3Row;
		this.phoneRows[3] = this.custom4Row;
		this.allRows[0] = this.companyPhoneRow;
		this.allRows[1] = this.custom1Row;
		this.allRows[2] = this.custom2Row;
		this.allRows[3] = this.custom3Row;
		this.allRows[4] = this.custom4Row;

		// The two fixed rows get their action listeners only here. fillUserInfo rebinds just the
		// custom rows.
		cellphoneRow.findViewById(R.id.action_button).setOnClickListener(
				new PhoneRowActionListener(this, cellphoneRow));
		companyPhoneRow.findViewById(R.id.action_button).setOnClickListener(
				new PhoneRowActionListener(this, companyPhoneRow));
		for (int i = 0; i < phoneRows.length; i++)
			this.phoneRows[i].findViewById(R.id.action_button)
					.setOnClickListener(new PhoneRowActionListener(this, phoneRows[i]));
		this.commonInfoView.setBackgroundDrawable(ContextHolder.getInstance()
				.getResources().getDrawable(R.color.list1));
		this.jobInfoView.setBackgroundDrawable(ContextHolder.getInstance().getResources()
				.getDrawable(R.color.list1));
		this.locationInfoView.setBackgroundDrawable(ContextHolder.getInstance()
				.getResources().getDrawable(R.color.list1));
		this.remarkInfoView.setBackgroundDrawable(ContextHolder.getInstance()
				.getResources().getDrawable(R.color.list1));
		((TableLayout) this.commonInfoView
				.findViewById(R.id.common_table_layout))
				.setBackgroundDrawable(ContextHolder.getInstance().getResources()
						.getDrawable(R.drawable.white_bg));
		((TableLayout) this.commonInfoView.findViewById(R.id.phones_table))
				.setBackgroundDrawable(ContextHolder.getInstance().getResources()
						.getDrawable(R.drawable.white_bg));
		((TableLayout) this.jobInfoView.findViewById(R.id.tableLayout1))
				.setBackgroundDrawable(ContextHolder.getInstance().getResources()
						.getDrawable(R.drawable.white_bg));
		((TableLayout) this.locationInfoView
				.findViewById(R.id.tableLayout1))
				.setBackgroundDrawable(ContextHolder.getInstance().getResources()
						.getDrawable(R.drawable.white_bg));
		((TextView) this.commonInfoView.findViewById(R.id.textView2))
				.setTextColor(ContextHolder.getInstance().getResources()
						.getColor(R.color.black2));
		((TextView) this.commonInfoView
				.findViewById(R.id.phone_num_title_textview))
				.setTextColor(ContextHolder.getInstance().getResources()
						.getColor(R.color.black2));
		((EditText) this.commonInfoView
				.findViewById(R.id.settings_fullname))
				.setBackgroundDrawable(ContextHolder.getInstance().getResources()
						.getDrawable(R.drawable.edit_text_selector));
		((EditText) this.commonInfoView
				.findViewById(R.id.settings_nickname))
				.setBackgroundDrawable(ContextHolder.getInstance().getResources()
						.getDrawable(R.drawable.edit_text_selector));
		((EditText) this.commonInfoView
				.findViewById(R.id.settings_birthday))
				.setBackgroundDrawable(ContextHolder.getInstance().getResources()
						.getDrawable(R.drawable.edit_text_selector));
		((EditText) this.commonInfoView.findViewById(R.id.settings_email))
				.setBackgroundDrawable(ContextHolder.getInstance().getResources()
						.getDrawable(R.drawable.edit_text_selector));
		((EditText) this.commonInfoView
				.findViewById(R.id.settings_homepage))
				.setBackgroundDrawable(ContextHolder.getInstance().getResources()
						.getDrawable(R.drawable.edit_text_selector));

		((EditText) this.cellphoneRow.findViewById(R.id.value_edit))
				.setBackgroundDrawable(ContextHolder.getInstance().getResources()
						.getDrawable(R.drawable.edit_text_selector));
		((EditText) this.companyPhoneRow.findViewById(R.id.value_edit))
				.setBackgroundDrawable(ContextHolder.getInstance().getResources()
						.getDrawable(R.drawable.edit_text_selector));
		((EditText) this.custom1Row.findViewById(R.id.value_edit))
				.setBackgroundDrawable(ContextHolder.getInstance().getResources()
						.getDrawable(R.drawable.edit_text_selector));
		((EditText) this.custom2Row.findViewById(R.id.value_edit))
				.setBackgroundDrawable(ContextHolder.getInstance().getResources()
						.getDrawable(R.drawable.edit_text_selector));
		((EditText) this.custom3Row.findViewById(R.id.value_edit))
				.setBackgroundDrawable(ContextHolder.getInstance().getResources()
						.getDrawable(R.drawable.edit_text_selector));
		((EditText) this.custom4Row.findViewById(R.id.value_edit))
				.setBackgroundDrawable(ContextHolder.getInstance().getResources()
						.getDrawable(R.drawable.edit_text_selector));

		((EditText) this.jobInfoView
				.findViewById(R.id.settings_company))
				.setBackgroundDrawable(ContextHolder.getInstance().getResources()
						.getDrawable(R.drawable.edit_text_selector));
		((EditText) this.jobInfoView
				.findViewById(R.id.settings_department))
				.setBackgroundDrawable(ContextHolder.getInstance().getResources()
						.getDrawable(R.drawable.edit_text_selector));
		((EditText) this.jobInfoView
				.findViewById(R.id.settings_position))
				.setBackgroundDrawable(ContextHolder.getInstance().getResources()
						.getDrawable(R.drawable.edit_text_selector));
		((EditText) this.jobInfoView
				.findViewById(R.id.settings_role))
				.setBackgroundDrawable(ContextHolder.getInstance().getResources()
						.getDrawable(R.drawable.edit_text_selector));

		((EditText) this.locationInfoView
				.findViewById(R.id.settings_street))
				.setBackgroundDrawable(ContextHolder.getInstance().getResources()
						.getDrawable(R.drawable.edit_text_selector));
		((EditText) this.locationInfoView
				.findViewById(R.id.settings_city))
				.setBackgroundDrawable(ContextHolder.getInstance().getResources()
						.getDrawable(R.drawable.edit_text_selector));
		((EditText) this.locationInfoView
				.findViewById(R.id.settings_province))
				.setBackgroundDrawable(ContextHolder.getInstance().getResources()
						.getDrawable(R.drawable.edit_text_selector));
		((EditText) this.locationInfoView
				.findViewById(R.id.settings_postcode))
				.setBackgroundDrawable(ContextHolder.getInstance().getResources()
						.getDrawable(R.drawable.edit_text_selector));
		((EditText) this.locationInfoView
				.findViewById(R.id.settings_country))
				.setBackgroundDrawable(ContextHolder.getInstance().getResources()
						.getDrawable(R.drawable.edit_text_selector));
		((EditText) this.remarkInfoView.findViewById(R.id.settings_remark))
				.setBackgroundDrawable(ContextHolder.getInstance().getResources()
						.getDrawable(R.drawable.edit_text_selector));

		// The shared click listener handles the avatar, save, close and refresh buttons. The
		// add-phone button has its own listener.
		this.avatarImage.setOnClickListener(this.clickListener);
		this.saveButton.setOnClickListener(this.clickListener);
		this.closeButton.setOnClickListener(this.clickListener);
		this.refreshButton.setOnClickListener(this.clickListener);
		this.addPhoneButton.setOnClickListener(this.addPhoneListener);
		// Must come after every view and row array above is bound, since fillUserInfo reads all of
		// them.
		fillUserInfo();
		// Listening starts before refreshContact is called. If the refresh reports through this
		// listener, none of its updates are missed.
		AppSession.getContactManager().addListener(this.contactListener, AppSession.CONTACTS_LOADED, AppSession.CONTACTS_UPDATED, 1007, 1006);
		ContactInfo contact = ProfileHolder.getContact();
		if (contact != null)
			AppSession.getContactManager().refreshContact(contact);
		// Cleared first so the list holds exactly the eight entries below.
		this.items.clear();
		this.items.add(new SkinItem(R.id.user_info_layout,
				R.drawable.usertatus_bg, 0));
		this.items.add(new SkinItem(R.id.avatarImage,
				R.drawable.avatar_bg_normal, 0));
		this.items.add(new SkinItem(R.id.camera, 0,
				R.drawable.camera2));
		this.items.add(new SkinItem(R.id.ibtn_refresh,
				R.drawable.refresh_btn_selector, 0));
		this.items.add(new SkinItem(R.id.scrolltab,
				R.drawable.userinfo_tab_bg, 0));
		this.items.add(new SkinItem(R.id.mysave,
				R.drawable.menu_item_selector, R.color.gray));
		this.items.add(new SkinItem(R.id.close_button,
				R.drawable.menu_item_selector, R.color.gray));
		this.items.add(new SkinItem(R.id.parent_layout,
				R.drawable.bottom_bar_bg, 0));
		// The skin is applied only when enabled, but the items list is filled either way.
		if (ContextHolder.getInstance().isSkinEnabled())
			applySkin();
		// Runs after fillUserInfo so the Done and Next actions follow the final row visibility.
		updateImeOptions();
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		switch (id) {
		// Only id 2 builds a dialog, a list of avatar options. Any other id returns null.
		case 2:
			dialog = new AlertDialog.Builder(this)
					.setAdapter(new AvatarOptionAdapter(this),
							new AvatarOptionClickListener(this))
					.setTitle(getString(R.string.avatar_update)).create();
			break;
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes both listeners added in onCreate so the session stops calling into a destroyed
		// activity.
		AppSession.getConnection().removeListener(this.connectionListener);
		AppSession.getContactManager().removeListener(this.contactListener);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// On your own profile, Back shows an exit confirmation first.
		// Otherwise the screen closes at once. The key is always consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (ProfileHolder.getContact().getUserId().equals(AppSession.getCurrentUserId()))
				showExitDialog();
			else
				finish();
			handled = true;
		} else {
			// Any key other than Back gets the base class handling.
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	OnPageChangeListener pageChangeListener = new UserInfoPageChangeListener(this);
	private View.OnClickListener addPhoneListener = new AddPhoneClickListener(this);
}
