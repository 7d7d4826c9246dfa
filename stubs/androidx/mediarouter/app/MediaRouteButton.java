// Stand-in for androidx.mediarouter's MediaRouteButton (not served here): a plain view of the
// button's 48dp size showing a plain round shape for the cast icon, whose click opens the chooser
// dialog (or the controller dialog while casting) from its dialog factory.
package androidx.mediarouter.app;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.mediarouter.media.MediaRouter;

public class MediaRouteButton extends View {
    private MediaRouteDialogFactory dialogFactory = MediaRouteDialogFactory.getDefault();

    public MediaRouteButton(Context context) {
        this(context, null);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaRouteButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        ShapeDrawable icon = new ShapeDrawable(new OvalShape());
        icon.getPaint().setColor(Color.GRAY);
        setBackground(new InsetDrawable(icon, Math.round(12 * getResources().getDisplayMetrics().density)));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    public MediaRouteDialogFactory getDialogFactory() {
        return dialogFactory;
    }

    public void setDialogFactory(MediaRouteDialogFactory factory) {
        dialogFactory = factory;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        return showDialog() || handled;
    }

    public boolean showDialog() {
        FragmentManager fragmentManager = findFragmentManager();
        // No FragmentActivity found by unwrapping the context gives false here; the library's
        // button throws IllegalStateException instead.
        if (fragmentManager == null) {
            return false;
        }
        // Neither branch checks for a dialog already showing under its tag, so repeated clicks
        // stack fragments; the library then returns false.
        if (MediaRouter.getInstance(getContext()).getSelectedRoute().isDefault()) {
            dialogFactory.onCreateChooserDialogFragment().show(fragmentManager, "android.support.v7.mediarouter:MediaRouteChooserDialogFragment");
        } else {
            dialogFactory.onCreateControllerDialogFragment().show(fragmentManager, "android.support.v7.mediarouter:MediaRouteControllerDialogFragment");
        }
        return true;
    }

    private FragmentManager findFragmentManager() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof FragmentActivity) {
                return ((FragmentActivity) context).getSupportFragmentManager();
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
