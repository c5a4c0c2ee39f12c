/*
 * Builds and shows Android dialogs from plain strings or from resource IDs. The resource-ID
 * overloads turn NO_ID into a missing icon, title, message or layout, then chain down to create
 * methods that build the dialog. The show methods then call show and return the dialog so the
 * caller can dismiss it later. The Activity-based helpers wire the button and the cancel event to
 * the same action, finishing the Activity or running a callback, so closing the dialog either way
 * behaves alike. Buttons given as an array map by position to positive, negative and neutral, all
 * sharing one listener.
 */
package com.garlavo.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;

public class DialogHelper {

    /**
     * Tag passed to DialogFragment.show, so the fragment can later be found with
     * FragmentManager.findFragmentByTag.
     */
    public static final String TAG_FRAGMENT_DIALOG = "Dialog Fragment";

    /**
     * Marks an icon, title, message or layout argument as absent; the matching part is left out of
     * the dialog.
     */
    public static final int NO_ID = -1;

    /**
     * Only static helpers; the class is never instantiated.
     */
    private DialogHelper() {
    }

    /**
     * Both the button and cancelling, such as with the back key, finish the Activity, so
     * dismissing the dialog by either route ends the screen.
     */
    public static void showErrorDialog(final Activity activity, String title, String message, String button) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);

        alertBuilder.setTitle(title);
        alertBuilder.setMessage(message);

        alertBuilder.setNegativeButton(button, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                activity.finish();
            }
        });

        alertBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                activity.finish();
            }
        });

        alertBuilder.show();
    }

    /**
     * The callback may be null. It runs whether the user taps the button or cancels, so the caller
     * gets one notification for either way of closing.
     */
    public static void showMessageDialog(final Activity activity, String title, String message, String button, final Runnable callback) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);

        alertBuilder.setTitle(title);
        alertBuilder.setMessage(message);

        alertBuilder.setNegativeButton(button, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                if (callback != null)
                    callback.run();
            }
        });

        alertBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null)
                    callback.run();
            }
        });

        alertBuilder.show();
    }

    /**
     * The positive button opens link with an ACTION_VIEW intent. When quit is true, every way of
     * closing (either button or cancel) also finishes the Activity; on the positive path this
     * happens after the intent is started.
     */
    public static void showLinkDialog(final Activity activity, String title, String message, String positiveButton, String negativeButton, final String link, final boolean quit) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);

        alertBuilder.setTitle(title);
        alertBuilder.setMessage(message);

        alertBuilder.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                if (quit)
                    activity.finish();
            }
        });

        alertBuilder.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                if (quit)
                    activity.finish();
            }
        });

        alertBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (quit)
                    activity.finish();
            }
        });

        alertBuilder.show();
    }

    /**
     * The negative button is added only when button is not null, and the callback runs on that
     * button and on cancel. Whether a cancel can happen at all depends on cancelable and
     * canceledOnTouchOutside. The returned dialog stays up until the caller dismisses it.
     */
    public static ProgressDialog showProgressDialog(final Activity activity, String title, String message, String button, boolean indeterminate, boolean cancelable, boolean canceledOnTouchOutside, final Runnable callback) {
        ProgressDialog dialog = new ProgressDialog(activity);

        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

        if (button != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, button, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callback != null)
                        callback.run();
                }
            });
        }

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null)
                    callback.run();
            }
        });

        dialog.show();

        return dialog;
    }

    /***************************************** Simple Dialog *******************************************/

    public static AlertDialog showAlertDialog(Context context, int messageId) {
        // Message only: no icon, no title, cancelable, and no buttons.
        return showAlertDialog(context, NO_ID, messageId);
    }

    public static AlertDialog showAlertDialog(Context context, int titleId, int messageId) {
        return showAlertDialog(context, NO_ID, titleId, messageId);
    }

    public static AlertDialog showAlertDialog(Context context, int iconId, int titleId, int messageId) {
        // With no buttons, the user can close the dialog only by cancelling, which cancelable set
        // to true allows.
        return showAlertDialog(context, iconId, titleId, messageId, true, null, null);
    }

    public static AlertDialog showAlertDialog(Context context, int titleId, int messageId, boolean cancelable, int[] buttonId, DialogInterface.OnClickListener listeners) {
        return showAlertDialog(context, NO_ID, titleId, messageId, cancelable, buttonId, listeners);
    }

    /**
     * Resolves each ID that is not NO_ID to a drawable or string, and each button ID to a string
     * in the same order, then hands off to the string overload. Every buttonId entry is looked up,
     * so none may be NO_ID.
     */
    public static AlertDialog showAlertDialog(Context context, int iconId, int titleId, int messageId, boolean cancelable, int[] buttonId, DialogInterface.OnClickListener listeners) {

        Drawable icon = null;
        String title = null;
        String message = null;
        String[] buttons = null;

        if (iconId != NO_ID)
            icon = context.getResources().getDrawable(iconId);
        if (titleId != NO_ID)
            title = context.getString(titleId);
        if (messageId != NO_ID)
            message = context.getString(messageId);

        if (buttonId != null) {
            int length = buttonId.length;
            buttons = new String[length];
            for (int i = 0; i < length; i++) {
                buttons[i] = context.getString(buttonId[i]);
            }
        }

        return showAlertDialog(context, icon, title, message, cancelable, buttons, listeners);
    }

    /**
     * Built through createAlertDialogBuilder and shown at once.
     */
    public static AlertDialog showAlertDialog(Context context, Drawable icon, String title, String message, boolean cancelable, String[] buttons, DialogInterface.OnClickListener listener) {
        AlertDialog dialog = createAlertDialogBuilder(context, icon, title, message, cancelable, buttons, listener);

        dialog.show();

        return dialog;
    }

    /**
     * Inflates each layout ID without a parent; a NO_ID layout is left null, and the dialog keeps
     * its default title or content for that part.
     */
    public static AlertDialog showCustomaDialog(Context context, int titleId, int contentId, boolean cancelable) {

        View titleLayout = null;
        View contentLayout = null;

        LayoutInflater factory = LayoutInflater.from(context);
        if (titleId != NO_ID)
            titleLayout = factory.inflate(titleId, null, false);
        if (contentId != NO_ID)
            contentLayout = factory.inflate(contentId, null, false);

        return showCustomaDialog(context, titleLayout, contentLayout, cancelable);
    }

    public static AlertDialog showCustomaDialog(Context context, View titleLayout, View contentLayout, boolean cancelable) {
        AlertDialog dialog = createCustomaDialog(context, titleLayout, contentLayout, cancelable);

        dialog.show();

        return dialog;
    }

    /*************************************** Progress Dialog ****************************************/

    public static ProgressDialog showProgressDialog(Context context, int messageId, boolean cancelable) {
        // A progress dialog with no title and no buttons.
        return showProgressDialog(context, NO_ID, messageId, cancelable);
    }

    public static ProgressDialog showProgressDialog(Context context, int titleId, int messageId, boolean cancelable) {
        return showProgressDialog(context, titleId, messageId, cancelable, null, null);
    }

    public static ProgressDialog showProgressDialog(Context context, int titleId, int messageId, boolean cancelable, int[] buttonId, DialogInterface.OnClickListener listener) {
        // Built by createProgressDialog, then shown and returned so the caller can dismiss it when
        // the work ends.
        ProgressDialog dialog = createProgressDialog(context, titleId, messageId, cancelable, buttonId, listener);

        dialog.show();

        return dialog;
    }

    /******************************************* Fragment Dialog ****************************************/

    public static DialogFragment showFragmentDialog(final FragmentManager manager, DialogFragment fragment) {
        // A null fragment is returned as is, without touching the manager.
        if (fragment != null) {
            fragment.show(manager, TAG_FRAGMENT_DIALOG);
        }
        return fragment;
    }

    /******************************************************************************************/

    public static ProgressDialog createProgressDialog(Context context, int titleId, int messageId, boolean cancelable, int[] buttonId, DialogInterface.OnClickListener listener) {

        // The icon is cleared; the title is set straight from its resource ID, while the message
        // is first resolved to a string.
        ProgressDialog dialog = new ProgressDialog(context);

        dialog.setIcon(null);
        dialog.setCancelable(cancelable);

        if (titleId != NO_ID) {
            dialog.setTitle(titleId);
        }

        if (messageId != NO_ID) {
            dialog.setMessage(context.getString(messageId));
        }

        // Up to three button IDs map by index to positive, negative and neutral, and extra entries
        // are ignored. All buttons share listener, which tells them apart by its which argument.
        if (buttonId != null) {
            if (buttonId.length > 0)
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getText(buttonId[0]), listener);
            if (buttonId.length > 1)
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getText(buttonId[1]), listener);
            if (buttonId.length > 2)
                dialog.setButton(DialogInterface.BUTTON_NEUTRAL, context.getText(buttonId[2]), listener);
        }

        return dialog;
    }

    public static AlertDialog createCustomaDialog(Context context, View titleLayout, View contentLayout, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Created from an empty builder and configured afterwards; a null titleLayout or
        // contentLayout leaves that part at its default.
        AlertDialog dialog = builder.create();
        dialog.setCancelable(cancelable);
        if (titleLayout != null)
            dialog.setCustomTitle(titleLayout);
        if (contentLayout != null)
            dialog.setView(contentLayout);

        return dialog;
    }

    /**
     * Returns an AlertDialog that is built but not yet shown; icon, title and message may each be
     * null.
     */
    public static AlertDialog createAlertDialogBuilder(Context context, Drawable icon, String title, String message, boolean cancelable, String[] buttons, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        AlertDialog dialog = builder.create();
        dialog.setIcon(icon);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);

        // Same index mapping as createProgressDialog: 0 is positive, 1 negative, 2 neutral; more
        // entries are ignored and one listener is shared.
        if (buttons != null) {
            if (buttons.length > 0)
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, buttons[0], listener);
            if (buttons.length > 1)
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, buttons[1], listener);
            if (buttons.length > 2)
                dialog.setButton(DialogInterface.BUTTON_NEUTRAL, buttons[2], listener);
        }

        return dialog;
    }
}
