/*
 * Shows a long, centered toast whose view is an inflated custom layout showing the given message.
 */
package io.ionic.starter.js.ThirdPart.SilentLiveness.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import io.ionic.starter.js.R;

/**
 * 封装Toast提示
 *
 */
public class ToastUtil {

    public static void show(Context context, String message) {
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        // The layout is inflated with no parent because the toast owns the view. It must contain
        // the text view looked up below, or setText is called on null.
        View layout = LayoutInflater.from(context).inflate(R.layout.common_silent_toast_view, null);
        TextView txtToastMessage = layout.findViewById(R.id.txt_toast_message);
        txtToastMessage.setText(message);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

}
