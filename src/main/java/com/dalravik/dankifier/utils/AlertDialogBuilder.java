/*
 * Builds a three-step feedback flow: create() returns an intro dialog, and its buttons lead either
 * to a rating dialog or to a feedback dialog. All three dialogs are built up front in create(),
 * and each intro listener holds the dialog it opens next. The rating dialog's yes button opens the
 * app's store page, and the feedback dialog's yes button starts an email draft. The stored context
 * is shared by every inner listener, which reads strings and starts activities through it.
 */
package com.dalravik.dankifier.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.dalravik.dankifier.R;

public class AlertDialogBuilder extends AlertDialog.Builder {
    /**
     * Inner listener classes are non-static, so they reach this context through the enclosing
     * builder.
     */
    Context context;

    public AlertDialogBuilder(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Yes composes a feedback email, and no only closes the dialog.
     */
    private void setupFeedbackDialog(AlertDialog dialog) {
        dialog.setMessage(this.context.getResources().getString(R.string.feedback_feedback_message));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, this.context.getResources().getString(R.string.feedback_yes), new FeedbackEmailListener());
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.context.getResources().getString(R.string.feedback_no), new FeedbackDismissListener());
    }

    private void setupRatingDialog(AlertDialog dialog) {
        dialog.setMessage(this.context.getResources().getString(R.string.feedback_rating_message));
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, this.context.getResources().getString(R.string.rating_yes), new RatingYesListener());
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.context.getResources().getString(R.string.rating_no), new RatingDismissListener());
    }

    @Override
    public AlertDialog create() {
        // The intro dialog comes from this builder, so a title or other setting made on it before
        // create() carries over, while the message and both buttons set below replace any set
        // earlier.
        final AlertDialog introDialog = super.create();
        // These two use a plain AlertDialog.Builder, so settings made on this builder do not reach
        // them.
        final AlertDialog ratingDialog = new AlertDialog.Builder(this.context).create();
        final AlertDialog feedbackDialog = new AlertDialog.Builder(this.context).create();
        setupRatingDialog(ratingDialog);
        setupFeedbackDialog(feedbackDialog);
        introDialog.setMessage(this.context.getResources().getString(R.string.feedback_intro_message));
        // Yes leads to the rating dialog and no to the feedback dialog; each listener closes the
        // intro before showing its target.
        introDialog.setButton(DialogInterface.BUTTON_POSITIVE, this.context.getResources().getString(R.string.intro_yes), new IntroYesListener(ratingDialog));
        introDialog.setButton(DialogInterface.BUTTON_NEGATIVE, this.context.getResources().getString(R.string.intro_no), new IntroNoListener(feedbackDialog));
        return introDialog;
    }

    class IntroNoListener implements DialogInterface.OnClickListener {
        final AlertDialog feedbackDialog;

        IntroNoListener(AlertDialog feedbackDialog) {
            this.feedbackDialog = feedbackDialog;
        }

        public void onClick(DialogInterface dialog, int which) {
            // Dismissing first means only one dialog of the flow is on screen at a time.
            dialog.dismiss();
            this.feedbackDialog.show();
        }
    }

    class IntroYesListener implements DialogInterface.OnClickListener {
        final AlertDialog ratingDialog;

        IntroYesListener(AlertDialog ratingDialog) {
            this.ratingDialog = ratingDialog;
        }

        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            this.ratingDialog.show();
        }
    }

    class RatingYesListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            // The store page is opened by its https link through a view intent, and the rating
            // dialog is closed after the activity starts.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dalravik.dankifier")));
            dialog.dismiss();
        }
    }

    class RatingDismissListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    class FeedbackDismissListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    class FeedbackEmailListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            // ACTION_SENDTO with a mailto: URI limits the choice to mail apps, and the subject
            // comes from a string resource.
            Intent shareFeedback = new Intent(Intent.ACTION_SENDTO);
            shareFeedback.setData(Uri.parse("mailto:feedback@mail.example"));
            shareFeedback.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.feedback_email_subject));
            // If no app handles the intent, nothing is started, but the dialog is still dismissed
            // below.
            if (shareFeedback.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(shareFeedback);
            }
            dialog.dismiss();
        }
    }
}
