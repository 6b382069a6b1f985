/*
 * Shows a one-button confirmation dialog whose OK label dismisses it and then calls the
 * OnButtonClicked callback passed to the constructor. Its views exist only after onCreate, which
 * runs when the dialog is first shown, so setContent must be called after show.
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

public class ConfirmDialog extends Dialog implements View.OnClickListener {

    private OnButtonClicked onButtonClicked;
    private TextView tvOk,tv_content;

    public ConfirmDialog(@NonNull Context context, OnButtonClicked onButtonClicked) {
        super(context);
        this.onButtonClicked = onButtonClicked;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_confirm_app);
        tvOk = findViewById(R.id.tv_ok);
        tv_content = findViewById(R.id.tv_content);
        tvOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ok:
                // The dialog is dismissed before the callback runs, so the callback always runs
                // with this dialog already closed.
                dismiss();
                onButtonClicked.onOkClicked();
                break;
            default:
                dismiss();
                break;
        }
    }

    public void setContent(String content) {
        // Before onCreate, tv_content is null; the resulting exception is caught and printed, and
        // the text is dropped.
        try {
            tv_content.setText(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnButtonClicked {
        void onOkClicked();
    }
}
