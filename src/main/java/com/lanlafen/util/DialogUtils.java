/*
 * Builds and shows the app's MaterialDialog instances: date/time wheel pickers, progress, loading,
 * input, prompt, confirm, privacy and update dialogs. Every show method returns the dialog after
 * it is on screen. Button callbacks forward to the small listener interfaces at the bottom, and
 * each one skips a listener passed as null. The two date pickers store their context and wheels in
 * static fields. The shared wheelScrollListener reads those fields through refreshDayItems to
 * resize the day wheel as the year or month changes. Because the fields are static, only the most
 * recently opened picker's wheels are tracked.
 */
package com.lanlafen.util;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import com.lanlafen.adapter.ChannelWheelAdapter;
import com.lanlafen.adapter.DateWheelAdapter;
import com.lanlafen.global.App;
import com.lanlafen.lib.wheel.OnWheelScrollListener;
import com.lanlafen.lib.wheel.WheelView;
import com.x.ifhome.R;

import java.util.Calendar;

public class DialogUtils {
    /**
     * Context stored by the last date picker opened; refreshDayItems uses it to build the day
     * adapters for February and for 30-day months.
     */
    private static Context context;
    /**
     * The 1-based channel last confirmed in the NVR picker. It outlives the dialog, so the next
     * NVR picker opens its channel wheel at row channel - 1.
     */
    private static int channel;
    /**
     * True while a year, month or day wheel of the open picker is scrolling, set by
     * wheelScrollListener.
     */
    private static boolean scrolling;
    /**
     * Wheels of the most recently opened picker. refreshDayItems reads year and month from the
     * first two and replaces the adapter of dayWheel.
     */
    private static WheelView yearWheel;
    private static WheelView monthWheel;
    private static WheelView dayWheel;
    private static WheelView hourWheel;
    private static WheelView minuteWheel;

    public DialogUtils() {
    }

    /**
     * Replaces the text of the R.id.text_content view inside a dialog's custom view, such as the
     * one built by showLoadingDialogWithMessage. The custom view must contain a TextView with that
     * id; otherwise findViewById returns null and setText throws a NullPointerException.
     */
    public static void setContentText(MaterialDialog dialog,String content){
        TextView textView = dialog.getCustomView().findViewById(R.id.text_content);
        textView.setText(content);
    }

    /**
     * 显示日期/时间选择对话框
     */
    public static MaterialDialog showDateTimePicker(Context context, final DateTimeSelectListener listener){
        // The builder inflates the custom view, so the wheels inside it can be set up below after
        // show() has already put the dialog on screen.
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(R.string.choose_record_start_time)
                        .customView(R.layout.dialog_date_picker, true)
                .positiveText(R.string.sure)
                .negativeText(R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNegative(MaterialDialog dialog) {

                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {

                    }

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // The wheels are looked up again from this dialog's own custom view rather
                        // than from the static fields. Confirming therefore reads this dialog's
                        // values even if another picker was opened since.
                        if (listener != null){
                            WheelView wheelYear = dialog.getCustomView().findViewById(R.id.date_year);
                            WheelView wheelMonth = dialog.getCustomView().findViewById(R.id.date_month);
                            WheelView wheelDay = dialog.getCustomView().findViewById(R.id.date_day);
                            WheelView wheelHour = dialog.getCustomView().findViewById(R.id.date_hour);
                            WheelView wheelMinute = dialog.getCustomView().findViewById(R.id.date_minute);

                            // Year is the raw row index (row 0 is 2000), and formatDateTime adds
                            // the 2000. Month and day wheels start at 1, so their rows get +1.
                            // Hour and minute wheels start at 0, so their row is the value.
                            // Example: rows 24, 2, 4, 9, 5 give "2024-03-05 09:05".
                            int year = wheelYear.getCurrentItem();
                            int month = wheelMonth.getCurrentItem() + 1;
                            int day = wheelDay.getCurrentItem() + 1;
                            int hour = wheelHour.getCurrentItem();
                            int minute = wheelMinute.getCurrentItem();

                            String dateTimeStr = formatDateTime(year, month, day, hour, minute);
                            // Channel 0 marks this plain picker. The string is parsed with the
                            // same pattern that formatDateTime produces, and the resulting long
                            // goes to the listener.
                            listener.onDateTimeSelected(0,DensityUtil.parseDateTime(context, dateTimeStr, "yyyy-MM-dd HH:mm"));
                            Log.e("my", dateTimeStr);
                        }

                    }
                }).show();

        // Calendar.getInstance gives the current local date and time, which sets the starting row
        // of every wheel.
        Calendar calendar = Calendar.getInstance();

        //定位当前年份
        int cur_year = calendar.get(Calendar.YEAR);
        WheelView wheelYear = dialog.getCustomView().findViewById(R.id.date_year);
        // Year rows cover 2000 to 2058, which is 59 rows, so the row index is year - 2000 (2024 is
        // row 24).
        DateWheelAdapter wheelAdapterYear = new DateWheelAdapter(context, 2000, 2058);
        wheelYear.setViewAdapter(wheelAdapterYear);

        wheelYear.setCurrentItem(cur_year - 2000);//默认显示的位置，从2000开始计算，通过行值获取时要加上2000
        // Year, month and day wheels share wheelScrollListener, so scrolling any of them re-runs
        // refreshDayItems. The hour and minute wheels get no listener.
        wheelYear.addScrollingListener(wheelScrollListener);
        wheelYear.setCyclic(true);//滚轮是否闭环

        //定位当前月份
        int cur_month = calendar.get(Calendar.MONTH) + 1;//Calendar月份值是0开始的
        WheelView wheelMonth = dialog.getCustomView().findViewById(R.id.date_month);
        DateWheelAdapter wheelAdapterMonth = new DateWheelAdapter(context, 1, 12);
        wheelMonth.setViewAdapter(wheelAdapterMonth);

        wheelMonth.setCurrentItem(cur_month - 1);
        wheelMonth.addScrollingListener(wheelScrollListener);
        wheelMonth.setCyclic(true);

        //定位当前日期
        int cur_day = calendar.get(Calendar.DATE);
        WheelView wheelDay = dialog.getCustomView().findViewById(R.id.date_day);
        // The day wheel starts with 31 rows whatever the current month. It is trimmed to the
        // month's length only once a listened wheel scrolls.
        DateWheelAdapter wheelAdapterDay = new DateWheelAdapter(context, 1, 31);
        wheelDay.setViewAdapter(wheelAdapterDay);

        // Calendar.DATE is the 1-based day of the month, so the 5th lands on row 4.
        wheelDay.setCurrentItem(cur_day - 1);
        wheelDay.addScrollingListener(wheelScrollListener);
        wheelDay.setCyclic(true);

        //定位当前时
        int cur_hour = calendar.get(Calendar.HOUR_OF_DAY);
        WheelView wheelHour = dialog.getCustomView().findViewById(R.id.date_hour);
        DateWheelAdapter wheelAdapterHour = new DateWheelAdapter(context, 0, 23);
        wheelHour.setViewAdapter(wheelAdapterHour);

        // Hour and minute rows start at 0, so the calendar value is used as the row directly; the
        // + 0 changes nothing.
        wheelHour.setCurrentItem(cur_hour + 0);
        wheelHour.setCyclic(true);

        //定位当前分
        int cur_minute = calendar.get(Calendar.MINUTE);
        WheelView wheelMinute = dialog.getCustomView().findViewById(R.id.date_minute);
        DateWheelAdapter wheelAdapterMinute = new DateWheelAdapter(context, 0, 59);
        wheelMinute.setViewAdapter(wheelAdapterMinute);

        wheelMinute.setCurrentItem(cur_minute + 0);
        wheelMinute.setCyclic(true);

        // Only the buttons close the picker; a tap outside it is ignored.
        dialog.setCanceledOnTouchOutside(false);

        // These static fields are assigned last, after the wheels are configured. Scroll callbacks
        // arrive only once the user touches a wheel, and by then refreshDayItems can read these
        // fields. Opening another picker overwrites them.
        DialogUtils.context = context;
        scrolling = false;
        yearWheel = wheelYear;
        monthWheel = wheelMonth;
        dayWheel = wheelDay;
        hourWheel = wheelHour;
        minuteWheel = wheelMinute;

        return dialog;
    }

    /**
     * 显示下载对话框(设置进度）
     * @param tips_res 提示语的资源ID
     */
    public static MaterialDialog showDownloadDialog(Context context, int tips_res){
        // progress(false, 100) gives a determinate bar with a maximum of 100, so values from 0 to
        // 100 fill it. The content line comes from the string resource tips_res.
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(R.string.downloading)
                .content(tips_res)
                .progress(false, 100)
                .progressIndeterminateStyle(false)
                .show();
        // The bar starts empty, and an outside tap does not close the dialog, so the caller keeps
        // the returned dialog to update and dismiss it.
        dialog.setProgress(0);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });

        return dialog;
    }

    /**
     * 显示下载对话框(设置进度）
     * @param tips_str 提示语
     */
    public static MaterialDialog showDownloadDialogWithMessage(Context context, String tips_str){
        // Same progress dialog as showDownloadDialog, except the content line is a literal string
        // instead of a resource id.
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(R.string.downloading)
                .content(tips_str)
                .progress(false, 100)
                .progressIndeterminateStyle(false)
                .show();
        dialog.setProgress(0);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });

        return dialog;
    }

    /**
     * 输入对话框
     */
    public static MaterialDialog showInputDialog(Context context, String title_res, String prompt_res, String input_res, final InputConfirmListener listener) {
        // Single-line text field with word capitalisation, an empty prefill and allowEmptyInput
        // set to false. With that setting the library disables the positive button while the field
        // is empty. alwaysCallInputCallback runs the empty onInput on every edit.
        return new MaterialDialog.Builder(context).title(title_res)
                .content(prompt_res)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS)
                .positiveText(R.string.sure)
                .negativeText(R.string.cancel)
                .alwaysCallInputCallback()
                .input(input_res, "", false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {

                    }
                })
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNegative(MaterialDialog dialog) {

                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {

                    }

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // The text is read straight from the edit field when the positive button
                        // is pressed, not from onInput. The listener therefore gets the final text
                        // exactly once.
                        String input = dialog.getInputEditText().getText().toString();

                        if(listener != null){
                            listener.onInputConfirmed(input);
                        }
                    }
                })
                .show();
    }

    /**
     * 输入对话框
     */
    public static MaterialDialog showInputDialogWithCancel(Context context, String title_res, String prompt_res, String input_res, final InputConfirmListener listener, final CancelListener cancelListener) {
        // Same input dialog as showInputDialog, plus cancelListener, which is called from the
        // negative button.
        return new MaterialDialog.Builder(context).title(title_res)
                .content(prompt_res)
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME | InputType.TYPE_TEXT_FLAG_CAP_WORDS)
                .positiveText(R.string.sure)
                .negativeText(R.string.cancel)
                .alwaysCallInputCallback()
                .input(input_res, "", false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {

                    }
                })
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        if(cancelListener != null) {
                            cancelListener.onCancel();
                        }
                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {

                    }

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        String input = dialog.getInputEditText().getText().toString();

                        if(listener != null){
                            listener.onInputConfirmed(input);
                        }
                    }
                })
                .show();
    }

    /*
     * 显示NVR日期/时间选择对话框
     */
    public static MaterialDialog showNvrDateTimePicker(Context context, int channelCount, final DateTimeSelectListener listener){
        // Same wheel setup as showDateTimePicker plus a channel wheel, in a layout with no title.
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .customView(R.layout.dialog_nvr_date_picker, true)
                .positiveText(R.string.sure)
                .negativeText(R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onNegative(MaterialDialog dialog) {

                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {

                    }

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        if (listener != null){
                            WheelView wheelYear = dialog.getCustomView().findViewById(R.id.date_year);
                            WheelView wheelMonth = dialog.getCustomView().findViewById(R.id.date_month);
                            WheelView wheelDay = dialog.getCustomView().findViewById(R.id.date_day);
                            WheelView wheelHour = dialog.getCustomView().findViewById(R.id.date_hour);
                            WheelView wheelMinute = dialog.getCustomView().findViewById(R.id.date_minute);
                            WheelView wheelChannel = dialog.getCustomView().findViewById(R.id.wheel_channel);

                            // The confirmed channel is written to the static field before the
                            // callback. It is passed on 1-based (row 0 is channel 1) and
                            // remembered as the starting row of the next NVR picker.
                            channel = wheelChannel.getCurrentItem() + 1;
                            int year = wheelYear.getCurrentItem();
                            int month = wheelMonth.getCurrentItem() + 1;
                            int day = wheelDay.getCurrentItem() + 1;
                            int hour = wheelHour.getCurrentItem();
                            int minute = wheelMinute.getCurrentItem();

                            // Same row-to-value conversion as in showDateTimePicker: year row plus
                            // 2000, month and day rows plus 1.
                            String dateTimeStr = DialogUtils.formatDateTime(year, month, day, hour, minute);

                            listener.onDateTimeSelected(channel, DensityUtil.parseDateTime(context, dateTimeStr, "yyyy-MM-dd HH:mm"));
                            Log.e("my", dateTimeStr);
                        }
                    }
                }).show();

        Calendar calendar = Calendar.getInstance();

        //定位当前年份
        int cur_year = calendar.get(Calendar.YEAR);
        WheelView wheelYear = dialog.getCustomView().findViewById(R.id.date_year);
        DateWheelAdapter wheelAdapterYear = new DateWheelAdapter(context, 2000, 2058);
        wheelYear.setViewAdapter(wheelAdapterYear);

        wheelYear.setCurrentItem(cur_year - 2000);//默认显示的位置，从2000开始计算，通过行值获取时要加上2000
        wheelYear.addScrollingListener(wheelScrollListener);
        wheelYear.setCyclic(true);//滚轮是否闭环

        //定位当前月份
        int cur_month = calendar.get(Calendar.MONTH) + 1;//Calendar月份值是0开始的
        WheelView wheelMonth = dialog.getCustomView().findViewById(R.id.date_month);
        DateWheelAdapter wheelAdapterMonth = new DateWheelAdapter(context, 1, 12);
        wheelMonth.setViewAdapter(wheelAdapterMonth);

        wheelMonth.setCurrentItem(cur_month - 1);
        wheelMonth.addScrollingListener(wheelScrollListener);
        wheelMonth.setCyclic(true);

        //定位当前日期
        int cur_day = calendar.get(Calendar.DATE);
        WheelView wheelDay = dialog.getCustomView().findViewById(R.id.date_day);
        DateWheelAdapter wheelAdapterDay = new DateWheelAdapter(context, 1, 31);
        wheelDay.setViewAdapter(wheelAdapterDay);

        wheelDay.setCurrentItem(cur_day - 1);
        wheelDay.addScrollingListener(wheelScrollListener);
        wheelDay.setCyclic(true);

        //定位当前时
        int cur_hour = calendar.get(Calendar.HOUR_OF_DAY);
        WheelView wheelHour = dialog.getCustomView().findViewById(R.id.date_hour);
        DateWheelAdapter wheelAdapterHour = new DateWheelAdapter(context, 0, 23);
        wheelHour.setViewAdapter(wheelAdapterHour);

        wheelHour.setCurrentItem(cur_hour + 0);
        wheelHour.setCyclic(true);

        //定位当前分
        int cur_minute = calendar.get(Calendar.MINUTE);
        WheelView wheelMinute = dialog.getCustomView().findViewById(R.id.date_minute);
        DateWheelAdapter wheelAdapterMinute = new DateWheelAdapter(context, 0, 59);
        wheelMinute.setViewAdapter(wheelAdapterMinute);

        wheelMinute.setCurrentItem(cur_minute + 0);
        wheelMinute.setCyclic(true);

        //通道
        WheelView wheelChannel = dialog.getCustomView().findViewById(R.id.wheel_channel);
        // Channel rows run from 1 to channelCount, so a channel sits at row channel - 1.
        ChannelWheelAdapter channelWheelAdapter = new ChannelWheelAdapter(context, 1, channelCount);
        wheelChannel.setViewAdapter(channelWheelAdapter);

        wheelChannel.setCurrentItem(channel - 1);
        // Unlike the date wheels, the channel wheel stops at channel 1 and at channelCount instead
        // of wrapping around.
        wheelChannel.setCyclic(false);//滚轮是否闭环(不允许闭环）

        dialog.setCanceledOnTouchOutside(false);

        // As in showDateTimePicker, the shared static wheel fields now point at this dialog's
        // wheels. The channel wheel is not among them.
        DialogUtils.context = context;
        scrolling = false;
        yearWheel = wheelYear;
        monthWheel = wheelMonth;
        dayWheel = wheelDay;
        hourWheel = wheelHour;
        minuteWheel = wheelMinute;

        return dialog;
    }

    /**
     * 显示隐私对话框
     */
    public static MaterialDialog showPrivacyDialog(Context context, String title, String prompt_res, final ConfirmListener listener, final CancelListener cancelListener, final LinkAClickListener linkAListener, final LinkBClickListener linkBListener) {
        // The positive button is labelled with the title argument and the negative button with
        // prompt_res. The dialog's own title is the fixed privacy string.
        MaterialDialog dialog = new MaterialDialog.Builder(context).limitIconToDefaultSize()
                .customView(R.layout.dialog_privacy, true)
                .title(R.string.title_privacy)
                .positiveText(title)
                .negativeText(prompt_res)
                .callback(new MaterialDialog.ButtonCallback() {

                    @Override
                    public void onNeutral(MaterialDialog dialog) {

                    }

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        if(listener != null){
                            listener.onConfirm();
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        if(cancelListener != null){
                            cancelListener.onCancel();
                        }
                    }
                })
                .show();

        // R.string.note_privacy must contain two bracketed titles 《…》, and the text inside each
        // pair becomes a link.
        TextView textView = dialog.getCustomView().findViewById(R.id.text_privacy);

        String str = context.getResources().getString(R.string.note_privacy);
        // The second pair is searched from just after the first 》. Example: in "读《甲》与《乙》" the
        // brackets sit at 1, 3, 5 and 7, so the links cover 2–3 and 6–7. If a bracket is absent,
        // indexOf returns -1 and setSpan receives an invalid range.
        int a_start_index = str.indexOf("《");
        int a_end_index = str.indexOf("》");
        int b_start_index = str.indexOf("《", a_end_index + 1);
        int b_end_index = str.indexOf("》", a_end_index + 1);

        SpannableStringBuilder style = new SpannableStringBuilder();
        style.append(str);

        // Span A forwards taps to linkAListener and span B to linkBListener. With a null listener
        // the tap does nothing.
        ClickableSpan spanA = new ClickableSpan(){
            @Override
            public void onClick(View widget){// 响应点击事件
                      if(linkAListener != null){
                          linkAListener.onLinkAClick();
                      }
            }
        };

        ClickableSpan spanB = new ClickableSpan(){
            @Override
            public void onClick(View widget){// 响应点击事件
                if(linkBListener != null){
                    linkBListener.onLinkBClick();
                }
            }
        };

        // Starting at the 《 index + 1 and ending at the 》 index keeps both brackets out of the
        // link. SPAN_EXCLUSIVE_EXCLUSIVE stops the span from growing when text is inserted at its
        // edges.
        style.setSpan(spanA, a_start_index + 1, a_end_index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(spanB, b_start_index + 1, b_end_index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(style);

        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /**
     * 显示加载对话框(加载字样默认）
     */
    public static MaterialDialog showLoadingDialog(Context context){
        // backgroundColor(-1) is the ARGB int 0xFFFFFFFF, opaque white. No buttons are defined and
        // outside taps are ignored, so closing the dialog is left to the caller holding the
        // returned reference.
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(R.string.loading)
                .backgroundColor(-1)
                .customView(R.layout.dialog_loading, true)
                .show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });

        return dialog;

    }

    public static MaterialDialog showLoadingDialogWithResId(Context context, int res){
        // Same loading dialog, with the title taken from the string resource res.
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(res)
                .backgroundColor(-1)
                .customView(R.layout.dialog_loading, true)
                .show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });

        return dialog;
    }

    public static MaterialDialog showLoadingDialogWithMessage(Context context, String title, String message){
        // Same loading dialog with a literal title. The message goes into the layout's
        // text_content view, which setContentText can change later.
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(title)
                .backgroundColor(-1)
                .customView(R.layout.dialog_loading, true)
                .show();

        TextView textView = dialog.getCustomView().findViewById(R.id.text_content);
        textView.setText(message);

        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });

        return dialog;

    }

    public static MaterialDialog showPromptDialog(Context context, int prompt_res, final ConfirmListener listener) {
        // One-button prompt: only the positive button is labelled, and pressing it calls the
        // listener.
        return new MaterialDialog.Builder(context).limitIconToDefaultSize()
                .title(R.string.prompt)
                .content(prompt_res)
                .positiveText(R.string.sure)
                .callback(new MaterialDialog.ButtonCallback() {

                    @Override
                    public void onNeutral(MaterialDialog dialog) {

                    }

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        if(listener != null){
                            listener.onConfirm();
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {

                    }
                })
                .show();
    }

    public static MaterialDialog showPromptMessageDialog(Context context, String prompt_res, final ConfirmListener listener) {
        // Same as showPromptDialog, but the content is a literal string instead of a resource id.
        return new MaterialDialog.Builder(context).limitIconToDefaultSize()
                .title(R.string.prompt)
                .content(prompt_res)
                .positiveText(R.string.sure)
                .callback(new MaterialDialog.ButtonCallback() {

                    @Override
                    public void onNeutral(MaterialDialog dialog) {

                    }

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        if(listener != null){
                            listener.onConfirm();
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {

                    }
                })
                .show();
    }

    /**
     * 显示确认对话框
     */
    public static MaterialDialog showConfirmDialog(Context context, int title_res, int prompt_res, int confirm_res, int cancel_res, final ConfirmListener listener) {
        // The title, the text and both button labels are string resource ids. Only the positive
        // button reaches the caller.
        return new MaterialDialog.Builder(context).limitIconToDefaultSize()
                .title(title_res)
                .content(prompt_res)
                .positiveText(confirm_res)
                .negativeText(cancel_res)
                .callback(new MaterialDialog.ButtonCallback() {

                    @Override
                    public void onNeutral(MaterialDialog dialog) {

                    }

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        if(listener != null){
                            listener.onConfirm();
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {

                    }
                })
                .show();
    }

    /**
     * 显示确认对话框
     */
    public static MaterialDialog showConfirmDialogWithCancel(Context context, int title_res, int prompt_res, int confirm_res, int cancel_res, final ConfirmListener listener, final CancelListener cancelListener) {
        // Same as showConfirmDialog, with cancelListener called from the negative button.
        return new MaterialDialog.Builder(context).limitIconToDefaultSize()
                .title(title_res)
                .content(prompt_res)
                .positiveText(confirm_res)
                .negativeText(cancel_res)
                .callback(new MaterialDialog.ButtonCallback() {

                    @Override
                    public void onNeutral(MaterialDialog dialog) {

                    }

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        if(listener != null){
                            listener.onConfirm();
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        if(cancelListener != null) {
                            cancelListener.onCancel();
                        }
                    }
                })
                .show();
    }

    /**
     * 显示确认对话框
     */
    public static MaterialDialog showConfirmTextDialog(Context context, String title, String prompt_res, String confirm_str, String cancel_str, final ConfirmListener listener) {
        // Literal-string version of showConfirmDialog: the title, text and button labels are
        // passed as text.
        return new MaterialDialog.Builder(context).limitIconToDefaultSize()
                .title(title)
                .content(prompt_res)
                .positiveText(confirm_str)
                .negativeText(cancel_str)
                .callback(new MaterialDialog.ButtonCallback() {

                    @Override
                    public void onNeutral(MaterialDialog dialog) {

                    }

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        if(listener != null){
                            listener.onConfirm();
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {

                    }
                })
                .show();
    }

    /**
     * 显示确认对话框
     */
    public static MaterialDialog showConfirmTextDialogWithCancel(Context context, String title, String prompt_res, String confirm_str, String cancel_str, final ConfirmListener listener, final CancelListener cancelListener) {
        // Literal-string version of showConfirmDialogWithCancel.
        return new MaterialDialog.Builder(context).limitIconToDefaultSize()
                .title(title)
                .content(prompt_res)
                .positiveText(confirm_str)
                .negativeText(cancel_str)
                .callback(new MaterialDialog.ButtonCallback() {

                    @Override
                    public void onNeutral(MaterialDialog dialog) {

                    }

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        if(listener != null){
                            listener.onConfirm();
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        if(cancelListener != null) {
                            cancelListener.onCancel();
                        }
                    }
                })
                .show();
    }

    /**
     * The content string is parsed as HTML before display. This chain ends in build() rather than show(),
     * and show() is called here after the text is set.
     */
    public static MaterialDialog showUpdateDialog(Context context, String title, String content, String confirm_str, String cancel_str, final ConfirmListener listener) {
        MaterialDialog dialog = new MaterialDialog.Builder(context).limitIconToDefaultSize()
                .title(title)
                .customView(R.layout.dialog_update_content, true)
                .positiveText(confirm_str)
                .negativeText(cancel_str)
                .callback(new MaterialDialog.ButtonCallback() {

                    @Override
                    public void onNeutral(MaterialDialog dialog) {

                    }

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        if(listener != null){
                            listener.onConfirm();
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {

                    }
                })
                .build();
        // The update notes are rendered as HTML in the layout's textView, so markup in content is
        // shown formatted rather than as raw tags.
        TextView textView = dialog.getCustomView().findViewById(R.id.textView);
        textView.setText(Html.fromHtml(content));

        // Outside taps are disabled before the dialog appears.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        return dialog;
    }

    /**
     * Recomputes the day rows both when a scroll starts and when it ends, so the count matches the
     * year and month where the wheels come to rest.
     */
    private static OnWheelScrollListener wheelScrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {
            scrolling = true;
            refreshDayItems();
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            scrolling = false;
            refreshDayItems();
        }
    };

    /**
     * year is the wheel row, not the calendar year, and the 2000 is added here. The other parts
     * are zero-padded to two digits. Example: (24, 3, 5, 9, 5) gives "2024-03-05 09:05", which
     * matches the "yyyy-MM-dd HH:mm" pattern the callers parse.
     */
    private static String formatDateTime(int year, int month, int day, int hour, int minute){
        String dateTime = "";

        dateTime += (year + 2000 + "-");
        dateTime += (month < 10) ? "0" + month + "-" : month + "-";
        dateTime += (day < 10) ? "0" + day + " " : day + " ";
        dateTime += (hour < 10) ? "0" + hour + ":" : hour + ":";
        dateTime += (minute < 10) ? "0" + minute : "" + minute;

        return dateTime;
    }

    // 根据所选年月更新日期滚轮的天数
    private static void refreshDayItems(){
        // Converts wheel rows back to calendar values: year row 24 is 2024, month row 2 is March.
        int year = yearWheel.getCurrentItem() + 2000;
        int month = monthWheel.getCurrentItem() + 1;

        // 31-day months. This branch builds its adapter with App.instance, while the other
        // branches use the stored context.
        if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12){
            DateWheelAdapter wheelAdapterDay2 = new DateWheelAdapter(App.instance, 1, 31);
            dayWheel.setViewAdapter(wheelAdapterDay2);

        }else if (month == 2){
            // Gregorian rule: a century year is a leap year only if it is divisible by 400, any
            // other year if it is divisible by 4. So 2000 gives 1, 2024 gives 1 and 2023 gives 0.
            int is_runnian = year % 100 == 0 ? year % 400 == 0 ? 1 : 0 : year % 4 == 0 ? 1 : 0;
            if(is_runnian == 0){
                // Row 27 is day 28, so a selected day of 29–31 lies past the end of a 28-day
                // February. The wheel is scrolled before the shorter adapter is set.
                if(dayWheel.getCurrentItem() > 27){
                    dayWheel.scroll(30, 2000);
                }

                DateWheelAdapter wheelAdapterDay2 = new DateWheelAdapter(context, 1, 28);
                dayWheel.setViewAdapter(wheelAdapterDay2);
            }else{
                // In a leap year only days 30 and 31 (rows 29 and 30) lie past the end of
                // February.
                if(dayWheel.getCurrentItem() > 28){
                    dayWheel.scroll(30, 2000);
                }

                DateWheelAdapter wheelAdapterDay2 = new DateWheelAdapter(context, 1, 29);
                dayWheel.setViewAdapter(wheelAdapterDay2);
            }
        }else {
            // In 30-day months only day 31 (row 30) lies past the end.
            if(dayWheel.getCurrentItem() > 29){
                dayWheel.scroll(30, 2000);
            }

            DateWheelAdapter wheelAdapterDay2 = new DateWheelAdapter(context, 1, 30);
            dayWheel.setViewAdapter(wheelAdapterDay2);
        }
    }

    /**
     * channel is 0 from showDateTimePicker and 1 to channelCount from showNvrDateTimePicker.
     * utcTime is the long that DensityUtil.parseDateTime returns for the chosen date and time.
     */
    public interface DateTimeSelectListener {
        public void onDateTimeSelected(int channel, long utcTime);
    }

    public interface InputConfirmListener {
        public void onInputConfirmed(String input);
    }

    public interface ConfirmListener {
        public void onConfirm();
    }

    public interface CancelListener {
        public void onCancel();
    }

    /**
     * Called for taps on the first and second bracketed titles in the privacy dialog.
     */
    public interface LinkAClickListener {
        public void onLinkAClick();
    }

    public interface LinkBClickListener {
        public void onLinkBClick();
    }
}
