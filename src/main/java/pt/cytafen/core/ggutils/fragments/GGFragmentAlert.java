/*
 * Shows a one-button alert dialog with an optional title and message, and tells a listener when it
 * was confirmed. Callers configure it through setters before showing it. The instance is retained,
 * so those fields and the listener survive a configuration change. An empty title or message hides
 * its view.
 */
package pt.cytafen.core.ggutils.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import pt.cytafen.core.ggstyles.R;

public class GGFragmentAlert extends DialogFragment {
	
	private OnConfirmListenner _listenner;
	private String _title;
	private String _msg;
	
	private boolean _darkTeme;
	
	/**
	 * time is epoch milliseconds from System.currentTimeMillis.
	 */
	public interface OnConfirmListenner{
		void onConfirm(long time);
	}
	
	public void setOnConfirmListenner(OnConfirmListenner listenner){
		_listenner = listenner;
	}
	
	public static GGFragmentAlert newInstance() {
		GGFragmentAlert frag = new GGFragmentAlert();
        return frag;
    }
	
	public GGFragmentAlert() {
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
		// setStyle only applies before super.onCreate builds the dialog, so setDark must be called
		// before the fragment is created.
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
		View v = inflater.inflate(pt.cytafen.core.ggutils.R.layout.ggutils_fragment_alert, container, false);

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
		 
		v.findViewById(pt.cytafen.core.ggutils.R.id.bt_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(_listenner!=null)
					_listenner.onConfirm(System.currentTimeMillis());
				dismiss();
			}
		});
		 
		return v;
	}
	
	@Override
	public void onDestroyView() {
		// For a retained fragment, clearing the old dialog's dismiss listener keeps its teardown
		// on rotation from reaching onDismiss and removing the fragment.
		if (getDialog() != null && getRetainInstance())
	        getDialog().setOnDismissListener(null);

	    super.onDestroyView();
	}
	
	@Override
    public void onResume() {
  	  // Dismissing by touching outside skips the listener entirely.
  	  getDialog().setCanceledOnTouchOutside(true);
  	  super.onResume();
    }

}
