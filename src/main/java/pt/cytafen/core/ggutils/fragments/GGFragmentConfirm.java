/*
 * Two-button confirmation dialog: OK reports true and Cancel reports false to the listener, each
 * with the current time in milliseconds, and both then dismiss. Title, message, theme and listener
 * are set through setters before showing. The instance is retained so these survive configuration
 * changes. An empty title or message hides its view.
 */
package pt.cytafen.core.ggutils.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

import pt.cytafen.core.ggstyles.R;

public class GGFragmentConfirm extends DialogFragment {
	
	private OnConfirmListenner _listenner;
	private String _title;
	private String _msg;
	
	private boolean _darkTeme;
	
	public interface OnConfirmListenner{
		/**
		 * time is epoch milliseconds; OK takes it from Calendar and Cancel from
		 * System.currentTimeMillis, which read the same clock.
		 */
		void onConfirm(boolean confirmed, long time);
	}
	
	public void setOnConfirmListenner(OnConfirmListenner listenner){
		_listenner = listenner;
	}
	
	public static GGFragmentConfirm newInstance() {
		GGFragmentConfirm frag = new GGFragmentConfirm();
        return frag;
    }
	
	public GGFragmentConfirm() {
		_title="";
		_msg="";
		_darkTeme = false;
	}
	
	public void setTitle(String title){
		_title = title;
	}
	
	public void setMessage(String message){
		_msg = message;
	}
	
	public void setDark(boolean dark){
		_darkTeme = dark;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is chosen before super.onCreate because setStyle has no effect once the dialog
		// is built.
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
		View v = inflater.inflate(pt.cytafen.core.ggutils.R.layout.ggutils_fragment_confirm, container, false);

		if(!_title.equals("")){
			((TextView)v.findViewById(pt.cytafen.core.ggutils.R.id.tv_title)).setText(_title);
		}
		else{
			v.findViewById(pt.cytafen.core.ggutils.R.id.tv_title).setVisibility(View.GONE);
		}
		
		if(!_msg.equals(""))
			((TextView)v.findViewById(pt.cytafen.core.ggutils.R.id.tv_msg)).setText(_msg);
		else
			v.findViewById(pt.cytafen.core.ggutils.R.id.tv_msg).setVisibility(View.GONE);
		 
		v.findViewById(pt.cytafen.core.ggutils.R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(_listenner!=null)
					_listenner.onConfirm(false, System.currentTimeMillis());
				dismiss();
			}
		});
		
		v.findViewById(pt.cytafen.core.ggutils.R.id.bt_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(_listenner!=null)
					_listenner.onConfirm(true, Calendar.getInstance().getTimeInMillis());
				dismiss();
			}
		});
		 
		return v;
	}
	
	@Override
	public void onDestroyView() {
		// Keeps the retained fragment from being removed when its old dialog is torn down on
		// rotation.
		if (getDialog() != null && getRetainInstance())
	        getDialog().setOnDismissListener(null);

	    super.onDestroyView();
	}
	
	@Override
    public void onResume() {
  	  // Touching outside dismisses without notifying the listener, so the caller may receive
  	  // neither answer.
  	  getDialog().setCanceledOnTouchOutside(true);
  	  super.onResume();
    }

}
