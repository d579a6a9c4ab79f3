/*
 * Navigation drawer entry that inflates its layout into itself, reads a title and icon from XML
 * attributes, and tints both with one of two colors depending on a selected flag. The selection
 * and badge setters only store values and invalidate; onDraw applies them, so changes appear on
 * the next draw. A touch sequence that ends with ACTION_UP in this view calls the stored listener,
 * then normal dispatch continues.
 */
package pt.cytafen.core.ggstyles;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Navigation drawer entry with an icon, a title and a badge.
 */

public class NavDrawerButton extends LinearLayout {


    private TextView _title;
    private ImageView _pic;
    private TextView _badget;
    private String _badgetText;
    private boolean _selected = false;
    /**
     * Read once in init from the title's inflated text color; the later setTextColor calls in
     * onDraw do not change it.
     */
    private int _defaultColor;
    private int _selectedColor;
    private OnClickListener _listener;



    public NavDrawerButton(Context aContext) {
        super(aContext);

        this.init(aContext, null);
    }
    public NavDrawerButton(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);

        this.init(aContext, aAttrs);
    }

    private void init(Context aContext, AttributeSet aAttributes)
    {
        LayoutInflater inflater = (LayoutInflater) aContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.ggstyle_navdrawer_item, this);

        _title = layout.findViewById(R.id.tv_text);
        _pic = layout.findViewById(R.id.iv_icon);

        // badge
        this._badget = layout.findViewById(R.id.tv_badget);
        // onDraw applies the badge and colors; a LinearLayout without a background skips it otherwise
        setWillNotDraw(false);

        // selected color is the default text color at 75% alpha
        int alpha = (int) (Color.alpha(_defaultColor = _title.getCurrentTextColor()) * 0.75);
        int red = Color.red(_defaultColor);
        int blue = Color.blue(_defaultColor);
        int green = Color.green(_defaultColor);
        // Only the alpha is scaled. For example, an opaque color with alpha 255 gives (int)(255 *
        // 0.75) = 191, with red, green and blue unchanged.
        _selectedColor = Color.argb(alpha, red, green, blue);


        // The one-argument constructor passes a null AttributeSet; the TypedArray then holds no
        // values, so title and icon come back null.
        TypedArray xmlrawdata = aContext.obtainStyledAttributes(aAttributes, R.styleable.GGNavDrawerButtun);

        String title = xmlrawdata.getString(R.styleable.GGNavDrawerButtun_ggtitle);
        Drawable icon = xmlrawdata.getDrawable(R.styleable.GGNavDrawerButtun_ggicon);

        xmlrawdata.recycle();

        // A null title clears whatever text the inflated layout had.
        _title.setText(title);

        if (icon != null)
            _pic.setImageDrawable(icon);
    }



    @Override
    protected void onDraw(Canvas aCanvas) {
        if (_selected) {
            _title.setTextColor(_selectedColor);
            _pic.setColorFilter(_selectedColor, PorterDuff.Mode.SRC_IN);
        }
        else {
            _title.setTextColor(_defaultColor);
            _pic.setColorFilter(_defaultColor, PorterDuff.Mode.SRC_IN);
        }

        // load badget
        if (this._badgetText != null) {
            this._badget.setVisibility(VISIBLE);
            this._badget.setText(this._badgetText);
        } else
            this._badget.setVisibility(GONE);


        super.onDraw(aCanvas);
    }



    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // No bounds or movement check is made, so any gesture that delivers ACTION_UP to this view
        // triggers the listener; super still receives the event, so children keep their own
        // handling.
        if (ev.getAction() == MotionEvent.ACTION_UP)
        {
            if (this._listener != null)
                this._listener.onClick(this);
        }
        return super.dispatchTouchEvent(ev);
    }



    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // Does not call super, so the View's own click mechanism stays unset and clicks reach the
        // listener only through dispatchTouchEvent.
        this._listener = l;
    }


    // marks the button as selected; the colors are applied on the next draw
    public void setSelected2(boolean aIsSelected) {
        this._selected = aIsSelected;
        this.invalidate();
    }

    /**
     * Passing null hides the badge on the next draw; the text is copied into the badge view only
     * in onDraw.
     */
    public void setBadgetText(String aText) {
        this._badgetText = aText;
        this.invalidate();
    }

}
