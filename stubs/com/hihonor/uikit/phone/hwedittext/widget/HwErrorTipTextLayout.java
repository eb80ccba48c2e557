/* Stand-in for the UI kit widget com.hihonor.uikit.phone.hwedittext.widget.HwErrorTipTextLayout (not served by any
   registry): a vertical layout around an edit text (the first EditText child, or an HwEditText it adds when it has
   none) with an error line below it that setError shows, or hides when given no text. */
package com.hihonor.uikit.phone.hwedittext.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HwErrorTipTextLayout extends LinearLayout {
    private TextView errorView;

    public HwErrorTipTextLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public HwErrorTipTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public EditText getEditText() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof EditText) {
                return (EditText) child;
            }
        }
        HwEditText editText = new HwEditText(getContext());
        addView(editText, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return editText;
    }

    public void setError(CharSequence error) {
        if (errorView == null) {
            if (TextUtils.isEmpty(error)) {
                return;
            }
            errorView = new TextView(getContext());
            errorView.setTextColor(Color.RED);
            addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        errorView.setText(error);
        errorView.setVisibility(TextUtils.isEmpty(error) ? GONE : VISIBLE);
    }
}
