/*
 * A progress overlay that inflates a layout holding a progress bar and a message label into
 * itself. It starts hidden, so callers show or hide it by changing its visibility. The progress
 * bar is tinted white until setProgressColor changes it, and setMessage hides the label whenever
 * there is no text.
 */
package com.daltazo.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daltazo.R;

public class ProgressHudView extends FrameLayout {

    /* Constants */
    private static final String LOG_TAG = ProgressHudView.class.getSimpleName();

    private static final int CONTENT_PADDING_DP = 16;

    /* Views */
    private LinearLayout contentLayout;
    /**
     * Set by init, which every constructor calls, so it is never null once construction ends.
     */
    private ProgressBar progressBar;
    private TextView messageTextView;


    /*------------------------------------------------------------------------------------------*
    *                                           Constructor                                     *
    *-------------------------------------------------------------------------------------------*/
    public ProgressHudView(@NonNull Context context) {
        // Each constructor calls init after super, so the views exist before any public method
        // runs.
        super(context);
        init();
    }

    public ProgressHudView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgressHudView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The four-argument FrameLayout constructor exists only from API 21, hence the annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ProgressHudView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /*------------------------------------------------------------------------------------------*
    *                                           Public API                                      *
    *-------------------------------------------------------------------------------------------*/

    /**
     * Set progress bar color.
     *
     * @param color color
     */
    public void setProgressColor(int color) {
        // SRC_ATOP recolors only the drawable's painted pixels, and only the indeterminate
        // drawable, so a determinate progress drawable keeps its own colors.
        progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Set message. If message is empty, will hidden message text view.
     *
     * @param message message
     */
    public void setMessage(String message) {
        messageTextView.setText(message);
        // GONE rather than INVISIBLE frees the label's space, so setMessage(null) or
        // setMessage("") leaves only the spinner, while setMessage("Loading") shows it.
        messageTextView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    /*------------------------------------------------------------------------------------------*
    *                                           Private Helper Methods                          *
    *-------------------------------------------------------------------------------------------*/
    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a non-null root, inflate attaches the layout's views as children of this view.
        inflater.inflate(R.layout.progresshud_view, this);

        contentLayout = (LinearLayout) findViewById(R.id.progresshud_content_layout);

        progressBar = (ProgressBar) findViewById(R.id.progresshud_progressbar);
        // White is the default tint until a caller picks another color.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

        messageTextView = (TextView) findViewById(R.id.progresshud_message_textview);
        // Passing null hides the label until a message is set.
        setMessage(null);

        setVisibility(View.GONE);
        // Being clickable makes the overlay consume taps, so views beneath it don't react while it
        // is shown.
        setClickable(true);
    }
}
