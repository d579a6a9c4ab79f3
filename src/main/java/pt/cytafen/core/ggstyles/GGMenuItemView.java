/*
 * Inflates a menu item layout into this LinearLayout, fills its icon and title from XML
 * attributes, and shows a badge only while badge text is set. init must run first in the
 * constructor, because it looks up the child views that the attribute handling then writes to.
 * Clicks on the inner content view go to the listener given through setOnClickListener, with this
 * item passed as the clicked view, so callers never see the inner view.
 */
package pt.cytafen.core.ggstyles;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Menu item view with an icon, a title and a badge.
 */

public class GGMenuItemView extends LinearLayout {

    private TextView _tv_badget;
    private TextView _tv_title;
    private ImageView _iv_icon;
    private String _badgetText;
    /**
     * Kept here instead of on the View itself; the inner content listener reads it at click time,
     * so it can be set or replaced after construction, and while it is null clicks are ignored.
     */
    private OnClickListener _clickListner;
    private View _thatView;



    // Public access to set text on title
    public void setText(String aText) {
        this._tv_title.setText(aText);
    }

    // Public access to set image
    public void setIcon(int aResId) {
        this._iv_icon.setImageResource(aResId);
    }

    // Inflates and determines attributes set in layout
    public GGMenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.init();

        // get provided attributes
        TypedArray xmlrawdata = context.obtainStyledAttributes(attrs, R.styleable.GGMenuItemView);
        Drawable picDrawable = xmlrawdata.getDrawable(R.styleable.GGMenuItemView_menu_icon);
        String text = xmlrawdata.getString(R.styleable.GGMenuItemView_menu_text);

        if (picDrawable != null)
            this._iv_icon.setImageDrawable(picDrawable);

        if (text != null)
            this._tv_title.setText(text);


        // No badge text has been given yet at this point, so this call hides the badge until
        // setBudgetText supplies one.
        this.updateBadget();

        // A result of 0 means the attribute was absent and the layout's own size stays; the value
        // is already in pixels, which is why COMPLEX_UNIT_PX is used.
        int textSize = xmlrawdata.getDimensionPixelSize(R.styleable.GGMenuItemView_menu_textSize, 0);
        if (textSize != 0) {
            this._tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        xmlrawdata.recycle();
    }

    /**
     * Both null and "" hide the badge with GONE, so it takes no space in the layout; any other
     * text is shown.
     */
    private void updateBadget()
    {
        if (this._badgetText == null || this._badgetText.equals(""))
            this._tv_badget.setVisibility(GONE);
        else
        {
            this._tv_badget.setText(this._badgetText);
            this._tv_badget.setVisibility(VISIBLE);
        }
    }

    // inflate the view
    private void init() {
        inflate(getContext(), R.layout.ggstyles_gridmenu_item, this);

        this._tv_badget = this.findViewById(R.id.tv_menubadget);
        this._tv_title = this.findViewById(R.id.tv_menudesc);
        this._iv_icon = this.findViewById(R.id.iv_menupic);
        this._thatView = this;

        this.findViewById(R.id.ll_menucontent).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View aView) {
                if (GGMenuItemView.this._clickListner != null)
                    GGMenuItemView.this._clickListner.onClick(_thatView);
            }
        });
    }

    // set the badge text; the badge is hidden when the text is null or empty
    public void setBudgetText(String aText) {
        this._badgetText = aText;
        this.updateBadget();
    }

    @Override
    public void setOnClickListener(View.OnClickListener aListner) {
        // Does not call super, so the item's own View click handling stays unset and only the
        // inner content view reacts to taps.
        this._clickListner = aListner;
    }
}
