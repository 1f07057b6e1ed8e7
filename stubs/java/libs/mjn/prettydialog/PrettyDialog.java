/*
 * Stand-in for PrettyDialog (libs.mjn.prettydialog), which the registry does not serve (jitpack only): a plain
 * dialog with a tinted icon, a title, a message and coloured buttons, built from the calls the app makes.
 */
package libs.mjn.prettydialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * Builds a dialog as one vertical column: the icon (hidden until setIcon is called), the title,
 * the message, then each added button in call order. The setters return the dialog so calls chain,
 * and a button with a null callback does nothing when clicked.
 */
public class PrettyDialog extends Dialog {

    private final LinearLayout content;
    private final ImageView icon;
    private final TextView title;
    private final TextView message;

    public PrettyDialog(Context context) {
        super(context);
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        content.setPadding(padding, padding, padding, padding);
        icon = new ImageView(context);
        icon.setVisibility(View.GONE);
        title = new TextView(context);
        title.setTextSize(18);
        title.setGravity(Gravity.CENTER);
        message = new TextView(context);
        message.setGravity(Gravity.CENTER);
        message.setPadding(0, padding / 2, 0, padding / 2);
        content.addView(icon);
        content.addView(title);
        content.addView(message);
        setContentView(content);
    }

    public PrettyDialog setTitle(String text) {
        title.setText(text);
        return this;
    }

    public PrettyDialog setMessage(String text) {
        message.setText(text);
        return this;
    }

    public PrettyDialog setIcon(int drawableRes) {
        icon.setImageResource(drawableRes);
        icon.setVisibility(View.VISIBLE);
        return this;
    }

    public PrettyDialog setIconTint(int colorRes) {
        icon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), colorRes)));
        return this;
    }

    public PrettyDialog addButton(String text, int textColorRes, int backgroundColorRes, final PrettyDialogCallback callback) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setTextColor(ContextCompat.getColor(getContext(), textColorRes));
        button.setBackgroundColor(ContextCompat.getColor(getContext(), backgroundColorRes));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onClick();
                }
            }
        });
        content.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return this;
    }
}
