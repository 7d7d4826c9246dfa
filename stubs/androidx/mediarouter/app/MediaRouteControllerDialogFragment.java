// Stand-in for androidx.mediarouter's MediaRouteControllerDialogFragment (not served here).
package androidx.mediarouter.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class MediaRouteControllerDialogFragment extends DialogFragment {
    public MediaRouteControllerDialog onCreateControllerDialog(Context context, Bundle savedInstanceState) {
        return new MediaRouteControllerDialog(context);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Always plain; the library may use its dynamic-group dialog.
        return onCreateControllerDialog(requireContext(), savedInstanceState);
    }
}
