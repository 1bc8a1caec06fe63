/*
 * Shows an AlertDialog where the user edits a clip name, checks it with the supplied TextChecker,
 * and reports the result through a RenameClipCallback. The constructor builds the view and
 * connects three entry points. The positive button and the keyboard Done action both go to
 * submitRename, and the negative button reports a cancel. A TextWatcher shows or clears an
 * empty-name error on the TextInputLayout as the user types. The callback may be set at any time
 * before a button is pressed; with none set, confirming and cancelling just close the dialog.
 */
package com.syvonex.player.ui.feed.clip;

import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syvonex.player.auth.TextChecker;

import syvonex.socialgoal.R;

public class RenameClipDialog {
    public static final String TAG = "d";

    public interface RenameClipCallback {
        void onRenameConfirm(String newName);
        void onRenameCancel();
    }

    private final AlertDialog dialog;
    private final EditText nameEditText;
    private final String emptyNameError;
    private final TextChecker nameValidator;
    private final TextInputLayout inputLayout;
    /**
     * Null until setCallback is called. Every use is null-checked, so a missing callback only
     * skips the notification.
     */
    private RenameClipCallback renameCallback;

    RenameClipDialog(Context context, String currentName, String dialogTitle, TextChecker nameValidator) {
        this.nameValidator = nameValidator;
        emptyNameError = context.getString(R.string.rename_clip_error_empty);

        LayoutInflater inflater = LayoutInflater.from(context);
        inputLayout = (TextInputLayout) inflater.inflate(R.layout.layout_rename_clip, null);

        nameEditText = (EditText) inputLayout.findViewById(R.id.new_clip_name);
        nameEditText.setText(currentName);
        // Puts the cursor after the last character (index 4 for "Goal"), so typing appends instead
        // of replacing the old name.
        nameEditText.setSelection(currentName.length());

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.EditAlertDialog)
                .setView(inputLayout)
                .setTitle(dialogTitle)
                .setPositiveButton(R.string.rename_clip_button, null)
                .setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (renameCallback != null) {
                            renameCallback.onRenameCancel();
                        }
                    }
                });

        dialog = dialogBuilder.create();
        // We need this listener to handle positive button click
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                AlertDialog alertDialog = (AlertDialog) dialogInterface;
                // getButton returns the button only once the dialog is showing, which is why this
                // wiring sits in onShow. Replacing the button's click listener keeps the dialog
                // open when validation fails.
                Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String newClipName = nameEditText.getText().toString();
                        submitRename(newClipName);
                    }
                });
            }
        });

        // textWatcher is an instance field, initialised before this constructor body runs, so it
        // is already non-null here.
        nameEditText.addTextChangedListener(textWatcher);
        nameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Only the Done action submits. Returning false for any other action leaves it to
                // the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String newClipName = nameEditText.getText().toString();
                    submitRename(newClipName);
                    return true;
                }
                return false;
            }
        });

        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            // Asks for the soft keyboard to be shown whenever the dialog window takes input focus,
            // so the user can type at once.
            dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void setCallback(RenameClipCallback callback) {
        this.renameCallback = callback;
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Checks the raw text, without the trim that submitRename applies, and sets or clears
            // the error on each change.
            if (nameValidator.isNotBlank(charSequence)) {
                inputLayout.setError(null);
            } else {
                inputLayout.setError(emptyNameError);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {}
    };

    private void submitRename(String newClipName) {
        // Validation runs on the trimmed text, but the callback receives the text as typed. For
        // example, " Goal " is checked as "Goal" and delivered as " Goal ". On failure the dialog
        // stays open with the error shown.
        if (nameValidator.isNotBlank(newClipName.trim())) {
            if (renameCallback != null) {
                renameCallback.onRenameConfirm(newClipName);
            }
            dismiss();
        } else {
            inputLayout.setError(dialog.getContext().getString(R.string.rename_clip_error_empty));
        }
    }
}
