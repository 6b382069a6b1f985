/*
 * Builds a two-button confirmation dialog with no title bar and a transparent window background,
 * showing the dialog_remove_video layout. The caller passes the callback when it constructs the
 * dialog, and onCreate wires both text views to the dialog's own onClick. onClick then routes each
 * tap to that callback.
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

/**
 * Asks before a video is deleted. Each tap dismisses the dialog first and then calls onRemoveVideo
 * or onCancelRemove.
 */
public class RemmoveVideoDialog extends Dialog implements View.OnClickListener {

    /**
     * Called without a null check in onClick, so the constructor needs a non-null callback.
     */
    private OnButtonClicked onButtonClicked;
    private TextView tv_remove, tv_cancel;

    public RemmoveVideoDialog(@NonNull Context context, OnButtonClicked onButtonClicked) {
        super(context);
        this.onButtonClicked = onButtonClicked;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Clears the default window background so that only the layout's own shape shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_remove_video);
        tv_remove = findViewById(R.id.tv_remove);
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_remove.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_remove:
                dismiss();
                onButtonClicked.onRemoveVideo();
                break;
            case R.id.tv_cancel:
                dismiss();
                onButtonClicked.onCancelRemove();
                break;
            // No other view registers this listener, so this branch only closes the dialog.
            default:
                dismiss();
                break;
        }
    }

    /**
     * MainActivity implements it to delete the chosen file or do nothing.
     */
    public interface OnButtonClicked {
        void onRemoveVideo();

        void onCancelRemove();
    }
}
