/*
 * Non-cancelable progress dialog whose message is carried in the fragment arguments. newInstance
 * must be used, because onCreateDialog reads the message back from those arguments.
 */
package com.garlavo.android.pivottv.ui.fragment.popup;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.garlavo.android.pivottv.K;
import com.garlavo.common.application.extra.Extras;

public class LoadingDialog extends DialogFragment {
	public static DialogFragment newInstance(String message) {
		DialogFragment f = new LoadingDialog();

		Bundle args = new Bundle();
		// The message is kept in the arguments bundle so it is still there if the fragment is
		// recreated.
		args.putString(Extras.key(K.DIALOG.MESSAGE), message);
		f.setArguments(args); 
		return f;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String message = getArguments().getString(Extras.key(K.DIALOG.MESSAGE));
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setMessage(message);
		dialog.setIndeterminate(false);
		dialog.setCancelable(false);
		// DialogFragment applies its own cancelable flag to the dialog after onCreateDialog
		// returns. Without this call, that flag would replace the dialog's false.
		setCancelable(false);
		return dialog;
	}
}
