package pt.cytafen.core.ggstyles;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

/**
 * GridView that does not scroll and takes the full height of its content,
 * so it can be placed inside a ScrollView.
 * */
public class GGGridMenu extends GridView {
    public GGGridMenu(Context context) {
        super(context);
    }
    public GGGridMenu(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
    public GGGridMenu(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The largest size a measure spec can carry, with AT_MOST, lets the grid measure every row
        // and report its full content height instead of the parent's limit.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ViewGroup.LayoutParams lp = getLayoutParams();
        // The measured full height is written back into the layout params, so the parent lays the
        // grid out at that height and it never needs to scroll.
        lp.height = getMeasuredHeight();
    }
}
