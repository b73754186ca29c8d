/*
 * Implements a control overlay as a ViewGroup holding four children: a round pad with four
 * direction buttons, a voice view, and two labelled pairs of buttons for focus and zoom. Every
 * touch on them is forwarded to one DeviceControlView.DeviceControlListener. All children start at
 * alpha 0. setControlsVisible fades them in and out in three groups and records each group's shown
 * flag, and every handler checks that flag before sending an event. Long presses set per-button
 * pressed flags, and the matching touch-up handler consumes the flag to send a single release.
 * onMeasure sizes the children from this view's height and width, and onLayout centres the pad and
 * voice view on each other, with focus and zoom in the left and right halves.
 */
package com.lanlafen.video.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.lanlafen.util.DensityUtil;
import com.x.ifhome.R;

public class DeviceControlView2 extends ViewGroup {

    PadView pad;// 플랫폼
    VoiceView voiceView;// 음성
    ButtonPairView focusControl;// 초점 제어
    ButtonPairView zoomControl;// 줌 제어
    /**
     * Receives every control event. It may stay null, and each handler checks for null before
     * calling it, so events that happen before registration are dropped.
     */
    private DeviceControlView.DeviceControlListener listener;
    /**
     * Read only by PadView.onDraw to pick the half-alpha colours. Change it through setTransparent
     * so that the pad is redrawn.
     */
    boolean transparent = false;
    /**
     * Each pressed flag is set by a long click and cleared by the matching touch-up, so a release
     * event follows only a press that produced a long-click event, never a short tap.
     */
    boolean topPanelPressed = false;
    boolean bottomPanelPressed = false;
    boolean leftPanelPressed = false;
    boolean rightPanelPressed = false;
    boolean focusInPressed = false;
    boolean focusOutPressed = false;
    boolean zoomInPressed = false;
    boolean zoomOutPressed = false;
    /**
     * Hold the target visibility of each group. setControlsVisible compares against them so that a
     * fade runs only on a real change, and the handlers check them because a view at alpha 0 still
     * receives touches.
     */
    boolean controlsShown = false;
    boolean padShown = false;
    boolean voiceShown = false;

    public DeviceControlView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * Created and assigned inside PadView's constructor, so they stay null until initViews has
     * built the pad.
     */
    TouchImageView panelTop;// 위쪽 회전
    TouchImageView panelBottom;// 바닥 회전
    TouchImageView panelLeft;// 좌선회전
    TouchImageView panelRight;// 우선회전

    /**
     * 초기화 뷰
     * @param context
     */
    private void initViews(final Context context) {
        // 컨트롤러 뷰 생성
        pad = new PadView(context);
        voiceView = new VoiceView(context);
        focusControl = new ButtonPairView(context);
        zoomControl = new ButtonPairView( context);
        // The order of addView is the drawing order. voiceView is added after pad and overlaps its
        // centre, so it is drawn above the pad and gets touches there first.
        addView(pad);
        addView(voiceView);
        addView(focusControl);
        addView(zoomControl);
        // 컨트롤러 뷰 초기화 애니메이션
        ObjectAnimator.ofFloat(pad, "alpha", 1, 0).setDuration(0).start();
        ObjectAnimator.ofFloat(voiceView, "alpha", 1, 0).setDuration(0).start();
        ObjectAnimator.ofFloat(focusControl, "alpha", 1, 0).setDuration(0).start();
        ObjectAnimator.ofFloat(zoomControl, "alpha", 1, 0).setDuration(0).start();
        // 초기화 감청
        voiceView.setVoiceViewListener(new VoiceView.VoiceViewListener() {
            @Override
            public void onSpeakStart() {// 누르는 감청
                // Voice events pass only while the voice group is shown, so touches on the
                // invisible voice view are ignored.
                if (listener != null && voiceShown)
                    listener.onVoicePress();
            }

            @Override
            public void onSpeakStop() {// 떼는 감청
                if (listener != null && voiceShown)
                    listener.onVoiceRelease();
            }
        });

        focusControl.getTopButton().setImageResource(R.drawable.ic_focus_in);
        focusControl.getBottomButton().setImageResource(R.drawable.ic_focus_de);
        focusControl.setLabel("Focus");
        // Icons get a 24 dp size through DensityUtil, while ButtonPairView measures each button at
        // 50 dp.
        focusControl.getTopButton().setImageSizeBig(DensityUtil.dpToPx(getContext(), 24));
        focusControl.getBottomButton().setImageSizeBig(DensityUtil.dpToPx(getContext(), 24));
        zoomControl.getTopButton().setImageResource(R.drawable.ic_zoom_in);
        zoomControl.getBottomButton().setImageResource(R.drawable.ic_zoom_de);
        zoomControl.setLabel("Zoom");
        zoomControl.getTopButton().setImageSizeBig(DensityUtil.dpToPx(getContext(), 24));
        zoomControl.getBottomButton().setImageSizeBig(DensityUtil.dpToPx(getContext(), 24));

        // 초점(+) 클릭 감청
        focusControl.getTopButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((listener != null) && controlsShown)
                    listener.onFocusInClick();
            }
        });
        // 초점(+) 길게 누름 감청
        focusControl.getTopButton().setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The flag is set before the visibility check, so the touch-up handler still
                // clears it even when no long-click event was sent.
                focusInPressed = true;

                if ((listener != null) && controlsShown)
                    listener.onFocusInLongClick();

                return true;
            }
        });
        // 초점(+) 손 뗌 감청
        focusControl.getTopButton().setOnTouchUpListener(new TouchImageView.TouchUpListener() {
            @Override
            public void onTouchUp() {

                // Only a press that went through the long-click path ends with a release event. A
                // short tap leaves the flag false and sends nothing here.
                if (focusInPressed) {
                    focusInPressed = false;

                    if ((listener != null) && controlsShown)
                        listener.onFocusInRelease();//멈추다
                }
            }
        });
        // 초점(-) 클릭 감청
        focusControl.getBottomButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((listener != null) && controlsShown)
                    listener.onFocusOutClick();

            }
        });
        // 초점(-) 길게 누름 감청
        focusControl.getBottomButton().setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                focusOutPressed = true;

                if ((listener != null) && controlsShown)
                    listener.onFocusOutLongClick();

                return true;
            }
        });
        // 초점(-) 손 뗌 감청
        focusControl.getBottomButton().setOnTouchUpListener(new TouchImageView.TouchUpListener() {
            @Override
            public void onTouchUp() {

                if (focusOutPressed) {
                    focusOutPressed = false;

                    if ((listener != null) && controlsShown)
                        listener.onFocusOutRelease();
                }
            }
        });
        // 줌(+) 클릭 감청
        zoomControl.getTopButton().setOnClickListener(new OnClickListener() {
            // Zoom buttons repeat the focus scheme with zoomInPressed and zoomOutPressed, and are
            // also gated by controlsShown.
            @Override
            public void onClick(View v) {
                if ((listener != null) && controlsShown)
                    listener.onZoomInClick();

            }
        });
        // 줌(+) 길게 누름 감청
        zoomControl.getTopButton().setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                zoomInPressed = true;

                if ((listener != null) && controlsShown)
                    listener.onZoomInLongClick();

                return true;
            }
        });
        // 줌(+) 손 뗌 감청
        zoomControl.getTopButton().setOnTouchUpListener(new TouchImageView.TouchUpListener() {
            @Override
            public void onTouchUp() {

                if (zoomInPressed) {
                    zoomInPressed = false;

                    if ((listener != null) && controlsShown)
                        listener.onZoomInRelease();
                }
            }
        });
        // 줌(-) 클릭 감청
        zoomControl.getBottomButton().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((listener != null) && controlsShown)
                    listener.onZoomOutClick();

            }
        });
        // 줌(-) 길게 누름 감청
        zoomControl.getBottomButton().setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Set even while the controls are hidden, so the next touch-up always resets it.
                zoomOutPressed = true;

                if ((listener != null) && controlsShown)
                    listener.onZoomOutLongClick();

                return true;
            }
        });
        // 줌(-) 손 뗌 감청
        zoomControl.getBottomButton().setOnTouchUpListener(new TouchImageView.TouchUpListener() {
            @Override
            public void onTouchUp() {

                if (zoomOutPressed) {
                    zoomOutPressed = false;

                    if ((listener != null) && controlsShown)
                        listener.onZoomOutRelease();
                }
            }
        });
    }

    /**
     * 컨트롤러 표시 여부 설정
     */
    public void setControlsVisible(boolean controlsVisible, boolean padVisible,boolean voiceVisible) {
        // Holds whichever animator was created last. Each group fades over 300 ms.
        ObjectAnimator animator;
        // Focus and zoom share controlsShown and fade together. Calling again with the same value
        // does nothing, so no fade is restarted.
        if (controlsVisible && !controlsShown) {// 줌・초점 제어 표시
            controlsShown = true;

            ObjectAnimator.ofFloat(focusControl, "alpha", 0, 1).setDuration(300).start();
            animator = ObjectAnimator.ofFloat(zoomControl, "alpha", 0, 1);
            animator.setDuration(300).start();
        } else if (!controlsVisible && controlsShown) {// 줌・초점 제어 숨김
            controlsShown = false;

            ObjectAnimator.ofFloat(focusControl, "alpha", 1, 0).setDuration(300).start();
            animator = ObjectAnimator.ofFloat(zoomControl, "alpha", 1, 0);
            animator.setDuration(300).start();
        }

        // The flag changes at once, before the fade ends, so pad events stop as soon as hiding
        // begins and start as soon as showing begins.
        if (padVisible && !padShown) {// 원판 표시
            padShown = true;

            animator = ObjectAnimator.ofFloat(pad, "alpha", 0, 1);
            animator.setDuration(300).start();
        } else if (!padVisible && padShown) {// 원판 숨김
            padShown = false;

            animator = ObjectAnimator.ofFloat(pad, "alpha", 1, 0);
            animator.setDuration(300).start();
        }

        // Voice visibility is independent of the other two groups; any combination of the three
        // booleans is allowed.
        if (voiceVisible && !voiceShown) {// 음성 표시
            voiceShown = true;

            animator = ObjectAnimator.ofFloat(voiceView, "alpha", 0, 1);
            animator.setDuration(300).start();
        } else if (!voiceVisible && voiceShown) {// 음성 숨김
            voiceShown = false;

            animator = ObjectAnimator.ofFloat(voiceView, "alpha", 1, 0);
            animator.setDuration(300).start();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The pad and the voice view are both centred in the whole view, so the 60 dp voice view
        // sits in the middle of the pad's inner disc.
        int h = getMeasuredHeight();

        pad.layout((getMeasuredWidth() - pad.getMeasuredWidth()) / 2, (h - pad.getMeasuredHeight()) / 2, (getMeasuredWidth() - pad.getMeasuredWidth()) / 2 + pad.getMeasuredWidth(), (h - pad.getMeasuredHeight()) / 2 + pad.getMeasuredHeight());
        voiceView.layout((getMeasuredWidth() - voiceView.getMeasuredWidth()) / 2, (h - voiceView.getMeasuredHeight()) / 2, (getMeasuredWidth() - voiceView.getMeasuredWidth()) / 2 + voiceView.getMeasuredWidth(), (h - voiceView.getMeasuredHeight()) / 2 + voiceView.getMeasuredHeight());
        // Focus is centred in the left half and zoom in the right half, but both are measured at
        // two thirds of the full width, which is wider than a half. For a width of 1080, focusSize
        // is 720, so focus starts at (540 - 720) / 2 = -90 and zoom at -90 + 540 = 450.
        focusControl.layout((getMeasuredWidth() / 2 - focusControl.getMeasuredWidth()) / 2, (getMeasuredHeight() - focusControl.getMeasuredHeight()) / 2, (getMeasuredWidth() / 2 - focusControl.getMeasuredWidth()) / 2 + focusControl.getMeasuredWidth(), (getMeasuredHeight() - focusControl.getMeasuredHeight()) / 2 + focusControl.getMeasuredHeight());
        zoomControl.layout((getMeasuredWidth() / 2 - zoomControl.getMeasuredWidth()) / 2 + (getMeasuredWidth() / 2), (getMeasuredHeight() - zoomControl.getMeasuredHeight()) / 2, (getMeasuredWidth() / 2 - zoomControl.getMeasuredWidth()) / 2 + (getMeasuredWidth() / 2) + zoomControl.getMeasuredWidth(), (getMeasuredHeight() - zoomControl.getMeasuredHeight()) / 2 + zoomControl.getMeasuredHeight());
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure fixes this view's own size first; the children are then sized from
        // getMeasuredHeight and getMeasuredWidth.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        //디스크 측량
        int padSize = getMeasuredHeight()-DensityUtil.dpToPx(getContext(), 64);
        if(padSize>DensityUtil.dpToPx(getContext(), 200)){
            padSize = DensityUtil.dpToPx(getContext(), 200);
        }
        pad.measure(MeasureSpec.makeMeasureSpec(padSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(padSize, MeasureSpec.EXACTLY));
        int voiceSize = DensityUtil.dpToPx(getContext(), 60);
        // The voice view is a fixed 60 dp square, whatever the pad size.
        voiceView.measure(MeasureSpec.makeMeasureSpec(voiceSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(voiceSize, MeasureSpec.EXACTLY));
        int focusSize = (getMeasuredWidth()/3)*2;

        // 초점/ 줌제어 측량
        focusControl.measure(MeasureSpec.makeMeasureSpec(focusSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(padSize, MeasureSpec.EXACTLY));
        zoomControl.measure(MeasureSpec.makeMeasureSpec(focusSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(padSize, MeasureSpec.EXACTLY));
    }

    /**
     * 상하좌우 회전 버튼이 있는 원판 뷰
     */
    private class PadView extends ViewGroup {
        /**
         * Used both as the side of each direction button and as the gap between the outer and
         * inner discs. The starting 50 is replaced in onMeasure by 27% of the pad height.
         */
        float ringInset = 50;
        private Paint paint;

        public PadView(Context context) {
            super(context);

            // ViewGroup skips onDraw by default. Clearing this flag lets the discs be drawn
            // beneath the four buttons.
            setWillNotDraw(false);

            paint = new Paint();
            paint.setAntiAlias(true);

            panelTop = new TouchImageView(context);// 위쪽 회전
            panelBottom = new TouchImageView(context);// 바닥 회전
            panelLeft = new TouchImageView(context);// 좌선회전
            panelRight = new TouchImageView(context);// 우선회전

            addView(panelTop);
            addView(panelBottom);
            addView(panelLeft);
            addView(panelRight);

            panelTop.setImageResource(R.drawable.bg_pan_top);
            panelBottom.setImageResource(R.drawable.bg_pan_bottom);
            panelLeft.setImageResource(R.drawable.bg_pan_left);
            panelRight.setImageResource(R.drawable.bg_pan_right);

            // Same click, long-click and release scheme as the focus buttons, with one flag per
            // direction, but gated by padShown instead of controlsShown.
            panelTop.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ((listener != null) && padShown)
                        listener.onPanTopClick();
                }
            });
            // 위쪽 회전 감청
            panelTop.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    topPanelPressed = true;

                    if ((listener != null) && padShown)
                        listener.onPanTopLongClick();
                    return true;
                }
            });
            // 위쪽 회전 감청
            panelTop.setOnTouchUpListener(new TouchImageView.TouchUpListener() {
                @Override
                public void onTouchUp() {

                    // Release is sent only after a long click on this button set the flag, and the
                    // flag is cleared before the visibility check.
                    if (topPanelPressed) {
                        topPanelPressed = false;

                        if ((listener != null) && padShown)
                            listener.onPanTopRelease();
                    }
                }
            });
            //바닥 회전 감청
            panelBottom.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ((listener != null) && padShown)
                        listener.onPanBottomClick();
                }
            });

            panelBottom.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    bottomPanelPressed = true;

                    if ((listener != null) && padShown)
                        listener.onPanBottomLongClick();
                    return true;
                }
            });

            // 바닥 회전 감청
            panelBottom.setOnTouchUpListener(new TouchImageView.TouchUpListener() {
                @Override
                public void onTouchUp() {

                    // Bottom, left and right follow the same rule as top, each with its own
                    // pressed flag.
                    if (bottomPanelPressed) {
                        bottomPanelPressed = false;

                        if ((listener != null) && padShown)
                            listener.onPanBottomRelease();
                    }
                }
            });
            //좌선회전 감청
            panelLeft.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ((listener != null) && padShown)
                        listener.onPanLeftClick();
                }
            });

            panelLeft.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    leftPanelPressed = true;

                    if ((listener != null) && padShown)
                        listener.onPanLeftLongClick();
                    return true;
                }
            });

            // 좌선회전 감청
            panelLeft.setOnTouchUpListener(new TouchImageView.TouchUpListener() {
                @Override
                public void onTouchUp() {

                    if (leftPanelPressed) {
                        leftPanelPressed = false;

                        if ((listener != null) && padShown)
                            listener.onPanLeftRelease();
                    }
                }
            });
            // 우선회전 감청
            panelRight.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ((listener != null) && padShown)
                        listener.onPanRightClick();
                }
            });

            panelRight.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    rightPanelPressed = true;

                    if ((listener != null) && padShown)
                        listener.onPanRightLongClick();
                    return true;
                }
            });

            // 우선회전 감청
            panelRight.setOnTouchUpListener(new TouchImageView.TouchUpListener() {
                @Override
                public void onTouchUp() {

                    if (rightPanelPressed) {
                        rightPanelPressed = false;

                        if ((listener != null) && padShown)
                            listener.onPanRightRelease();
                    }
                }
            });
        }

        /**
         * 디스크 그리기
         * @param canvas
         */
        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // 디스크 그리기
            paint.setColor(transparent ? 0x7fb0b0b0 : 0xffb0b0b0);
            paint.setStyle(Paint.Style.FILL);
            int radius = getWidth() / 2;
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);
            // The lighter inner disc is inset by ringInset, leaving a ring that the direction
            // buttons cover. For a 600 px pad, ringInset is 162, so the outer radius is 300 and
            // the inner radius is 138.
            int ringRadius = (int) ((getWidth() / 2.0f) - ringInset);
            paint.setColor(transparent ? 0x7fe0e0e0 : 0xffe0e0e0);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, ringRadius, paint);
        }

        /**
         * 네 방향 버튼 배치
         * @param b
         * @param left
         * @param top
         * @param right
         * @param bottom
         */
        @Override
        protected void onLayout(boolean b, int left, int top, int right, int bottom) {
            // All four buttons use panelTop's measured width, because onMeasure gives them the
            // same square size. Each sits at the middle of one edge: top and bottom are centred
            // across, left and right are centred down.
            int panelSize = panelTop.getMeasuredWidth();
            int h = getMeasuredHeight();
            panelTop.layout((getMeasuredWidth() - panelSize) / 2, 0, (getMeasuredWidth() - panelSize) / 2 + panelSize, panelSize);
            panelBottom.layout((getMeasuredWidth() - panelSize) / 2, getMeasuredHeight() - panelSize, (getMeasuredWidth() - panelSize) / 2 + panelSize, getMeasuredHeight());
            panelLeft.layout(0, (h - panelSize) / 2, panelSize, (h - panelSize) / 2 + panelSize);
            panelRight.layout(getMeasuredWidth() - panelSize, (h - panelSize) / 2, getMeasuredWidth(), (h - panelSize) / 2 + panelSize);
        }

        /**
         * 4개의 ICON 너비, 높이 설정
         * @param widthMeasureSpec
         * @param heightMeasureSpec
         */
        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // Each direction button's side is 27% of the pad height, truncated; for a 600 px pad
            // that is 162 px. The same value also sets the inner disc inset.
            ringInset = (int)((float)getMeasuredHeight()*(float)0.27);
            panelTop.measure(MeasureSpec.makeMeasureSpec((int)ringInset, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int)ringInset, MeasureSpec.EXACTLY));
            panelBottom.measure(MeasureSpec.makeMeasureSpec((int)ringInset, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int)ringInset, MeasureSpec.EXACTLY));
            panelLeft.measure(MeasureSpec.makeMeasureSpec((int)ringInset, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int)ringInset, MeasureSpec.EXACTLY));
            panelRight.measure(MeasureSpec.makeMeasureSpec((int)ringInset, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int)ringInset, MeasureSpec.EXACTLY));
        }
    }

    /**
     * 초점/줌 버튼 그룹
     *
     * getTopButton과 getBottomButton은 그룹의 두 버튼을 반환합니다.
     * setLabel은 그룹 이름을 설정합니다.
     */
    class ButtonPairView extends ViewGroup {
        /**
         * Empty until setLabel is called, so nothing visible is drawn before that.
         */
        String label = "";
        Paint paint;

        TouchImageView topButton;
        TouchImageView bottomButton;

        public ButtonPairView(Context context) {
            super(context);

            // Without this, ViewGroup would not call onDraw and the label would never appear.
            setWillNotDraw(false);

            paint = new Paint();
            paint.setAntiAlias(true);

            topButton = new TouchImageView(context);
            bottomButton = new TouchImageView(context);

            addView(topButton);
            addView(bottomButton);

            topButton.setBackgroundResource(R.drawable.bg_button_style4);
            bottomButton.setBackgroundResource(R.drawable.bg_button_style4);
        }

        public TouchImageView getBottomButton() {
            return bottomButton;
        }

        public TouchImageView getTopButton() {
            return topButton;
        }

        /**
         * The label is drawn by this group rather than by a child, so it must invalidate itself to
         * show the new text.
         */
        public void setLabel(String label) {
            this.label = label;
            invalidate();
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // 라벨 그리기
            paint.setColor(0xff777777);
            paint.setStrokeWidth(DensityUtil.dpToPx(getContext(), 1));
            // Text size and colour are set on every draw, so the shared Paint needs no other
            // setup.
            paint.setTextSize(DensityUtil.spToPx(getContext(), 14.0F));

            Rect bounds = new Rect();
            // The measured text bounds give the width used to centre the label across the group.
            paint.getTextBounds(label, 0, label.length(), bounds);
            Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
            // 위쪽 버튼 바로 위에 라벨을 둔다
            int baseLine = topButton.getTop() - fontMetricsInt.descent - DensityUtil.dpToPx(getContext(), 5);
            canvas.drawText(label, (getMeasuredWidth() / 2) - (bounds.width() / 2), baseLine, paint);
        }

        /**
         * 위, 아래 두 버튼 배치
         * @param b
         * @param left
         * @param top
         * @param right
         * @param bottom
         */
        @Override
        protected void onLayout(boolean b, int left, int top, int right, int bottom) {

            int buttonMargin = (getMeasuredWidth()-(topButton.getMeasuredWidth()*2))/4;

            // The top button is centred across and centred down within the upper half; the bottom
            // button is placed the same way in the lower half. With a height of 600 and 150 px
            // buttons, the top y is (300 - 150) / 2 = 75 and the bottom y is 75 + 300 = 375.
            topButton.layout((getMeasuredWidth() - topButton.getMeasuredWidth()) / 2, (getMeasuredHeight() / 2 - topButton.getMeasuredHeight()) / 2, (getMeasuredWidth() - topButton.getMeasuredWidth()) / 2 + topButton.getMeasuredWidth(), (getMeasuredHeight() / 2 - topButton.getMeasuredHeight()) / 2 + topButton.getMeasuredHeight());
            bottomButton.layout((getMeasuredWidth() - bottomButton.getMeasuredWidth()) / 2, (getMeasuredHeight() / 2 - bottomButton.getMeasuredHeight()) / 2 + (getMeasuredHeight() / 2), (getMeasuredWidth() - bottomButton.getMeasuredWidth()) / 2 + bottomButton.getMeasuredWidth(), (getMeasuredHeight() / 2 - bottomButton.getMeasuredHeight()) / 2 + (getMeasuredHeight() / 2) + bottomButton.getMeasuredHeight());
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // Both buttons are fixed 50 dp squares, whatever the size given to the group.
            int buttonSize = DensityUtil.dpToPx(getContext(), 50);
            topButton.measure(MeasureSpec.makeMeasureSpec(buttonSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(buttonSize, MeasureSpec.EXACTLY));
            bottomButton.measure(MeasureSpec.makeMeasureSpec(buttonSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(buttonSize, MeasureSpec.EXACTLY));
        }
    }

    /**
     * 리스너 이벤트 등록
     * @param deviceControlViewListener 리스너
     */
    public void setDeviceControlViewListener(DeviceControlView.DeviceControlListener deviceControlViewListener) {
        // Passing null turns off all events, since every handler checks the listener on each call.
        this.listener = deviceControlViewListener;
    }

    /**
     * 원판을 반투명 색으로 그릴지 설정
     * @param transparent 반투명 여부
     */
    public void setTransparent(boolean transparent){
        // Only the pad reads this flag, so only the pad is invalidated. pad is never null here
        // because the constructor builds it.
        this.transparent = transparent;
        pad.invalidate();
    }
}
