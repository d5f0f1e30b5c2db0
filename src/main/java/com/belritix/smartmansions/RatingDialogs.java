package com.belritix.smartmansions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

/**
 * Builds the in-app rating dialog. Every button and the checkbox report only through the supplied
 * callback.
 */
public class RatingDialogs {

	/**
	 * noThanks runs from the "show later" button and also whenever the dialog is cancelled by back
	 * press or an outside touch.
	 */
	public interface RatingCallback {
		public void noThanks();

		public void rateApplication(); 

		public void doNotShowAgain(boolean check);
		public void provideFeedback();
	}

	public static AlertDialog createRatingDialog(final Activity parent,
			final RatingCallback callback) {
		AlertDialog.Builder builder = new AlertDialog.Builder(parent,
				android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);

		// The dialog uses a custom view.
        ViewGroup dialogshell = (ViewGroup)parent.getLayoutInflater().inflate(R.layout.layout_rating_dialog, null);
        dialogshell.setBackgroundColor(parent.getResources().getColor(R.color.solid_white));
        builder.setView(dialogshell);

		// Creating the Dialog up front so we can have access to it
		// to setup button callbacks.
		final AlertDialog dialog = builder.create();

		dialog.setOwnerActivity(parent);

		// Setting up a listener to be notified when the dialog is displayed so
		// the contents can be configured and listeners set up.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			// The views are looked up here because an AlertDialog installs its content view only
			// when it is first shown.
			@Override
			public void onShow(final DialogInterface dialogInterface) {
				TextView mainContent = (TextView)dialog.findViewById(R.id.in_app_rating_content);
				// The layout text is a format template and must hold a specifier that takes the
				// app name.
				mainContent.setText(String.format(mainContent.getText().toString(), parent.getString(R.string.app_name)));

				// Setting up the button handlers.
				// They'll just call the callback and dismiss the dialog.
				dialog.findViewById(R.id.rate_play_store).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View button) {
						callback.rateApplication();
						// dismiss() rather than cancel(), so the cancel listener does not also
						// report noThanks.
						dialog.dismiss();
					}
				});

				dialog.findViewById(R.id.feedback).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						callback.provideFeedback();
						dialogInterface.dismiss();
					}
				});

				dialog.findViewById(R.id.show_later).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						callback.noThanks();
						// dismiss() rather than cancel(), so the cancel listener below does not
						// report noThanks again.
						dialogInterface.dismiss();
					}
				});

				CheckBox dontShowAgain =  (CheckBox)dialog.findViewById(R.id.cbxDontShow);
				dontShowAgain
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
								// This fires on every toggle, not once on close, so the callback
								// may see several values.
								callback.doNotShowAgain(isChecked);
							}
						});
			}
		});

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialogInterface) {
				callback.noThanks();
				dialogInterface.cancel();
			}
		});

		return dialog;
	}

}
