/*
 * A wait dialog: an indeterminate progress dialog that the user cannot cancel. Its message is
 * given either as text or as a string resource id, which is resolved through the dialog's own
 * context.
 */
package com.dortezo.mym3ucreator.fragments;

import android.app.ProgressDialog;
import android.content.Context;

public class DialogAttenteGenerique extends ProgressDialog {
    public DialogAttenteGenerique(Context context, String message) {
        super(context);
        setIndeterminate(true);
        setCancelable(false);
        setMessage(message);
    }

    public DialogAttenteGenerique(Context context, int message) {
        super(context);
        setIndeterminate(true);
        setCancelable(false);
        setMessage(getContext().getResources().getString(message));
    }
}
