/*
 * Embeds a string picker with Cancel and Done buttons and forwards each press to a listener. The
 * caller sets the strings, title and selected position before the fragment starts, since onStart
 * copies them into the views built in onCreateView; Done reports only the chosen index, into the
 * list left after nulls are dropped.
 */
package com.caldara.tapwrench.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.caldara.tapwrench.R;

import java.util.Arrays;
import java.util.List;

public class StringPickerFragment extends Fragment {
    NumberPicker picker;
    TextView pickerViewTitleTextView;
    String[] strings;
    String title;
    int selectedPosition;
    OnStringPickerClickListener listener;

    public interface OnStringPickerClickListener {
        void onCancelButtonClicked();
        void onDoneButtonClicked(int pickerValue);
    }

    public void setOnStringPickerClickListener(OnStringPickerClickListener listener) {
        this.listener = listener;
    }

    /**
     * Nulls are skipped, so ["a", null, "b"] becomes ["a", "b"], and the selection goes back to 0;
     * call setSelectedPosition afterwards.
     */
    public void setStrings(List<String> stringList) {
        // Non-null strings are packed to the front, and the array is cut to their number.
        strings = new String[stringList.size()];
        int index = 0;

        for(String string : stringList) {
            if(string != null) {
                strings[index] = string;
                index++;
            }
        }
        strings = Arrays.copyOf(strings, index);

        selectedPosition = 0;
    }

    public void setPickerViewTitle(String pickerTitle) {
        title = pickerTitle;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    protected void setupPicker() {
        picker.setMinValue(0);
        // Needs the picker from onCreateView and at least one string, because the maximum index is
        // strings.length - 1.
        picker.setMaxValue(strings.length - 1);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setDisplayedValues(strings);
        picker.setValue(selectedPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.string_picker_fragment, container, false);
        // Zero height with weight 0.5 lets a vertical LinearLayout parent size the view by weight
        // rather than by its content.
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.5f));

        picker = (NumberPicker) view.findViewById(R.id.numberPicker);

        Button cancelButton = (Button) view.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must be set before either button is pressed.
                listener.onCancelButtonClicked();
            }
        });

        Button doneButton = (Button) view.findViewById(R.id.doneButton);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDoneButtonClicked(picker.getValue());
            }
        });

        pickerViewTitleTextView = (TextView) view.findViewById(R.id.pickerViewTitle);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // setup the picker values
        if(strings != null) {
            setupPicker();
        }

        // Runs on each start, so a title or strings changed while stopped show up when the
        // fragment starts again; with no strings the picker is left as inflated.
        pickerViewTitleTextView.setText(title);
    }
}
