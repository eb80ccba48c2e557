/*
 * Asks the user to accept a changed user agreement, privacy statement, or both, choosing one of
 * three dialog variants from dialogType. showPrivacyUpdate creates the fragment, attaches the
 * listener and shows it. onCreateDialog then builds the variant: each one fills the same inflated
 * layout, hides the rows it does not need, and turns the highlighted terms in the tip text into
 * links that open the full documents. Button clicks go through onAgreeClicked or
 * onDisagreeClicked, which notify the listener and then store or revoke the agreement; cancelling
 * only notifies. An instance restored from saved state closes itself at once.
 */
package com.hihonor.parentcontrol.parent.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.hihonor.parentcontrol.parent.R;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.util2.FragmentUtils;
import com.hihonor.parentcontrol.parent.util2.PrivacyAgreementHelper;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

/**
 * Dialog fragment to show the change of privacy statement.
 */
public class PrivacyUpdateDialogFragment extends DialogFragment {
    private static final String LOG_TAG = "PrivacyUpdateDialogFragment";

    // the callback of the privacy statement change dialog
    private PrivacyUpdateListener listener;

    // the update type of the dialog need to show
    private int dialogType;

    /**
     * PrivacyUpdateDialogFragment constructor
     *
     * @param dialogType Which type of dialog need to show.
     */
    public PrivacyUpdateDialogFragment(int dialogType) {
        // 1 selects the agreement-only variant, 2 the privacy-only one, and any other value both;
        // the no-argument constructor leaves it at 0.
        this.dialogType = dialogType;
    }

    /**
     * Used by the system to rebuild a shown dialog when its activity is recreated. That copy has
     * no listener and closes itself, as the host shows a new one from its onCreate.
     */
    public PrivacyUpdateDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle marks a copy rebuilt by the system. The allowing-state-loss form does
        // not fail if the host's state has already been saved.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * Shared by both button handlers and onCancel. When no listener was set (a restored copy, or
     * setListener got null), the result is dropped silently.
     */
    private void dispatchResult(boolean agree) {
        if (listener == null) {
            return;
        }
        if (agree) {
            listener.onAgree();
        } else {
            listener.onDisagree();
        }
    }

    private void onAgreeClicked() {
        Logger2.info(LOG_TAG, "processPrivacyAgree");
        FragmentActivity activity = getActivity();
        // A detached fragment returns here before notifying or saving, so the click leaves the
        // stored agreement state unchanged.
        if (activity == null) {
            Logger2.warn(LOG_TAG, "processPrivacyAgree: activity null");
            return;
        }

        // The listener runs before saveAgreed, so any check of the stored agreement made inside
        // onAgree happens before this save.
        dispatchResult(true);
        PrivacyAgreementHelper.saveAgreed(activity, 2, 7);
    }

    private void onDisagreeClicked() {
        Logger2.info(LOG_TAG, "processPrivacyDisagree");
        FragmentActivity activity = getActivity();
        if (activity == null) {
            Logger2.warn(LOG_TAG, "processPrivacyAgree: activity null");
            return;
        }

        // Notifies first, then revokes the stored agreement. onCancel only notifies, so dismissing
        // with back keeps whatever agreement was stored.
        dispatchResult(false);
        PrivacyAgreementHelper.revokeAgreement(activity);
    }

    /**
     * Show the dialog to tell user that the privacy agreement has been updated
     *
     * @param activity The parent activity of this dialog.
     * @param dialogType Which type of dialog need to show.
     * @param listener  The callback when user agree/disagree the privacy statement change.
     */
    public static void showPrivacyUpdate(FragmentActivity activity, int dialogType, PrivacyUpdateListener listener) {
        // With a null activity nothing is shown and the listener is never called.
        if (activity == null) {
            Logger2.warn(LOG_TAG, "showPrivacyAgreementUpdate-> get null parameters.");
            return;
        }

        // The listener is attached to this instance only and is not written to the arguments,
        // which is why a rebuilt copy has none.
        PrivacyUpdateDialogFragment dialog = new PrivacyUpdateDialogFragment(dialogType);
        dialog.setListener(listener);
        FragmentUtils.showDialogFragment(activity, dialog, LOG_TAG);
    }

    /**
     * Link to the full privacy statement. updateDrawState lets super apply the default link style
     * first, then overrides the colour and typeface and removes the underline. Before attach or
     * after detach getContext is null, so the default style stays.
     */
    private ClickableSpan createPrivacyLinkSpan() {
        return new ClickableSpan() {
            @Override
            public void onClick(View view) {
                PrivacyAgreementHelper.showPrivacy(getContext());
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                super.updateDrawState(textPaint);
                if (textPaint == null) {
                    Logger2.error(LOG_TAG, "updateDrawState -> get null params");
                    return;
                }

                Context appContext = getContext();
                if (appContext == null) {
                    return;
                }

                textPaint.setColor(appContext.getColor(R.color.color_control_high_light));
                textPaint.setTypeface(Typeface.create("HnChinese-medium", Typeface.NORMAL));
                textPaint.setUnderlineText(false);
            }
        };
    }

    private String getPrivacyStatementText(Context context) {
        // Formats the resource with the fixed integers 1, 2 and 3; shared by the both-documents
        // and privacy-only variants.
        return context.getString(R.string.privacy_statement_content_change, 1, 2, 3);
    }

    /**
     * Same styling as the privacy link, but a click opens the user agreement instead.
     */
    private ClickableSpan createUserAgreementLinkSpan() {
        return new ClickableSpan() {
            @Override
            public void onClick(View view) {
                PrivacyAgreementHelper.showAgreement(getContext());
            }

            @Override
            public void updateDrawState(TextPaint textPaint) {
                super.updateDrawState(textPaint);
                if (textPaint == null) {
                    Logger2.error(LOG_TAG, "updateDrawState -> get null params");
                    return;
                }

                Context appContext = getContext();
                if (appContext == null) {
                    return;
                }

                textPaint.setColor(appContext.getColor(R.color.color_control_high_light));
                textPaint.setTypeface(Typeface.create("HnChinese-medium", Typeface.NORMAL));
                textPaint.setUnderlineText(false);
            }
        };
    }

    private String getUserAgreementText(Context context) {
        // Formats the resource with the fixed integers 1 and 2; shared by the both-documents and
        // agreement-only variants.
        return context.getString(R.string.user_agreement_content_change, 1, 2);
    }

    /**
     * Builds the variant for any dialogType other than 1 and 2, where every summary row stays
     * visible and both terms are links.
     */
    private AlertDialog createPrivacyAndAgreementDialog(DialogInterface.OnClickListener agreeListener,
            DialogInterface.OnClickListener disagreeListener) {
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.dialog_frag_priv_update, null);
        Context appContext = getContext();

        // set the overview of this dialog
        HwTextView overview = layout.findViewById(R.id.update_overview);
        overview.setText(R.string.notice_change_sub_title);

        // set the contents of changes
        HwTextView agreement = layout.findViewById(R.id.update_agreement_summary);
        agreement.setText(getUserAgreementText(appContext));
        HwTextView privacy = layout.findViewById(R.id.update_privacy_summary);
        privacy.setText(getPrivacyStatementText(appContext));

        // set the details summaries
        String agreementHighlightStr = appContext.getString(R.string.agreement_msg_link);
        String privacyHighlightStr = appContext.getString(R.string.hw_privacy_rectification);
        // Both terms are embedded in the tip text so that their positions can be found again
        // below.
        String summaryString = appContext.getString(R.string.notice_change_tips,
            agreementHighlightStr, privacyHighlightStr);
        SpannableString spanString = new SpannableString(summaryString);

        // set highlight term: user agreement
        ClickableSpan agreementLinkSpan = createUserAgreementLinkSpan();
        // The span covers the first occurrence of the term. For a tip "Read A and B" with the term
        // "A", indexOf gives 5 and the span is [5, 6). The tip resource must contain the term
        // verbatim, because setSpan rejects a start of -1.
        spanString.setSpan(agreementLinkSpan, summaryString.indexOf(agreementHighlightStr),
            summaryString.indexOf(agreementHighlightStr) + agreementHighlightStr.length(),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // set highlight term: privacy statement
        ClickableSpan privacyLinkSpan = createPrivacyLinkSpan();
        spanString.setSpan(privacyLinkSpan, summaryString.indexOf(privacyHighlightStr),
            summaryString.indexOf(privacyHighlightStr) + privacyHighlightStr.length(),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        HwTextView details = layout.findViewById(R.id.update_details);
        details.setText(spanString);
        // Without LinkMovementMethod the text view would not pass taps on to the ClickableSpans.
        details.setMovementMethod(LinkMovementMethod.getInstance());

        return new AlertDialog.Builder(appContext)
            .setTitle(R.string.notice_change_title)
            .setView(layout)
            .setPositiveButton(R.string.btn_agree, agreeListener)
            .setNegativeButton(android.R.string.cancel, disagreeListener)
            .create();
    }

    /**
     * Builds the dialogType 2 variant. It has only an acknowledge button, so the user declines
     * only by cancelling, which reaches onCancel and notifies without revoking.
     */
    private AlertDialog createPrivacyOnlyDialog(DialogInterface.OnClickListener agreeListener) {
        // inflate the dialog
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.dialog_frag_priv_update, null);
        Context appContext = getContext();

        // set the overview text
        HwTextView overview = layout.findViewById(R.id.update_overview);
        overview.setText(R.string.privacy_change_sub_title);

        // remove not used fields for privacy statement update
        HwTextView follow = layout.findViewById(R.id.update_agreement_follow);
        // The agreement rows are set to GONE so they take no space in the shared layout.
        follow.setVisibility(View.GONE);
        HwTextView agreement = layout.findViewById(R.id.update_agreement_summary);
        agreement.setVisibility(View.GONE);

        // set privacy change summaries
        HwTextView privacy = layout.findViewById(R.id.update_privacy_summary);
        String privacyText = getPrivacyStatementText(appContext);
        privacy.setText(privacyText);

        // set details summaries text
        String privacyHighlightStr = appContext.getString(R.string.hw_privacy_rectification);
        String summaryString = appContext.getString(R.string.privacy_change_tips, privacyHighlightStr);
        SpannableString spanString = new SpannableString(summaryString);

        // set highlight term: privacy statement
        ClickableSpan privacyLinkSpan = createPrivacyLinkSpan();
        // Links the first occurrence of the privacy term; privacy_change_tips must contain it
        // verbatim.
        spanString.setSpan(privacyLinkSpan, summaryString.indexOf(privacyHighlightStr),
            summaryString.indexOf(privacyHighlightStr) + privacyHighlightStr.length(),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        HwTextView details = layout.findViewById(R.id.update_details);
        details.setText(spanString);
        details.setMovementMethod(LinkMovementMethod.getInstance());

        return new AlertDialog.Builder(appContext)
            .setTitle(R.string.privacy_statement_change_title)
            .setView(layout)
            .setPositiveButton(R.string.privacy_statement_change_i_known, agreeListener)
            .create();
    }

    /**
     * Builds the dialogType 1 variant, the mirror of the privacy-only one: the privacy rows are
     * hidden, only the agreement term is linked, and both buttons are present.
     */
    private Dialog createAgreementOnlyDialog(DialogInterface.OnClickListener agreeListener,
            DialogInterface.OnClickListener disagreeListener) {
        // inflate the dialog
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.dialog_frag_priv_update, null);
        Context appContext = getContext();

        // set the overview text
        HwTextView overview = layout.findViewById(R.id.update_overview);
        overview.setText(R.string.agreement_change_sub_title);

        // set the summary of changes
        HwTextView agreement = layout.findViewById(R.id.update_agreement_summary);
        String agreementText = getUserAgreementText(appContext);
        agreement.setText(agreementText);

        // remove not used fields for user agreement update
        HwTextView follow = layout.findViewById(R.id.update_privacy_follow);
        follow.setVisibility(View.GONE);
        HwTextView privacy = layout.findViewById(R.id.update_privacy_summary);
        privacy.setVisibility(View.GONE);

        // set the details summary
        String agreementHighlightStr = appContext.getString(R.string.agreement_msg_link);
        String summaryString = appContext.getString(R.string.user_agreement_change_tips, agreementHighlightStr);
        SpannableString spanString = new SpannableString(summaryString);

        // set highlight term: user agreement
        ClickableSpan agreementLinkSpan = createUserAgreementLinkSpan();
        spanString.setSpan(agreementLinkSpan, summaryString.indexOf(agreementHighlightStr),
            summaryString.indexOf(agreementHighlightStr) + agreementHighlightStr.length(),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        HwTextView details = layout.findViewById(R.id.update_details);
        details.setText(spanString);
        details.setMovementMethod(LinkMovementMethod.getInstance());

        return new AlertDialog.Builder(appContext)
            .setTitle(R.string.user_agreement_change_title)
            .setView(layout)
            .setPositiveButton(R.string.btn_agree, agreeListener)
            .setNegativeButton(android.R.string.cancel, disagreeListener)
            .create();
    }


    /**
     * Set the callback for the dialog
     *
     * @param listener The callback
     */
    public void setListener(PrivacyUpdateListener listener) {
        // A null listener is ignored rather than clearing one that was set earlier.
        if (listener == null) {
            Logger2.warn(LOG_TAG, "setListener-> get null parameters.");
            return;
        }

        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Both lambdas ignore the dialog and the button index. AlertDialog dismisses itself after
        // a button click, and that dismissal does not call onCancel, so each choice is reported
        // once.
        DialogInterface.OnClickListener agreeClickListener = (dialog, which) -> onAgreeClicked();
        DialogInterface.OnClickListener disagreeClickListener = (dialog, which) -> onDisagreeClicked();

        // Switches on the value given to the constructor; a restored copy has 0 and so falls into
        // the default branch.
        switch (dialogType) {
            case 1:
                // only the user agreement has been updated
                return createAgreementOnlyDialog(agreeClickListener, disagreeClickListener);
            case 2:
                // only the privacy statement has been updated
                return createPrivacyOnlyDialog(agreeClickListener);
            default:
                // both user agreement and privacy statement have been updated
                return createPrivacyAndAgreementDialog(agreeClickListener, disagreeClickListener);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A back press or an outside touch lands here and counts as disagree, but unlike the
        // negative button it revokes nothing.
        super.onCancel(dialog);
        dispatchResult(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The callback of the update dialog.
     *
     */
    public interface PrivacyUpdateListener {
        /**
         * Notify the updated privacy statement was agreed.
         *
         */
        void onAgree();

        /**
         * Notify the updated privacy statement was disagreed.
         */
        void onDisagree();
    }
}
