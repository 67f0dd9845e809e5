package com.caldara.tapwrench.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * In-app popup showing a beacon message while the app is in the foreground. Tapping it tells the
 * listener (which opens the message's screen) and dismisses it. The view is built in code.
 *
 * Bundle keys: "ForegroundNotificationDialog.title" and ".message" (Strings) and
 * ".autoCancelable" (boolean). An auto-cancelable popup can also be closed with Back or a touch
 * outside it; otherwise only a tap on it closes it.
 */
public class ForegroundNotificationDialog extends Dialog {

    public static final String TITLE = "ForegroundNotificationDialog.title";
    public static final String MESSAGE = "ForegroundNotificationDialog.message";
    public static final String AUTO_CANCELABLE = "ForegroundNotificationDialog.autoCancelable";

    private static final int PADDING_DP = 20;

    public interface OnNotificationClickedListener {
        void notificationClicked();
    }

    /**
     * Read when the popup is tapped, so it may be set after show().
     */
    private OnNotificationClickedListener listener;

    public ForegroundNotificationDialog(Context context, Bundle bundle) {
        super(context);

        String title = bundle.getString(TITLE);
        String message = bundle.getString(MESSAGE);
        boolean autoCancelable = bundle.getBoolean(AUTO_CANCELABLE, true);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PADDING_DP, context.getResources().getDisplayMetrics());

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        if (title != null && !title.isEmpty()) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            titleView.setPadding(0, 0, 0, padding / 2);
            layout.addView(titleView);
        }

        TextView messageView = new TextView(context);
        messageView.setText(message);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        layout.addView(messageView);

        layout.setClickable(true);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notificationTapped();
            }
        });

        setContentView(layout);
        setCancelable(autoCancelable);
        setCanceledOnTouchOutside(autoCancelable);
    }

    public void setOnNotificationClickedListener(OnNotificationClickedListener listener) {
        this.listener = listener;
    }

    private void notificationTapped() {
        if (listener != null) {
            listener.notificationClicked();
        }
        dismiss();
    }
}
