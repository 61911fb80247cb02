// Stand-in for the confirmation dialog library: a real Dialog built in code with a coloured header
// (icon, title), a message and confirm/cancel buttons stacked vertically. A button runs its
// listener (if any) and then closes the dialog.
package com.c.a;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class c_2 {

    /** Button arrangement: the buttons are always stacked vertically. */
    public enum a_2 {
        VERTICAL
    }

    private final Context context;
    private int topColorRes;
    private int buttonColorRes;
    private int iconRes;
    private int titleRes;
    private int messageRes;
    private int confirmTextRes;
    private View.OnClickListener confirmListener;
    private int cancelTextRes;
    private View.OnClickListener cancelListener;

    /**
     * The orientation argument is ignored in this stub, and the buttons are always stacked
     * vertically, unlike the library's dialog, which picks its button layout from it.
     */
    public c_2(Context context, a_2 orientation) {
        this.context = context;
    }

    /** Colour of the header. */
    public c_2 e(int colorRes) {
        topColorRes = colorRes;
        return this;
    }

    /** Colour of the buttons. */
    public c_2 j(int colorRes) {
        buttonColorRes = colorRes;
        return this;
    }

    /** Icon shown in the header. */
    public c_2 c(int drawableRes) {
        iconRes = drawableRes;
        return this;
    }

    /** Title. */
    public c_2 b(int titleRes) {
        this.titleRes = titleRes;
        return this;
    }

    /** Message. */
    public c_2 a(int messageRes) {
        this.messageRes = messageRes;
        return this;
    }

    /** Confirm button. */
    public c_2 a(int textRes, View.OnClickListener listener) {
        confirmTextRes = textRes;
        confirmListener = listener;
        return this;
    }

    /** Cancel button. */
    public c_2 b(int textRes, View.OnClickListener listener) {
        cancelTextRes = textRes;
        cancelListener = listener;
        return this;
    }

    /** Builds and shows the dialog. */
    public Dialog b() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setGravity(Gravity.CENTER_HORIZONTAL);
        header.setPadding(dp(16), dp(16), dp(16), dp(16));
        if (topColorRes != 0) {
            header.setBackgroundColor(ContextCompat.getColor(context, topColorRes));
        } else {
            header.setBackgroundColor(Color.DKGRAY);
        }
        if (iconRes != 0) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(iconRes);
            header.addView(icon, new LinearLayout.LayoutParams(dp(48), dp(48)));
        }
        if (titleRes != 0) {
            TextView title = new TextView(context);
            title.setText(titleRes);
            title.setTextColor(Color.WHITE);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setGravity(Gravity.CENTER);
            title.setPadding(0, dp(8), 0, 0);
            header.addView(title, wrapWidth());
        }
        root.addView(header, matchWidth());

        if (messageRes != 0) {
            TextView message = new TextView(context);
            message.setText(messageRes);
            message.setTextColor(Color.rgb(0x33, 0x33, 0x33));
            message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            message.setGravity(Gravity.CENTER);
            message.setPadding(dp(16), dp(16), dp(16), dp(8));
            root.addView(message, matchWidth());
        }

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.VERTICAL);
        buttons.setPadding(dp(16), dp(8), dp(16), dp(16));
        if (confirmTextRes != 0) {
            buttons.addView(button(dialog, confirmTextRes, confirmListener), buttonParams());
        }
        if (cancelTextRes != 0) {
            buttons.addView(button(dialog, cancelTextRes, cancelListener), buttonParams());
        }
        root.addView(buttons, matchWidth());

        dialog.setContentView(root);
        dialog.show();
        return dialog;
    }

    private Button button(final Dialog dialog, int textRes, final View.OnClickListener listener) {
        Button button = new Button(context);
        button.setText(textRes);
        button.setTextColor(Color.WHITE);
        if (buttonColorRes != 0) {
            button.setBackgroundColor(ContextCompat.getColor(context, buttonColorRes));
        } else {
            button.setBackgroundColor(Color.DKGRAY);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onClick(view);
                }
                dialog.dismiss();
            }
        });
        return button;
    }

    private LinearLayout.LayoutParams buttonParams() {
        LinearLayout.LayoutParams params = matchWidth();
        params.topMargin = dp(8);
        return params;
    }

    private static LinearLayout.LayoutParams matchWidth() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private static LinearLayout.LayoutParams wrapWidth() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private int dp(int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }
}
