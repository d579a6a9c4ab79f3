/*
 * Lets the user pick a date, a time or both in a dialog, and hands back a Calendar set to the
 * choice with seconds zeroed. Callers set the mode, starting calendar, listener and theme before
 * showing it. onCreateView seeds both pickers from the calendar, defaulting to now, and hides one
 * picker according to the mode. The OK handler writes the picker values into that same Calendar
 * object and passes it on, so a calendar supplied by the caller is changed in place. The instance
 * is retained across configuration changes.
 */
package pt.cytafen.core.ggutils.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

import pt.cytafen.core.ggstyles.R;

@Deprecated
public class GGFragmentDateTimePicker extends DialogFragment {
	
	private Calendar _calendar;
	private OnDateTimeConfirm _callback;
	
	/**
	 * MODE_DATE_AND_TIME is the default; any value other than MODE_DATE or MODE_TIME shows both
	 * pickers.
	 */
	public static final int MODE_DATE_AND_TIME = 1;
	public static final int MODE_DATE = 2;
	public static final int MODE_TIME = 3;
	
	private int _mode;
	
	private boolean _darkTeme;
	
	public interface OnDateTimeConfirm{
		void onConfirm(Calendar cal);
	}
	
	public static GGFragmentDateTimePicker newInstance() {
		GGFragmentDateTimePicker frag = new GGFragmentDateTimePicker();
        return frag;
    }
	
	public GGFragmentDateTimePicker() {
		_mode = MODE_DATE_AND_TIME;
		_darkTeme = false;
	}
	
	public void setMode(int mode){
		_mode = mode;
	}
	
	public void setCalendar(Calendar cal) {
		_calendar = cal;
	}
	
	public void setOnDateTimeConfirm(OnDateTimeConfirm confirm) {
		_callback = confirm;
	}
	
	public void setDark(boolean dark){
		_darkTeme = dark;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		if(_darkTeme){
			setStyle(DialogFragment.STYLE_NO_TITLE, R.style.GGDialogThemeDark);
		}else{
			setStyle(DialogFragment.STYLE_NO_TITLE, R.style.GGDialogTheme);
		}
		
	    super.onCreate(savedInstanceState);
	    
	    this.setRetainInstance(true);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(pt.cytafen.core.ggutils.R.layout.ggutils_fragment_date_time, container, false);
		
		if (_calendar == null)
			_calendar = Calendar.getInstance();
		 
		final DatePicker dp_date = v.findViewById(pt.cytafen.core.ggutils.R.id.dp_date);
		 // No change listener is attached; the pickers are read only when OK is pressed.
		 dp_date.init(_calendar.get(Calendar.YEAR), _calendar.get(Calendar.MONTH), _calendar.get(Calendar.DAY_OF_MONTH), null);
		 if(_mode==MODE_TIME){
			 dp_date.setVisibility(View.GONE);
			 ((TextView)v.findViewById(pt.cytafen.core.ggutils.R.id.tv_title)).setText(pt.cytafen.core.ggutils.R.string.fragment_date_time_h);
		 } 
		 final TimePicker tp_time = v.findViewById(pt.cytafen.core.ggutils.R.id.tp_time);
		 tp_time.setIs24HourView(true);
		 // setHour and setMinute exist from API 23 on; older versions use the deprecated setters.
		 if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.M){
			 tp_time.setHour(_calendar.get(Calendar.HOUR_OF_DAY));
			 tp_time.setMinute(_calendar.get(Calendar.MINUTE));
		 }
		 else{
			 tp_time.setCurrentHour(_calendar.get(Calendar.HOUR_OF_DAY));
			 tp_time.setCurrentMinute(_calendar.get(Calendar.MINUTE));
		 }
		 if(_mode==MODE_DATE){
			 tp_time.setVisibility(View.GONE);
			 ((TextView)v.findViewById(pt.cytafen.core.ggutils.R.id.tv_title)).setText(pt.cytafen.core.ggutils.R.string.fragment_date_time_d);
		 }
		 Button bt_ok = v.findViewById(pt.cytafen.core.ggutils.R.id.bt_ok);
		 bt_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both pickers are always read. In MODE_DATE the hidden time picker supplies the
				// seeded hour and minute, and in MODE_TIME the hidden date picker keeps the seeded
				// date; for example, a calendar seeded at 14:30 and confirmed in MODE_DATE yields
				// 14:30:00 on the new date. Calendar.set leaves the millisecond field unchanged.
				if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.M)
					_calendar.set(dp_date.getYear(), dp_date.getMonth(), dp_date.getDayOfMonth(), tp_time.getHour(), tp_time.getMinute(), 0);
				else
					_calendar.set(dp_date.getYear(), dp_date.getMonth(), dp_date.getDayOfMonth(), tp_time.getCurrentHour(), tp_time.getCurrentMinute(), 0);
				if(_callback !=null)
					_callback.onConfirm(_calendar);
				dismiss();
			}
		 });
		 // Cancel dismisses without calling the callback and leaves _calendar as seeded.
		 Button bt_cancel = v.findViewById(pt.cytafen.core.ggutils.R.id.bt_cancel);
		 bt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		 });
		 
		return v;
	}
	
	@Override
	public void onDestroyView() {
		if (getDialog() != null && getRetainInstance())
	        getDialog().setOnDismissListener(null);

	    super.onDestroyView();
	}
	
	@Override
    public void onResume() {
  	  getDialog().setCanceledOnTouchOutside(true);
  	  super.onResume();
    }

}
