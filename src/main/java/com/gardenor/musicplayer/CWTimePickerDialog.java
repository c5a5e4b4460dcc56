package com.gardenor.musicplayer;

import android.app.AlertDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TimePicker;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * Time picker dialog whose title shows the selected time in the device's time format.
 */
public class CWTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener, TimePicker.OnTimeChangedListener {
	private final TimePicker timePicker;
	private final OnTimeSetListener callback;
	private final Calendar mCalendar;
	private final DateFormat timeFormat;
			
	int mInitialHourOfDay;
	int mInitialMinute;
	boolean mIs24HourView;
	
	/**
	 * @param context Parent.
	 * @param callBack How parent is notified.
	 * @param hourOfDay The initial hour.
	 * @param minute The initial minute.
	 * @param is24HourView Whether this is a 24 hour view, or AM/PM.
	 */
	public CWTimePickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minute,
			boolean is24HourView) {
		this(context, 0, callBack, hourOfDay, minute,
		is24HourView);
	}

	/**
	 * @param context Parent.
	 * @param theme the theme to apply to this dialog
	 * @param callBack How parent is notified.
	 * @param hourOfDay The initial hour.
	 * @param minute The initial minute.
	 * @param is24HourView Whether this is a 24 hour view, or AM/PM.
	 */
	public CWTimePickerDialog(Context context,
			int theme,
			OnTimeSetListener callBack,
			int hourOfDay,
			int minute,
			boolean is24HourView) {
		super(context, theme);
		callback = callBack;
		mInitialHourOfDay = hourOfDay;
		mInitialMinute = minute;
		mIs24HourView = is24HourView;
		timeFormat = android.text.format.DateFormat.getTimeFormat(context);
		mCalendar = Calendar.getInstance();
		// The title is set from the initial values before the picker is inflated.
		updateHeader(mInitialHourOfDay, mInitialMinute);
		setButton(context.getText(android.R.string.ok), this);
		setButton2(context.getText(android.R.string.cancel), (OnClickListener) null);
		setIcon(android.R.drawable.ic_lock_idle_alarm);

		LayoutInflater inflater = (LayoutInflater)context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		final View view = inflater.inflate(R.layout.sleep_timer_picker, null);		
		
		setView(view);
		timePicker = view.findViewById(R.id.sleep_timer_picker);

		// initialize state
		timePicker.setCurrentHour(mInitialHourOfDay);
		timePicker.setCurrentMinute(mInitialMinute);
		timePicker.setIs24HourView(mIs24HourView);
		timePicker.setOnTimeChangedListener(this);
	}
	
	/**
	 * Field initializers run before the constructor body, so this is set before the picker's
	 * listener can fire.
	 */
	private Runnable updateRunnable = new TimeUpdateTask(this);

	private void updateHeader(int hourOfDay, int minute) {
		mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		mCalendar.set(Calendar.MINUTE, minute);
		setTitle(timeFormat.format(mCalendar.getTime()));
	}
	
	private void scheduleRefresh(int hourOfDay, int minute) {
		// In milliseconds, e.g. 2:30 gives (120 + 30) * 60 * 1000 = 9,000,000. The cast makes the
		// multiplication run in long.
		long millis = (long) (60 * hourOfDay + minute) * 60 * 1000;
				
		// Times later than 2:00 (7,200,000 ms) are set back to 2:00, whose change then shows in the
		// title; other times show at once. Removing first keeps at most one refresh queued.
		if (millis > 2 * 60 * 60 * 1000)	{
			timePicker.removeCallbacks(updateRunnable);
			timePicker.post(updateRunnable);
		} else {
			updateHeader(hourOfDay, minute);
		}
	}
	
	/**
	 * Only the positive button uses this listener; the cancel button has none.
	 */
	public void onClick(DialogInterface dialog, int which) {
		if (callback != null) {
			// Clearing focus commits a value still being edited before it is read.
			timePicker.clearFocus();
			callback.onTimeSet(timePicker, timePicker.getCurrentHour(),
					timePicker.getCurrentMinute());
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// These keys must match those written in onSaveInstanceState.
		int hour = savedInstanceState.getInt("hour");
		int minute = savedInstanceState.getInt("minute");
		
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);
		timePicker.setIs24HourView(savedInstanceState.getBoolean("is24hour"));
		// Re-registered and the title rebuilt so the restored time matches the header.
		timePicker.setOnTimeChangedListener(this);
		updateHeader(hour, minute);
	}

	@Override
	public Bundle onSaveInstanceState() {
		Bundle state = super.onSaveInstanceState();
		state.putInt("hour", timePicker.getCurrentHour());
		state.putInt("minute", timePicker.getCurrentMinute());
		state.putBoolean("is24hour", timePicker.is24HourView());
		return state;
	}

	public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
		scheduleRefresh(hourOfDay, minute);
	}

	public void updateTime(int hourOfDay, int minute) {
		timePicker.setCurrentHour(hourOfDay);
		timePicker.setCurrentMinute(minute);
	}
}
