package mx.eldanix.cityguide;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Part of the host (robolectric.properties registers it): a text toast gets its view, the message in
 * a frame, as Android gives it to apps that target SDK 29 or lower, such as this one. The week's
 * hours toast of CitiesInfoActivity resizes the text inside Toast.getView(); Robolectric's own
 * makeText leaves the view out whatever the target.
 */
@Implements(Toast.class)
public class ToastWithView extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        FrameLayout frame = new FrameLayout(context);
        TextView message = new TextView(context);
        message.setText(text);
        frame.addView(message);
        toast.setView(frame);
        return toast;
    }
}
