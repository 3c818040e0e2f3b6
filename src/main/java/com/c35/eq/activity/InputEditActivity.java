/*
 * Text-entry screen that returns its input to the caller. The caller supplies title and actionName
 * (both required), plus optional oldContent and editTextHint. The action-bar button sends the
 * trimmed text back under "value" with RESULT_OK, while the home button closes without a result.
 */
package com.c35.eq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.c35.eq.R;
import com.c35.eq.utils.ToastUtil;

public class InputEditActivity extends BaseActivity implements View.OnClickListener {

	private String title;
	private String actionName;
	private EditText inputEditText;
	private String oldContent;
	private String editTextHint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	private void initView() {
		setContentView(R.layout.activity_input_edit);
		// Keeps the soft keyboard open as soon as the screen appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			title = bundle.getString("title");
			actionName = bundle.getString("actionName");
			oldContent = bundle.getString("oldContent");
			editTextHint = bundle.getString("editTextHint");
			// Missing optional extras become empty strings, so initData can call equals and length
			// on them.
			if (oldContent == null) {
				oldContent = "";
			}
			if (editTextHint == null) {
				editTextHint = "";
			}
			if (title == null || actionName == null) {
				ToastUtil.showToast(R.string.parameter_error);
				// finish() does not return here, so the rest of initView and initData still run
				// with the missing values.
				finish();
			}
		} else {
			ToastUtil.showToast(R.string.parameter_error);
			finish();
		}
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_CUSTOM);
		View customNav = LayoutInflater.from(this).inflate(R.layout.actionbar_btn_layout, null);
		Button actionBtn = (Button) customNav.findViewById(R.id.actionbar_btn);
		actionBtn.setOnClickListener(this);
		actionBtn.setText(actionName);
		// The custom button fills the bar's height and is pinned to its right edge.
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.RIGHT;
		actionBar.setCustomView(customNav, params);
		inputEditText = (EditText) findViewById(R.id.input_edittext);
		inputEditText.setFocusable(true);
		inputEditText.setFocusableInTouchMode(true);
		inputEditText.requestFocus();
		inputEditText.requestFocusFromTouch();
	}

	private void initData() {
		actionBar.setTitle(title);
		if(oldContent == null || oldContent.equals("")){
			inputEditText.setHint(editTextHint);
		}else{
			inputEditText.setText(oldContent);
			// Puts the cursor after the existing text, e.g. at 3 for "abc".
			inputEditText.setSelection(oldContent.length());
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// No setResult here, so the caller receives the default cancelled result.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		// The result reuses the launching intent, so the caller gets back its original extras
		// alongside "value".
		Intent intent = getIntent();
		Bundle bundle = new Bundle();
		bundle.putString("value", inputEditText.getText().toString().trim());
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}

}
