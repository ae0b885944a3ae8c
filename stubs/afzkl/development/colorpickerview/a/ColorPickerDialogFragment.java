/*
 * Builds its dialog from the arguments newInstance stores. In place of the library's hue and
 * saturation panel, it shows one seek bar per channel, and each bar rewrites only its own byte of
 * color. OK reports the edited colour to the activity, which must implement
 * ColorPickerDialogListener.
 */
package afzkl.development.colorpickerview.a;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Stand-in for the colour picker library's dialog, as the editors call it: a colour
 * preview above seek bars for alpha (only when asked), red, green and blue, each tinted
 * with its channel. OK gives the colour to the hosting activity's
 * onColorSelected(dialogId, color); onDialogDismissed(dialogId) is called whenever the dialog is
 * dismissed.
 */
public class ColorPickerDialogFragment extends DialogFragment {

    /** Implemented by the activity that shows the dialog. */
    public interface ColorPickerDialogListener {
        void onDialogDismissed(int dialogId);

        void onColorSelected(int dialogId, int color);
    }

    private int color;

    public static ColorPickerDialogFragment newInstance(int dialogId, String title, String okText, int initialColor, boolean showAlpha) {
        Bundle args = new Bundle();
        args.putInt("dialogId", dialogId);
        args.putString("title", title);
        args.putString("okText", okText);
        args.putInt("color", initialColor);
        args.putBoolean("showAlpha", showAlpha);
        ColorPickerDialogFragment dialog = new ColorPickerDialogFragment();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        color = args.getInt("color");
        final View preview = new View(getActivity());
        preview.setBackgroundColor(color);
        LinearLayout controls = new LinearLayout(getActivity());
        controls.setOrientation(LinearLayout.VERTICAL);
        controls.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (48 * getResources().getDisplayMetrics().density)));
        // Channel shifts: 24 alpha, 16 red, 8 green, 0 blue.
        for (int shift = args.getBoolean("showAlpha") ? 24 : 16; shift >= 0; shift -= 8) {
            final int channel = shift;
            SeekBar bar = new SeekBar(getActivity());
            bar.setMax(255);
            bar.setProgress((color >>> channel) & 0xff);
            bar.setProgressTintList(ColorStateList.valueOf(0xff000000 | (0xff << channel)));
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    color = (color & ~(0xff << channel)) | (progress << channel);
                    preview.setBackgroundColor(color);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            controls.addView(bar);
        }
        String okText = args.getString("okText");
        return new AlertDialog.Builder(getActivity(), getTheme())
                .setTitle(args.getString("title"))
                .setView(controls)
                .setPositiveButton(okText != null ? okText : getString(android.R.string.ok),
                        (dialog, which) -> ((ColorPickerDialogListener) getActivity()).onColorSelected(args.getInt("dialogId"), color))
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        ((ColorPickerDialogListener) getActivity()).onDialogDismissed(getArguments().getInt("dialogId"));
    }
}
