/*
 * Dialog button handler that dismisses the dialog and then finishes the sketch editor, ignoring
 * which button was pressed.
 */
package com.lorritia.longan.sketch;

import android.content.DialogInterface;

final class ExitDialogListener implements DialogInterface.OnClickListener {
	final SketchEditorActivity activity;

	ExitDialogListener(SketchEditorActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.finish();
	}
}
