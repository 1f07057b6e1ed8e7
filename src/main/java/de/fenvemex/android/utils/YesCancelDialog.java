/*
 * Builds a confirmation dialog with a title, a message, an OK button and an optional Cancel
 * button, optionally parsing the message as HTML, and reports the choice to a DialogListener.
 * Every public show overload fills in defaults (Cancel button on, HTML off) and ends in create.
 * create wraps a new instance in a DialogCreator, so the AlertDialog is built only when needed.
 * The private show hands that creator to CustomActivity's managed dialogs when the context is one,
 * and otherwise builds and shows it at once. Runnable overloads wrap the action in YesListener,
 * whose cancel does nothing.
 */
package de.fenvemex.android.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;

import com.albelix.factorgym.R;

public class YesCancelDialog {

    private final Context context;

    private static final DialogListener noOp = new DialogListener() {
        @Override
        public void onCancel() {
            // no operation
        }
        @Override
        public void onYes() {
            // no operation
        }
    };

    private final DialogListener dialogListener;
    private final boolean cancelButton;
    private final boolean htmlStyle;
    private final boolean alertDialog;

    /**
     * Set each time the creator builds a dialog, so it holds the latest one for this instance.
     */
    private Dialog dialog;

    private YesCancelDialog(Context context, DialogListener dialogListener, boolean cancelButton, boolean htmlStyle, boolean alertDialog) {
        this.context = context;
        this.dialogListener = dialogListener;
        this.cancelButton = cancelButton;
        this.htmlStyle = htmlStyle;
        this.alertDialog = alertDialog;
    }

    public static void show(Context context, String title, String text, Runnable yesAction) {
        show(context, title, text, yesAction, true);
    }

    public static void show(Context context, String title, String text, Runnable yesAction, boolean cancelButton) {
        show(context, title, text, yesAction, cancelButton, false);
    }

    public static void show(Context context, String title, String text, Runnable yesAction, boolean cancelButton, boolean htmlStyle) {
        show(context, title, text, yesAction, cancelButton, htmlStyle, false);
    }

    public static void show(Context context, String title, String text, Runnable yesAction, boolean cancelButton, boolean htmlStyle, boolean alertDialog) {
        YesCancelDialog.show(context, title, text, new YesListener(yesAction), cancelButton, htmlStyle, alertDialog);
    }

    public static void show(Context context, String title, String text, DialogListener dialogListener) {
        show(context, title, text, dialogListener, true);
    }

    public static void show(Context context, String title, String text, DialogListener dialogListener, boolean cancelButton) {
        show(context, title, text, dialogListener, cancelButton, false);
    }

    public static void show(Context context, String title, String text, DialogListener dialogListener, boolean cancelButton, boolean htmlStyle) {
        YesCancelDialog.show(context, create(context, title, text, dialogListener, cancelButton, htmlStyle, false));
    }

    public static void showInfo(Context context, String title, String text) {
        // An info box with no listener, no Cancel button and an HTML message, so OK and any cancel
        // only close it.
        YesCancelDialog.show(context, create(context, title, text, null, false, true, false));
    }

    public static void show(Context context, String title, String text, DialogListener dialogListener, boolean cancelButton, boolean htmlStyle, boolean alertDialog) {
        show(context, create(context, title, text, dialogListener, cancelButton, htmlStyle, alertDialog));

    }

    private static void show(Context context, CustomActivity.DialogCreator dialogCreator) {
        // Inside a CustomActivity the dialog goes through its managed-dialog ids, where a
        // BadTokenException is caught and logged; in any other context create().show() runs
        // immediately.
        if(context instanceof CustomActivity) {
            ((CustomActivity) context).showDialog(dialogCreator);
        } else {
            dialogCreator.create().show();
        }
    }

    private static CustomActivity.DialogCreator create(Context context, final String title, final String text, DialogListener dialogListener, final boolean cancelButton, final boolean htmlStyle, final boolean alertDialog) {
        // Arguments are captured in final fields and locals because DialogCreator.create may run
        // later, when the activity calls onCreateDialog.
        final YesCancelDialog self = new YesCancelDialog(context, dialogListener, cancelButton, htmlStyle, alertDialog);
        return new CustomActivity.DialogCreator() {
            @Override
            public Dialog create() {
                self.dialog = self.getDialog(title, text);
                return self.dialog;
            }
        };
    }

    public Dialog getDialog(String title, String text) {
        CharSequence styledText = text;
        if(htmlStyle) {
            // With htmlStyle, markup such as <b>Sure?</b> is shown as a bold "Sure?" instead of as
            // literal tags.
            styledText = Html.fromHtml(text);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(title);
        builder.setMessage(styledText);
        // Not cancelable, so the back key and touches outside do not close it; the user must pick
        // a button.
        builder.setCancelable(false);
        builder.setPositiveButton(com.albelix.factorgym.R.string.OK, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                yesAction(dialog);
            }
        });
        if (cancelButton) {
            builder.setNegativeButton(com.albelix.factorgym.R.string.Cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cancelAction(dialog);
                }
            });
        }
        // If the dialog is cancelled anyway, the outcome maps to Cancel when a Cancel button
        // exists and to OK otherwise, so the listener always gets onYes or onCancel.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (cancelButton) {
                    cancelAction(dialog);
                } else {
                    yesAction(dialog);
                }
            }
        });

        return builder.create();
    }

    private void yesAction(DialogInterface dialog) {
        // Dismiss first, then notify; a null listener, as in showInfo, means the button only
        // closes the dialog.
        dialog.dismiss();
        if(dialogListener != null) dialogListener.onYes();
    }

    private void cancelAction(DialogInterface dialog) {
        dialog.dismiss();
        if(dialogListener != null) dialogListener.onCancel();
    }

    private static class YesListener implements DialogListener {

        private final Runnable yesAction;

        YesListener(Runnable yesAction) {
            this.yesAction = yesAction;
        }

        @Override
        public void onYes() {
            yesAction.run();
        }

        @Override
        public void onCancel() {
            // no operation
        }
    }

    public static interface DialogListener {
        public void onYes();

        public void onCancel();
    }
}
