/*
 * Shows a one-button warning dialog and reports how it closed through one of two OnButtonClicked
 * methods. A status flag records whether OK was tapped: onClick sets it before dismissing, a back
 * press clears it, and onStop reads it to choose the callback. Text set through setContent only
 * takes effect after onCreate has bound the view on the first show.
 */
package com.belrato.boomerang.fastandslowmotion.speedvideo.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.belrato.boomerang.fastandslowmotion.speedvideo.R;

public class WarningDialog extends Dialog implements View.OnClickListener {
    private OnButtonClicked onButtonClicked;
    private TextView tvOk,tv_content;
    /**
     * True only between an OK tap and the onStop that follows it; every other way of closing
     * leaves it false.
     */
    private boolean status = false;
    private Context context;

    public WarningDialog(@NonNull Context context, OnButtonClicked onButtonClicked) {
        super(context);
        this.context = context;
        this.onButtonClicked = onButtonClicked;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_warning_app);
        tvOk = findViewById(R.id.tv_ok);
        tv_content = findViewById(R.id.tv_content);
        tvOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ok:
                // Set before dismiss because dismissing leads to onStop, which reads this flag to
                // choose the callback.
                status = true;
                dismiss();
                break;
            default:
                dismiss();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Clears the flag so that a back press always ends in backPressOrFocusOutSide.
        status = false;
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        // onStop runs on every dismissal, including a touch outside the dialog, so exactly one
        // callback fires each time it closes. The flag is then cleared for the next showing.
        if (status) onButtonClicked.onOkClicked();
        else onButtonClicked.backPressOrFocusOutSide();
        status = false;
        super.onStop();
    }

    public void setContent(String content) {
        try {
            tv_content.setText(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnButtonClicked {
        void onOkClicked();

        void backPressOrFocusOutSide();
    }

}
