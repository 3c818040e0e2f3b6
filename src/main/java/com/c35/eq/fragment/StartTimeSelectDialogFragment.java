/*
 * Dialog for choosing the night-mode start time. build reads the stored hour and minute from
 * SPUtil, with 22 and 0 as fallbacks, and loads them into a 24-hour TimePicker. The picker's
 * changes are tracked in two fields. Complete saves both values and notifies the dialog listener's
 * positive callback with 98. Cancel notifies the negative callback with 98 and saves nothing. Both
 * buttons dismiss the dialog.
 */
package com.c35.eq.fragment;

import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TimePicker;

import com.c35.eq.R;
import com.c35.eq.interfaces.ISimpleDialogListener;
import com.c35.eq.utils.SPUtil;

public class StartTimeSelectDialogFragment extends SimpleDialogFragment {

	public static String TAG = StartTimeSelectDialogFragment.class.getSimpleName();
	/**
	 * Hold the picker's latest values; set in build from storage and saved only when Complete is
	 * pressed.
	 */
	private int selectedHour;
	private int selectedMinute;
	public static void show(FragmentActivity activity) {
		StartTimeSelectDialogFragment dialog = new StartTimeSelectDialogFragment();
		dialog.show(activity.getSupportFragmentManager(), TAG);
	}
	
	@Override
	public BaseDialogFragment.Builder build(BaseDialogFragment.Builder builder) {
		View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.time_selector_layout, null);
		TimePicker mTimePicker = (TimePicker)contentView.findViewById(R.id.time_selector_timepicker);
		selectedHour = SPUtil.getInt("msg_settings_night_model_start_hour", 22);
		selectedMinute = SPUtil.getInt("msg_settings_night_model_start_minute", 0);
		Log.i(TAG, "get start hour is "+selectedHour);
		Log.i(TAG, "get start minute is "+selectedMinute);
		mTimePicker.setIs24HourView(true);
		// The initial values are set before the change listener is attached, so the fields already
		// hold them.
		mTimePicker.setCurrentHour(selectedHour);
		mTimePicker.setCurrentMinute(selectedMinute);
		builder.setTitle(R.string.set_start_time);
		builder.setView(contentView);
		mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				// Only the fields change here; nothing is saved until Complete.
				selectedHour = hourOfDay;
				selectedMinute = minute;
			}
		});
		
		builder.setPositiveButton(R.string.complete, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.i(TAG, "save start hour is "+selectedHour);
				Log.i(TAG, "save start minute is "+selectedMinute);
				// Saved before the listener is notified, so a listener that reads these keys sees
				// the new time.
				SPUtil.setInt("msg_settings_night_model_start_hour", selectedHour);
				SPUtil.setInt("msg_settings_night_model_start_minute", selectedMinute);
				ISimpleDialogListener listener = getDialogListener();
				if(listener!=null){
					listener.onPositiveButtonClicked(98);
				}
				dismiss();
			}
		});
		builder.setNegativeButton(R.string.cancel, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel leaves the stored time unchanged.
				ISimpleDialogListener listener = getDialogListener();
				if(listener!=null){
					listener.onNegativeButtonClicked(98);
				}
				dismiss();
			}
		});
		return builder;
	}
}
