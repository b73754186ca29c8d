/*
 * Shows one card with the cloud storage state of a single device, in a RecyclerView with exactly
 * one item. Each bind looks the device's CloudTokenInfo up again through DeviceManager, and its
 * cloud state picks the layout. State 2 fills up to six thumbnail slots from the recent files,
 * plus a count of today's files, the time left before expiry and the level. States 3 and 0 show
 * the expired layout with purchase prompts. Purchase and renew taps start PayActivity or
 * CloudListActivity with the device as an extra. Taps on thumbnails are passed to the
 * OnItemClickListener. Item height is computed in both onCreateViewHolder and onBindViewHolder.
 */
package com.lanlafen.adapter;

import com.bumptech.glide.Glide;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanlafen.CloudListActivity;
import com.lanlafen.PayActivity;
import com.lanlafen.core.JNat;
import com.lanlafen.core.device.CloudTokenInfo;
import com.lanlafen.core.device.DeviceInfo;
import com.lanlafen.core.device.DeviceManager;
import com.lanlafen.lib.glide.ThumbCacheKey;
import com.lanlafen.util.DensityUtil;
import com.lanlafen.widget.JBar;
import com.x.ifhome.R;

import java.util.ArrayList;
import java.util.List;

public class CloudListAdapter extends RecyclerView.Adapter<CloudListAdapter.CloudViewHolder> {

    Context context;
    /**
     * The single device whose cloud data this adapter shows; its id keys every token lookup and
     * play URL, and every started activity receives it under the extra key "device".
     */
    DeviceInfo device;

    Handler handler = new Handler(Looper.getMainLooper());
    int position = 0;
    LayoutInflater inflater;

    /**
     * Read only when a thumbnail card is tapped, so a listener set after binding still receives
     * later taps; while it is null, taps on cards do nothing.
     */
    private OnItemClickListener itemClickListener;

    /**
     * Receives the tapped card view and the name of the recent file bound to that slot, not an
     * index.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, String name);
    }

    /**
     * Resolves the six card, thumbnail and time views with the matching suffixes once per holder,
     * along with the summary texts, buy bars and the two bottom layouts and the expired layout
     * that onBindViewHolder switches between.
     */
    class CloudViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumb1;
        public ImageView thumb2;
        public ImageView thumb3;
        public ImageView thumb4;
        public ImageView thumb5;
        public ImageView thumb6;

        public RelativeLayout card1;
        public RelativeLayout card2;
        public RelativeLayout card3;
        public RelativeLayout card4;
        public RelativeLayout card5;
        public RelativeLayout card6;

        public TextView time1;
        public TextView time2;
        public TextView time3;
        public TextView time4;
        public TextView time5;
        public TextView time6;

        public TextView nameText;
        public TextView dayInfoText;
        public TextView renewText;
        public TextView expiryText;
        public TextView levelText;
        public JBar buyBar1;
        public JBar buyBar2;
        public TextView promptText;
        public View separatorView;
        public TextView expiredText;
        public TextView expiredPromptText;
        public RelativeLayout bottomLayout1;
        public RelativeLayout bottomLayout2;
        public RelativeLayout expiredLayout;

        public CloudViewHolder(View itemView) {
            super(itemView);

            thumb1 = itemView.findViewById(R.id.imageView1);
            thumb2 = itemView.findViewById(R.id.imageView2);
            thumb3 = itemView.findViewById(R.id.imageView3);
            thumb4 = itemView.findViewById(R.id.imageView4);
            thumb5 = itemView.findViewById(R.id.imageView5);
            thumb6 = itemView.findViewById(R.id.imageView6);

            card1 = itemView.findViewById(R.id.cardView1);
            card2 = itemView.findViewById(R.id.cardView2);
            card3 = itemView.findViewById(R.id.cardView3);
            card4 = itemView.findViewById(R.id.cardView4);
            card5 = itemView.findViewById(R.id.cardView5);
            card6 = itemView.findViewById(R.id.cardView6);

            time1 = itemView.findViewById(R.id.time1);
            time2 = itemView.findViewById(R.id.time2);
            time3 = itemView.findViewById(R.id.time3);
            time4 = itemView.findViewById(R.id.time4);
            time5 = itemView.findViewById(R.id.time5);
            time6 = itemView.findViewById(R.id.time6);

            nameText = itemView.findViewById(R.id.textName);
            dayInfoText = itemView.findViewById(R.id.textTitle2);
            renewText = itemView.findViewById(R.id.textTitle3);
            expiryText = itemView.findViewById(R.id.textTitle5);
            levelText = itemView.findViewById(R.id.textTitle6);
            buyBar1 = itemView.findViewById(R.id.barBuyCloud);
            buyBar2 = itemView.findViewById(R.id.barBuyCloud2);
            promptText = itemView.findViewById(R.id.textPrompt);
            separatorView = itemView.findViewById(R.id.sepView1);
            expiredText = itemView.findViewById(R.id.textExpired2);
            expiredPromptText = itemView.findViewById(R.id.textExpired3);
            bottomLayout1 = itemView.findViewById(R.id.layout_bottom1);
            bottomLayout2 = itemView.findViewById(R.id.layout_bottom2);
            expiredLayout = itemView.findViewById(R.id.layoutExpired);
        }
    }

    /**
     * Whole days from now until the given epoch millisecond time, truncated toward zero: 2 days 5
     * hours ahead gives 2, 5 hours ahead gives 0, and a time already past gives 0 or a negative
     * number.
     */
    private int daysUntil(long timestamp2) {
        long diff = timestamp2 - System.currentTimeMillis();
        return (int)(diff / (3600000 * 24));
    }

    /**
     * Hours left over after whole days, from the same difference: 30 hours ahead gives 30 % 24 =
     * 6, and 5 hours ahead gives 5. This is the value used when daysUntil is not positive.
     */
    private int hoursUntil(long timestamp2) {
        long diff = timestamp2 - System.currentTimeMillis();
        return (int)(diff % (3600000 * 24) / 3600000);
    }

    public CloudListAdapter(Context context, DeviceInfo device) {
        this.context = context;
        this.device = device;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        // Always one item: the card for the single device.
        return 1;
    }

    @Override
    public void onBindViewHolder(CloudViewHolder holder, int position) {

        // The three lists share one order, so index i in the loop below addresses the card,
        // thumbnail and time text of the same slot.
        final List<RelativeLayout> cardList = new ArrayList<>();
        cardList.add(holder.card1);
        cardList.add(holder.card2);
        cardList.add(holder.card3);
        cardList.add(holder.card4);
        cardList.add(holder.card5);
        cardList.add(holder.card6);

        final List<ImageView> thumbList = new ArrayList<>();
        thumbList.add(holder.thumb1);
        thumbList.add(holder.thumb2);
        thumbList.add(holder.thumb3);
        thumbList.add(holder.thumb4);
        thumbList.add(holder.thumb5);
        thumbList.add(holder.thumb6);

        final List<TextView> timeList = new ArrayList<>();
        timeList.add(holder.time1);
        timeList.add(holder.time2);
        timeList.add(holder.time3);
        timeList.add(holder.time4);
        timeList.add(holder.time5);
        timeList.add(holder.time6);

        // The token is looked up again when the tap happens, so the state at tap time picks the
        // target: state 2 opens CloudListActivity, while any other state or a missing token opens
        // PayActivity.
        holder.renewText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                CloudTokenInfo cloudTokenInfo = DeviceManager.getInstance().getDeviceEntity(device.getDevId());
                if (cloudTokenInfo != null && cloudTokenInfo.getCloudState() == 2){
                    intent = new Intent(context, CloudListActivity.class);
                }else {
                    intent = new Intent(context, PayActivity.class);
                }
                intent.putExtra("device", device);
                context.startActivity(intent);
            }
        });

        // Both buy bars and the expired layout open PayActivity with the device, whatever the
        // current state.
        holder.buyBar1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PayActivity.class);
                intent.putExtra("device", device);
                context.startActivity(intent);
            }
        });

        holder.buyBar2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PayActivity.class);
                intent.putExtra("device", device);
                context.startActivity(intent);
            }
        });

        holder.expiredLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, PayActivity.class);
                intent.putExtra("device", device);
                context.startActivity(intent);
            }
        });

        // When no token exists, none of the branches below run, so the views keep their visibility
        // and text from the layout or from an earlier bind.
        final CloudTokenInfo cloudTokenInfo = DeviceManager.getInstance().getDeviceEntity(device.getDevId());
        if (cloudTokenInfo != null) {
            if (cloudTokenInfo.getCloudState() == 2) {
                holder.bottomLayout1.setVisibility(View.GONE);
                holder.bottomLayout2.setVisibility(View.VISIBLE);
                holder.expiredLayout.setVisibility(View.GONE);
                holder.dayInfoText.setVisibility(View.VISIBLE);
                holder.separatorView.setVisibility(View.VISIBLE);

                // Fills slots 0 to 5 only. Files past the sixth get no slot, and slots past the
                // end of the list are hidden.
                List<CloudTokenInfo.RecentFile> recentFileList = cloudTokenInfo.getRecentFiles();
                for (int i = 0; i < 6; ++i) {
                    if (i < recentFileList.size()) {
                        // Copied into a final local so that each card's listener reports the file
                        // that was bound to that slot.
                        final String fileName = recentFileList.get(i).name;
                        String playUrl = JNat.getInstance().getCloudVideoPlayUrl(device.getDevId(), recentFileList.get(i).name);
                        // With an empty play URL the slot is still made visible and clickable, but
                        // its image and time text are cleared.
                        if (!playUrl.equals("")) {
                            // Loads the thumbnail with Glide, keyed by a ThumbCacheKey built from
                            // the play URL and the file name, center-cropped into this slot's
                            // ImageView.
                            Glide.with(context)
                                    .load(new ThumbCacheKey(playUrl, recentFileList.get(i).name))
                                    .centerCrop()
                                    .into(thumbList.get(i));
                            timeList.get(i).setText(recentFileList.get(i).formatTime(context));
                        } else {
                            // Clearing cancels any Glide load still pending for this recycled
                            // ImageView and removes the image it showed before.
                            Glide.with(context).clear(thumbList.get(i));
                            timeList.get(i).setText("");
                        }
                        cardList.get(i).setVisibility(View.VISIBLE);
                        // A fresh listener on every bind replaces the one left from an earlier
                        // bind of this recycled card.
                        cardList.get(i).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (itemClickListener != null) {
                                    itemClickListener.onItemClick(view, fileName);
                                }
                            }
                        });
                    } else {
                        cardList.get(i).setVisibility(View.INVISIBLE);
                        // The no-op listener replaces any listener from an earlier bind, so a
                        // hidden slot cannot still report an old file name.
                        cardList.get(i).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        });
                    }
                }

                // count the leading files that were recorded today
                int todayCount = 0;
                // Counts over the whole list, not just the six shown files, but stops at the first
                // file that is not from today: [today, today, yesterday, today] gives 2.
                for (CloudTokenInfo.RecentFile file : recentFileList) {
                    if (file.isToday()) {
                        todayCount++;
                    } else {
                        break;
                    }
                }

                // An empty recent list shows the cloud_no_files prompt, and all six slots above
                // are then invisible.
                if(recentFileList.size() == 0) {
                    holder.promptText.setVisibility(View.VISIBLE);
                    holder.promptText.setText(R.string.cloud_no_files);
                }else{
                    holder.promptText.setVisibility(View.GONE);
                }

                // Builds the text as cloud_day_info1, a space, the count, a space, then
                // cloud_day_info2.
                holder.dayInfoText.setText(context.getString(R.string.cloud_day_info1) + " " + todayCount + " " + context.getString(R.string.cloud_day_info2));

                // With 2 days 5 hours left, the text is cloud_info2 + "2" + cloud_info4 +
                // cloud_info3. With 5 hours left, daysUntil is 0, so the hour branch writes "5"
                // followed by cloud_info5.
                if (daysUntil(cloudTokenInfo.getCloudExpiredTime()) > 0) {
                    holder.expiryText.setText(context.getString(R.string.cloud_info2) + daysUntil(cloudTokenInfo.getCloudExpiredTime()) + context.getString(R.string.cloud_info4) + context.getString(R.string.cloud_info3));
                } else {
                    holder.expiryText.setText(context.getString(R.string.cloud_info2) + hoursUntil(cloudTokenInfo.getCloudExpiredTime()) + context.getString(R.string.cloud_info5) + context.getString(R.string.cloud_info3));
                }

                // Three days or fewer, which includes zero and past times, uses opaque dark gray.
                // More than three days uses opaque 0xffbfa249.
                if (daysUntil(cloudTokenInfo.getCloudExpiredTime()) <= 3) {
                    holder.expiryText.setTextColor(0xff333333);
                } else {
                    holder.expiryText.setTextColor(0xffbfa249);
                }

                // The level number comes first, then the cloud_level string.
                holder.levelText.setText(cloudTokenInfo.getCloudLevel() + context.getResources().getString(R.string.cloud_level));
            } else if (cloudTokenInfo.getCloudState() == 3) {
                holder.bottomLayout1.setVisibility(View.VISIBLE);
                holder.expiredLayout.setVisibility(View.VISIBLE);
                holder.bottomLayout2.setVisibility(View.GONE);
                holder.dayInfoText.setVisibility(View.GONE);
                holder.separatorView.setVisibility(View.GONE);

                holder.buyBar2.setText(R.string.cloud_operate1);
                holder.expiredText.setText(R.string.cloud_expired);
                holder.expiredText.setTextColor(0xffff3333);
                holder.expiredPromptText.setText(R.string.cloud_prompt1);

            } else if (cloudTokenInfo.getCloudState() == 0) {
                // Any state other than 2, 3 or 0 matches no branch, so the views keep whatever the
                // previous bind set.
                holder.bottomLayout1.setVisibility(View.VISIBLE);
                holder.expiredLayout.setVisibility(View.VISIBLE);
                holder.bottomLayout2.setVisibility(View.GONE);
                holder.dayInfoText.setVisibility(View.GONE);
                holder.separatorView.setVisibility(View.GONE);

                holder.buyBar2.setText(R.string.cloud_operate2);
                holder.expiredText.setText(R.string.cloud_no_open);
                holder.expiredText.setTextColor(0xffff3333);
                holder.expiredPromptText.setText(R.string.cloud_prompt2);
            }
        }

        // Height is set again on every bind from the item's current width, once the item has a
        // width (state 2 needs it). Here the child with id
        // recycler_item is sized, while onCreateViewHolder sizes the inflated root.
        final ViewGroup viewGroup = (ViewGroup) holder.itemView;
        // The size of the recycler_item child drives the card height, so its layout params are
        // edited in place and then assigned back.
        final View itemView = viewGroup.findViewById(R.id.recycler_item);
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        // height of one 16:9 thumbnail when three fit in a row
        int thumbItemHeight = (viewGroup.getWidth() - DensityUtil.dp2px(context, 20)) / 3 * 9 / 16;
        // Example at an item width of 1080 px and density 3 in state 2: the thumbnail height is
        // (1080 - 60) / 3 * 9 / 16 = 191. The height is then 120 + 382 + 30 + 210 = 742 px, which
        // is the header, two rows of thumbnails, a gap and the bottom. A width of 0 skips this, so
        // the height from onCreateViewHolder stays in place.
        if (cloudTokenInfo != null) {
            if (cloudTokenInfo.getCloudState() == 2) {
                if (viewGroup.getWidth() > 0) {
                    layoutParams.height = DensityUtil.dp2px(context, 40) + thumbItemHeight * 2 + DensityUtil.dp2px(context, 10) + DensityUtil.dp2px(context, 70);
                }
            } else {
                // Without thumbnails the height is fixed at 40 + 100 + 70 dp, which is 630 px at
                // density 3, whatever the width.
                layoutParams.height = DensityUtil.dp2px(context, 40) + DensityUtil.dp2px(context, 100) + DensityUtil.dp2px(context, 70);
            }
        }
        // Setting the params again asks for a new layout pass. When no token exists, this
        // reapplies the unchanged params.
        itemView.setLayoutParams(layoutParams);
    }

    @Override
    public CloudViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching, so the parent's layout params type is applied while the
        // height is left for this method to set.
        View itemView = inflater.inflate(R.layout.recycler_item_cloud_list2, parent, false);
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        int thumbItemHeight = (parent.getWidth() - DensityUtil.dp2px(context, 20)) / 3 * 9 /16;
        // Uses the same formula as onBindViewHolder, but from the parent's width. A missing token
        // leaves the height from the XML.
        final CloudTokenInfo cloudTokenInfo = DeviceManager.getInstance().getDeviceEntity(device.getDevId());
        if (cloudTokenInfo != null) {
            if (cloudTokenInfo.getCloudState() == 2) {
                layoutParams.height = DensityUtil.dp2px(context, 40) + thumbItemHeight * 2 + DensityUtil.dp2px(context, 10) + DensityUtil.dp2px(context, 70);
            } else {
                layoutParams.height = DensityUtil.dp2px(context, 40) + DensityUtil.dp2px(context, 100) + DensityUtil.dp2px(context, 70);
            }
        }
        itemView.setLayoutParams(layoutParams);
        return new CloudViewHolder(itemView);
    }

    /**
     * Can be set before or after binding, because card listeners read the field only when a tap
     * happens.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }
}
