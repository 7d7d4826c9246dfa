/*
 * Callback that receives an operation's outcome as its only argument, either null or an Exception.
 * It picks a toast by the outcome's type and then closes the loading dialog on the fragment's base
 * activity.
 */
package app.ui.songs;

import android.content.Context;

import app.config.FragmentUtils;

import kotlin.jvm.functions.Function1;

import app.menu.dispatch.ContextUtilsKt;

import kotlin.Unit;

import app.networking.NetworkException;

import app.source.SourceException;

// Handles the outcome of an operation: a null exception shows a message and
// reloads, otherwise a message for the error is shown. The loading dialog is
// dismissed in every case.
public final class ErrorHandlerFunction implements Function1 {

    public final BaseSongsFragment owner;

    public ErrorHandlerFunction(BaseSongsFragment owner) {
        this.owner = owner;
    }

    @Override
    public Object invoke(Object result) {
        // Any argument that is not an Exception or null makes this cast throw ClassCastException.
        Exception e = (Exception) result;
        BaseSongsFragment owner = this.owner;
        // Null means success, so the list is reloaded after the success toast.
        if (e == null) {
            Context context = owner.getContext();
            // Each toast is skipped when the fragment has no context, such as after it detaches,
            // but the rest of the method still runs.
            if (context != null) {
                ContextUtilsKt.showToastRes(context, 2131952474);
            }
            owner.reloadSongs();
        } else if (e instanceof SourceException) {
            String message = ((SourceException) e).getMessage();
            // A SourceException with a null message produces no toast, unlike the other branches,
            // which always show a toast when a context exists.
            if (message != null) {
                Context context = owner.getContext();
                if (context != null) {
                    ContextUtilsKt.showToast(context, message);
                }
            }
        } else if (e instanceof NetworkException) {
            Context context = owner.getContext();
            if (context != null) {
                ContextUtilsKt.showToast(context, ((NetworkException) e).getDisplayMessage());
            }
        } else {
            // Any exception that is neither a SourceException nor a NetworkException falls back to
            // a fixed string resource.
            Context context = owner.getContext();
            if (context != null) {
                ContextUtilsKt.showToastRes(context, 2131951994);
            }
        }
        // This step runs after every branch, so the loading dialog closes on success and on
        // failure. It is skipped only when no base activity is found.
        BaseActivity activity = FragmentUtils.getBaseActivity(owner);
        if (activity != null) {
            activity.dismissLoadingDialog();
        }
        return Unit.INSTANCE;
    }
}
