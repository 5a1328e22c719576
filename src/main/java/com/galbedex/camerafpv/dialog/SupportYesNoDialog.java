/*
 * Builds and shows a yes/no fragment based on AlertDialog, whose look and button behaviour depend
 * on substrings of its dialog tag. Static factories pick the labels and a tag, construct the
 * dialog, and show it on a fragment manager under that same tag. onCreateDialog then builds the
 * AlertDialog, reading "Title_Color_" for a coloured title and "Message_Small" for smaller text,
 * while the constructor reads "No_Canceled". Button clicks go to the listener along with the tag
 * and mInPara.
 */
package com.galbedex.camerafpv.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.galbedex.camerafpv.R;
import com.galbedex.camerafpv.utils.LibKit;

public class SupportYesNoDialog extends BaseDialogFragment {

	/**
	 * Contains both "Message_Small" and "No_Canceled", so a dialog with this tag gets 12sp message
	 * text and clears dismissDialogWithoutClicking.
	 */
	public static final String DialogStyle_Tips = "DialogStyle_Tips_Message_Small_No_Canceled";

	protected TextView messageView;
	protected boolean isTransparent;

	@Override
	protected int getBackgroundDrawableResource() {
		// Non-transparent dialogs use the secondary text colour resource as their background;
		// transparent ones keep the base class choice.
		int tResId = 0;
		if( ! isTransparent) {
			tResId = R.color.secondary_text_color;
		} else {
			tResId = super.getBackgroundDrawableResource();
		}
		return tResId;
	}

	public SupportYesNoDialog() {
	}

	protected SupportYesNoDialog(String dialogTag, String title, String message, String yesLabel, String noLabel,
			boolean showCancelButton, boolean isTransparent, DialogFragmentListener listener) {
		this.mDialogTag = dialogTag;
		this.mTitle = title;
		this.mMessage = message;
		this.mYesLabel = yesLabel;
		this.mNoLabel = noLabel;
		this.showCancelButton = showCancelButton;
		this.isTransparent = isTransparent;
		this.mListener = listener;

		// A null tag skips the check; any tag containing "No_Canceled", such as DialogStyle_Tips
		// or the resume download tag, clears the base-class dismissDialogWithoutClicking flag.
		if( this.mDialogTag != null ) {
			if( this.mDialogTag.contains("No_Canceled") ) {
				this.dismissDialogWithoutClicking = false;
			}
		}
	}

	public static SupportYesNoDialog newInstanceAndShow(Fragment fragment, String dialogTag, String title, String message, DialogFragmentListener listener) {
		// Uses the fragment's child fragment manager, with a cancel button and a transparent
		// background.
		return newInstanceAndShowTransparent(fragment.getChildFragmentManager(), dialogTag, title, message, true, true, listener);
	}

	public static SupportYesNoDialog newInstanceAndShow(FragmentActivity fragmentActivity, String dialogTag, String title, String message, DialogFragmentListener listener) {
		return newInstanceAndShowTransparent(fragmentActivity.getSupportFragmentManager(), dialogTag, title, message, true, true, listener);
	}

	public static SupportYesNoDialog newInstanceAndShowTransparent(FragmentManager fragmentManager, String dialogTag, String title, String message, boolean showCancelButton, boolean isTransparent, DialogFragmentListener listener) {
		// The tag serves both as the fragment tag passed to show and as the style key, so null is
		// rejected before any dialog is built.
		if( dialogTag == null ) {
			throw new IllegalArgumentException("The dialog tag must not be null!");
		}
		String yesLabel = LibKit.INSTANCE.getContext().getString(android.R.string.yes);
		String noLabel = LibKit.INSTANCE.getContext().getString(android.R.string.no);
		SupportYesNoDialog dialog = new SupportYesNoDialog(dialogTag, title, message, yesLabel, noLabel, showCancelButton, isTransparent, listener);
		dialog.show(fragmentManager, dialogTag);
		return dialog;
	}

	public static SupportYesNoDialog newInstanceDownload(FragmentManager fragmentManager, String title, String message, boolean resume, DialogFragmentListener listener) {
		String yesLabel = LibKit.INSTANCE.getStringByRecouse(R.string.app_public_download);
		String noLabel = LibKit.INSTANCE.getStringByRecouse(android.R.string.no);
		String dialogTag = "Download_Title_Color_FF0000";
		// Resuming swaps both labels and adds "No_Canceled" to the tag, and the negative button
		// then reports onDialogYes with code 100 instead of calling onDialogNo.
		if(resume) {
			yesLabel = LibKit.INSTANCE.getStringByRecouse(R.string.app_public_resume_download);
			noLabel = LibKit.INSTANCE.getStringByRecouse(R.string.app_public_continue_download);
			dialogTag = "Download_No_Canceled_Title_Color_FF0000";
		}
		SupportYesNoDialog dialog = new SupportYesNoDialog(dialogTag, title, message, yesLabel, noLabel, true, false, listener);
		dialog.show(fragmentManager, dialogTag);
		return dialog;
	}

	public static SupportYesNoDialog newInstanceTrackingTips(FragmentManager fragmentManager, String title, String message, DialogFragmentListener listener) {
		String yesLabel = LibKit.INSTANCE.getStringByRecouse(R.string.fpv_pan_tilt_tracker_stop);
		String noLabel = LibKit.INSTANCE.getStringByRecouse(android.R.string.no);
		String dialogTag = "TrackingTips_Title_Color_FF0000";
		SupportYesNoDialog dialog = new SupportYesNoDialog(dialogTag, title, message, yesLabel, noLabel, true, false, listener);
		dialog.show(fragmentManager, dialogTag);
		return dialog;
	}

	/**
	 * Shows a tips dialog with small message text, no cancel button,
	 * which cannot be dismissed without clicking.
	 */
	public static SupportYesNoDialog newInstanceAndShowTips(Object object, String title, String message, DialogFragmentListener listener) {
		String yesLabel = LibKit.INSTANCE.getContext().getString(R.string.app_public_know);
		String noLabel = LibKit.INSTANCE.getContext().getString(android.R.string.no);
		SupportYesNoDialog dialog = new SupportYesNoDialog(DialogStyle_Tips, title, message, yesLabel, noLabel, false, false, listener);
		// If object is neither a Fragment nor a FragmentActivity, the dialog is returned without
		// being shown.
		if(object instanceof Fragment) {
			dialog.show(((Fragment)object).getChildFragmentManager(), DialogStyle_Tips);
		} else if(object instanceof FragmentActivity) {
			dialog.show(((FragmentActivity)object).getSupportFragmentManager(), DialogStyle_Tips);
		}
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Subclasses can override buildDialog to add to the builder before create is called.
		return buildDialog(savedInstanceState).create();
	}

	protected AlertDialog.Builder buildDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
					.setTitle(mTitle)
					.setView(generateContentView(savedInstanceState))
					.setPositiveButton(mYesLabel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							if (mListener != null) {
								// The positive button always passes -1 as the last argument, while
								// the resume download negative button passes 100, so a listener
								// can tell the two apart.
								mListener.onDialogYes(SupportYesNoDialog.this, mDialogTag, mInPara, -1);
							}
						}
					});

		if(mDialogTag != null) {
			if(mDialogTag.contains("Title_Color_")) {
				try {
					// The text after the marker becomes a hex font colour:
					// "Download_Title_Color_FF0000" yields "FF0000", and the title is wrapped in a
					// font tag with color '#FF0000'. On any exception the plain title set above
					// remains.
					String tColor = mDialogTag.split("Title_Color_")[1];
					builder.setTitle(Html.fromHtml("<font color='#"+tColor+"'>"+mTitle+"</font>"));
				} catch(Exception e) {
				}
			}
		}

		// Without this flag there is no negative button, so no click can reach onDialogNo.
		if(showCancelButton) {
			builder.setNegativeButton(mNoLabel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					if (mListener != null) {
						// This is an exact match, so only the resume download tag turns "No" into
						// a yes callback with code 100.
						if("Download_No_Canceled_Title_Color_FF0000".equals(mDialogTag)) {
							mListener.onDialogYes(SupportYesNoDialog.this, mDialogTag, mInPara, 100);
						} else {
							mListener.onDialogNo(mDialogTag, false);
						}
					}
				}
			});
		}
		return builder;
	}

	protected View generateContentView(Bundle savedInstanceState) {
		// Inflated with no parent view; messageView is stored in a protected field so subclasses
		// can reach it after building.
		View contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_yes_no_content, null);
		if (contentView == null) return null;

		messageView = (TextView) contentView.findViewById(R.id.yes_no_message);
		messageView.setText(mMessage);

		if(mDialogTag != null && mDialogTag.contains("Message_Small")){
			// setTextSize(float) uses sp units, so any tag containing "Message_Small" gets 12sp
			// text.
			messageView.setTextSize(12);
		}

		return contentView;
	}

}
