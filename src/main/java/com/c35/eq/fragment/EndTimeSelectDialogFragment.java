/*
 * Dialog with a 24-hour time picker for the end hour and minute stored under the night model
 * preference keys, preset from the stored values. Confirm saves the picked time and cancel drops
 * it. Both buttons report request code 99 to the dialog listener, if there is one, and then close
 * the dialog.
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

public class EndTimeSelectDialogFragment extends SimpleDialogFragment  {
    public static String TAG = EndTimeSelectDialogFragment.class.getSimpleName();
	/**
	 * Working copy of the picked time, updated on every picker change and written to preferences
	 * only on confirm.
	 */
	int selectedHour = 0;
	int selectedMinute = 0;
    
    public static void show(FragmentActivity activity) {
        EndTimeSelectDialogFragment dlg = new EndTimeSelectDialogFragment();
        dlg.show(activity.getSupportFragmentManager(), TAG);
    }

    @Override
    public Builder build(Builder builder) {
    	View contentView = LayoutInflater.from(this.getActivity()).inflate(R.layout.time_selector_layout, null);
    	final TimePicker mTimePicker = (TimePicker)contentView.findViewById(R.id.time_selector_timepicker);
  		selectedHour = SPUtil.getInt("msg_settings_night_model_end_hour", 7);
  		selectedMinute = SPUtil.getInt("msg_settings_night_model_end_minute", 0);
  		Log.i(TAG, "get end hour is "+ selectedHour);
  		Log.i(TAG, "get end minute is "+ selectedMinute);
  		mTimePicker.setIs24HourView(true);
  		mTimePicker.setCurrentHour(selectedHour);
  		mTimePicker.setCurrentMinute(selectedMinute);
        builder.setTitle(R.string.set_end_time);
        builder.setView(contentView);
    	// The fields track each change instead of reading the picker on confirm, so the saved time
    	// is the last one reported.
    	mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
    		
    		@Override
    		public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
    			selectedHour = hourOfDay;
    			selectedMinute = minute;
    		}
    	});

        builder.setPositiveButton(R.string.complete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        		Log.i(TAG, "save end hour is "+ selectedHour);
        		Log.i(TAG, "save end minute is "+ selectedMinute);
        		SPUtil.setInt("msg_settings_night_model_end_hour", selectedHour);
        		SPUtil.setInt("msg_settings_night_model_end_minute", selectedMinute);
                // The listener may be absent; 99 is the request code both buttons report.
                ISimpleDialogListener listener = getDialogListener();
                if (null != listener) {
                    listener.onPositiveButtonClicked(99);
                }                
                dismiss();
            }
        });
        // Cancel leaves the stored time unchanged and simply drops the picked values.
        builder.setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ISimpleDialogListener listener = getDialogListener();
                if (null != listener) {
                    listener.onNegativeButtonClicked(99);
                }
                dismiss();
            }
        });
        return builder;
    }

}
