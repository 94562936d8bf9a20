/*
 * Builds and shows Android alert dialogs from a title and message. Each public show overload goes
 * through the same steps: build with initDialogBuilder, attach its buttons and callbacks, create
 * the dialog, recolour its buttons through setOnShowListener, then hand it to checkContextAndShow.
 * The overloads differ only in the buttons and the callbacks they wire. A dialog is never shown
 * when App reports the context as finishing.
 */
package com.zentetec.on.ui.dialog

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

import com.zentetec.on.R
import com.zentetec.on.core.App

class AlertsDialog {
    companion object {

        /**
         * Chooses the text layout. With a non-empty msg, the title is set and msg becomes the
         * message. With a null or empty msg, the title text is shown as the message and no title
         * is set.
         */
        fun initDialogBuilder(context: Context, title: String?, msg: String?): AlertDialog.Builder {
            return AlertDialog.Builder(context).apply {
                if (msg != null && !msg.equals("")) {
                    if(title != null || !title.equals("") )
                        setTitle(title)
                    setMessage(msg)
                } else
                    setMessage(title)
            }
        }

        /**
         * Show is a message only dialog.
         *
         * @param msg dialog message
         */
        fun show(context: Context, title: String?, msg: String?) {
            val builder: AlertDialog.Builder = initDialogBuilder(context, title, msg)
            // The OK button only dismisses the dialog, and no caller code runs.
            builder.setPositiveButton(context.resources.getString(R.string.alerts_ok)) { dialogInterface, i ->
                dialogInterface.dismiss()
            }
            val dialog = builder.create()
            setOnShowListener(context, dialog)
            checkContextAndShow(dialog, context)
        }

        /**
         * Show is a message only dialog with a dismiss event.
         *
         * @param msg dialog message
         * @param positiveButtonOnClick dismiss event
         */
        fun show(context: Context, title: String?, msg: String?, positiveButtonOnClick: () -> Unit) {
            val builder: AlertDialog.Builder = initDialogBuilder(context, title, msg)
            // OK and cancelling (back key or touch outside) both run the same callback, so the
            // caller learns of every way the dialog closes except a direct dismiss call.
            builder.setPositiveButton(context.resources.getString(R.string.alerts_ok)) { dialogInterface, i ->
                positiveButtonOnClick()
            }.setOnCancelListener {
                positiveButtonOnClick()
            }
            val dialog = builder.create()
            setOnShowListener(context, dialog)
            checkContextAndShow(dialog, context)
        }

        /**
         * Show is a message only dialog with a dismiss event.
         *
         * @param msg dialog message
         * @param positiveButtonOnClick if user click ok
         * @param negativeButtonOnClick if user click cancel
         */
        fun show(context: Context, title: String?, msg: String?, positiveButtonOnClick: () -> Unit, negativeButtonOnClick: () -> Unit) {
            val builder: AlertDialog.Builder = initDialogBuilder(context, title, msg)

            // The positive lambda does not dismiss itself. It relies on AlertDialog closing the
            // dialog after a button click.
            builder.setPositiveButton(context.resources.getString(R.string.alerts_ok)) { _, i ->
                positiveButtonOnClick.invoke()
            }.setNegativeButton(context.resources.getString(R.string.alerts_cancel)) { dialog, i ->
                negativeButtonOnClick.invoke()
                dialog.dismiss()
            }.setOnCancelListener {
                // Cancelling is treated like pressing Cancel, so negativeButtonOnClick also runs
                // on back or outside touch.
                negativeButtonOnClick.invoke()
            }
            val dialog = builder.create()
            setOnShowListener(context, dialog)
            checkContextAndShow(dialog, context)
        }

        fun show(context: Context, title: String?, msg: String?, onDismissListener: DialogInterface.OnDismissListener) {
            val builder: AlertDialog.Builder = initDialogBuilder(context, title, msg)

            builder.setPositiveButton(context.resources.getString(R.string.alerts_ok)) { dialog, i ->
                dialog.dismiss()
            }
            // The listener runs on every dismissal, whether from OK or from a cancel, because
            // cancelling also dismisses.
            builder.setOnDismissListener(onDismissListener)

            val dialog = builder.create()
            setOnShowListener(context, dialog)
            checkContextAndShow(dialog, context)
        }

        /**
         * Buttons can only be fetched once the dialog is shown, so the recolouring is deferred to
         * the show event. This overload is used by all four show variants.
         */
        private fun setOnShowListener(context: Context, alertDialog: AlertDialog) {
            alertDialog.setOnShowListener {
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.resources.getColor(R.color.bg_m18))
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.resources.getColor(R.color.bg_m18))
            }
        }

        /**
         * checkContextAndShow Dialog
         *
         * @param dialog will show
         * @param context will check
         */
        private fun checkContextAndShow(dialog: AlertDialog, context: Context) {
            // Skips showing when App.checkIsFinishing reports the context as finishing, so no
            // window is shown for it. The dialog is still created but is simply dropped.
            if (App.instance.checkIsFinishing(context)) {
                return
            }
            dialog.show()
        }
    }
}
