/*
 * Shows a non-cancellable progress dialog whose single text view is set either to a percentage or
 * to free text. The text view is bound in onCreate, so an update made before the dialog is shown
 * is caught and lost.
 */
package com.belrato.boomerang.fastandslowmotion.speedvideo.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Window;
import android.widget.TextView;

import com.belrato.boomerang.fastandslowmotion.speedvideo.R;

public class ProcessingDialog extends Dialog {

    private TextView tv_content;

    public ProcessingDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_process);
        // Back presses and outside touches do not close it, so only a dismiss call from code ends
        // it.
        setCancelable(false);
        tv_content = findViewById(R.id.tv_content);
    }

    public void updateDialog(int value) {
        try {
            // An int of 42 is shown as "42 %".
            tv_content.setText(value + " %");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateDialog(String content) {
        try {
            tv_content.setText(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
