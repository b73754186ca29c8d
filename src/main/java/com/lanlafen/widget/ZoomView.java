/*
 * Builds a panel of two labelled rows, each with a minus button on the left and a plus button on
 * the right, and turns touches on those buttons into ZoomListener callbacks. Each button reports a
 * tap as a click, a held press as a long press, and the end of that held press as a release. The
 * release signal comes from ZoomButton, which fires on touch up or cancel, and is forwarded only
 * after a long press, as tracked in the shared longPressed flag. onMeasure fixes the button and
 * label sizes, and onLayout stacks the labels and button rows from them.
 */
package com.lanlafen.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanlafen.core.DeviceCommands;
import com.lanlafen.util.DensityUtil;
import com.x.ifhome.R;

public class ZoomView extends ViewGroup {
    TextView focusLabel, zoomLabel;
    /**
     * The fine buttons sit in the row under zoomLabel, while zoomInButton and zoomOutButton sit in
     * the row under focusLabel.
     */
    ZoomButton fineZoomInButton, fineZoomOutButton;
    ZoomButton zoomInButton, zoomOutButton;
    /**
     * Null until setZoomViewListener is called; every handler checks it, so touches produce no
     * callbacks until then, though longPressed is still set and cleared.
     */
    private ZoomListener listener;
    DeviceCommands buttonState = new DeviceCommands();

    /**
     * Shared by all four buttons. Any long click sets it, and the next release handler that finds
     * it set clears it; that is the only case in which a release is forwarded.
     */
    boolean longPressed = false;

    public ZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // swallow clicks so they do not reach views underneath
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        focusLabel = new TextView(context);
        // The dimension is read in pixels and passed through DensityUtil.pxToSp because the size
        // is applied in SP units.
        focusLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, DensityUtil.pxToSp(getContext(), getResources().getDimension(R.dimen.text_size_normal)));
        focusLabel.setTextColor(Color.WHITE);
        focusLabel.setGravity(Gravity.CENTER);
        focusLabel.setText("Focus");
        addView(focusLabel);

        zoomLabel = new TextView(context);
        zoomLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, DensityUtil.pxToSp(getContext(), getResources().getDimension(R.dimen.text_size_normal)));
        zoomLabel.setTextColor(Color.WHITE);
        zoomLabel.setGravity(Gravity.CENTER);
        zoomLabel.setText("Zoom");
        addView(zoomLabel);

        fineZoomInButton = new ZoomButton(context);
        fineZoomOutButton = new ZoomButton(context);

        fineZoomInButton.setBackgroundResource(R.drawable.bg_zoom_button);
        fineZoomOutButton.setBackgroundResource(R.drawable.bg_zoom_button);

        fineZoomInButton.setImageResource(R.drawable.ic_zoom_increase);
        fineZoomOutButton.setImageResource(R.drawable.ic_zoom_decrease);

        addView(fineZoomInButton);
        addView(fineZoomOutButton);

        zoomInButton = new ZoomButton(context);
        zoomOutButton = new ZoomButton(context);

        zoomInButton.setBackgroundResource(R.drawable.bg_zoom_button);
        zoomOutButton.setBackgroundResource(R.drawable.bg_zoom_button);

        zoomInButton.setImageResource(R.drawable.ic_zoom_increase);
        zoomOutButton.setImageResource(R.drawable.ic_zoom_decrease);

        addView(zoomInButton);
        addView(zoomOutButton);

        zoomInButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onZoomInClick();
            }
        });

        // Returning true consumes the long press, so the platform does not also fire the click
        // when the finger lifts. The flag set here tells the release handler that the press was
        // long.
        zoomInButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                longPressed = true;
                if (listener != null)
                    listener.onZoomInLongPress();

                return true;
            }
        });

        // Runs on every up or cancel, including after ordinary taps. The flag check drops those,
        // so onZoomInRelease only ever follows onZoomInLongPress.
        zoomInButton.setReleaseListener(new OnReleaseListener() {
            @Override
            public void onRelease() {
                if (longPressed) {
                    longPressed = false;
                    if (listener != null)
                        listener.onZoomInRelease();
                }
            }
        });

        // The zoom-out, fine zoom-in and fine zoom-out buttons below repeat the same click,
        // long-press and release wiring, each with its own callbacks.
        zoomOutButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onZoomOutClick();
            }
        });

        zoomOutButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                longPressed = true;
                if (listener != null)
                    listener.onZoomOutLongPress();

                return true;
            }
        });

        zoomOutButton.setReleaseListener(new OnReleaseListener() {
            @Override
            public void onRelease() {
                if (longPressed) {
                    longPressed = false;
                    if (listener != null)
                        listener.onZoomOutRelease();
                }
            }
        });

        fineZoomInButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onFineZoomInClick();
            }
        });

        fineZoomInButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                longPressed = true;
                if (listener != null)
                    listener.onFineZoomInLongPress();

                return true;
            }
        });

        fineZoomInButton.setReleaseListener(new OnReleaseListener() {
            @Override
            public void onRelease() {
                if (longPressed) {
                    longPressed = false;
                    if (listener != null)
                        listener.onFineZoomInRelease();
                }
            }
        });

        fineZoomOutButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onFineZoomOutClick();
            }
        });

        fineZoomOutButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                longPressed = true;
                if (listener != null)
                    listener.onFineZoomOutLongPress();

                return true;
            }
        });

        fineZoomOutButton.setReleaseListener(new OnReleaseListener() {
            @Override
            public void onRelease() {
                if (longPressed) {
                    longPressed = false;
                    if (listener != null)
                        listener.onFineZoomOutRelease();
                }
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Must run first, because the other children are placed relative to
        // focusLabel.getBottom(), which this call sets. The label starts 5 below the top and spans
        // its full measured width.
        focusLabel.layout(0, DensityUtil.dpToPx(getContext(), 5),
                focusLabel.getMeasuredWidth(), DensityUtil.dpToPx(getContext(), 5) + focusLabel.getMeasuredHeight());

        // The height left after the two labels and a 20 margin is split between the two button
        // rows. If dpToPx returned its input, height 260 with 30-high labels would give (260 - 60
        // - 20) / 2 = 90.
        int gap = (getMeasuredHeight() - focusLabel.getMeasuredHeight() * 2 - DensityUtil.dpToPx(getContext(), 20)) / 2;

        // Each button is centred in its half of the width, then moved 10 away from the centre
        // line. Width 200 gives the minus button x 20..60 and the plus button x 140..180.
        // Vertically it is centred in the gap below the label: (90 - 40) / 2 + 35 = 60, so y
        // 60..100.
        zoomOutButton.layout((getMeasuredWidth() / 2 - zoomInButton.getMeasuredWidth()) / 2 - DensityUtil.dpToPx(getContext(), 10), (gap - zoomInButton.getMeasuredHeight()) / 2 + focusLabel.getBottom(),
                (getMeasuredWidth() / 2 - zoomInButton.getMeasuredWidth()) / 2 + zoomInButton.getMeasuredWidth() - DensityUtil.dpToPx(getContext(), 10), (gap - zoomInButton.getMeasuredHeight()) / 2 + focusLabel.getBottom() + zoomInButton.getMeasuredHeight());
        zoomInButton.layout((getMeasuredWidth() / 2 - zoomInButton.getMeasuredWidth()) / 2 + getMeasuredWidth() / 2 + DensityUtil.dpToPx(getContext(), 10), (gap - zoomInButton.getMeasuredHeight()) / 2 + focusLabel.getBottom(),
                (getMeasuredWidth() / 2 - zoomInButton.getMeasuredWidth()) / 2 + zoomInButton.getMeasuredWidth() + getMeasuredWidth() / 2 + DensityUtil.dpToPx(getContext(), 10), (gap - zoomInButton.getMeasuredHeight()) / 2 + focusLabel.getBottom() + zoomInButton.getMeasuredHeight());

        // Placed one gap below focusLabel (y 125..155 in the example) and given focusLabel's
        // width, which equals its own because both are measured to the full width.
        zoomLabel.layout(0, focusLabel.getBottom() + gap,
                focusLabel.getMeasuredWidth(), focusLabel.getBottom() + gap + zoomLabel.getMeasuredHeight());

        // Uses the same horizontal positions as the upper row, computed from zoomInButton's width;
        // this matches because all four buttons are measured to the same square. It is centred
        // vertically in the gap below zoomLabel, y 180..220 in the example.
        fineZoomOutButton.layout((getMeasuredWidth() / 2 - zoomInButton.getMeasuredWidth()) / 2 - DensityUtil.dpToPx(getContext(), 10), (gap - fineZoomInButton.getMeasuredHeight()) / 2 + zoomLabel.getBottom(),
                (getMeasuredWidth() / 2 - zoomInButton.getMeasuredWidth()) / 2 + zoomInButton.getMeasuredWidth() - DensityUtil.dpToPx(getContext(), 10), (gap - fineZoomInButton.getMeasuredHeight()) / 2 + fineZoomInButton.getMeasuredHeight() + zoomLabel.getBottom());
        fineZoomInButton.layout((getMeasuredWidth() / 2 - zoomInButton.getMeasuredWidth()) / 2 + getMeasuredWidth() / 2 + DensityUtil.dpToPx(getContext(), 10), (gap - fineZoomInButton.getMeasuredHeight()) / 2 + zoomLabel.getBottom(),
                (getMeasuredWidth() / 2 - zoomInButton.getMeasuredWidth()) / 2 + zoomInButton.getMeasuredWidth() + getMeasuredWidth() / 2 + DensityUtil.dpToPx(getContext(), 10), (gap - fineZoomInButton.getMeasuredHeight()) / 2 + fineZoomInButton.getMeasuredHeight() + zoomLabel.getBottom());
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Must run first, because the labels below take their width from getMeasuredWidth(), which
        // this call sets.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // All four buttons get one exact square, which is the size onLayout centres them by; the
        // labels get the full width and a fixed height.
        fineZoomInButton.measure(MeasureSpec.makeMeasureSpec(DensityUtil.dpToPx(getContext(), 40), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(DensityUtil.dpToPx(getContext(), 40), MeasureSpec.EXACTLY));
        fineZoomOutButton.measure(MeasureSpec.makeMeasureSpec(DensityUtil.dpToPx(getContext(), 40), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(DensityUtil.dpToPx(getContext(), 40), MeasureSpec.EXACTLY));
        zoomInButton.measure(MeasureSpec.makeMeasureSpec(DensityUtil.dpToPx(getContext(), 40), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(DensityUtil.dpToPx(getContext(), 40), MeasureSpec.EXACTLY));
        zoomOutButton.measure(MeasureSpec.makeMeasureSpec(DensityUtil.dpToPx(getContext(), 40), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(DensityUtil.dpToPx(getContext(), 40), MeasureSpec.EXACTLY));

        focusLabel.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(DensityUtil.dpToPx(getContext(), 30), MeasureSpec.EXACTLY));
        zoomLabel.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(DensityUtil.dpToPx(getContext(), 30), MeasureSpec.EXACTLY));
    }

    public void setZoomViewListener(ZoomListener listener) {
        this.listener = listener;
    }

    /**
     * Three callbacks per button: a click for a tap, a long press when the button is held, and a
     * release when that held press ends by lifting or cancelling.
     */
    public interface ZoomListener {
        void onZoomInClick();
        void onZoomOutClick();
        void onZoomInLongPress();
        void onZoomOutLongPress();
        void onZoomInRelease();
        void onZoomOutRelease();
        void onFineZoomInClick();
        void onFineZoomOutClick();
        void onFineZoomInLongPress();
        void onFineZoomOutLongPress();
        void onFineZoomInRelease();
        void onFineZoomOutRelease();
    }

    private interface OnReleaseListener {
        void onRelease();
    }

    /**
     * An ImageView that also reports each touch end to its release listener. It does not decide
     * whether the press was long; the handlers in the constructor check that.
     */
    private class ZoomButton extends ImageView {
        private OnReleaseListener releaseListener;

        public ZoomButton(Context context) {
            super(context);
        }

        public void setReleaseListener(OnReleaseListener releaseListener) {
            this.releaseListener = releaseListener;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Lifting the finger and the system cancelling the gesture both end the press, so both
            // trigger the release callback, before the normal handling below.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if (releaseListener != null)
                        releaseListener.onRelease();
                    break;
            }

            // ImageView's own handling still runs and produces the click and long-click callbacks.
            // Because the buttons have click listeners they are clickable, so this keeps consuming
            // the touch and later events, such as the final up, still arrive here.
            return super.onTouchEvent(event);
        }

    }
}
