/*
 * Copies the text from the hadith holder to the clipboard behind a notice dialog. The text is read
 * once before the dialog opens, and its presence picks the dialog title. The dialog cannot be
 * cancelled, so its only button, OK, always runs the copy. The activity must implement
 * HadithHolder.
 */
package ru.xe.kon.ui.MainActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.ClipboardManager;
import android.view.View;

import ru.xe.kon.R;

public class CopyHadithButtonListener implements View.OnClickListener {

	private Activity activity;
	private HadithHolder hadithHolder;

	public CopyHadithButtonListener(Activity activity) {
		this.activity = activity;
		this.hadithHolder = (HadithHolder) activity;
	}

	@Override
	public void onClick(View v) {

		final String stringForCopy = getStringForCopy();

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(
				getLabel(getMessageId(stringForCopy != null)))
				.setCancelable(false).setPositiveButton(
						getLabel(R.string.OK),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								copyText(stringForCopy);
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private String getLabel(int key) {
		return activity.getResources().getString(key);
	}

	/**
	 * True selects the copied message, false the nothing-to-copy message.
	 */
	protected int getMessageId(boolean b) {
		return b ? R.string.copyHadithText : R.string.noCopyHadithText;
	}

	private void copyText(String stringForCopy) {
		ClipboardManager clipboard = (ClipboardManager) activity
				.getSystemService(Activity.CLIPBOARD_SERVICE);
		clipboard.setText(stringForCopy);
	}

	private String getStringForCopy() {
		return hadithHolder.getInfo();
	}
}
