/*
 * Shows a toast with the given message. From API level S on, it inflates a custom layout, sizes
 * the text by screen density and shows the toast after a 500 ms delay. On older versions it shows
 * a plain text toast at once. The Toast is returned either way, and null is returned if anything
 * throws.
 */
package com.zentetec.on.utilities;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zentetec.on.R;

public class ToastUtil {
    public static Toast showCustomViewToast(Context ctx, String msg, int duration) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                final Toast toast = new Toast(ctx);
                toast.setDuration(duration);
                View v = LayoutInflater.from(ctx).inflate(R.layout.view_custom_toast, null);
                TextView tv = (TextView) v.findViewById(R.id.tvMsg);
                float size = 14.f;
                DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
                // Screens of 450 dpi or more get 16 dip text instead of 14. For example, a 480 dpi
                // phone gets 16.
                if(metrics.densityDpi >= 450) {
                    size = 16.f;
                }
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
                if (tv != null) tv.setText(msg);
                toast.setView(v);
                // new Handler() binds to the calling thread's Looper. On a thread without one it
                // throws, and the method returns null.
                final Handler handler = new Handler();
                handler.postDelayed(() -> {
                    if (toast != null) {
                        toast.show();
                    }
                }, 500);
                return toast;
            } else {
                Toast toast =  Toast.makeText(ctx, msg, duration);;
                toast.show();
                return toast;
            }
        } catch (Exception e) {
            return null;
        }
    }
}
