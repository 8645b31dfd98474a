/*
 * Builds an alert dialog from values kept in the fragment's argument bundle and sends its button
 * presses back to MainActivity. create stores the id, texts and ref in the bundle and makes the
 * dialog non-cancelable. onCreateDialog reads them back and adds a button only when its label is
 * not empty, and onClick reads the id and ref again from the same bundle. Because everything lives
 * in the arguments rather than in fields, a fragment the system recreates builds the same dialog.
 */
package eu.valriza.tools.wifiauto.tools;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import eu.valriza.tools.wifiauto.MainActivity;

/**
 * MainActivity's dialogs: the first button calls onAction, the second onDialogCancel and the third
 * openPrivacyPolicy, each with the dialog id. An empty label leaves its button out.
 */
public class DialogFactory extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * Only the positive button passes the ref on, to onAction. Each label must be non-null,
     * because onCreateDialog calls equals on it.
     */
    public static DialogFactory create(int dialogId, String title, String message, String button1, String button2, String button3, long ref) {
        Bundle args = new Bundle();
        args.putInt("id", dialogId);
        args.putString("title", title);
        args.putString("message", message);
        args.putString("button1", button1);
        args.putString("button2", button2);
        args.putString("button3", button3);
        args.putLong("ref", ref);
        DialogFactory dialog = new DialogFactory();
        dialog.setArguments(args);
        // Back presses do not close the dialog, so it ends only through one of its buttons.
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(args.getString("title")).setMessage(args.getString("message"));
        if (!args.getString("button1").equals("")) builder.setPositiveButton(args.getString("button1"), this);
        if (!args.getString("button2").equals("")) builder.setNegativeButton(args.getString("button2"), this);
        if (!args.getString("button3").equals("")) builder.setNeutralButton(args.getString("button3"), this);
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The cast assumes the fragment is attached to MainActivity; any other host activity
        // throws ClassCastException here.
        MainActivity activity = (MainActivity) getActivity();
        int dialogId = getArguments().getInt("id");
        if (which == DialogInterface.BUTTON_POSITIVE) activity.onAction(dialogId, getArguments().getLong("ref"));
        if (which == DialogInterface.BUTTON_NEGATIVE) activity.onDialogCancel(dialogId);
        if (which == DialogInterface.BUTTON_NEUTRAL) activity.openPrivacyPolicy(dialogId);
    }
}
