/*
 * Shows a web page in a dialog under an optional title taken from a string resource. setTitle and
 * setHTML must be called before the view is created; without a URL the web view stays empty, and a
 * title of -1 means none. The instance is not retained, so if the system recreates the fragment
 * these fields are reset by the constructor.
 */
package pt.cytafen.core.ggutils.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import pt.cytafen.core.ggstyles.R;

public class GGFragmentWebView extends DialogFragment {
	
	private int _titleRes;
	private String _url;
	
	private boolean _darkTeme;
	
	public static GGFragmentWebView newInstance() {
		GGFragmentWebView frag = new GGFragmentWebView();
        return frag;
    }
	
	public GGFragmentWebView() {
		_titleRes = -1;
		_url = null;
		_darkTeme = false;
	}
	
	public void setTitle(int titleRes){
		_titleRes = titleRes;
	}
	
	/**
	 * Takes a URL, which is passed straight to WebView.loadUrl.
	 */
	public void setHTML(String url){
		_url = url;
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
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(pt.cytafen.core.ggutils.R.layout.ggutils_fragment_webview, container, false);

		 if(_titleRes!=-1){
			 ((TextView)v.findViewById(pt.cytafen.core.ggutils.R.id.tv_title)).setText(_titleRes);
		 }
		 if(_url!=null){
			 WebView wv = v.findViewById(pt.cytafen.core.ggutils.R.id.web_view);
			 // A transparent background lets the dialog theme show through the page.
			 wv.setBackgroundColor(Color.TRANSPARENT);
			 wv.loadUrl(_url);
		 }
		 return v;
	}
	
	@Override
    public void onResume() {
		// Done in onResume, once the dialog window exists, so the dialog spans the full width and
		// its height fits the content.
		getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
  	  	getDialog().setCanceledOnTouchOutside(true);
  	  	super.onResume();
    }
}
