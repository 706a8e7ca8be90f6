/*
 * Builds the rating prompt as a framework dialog fragment whose two buttons both store the vote
 * flag through PurchaseStatus.
 */
package dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.obriria.apkinstaller.R;

import d.PurchaseStatus;

/** Asks the user to rate the app; either answer is recorded, so it is asked once. */
public class AlertDialogVote extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        PurchaseStatus purchaseStatus = new PurchaseStatus(getActivity());
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.vote_title)
                .setMessage(R.string.vote_message)
                .setPositiveButton(R.string.rate, (dialog, which) -> {
                    // Recorded before the store is opened, so the flag is kept even if no store
                    // can be launched.
                    purchaseStatus.setUserVote();
                    // With no app to handle market: links the exception is dropped, and the click
                    // only records the vote.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + getActivity().getPackageName())));
                    } catch (ActivityNotFoundException ignored) {
                    }
                })
                .setNegativeButton(R.string.later, (dialog, which) -> purchaseStatus.setUserVote())
                .create();
    }
}
