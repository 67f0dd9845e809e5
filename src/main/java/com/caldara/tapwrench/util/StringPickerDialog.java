/*
 * Shows a dialog with a wheel of strings and a Done button, and reports the chosen string, the
 * title and its index to a listener set by the caller.
 */
package com.caldara.tapwrench.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.NumberPicker;

public class StringPickerDialog extends DialogFragment implements DialogInterface.OnClickListener{
    NumberPicker picker;
    String[] values;
    String title;
    int selectedPosition;
    OnPickerClickListener listener;

    public interface OnPickerClickListener {
        void onPickerClicked(String value, String title, int position);
    }

    /**
     * Keeping the inputs in the arguments Bundle lets the framework hand them back to
     * onCreateDialog when it recreates the fragment.
     */
    public static StringPickerDialog newInstance(String title, String[] values, int selectedPosition) {
        Bundle args = new Bundle();
        args.putString("Title", title);
        args.putStringArray("Values", values);
        args.putInt("SelectedPosition", selectedPosition);
        StringPickerDialog stringPickerDialog = new StringPickerDialog();
        stringPickerDialog.setArguments(args);
        return stringPickerDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        values = args.getStringArray("Values");
        title = args.getString("Title");
        selectedPosition = args.getInt("SelectedPosition");

        picker = new NumberPicker(getActivity());
        picker.setMinValue(0);
        // The picker runs over indexes 0 to length-1 and shows the strings in their place, so
        // values needs at least one entry.
        picker.setMaxValue(values.length - 1);
        // Blocking descendant focus keeps the picker's text field from opening the keyboard for
        // editing.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setDisplayedValues(values);
        picker.setValue(selectedPosition);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setPositiveButton("Done", this);
        builder.setView(picker);

        return builder.create();
    }

    public void setOnPickerClickListener(OnPickerClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int i) {
        // Reads the current index once for the string and again for the position; the listener
        // must be set before Done is pressed.
        listener.onPickerClicked(values[picker.getValue()], title, picker.getValue());
    }
}
