/*
 * Shows a full-screen rental dialog with either yes/no buttons (CONFIRM) or a single OK button
 * (NOTIFY), and passes the user's answer together with the video to a listener. Callers set it up
 * with setVideo, setDialogType, setArgs and setDialogListener, then call execute, which shows the
 * dialog only when a video has been set. onCreateView fills in the titles and message from the
 * arguments and reveals the buttons for the type. onClick reports the answer and dismisses the
 * dialog.
 */
package tv.aio.android.client.views.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import tv.aio.android.client.R;
import tv.aio.android.client.helpers.ViewHelper;
import tv.aio.android.client.model.VodVideo;

public class ConfirmFragment extends DialogFragment implements View.OnClickListener {
    public enum DialogType {
        CONFIRM, NOTIFY
    }

    private static final String LOG_TAG = ConfirmFragment.class.getSimpleName();
    /**
     * Bundle keys written by setArgs and read back by setupText.
     */
    private static final String CUSTOM_TITLE_1 = "custom_title_1";
    private static final String CUSTOM_TITLE_2 = "custom_title_2";
    private static final String CUSTOM_MESSAGE = "custom_message";

    public interface DialogListener {
        /**
         * confirmed is true only for the yes button; no and OK both report false.
         */
        void onRentConfirmDialogResponse(boolean confirmed, VodVideo video);
    }

    private VodVideo mVodVideo;
    private DialogListener mDialogListener;
    private DialogType mType;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Builds a title-less dialog with a translucent black25 background that fills the parent
        // in both directions.
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.confirm_verification);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getActivity().getResources().getColor(R.color.black25)));
        // With dimming cleared, the translucent background is the only darkening behind the
        // dialog.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.confirm_verification, container, false);
        Bundle args = getArguments();

        // Without arguments an empty Bundle is used, so setupText changes no text and the layout's
        // own texts remain.
        if (args == null) {
            args = new Bundle();
        }

        setupText(args, v);
        setupButtonsAndClickListeners(mType, v);
        return v;
    }

    public void setVideo(VodVideo vodVideo) {
        // The video is locked while the dialog shows because onClick reports whatever mVodVideo
        // holds at click time; a change would pair the answer with a video the user did not see.
        if (getDialog() != null && getDialog().isShowing()) {
            Log.e(LOG_TAG, "Cannot change video object while dialog is showing");
        } else {
            mVodVideo = vodVideo;
        }
    }

    public void setDialogType(DialogType type) {
        mType = type;
    }

    private void setupText(Bundle args, View rootView) {
        // Missing keys return null, and each text is replaced only when its value is non-null.
        String title1 = args.getString(CUSTOM_TITLE_1);
        String title2 = args.getString(CUSTOM_TITLE_2);
        String message = args.getString(CUSTOM_MESSAGE);

        if (title1 != null) {
            ViewHelper.setTextViewText(R.id.txt_verification_intro, title1, rootView);
        }

        if (title2 != null) {
            ViewHelper.setTextViewText(R.id.txt_verification_title, title2, rootView);
        }

        if (message != null) {
            ViewHelper.setTextViewText(R.id.txt_verification_message, message, rootView);
        }
    }

    private void setupButtonsAndClickListeners(DialogType type, View rootView) {
        // A null type is treated as NOTIFY, so a dialog shown without setDialogType offers only
        // OK.
        if (type == null || type.equals(DialogType.NOTIFY)) {
            rootView.findViewById(R.id.btn_verification_ok).setVisibility(View.VISIBLE);
            setClickListener(R.id.btn_verification_ok, rootView);
        } else {
            rootView.findViewById(R.id.btn_verification_yes).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.btn_verification_no).setVisibility(View.VISIBLE);
            setClickListener(R.id.btn_verification_yes, rootView);
            setClickListener(R.id.btn_verification_no, rootView);
        }
    }

    private void setClickListener(int resId, View rootView) {
        View v = rootView.findViewById(resId);
        v.setOnClickListener(this);
    }

    /**
     * Replaces any earlier arguments; a null value leaves that text as the layout has it.
     */
    public void setArgs(String title1, String title2, String message) {
        Bundle bundle = new Bundle();
        bundle.putString(CUSTOM_TITLE_1, title1);
        bundle.putString(CUSTOM_TITLE_2, title2);
        bundle.putString(CUSTOM_MESSAGE, message);
        setArguments(bundle);
    }

    public void setDialogListener(DialogListener listener) {
        mDialogListener = listener;
    }

    public void execute(FragmentManager fragmentManager) {
        // A video is required. Without one the user sees a failure toast instead of the dialog,
        // when this fragment has a host to show it with; a fragment never shown has none.
        if (mVodVideo == null) {
            Log.e(LOG_TAG, "Video must be set before showing the rental notification dialog(s)");
            if (isAdded()) {
                Toast.makeText(getActivity(), getString(R.string.vod_rent_failure_message), Toast.LENGTH_LONG).show();
                dismiss();
            }
        } else {
            // No tag is given, so the fragment cannot later be looked up by tag.
            show(fragmentManager, null);
        }
    }

    @Override
    public void onClick(View v) {
        // Yes reports true, no and OK report false, any other view reports nothing; a missing
        // listener skips the report.
        switch (v.getId()) {
            case R.id.btn_verification_yes:
                if (mDialogListener != null) {
                    mDialogListener.onRentConfirmDialogResponse(true, mVodVideo);
                }
                break;
            case R.id.btn_verification_no:
            case R.id.btn_verification_ok:
                if (mDialogListener != null) {
                    mDialogListener.onRentConfirmDialogResponse(false, mVodVideo);
                }
                break;
        }

        // Every click dismisses the dialog, whether or not a listener was told.
        dismiss();
    }
}
