/*
 * Shows one device's media on three swipeable pages: record files searched on the device, local
 * recordings, and captured images in a three-column grid. initData reads the device from the
 * intent, sets the layout and starts the first record search; initViews then wires the tabs, the
 * pager and the paging scroll listener. initViews needs device and the content view, so it can
 * only work after initData. Each search reply goes through handleSearchResult, which fills
 * fileNames, feeds remoteAdapter and sets hasMore and lastTime. Scrolling to the end asks for the
 * next page from lastTime, and an edit mode on the image page allows multi-select deletion.
 */
package com.lanlafen;

import com.baoyz.actionsheet.ActionSheet;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.PagerAdapter;

import com.afollestad.materialdialogs.MaterialDialog;

import com.lanlafen.adapter.CaptureAdapter;
import com.lanlafen.adapter.LocalImageAdapter;
import com.lanlafen.adapter.RecordListAdapter;
import com.lanlafen.adapter.RemoteRecordAdapter;
import com.lanlafen.base.BaseActivity;
import com.lanlafen.core.DeviceCommands;
import com.lanlafen.core.JNat;
import com.lanlafen.core.device.DeviceInfo;
import com.lanlafen.core.device.DeviceManager;
import com.lanlafen.global.AppStorage;
import com.lanlafen.model.AppPreferences;
import com.lanlafen.model.LocalRecordDurationDb;
import com.lanlafen.model.VideoMarkDb;
import com.lanlafen.util.DensityUtil;
import com.lanlafen.util.DialogUtils;
import com.lanlafen.util.FileSorter;
import com.lanlafen.util.ToastUtil;
import com.lanlafen.widget.CircleProgressView;
import com.lanlafen.widget.JTabView;
import com.lanlafen.widget.JTopBar;
import com.lanlafen.widget.JViewPager;
import com.x.ifhome.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PlaybackListActivity extends BaseActivity
{


  JTabView tabView;

  JViewPager viewPager;

  LinearLayout editLayout;

  RelativeLayout deleteImageLayout;

  TextView selectNumberText;

  JTopBar topBar;

  DeviceInfo device;
  RecordPagerAdapter pagerAdapter;
  RemoteRecordAdapter remoteAdapter;
  RecordListAdapter fileAdapter;
  LocalImageAdapter localAdapter;
  CaptureAdapter captureAdapter;
  RecyclerView remoteRecyclerView;
  RecyclerView localRecyclerView;
  RecyclerView captureRecyclerView;
  CircleProgressView progressView;
  RelativeLayout searchLayout;
  LinearLayout noPermissionLayout;
  TextView searchTimeText;
  RelativeLayout noPromptLayout;
  TextView noPromptText;
  RelativeLayout markLayout;
  /**
   * True only between a picker search starting and its first successful reply; it makes
   * handleSearchResult clear fileNames instead of appending to it.
   */
  boolean searching;
  /**
   * Set when the last reply had at least one file. The scroll listener clears it before requesting
   * the next page, so repeated scroll events at the end send only one request.
   */
  boolean hasMore;
  /**
   * Start point in seconds for the next page, parsed from the last file of the latest reply; 0
   * after an empty reply.
   */
  long lastTime;
  /**
   * Every record name fetched since the last new search, built up page by page; shown by
   * remoteAdapter unless allMarked is set.
   */
  List<String> fileNames = new ArrayList<>();
  /**
   * Name of the record whose download was last confirmed.
   */
  String pendingFileName = "";

  /**
   * Progress dialog of the running LAN download; set to null once a result arrives so later
   * progress calls skip it.
   */
  MaterialDialog downloadDialog;



  /**
   * Channel used for every search: paging, the password retry and the picker searches. It stays 1
   * until a picker replaces it.
   */
  int channel = 1;

  /**
   * Runs the record-file searches, while eventSearcher only runs the version query; onDestroy
   * resets both.
   */
  DeviceCommands recordSearcher = new DeviceCommands();
  DeviceCommands eventSearcher = new DeviceCommands();
  boolean editMode;
  /**
   * When true the remote list shows the marked filenames from VideoMarkDb instead of fileNames;
   * each new search turns it off.
   */
  boolean allMarked;

  @Override
  protected void initViews()
  {
    tabView = findViewById(R.id.tabView);
    // The tab order matches the page order built by RecordPagerAdapter: remote records, local
    // records, then the image grid, at index 2.
    tabView.setTabs(new int[]{ R.string.media_tab_remote, R.string.media_tab_local,R.string.media_tab_capture });
    tabView.setTabViewListener(new JTabView.TabViewListener()
    {
      @Override
      public void onTabSelected(int i) {
        viewPager.setCurrentItem(i, true);
      }
    });
    editLayout = findViewById(R.id.layout_edit);
    deleteImageLayout = findViewById(R.id.layout_delete_image);
    selectNumberText = findViewById(R.id.text_select_number);
    deleteImageLayout.setOnClickListener(this);
    topBar = findViewById(R.id.topBar);
    topBar.setRightButtonHidden(true);
    topBar.setOnRightButtonClickListener(new JTopBar.TopBarClickListener()
    {
      @Override
      public void onClick(View view) {
        // The right button only shows on page 2, so edit mode only ever applies to the image grid
        // adapter.
        if(editMode)
        {
          editMode = false;
          // Paging is locked while selecting, so the selection cannot be left half-done on another
          // page.
          viewPager.setScrollEnable(true);
          localAdapter.setSelectMode(false);
          tabView.setVisibility(View.VISIBLE);
          editLayout.setVisibility(View.GONE);
          topBar.setRightButtonText(R.string.edit);
        }
        else
        {
          editMode = true;
          viewPager.setScrollEnable(false);
          // The counter starts again at "0/N", where N is the number of images now listed.
          selectNumberText.setText(context.getString(R.string.selected) + "(" + "0/" + localAdapter.getItemCount() + ")");
          localAdapter.setSelectMode(true);
          tabView.setVisibility(View.GONE);
          editLayout.setVisibility(View.VISIBLE);
          topBar.setRightButtonText(R.string.cancel);
        }
      }
    });
    pagerAdapter = new RecordPagerAdapter();
    viewPager = findViewById(R.id.viewPager);
    viewPager.setAdapter(pagerAdapter);
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
    {
      @Override
      public void onPageScrolled(int i, float v, int i1)
      {
      }
      @Override
      public void onPageSelected(int i)
      {
        // Every page change reloads local images and records and redraws the remote list, so files
        // added elsewhere appear when returning.
        tabView.setSelectedAnim(i);
        localAdapter.loadImages (device.getDeviceId());
        fileAdapter.loadRecords (device);
        remoteAdapter.notifyDataSetChanged ();
        // Only the image page offers the edit button; it is hidden and disabled on the other two.
        if (i == 2)
        {
          topBar.setRightButtonHidden (false);
          topBar.setRightButtonEnable (true);
        }
        else
        {
          topBar.setRightButtonHidden (true);
          topBar.setRightButtonEnable (false);
        }
      }
      @Override
      public void onPageScrollStateChanged(int i)
      {
      }
    });

    remoteRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
    {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState)
      {
        super.onScrollStateChanged(recyclerView, newState);
        GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        int lastItemPosition = gridLayoutManager.findLastVisibleItemPosition ();
      }



      // Pages through device records. When hasMore is set and the last visible row is the last of
      // fileNames, it asks for files from lastTime. For example, with 20 names loaded, reaching
      // position 19 sends one request.
      @Override
      public void onScrolled(RecyclerView recyclerView, int dx, int dy)
      {
        super.onScrolled(recyclerView, dx, dy);
        GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        int lastItemPosition = gridLayoutManager.findLastVisibleItemPosition();
        if (hasMore)
        {
          // Load the next page once the last item is reached
          if (lastItemPosition == fileNames.size() - 1)
          {
            hasMore = false;
            // lastTime is in seconds, so it is multiplied by 1000 to format it as milliseconds.
            Log.e("my", lastTime + " " + DensityUtil.formatTimestamp(context, (lastTime * 1000), "yyyy/MM/dd HH:mm:ss"));
            recordSearcher.getDeviceRecordFiles (device.getDeviceId(), device.getPassword(), lastTime, channel, new DeviceCommands.RecordFilesCallback()
            {
              @Override
              public void onRecordFiles (
                String deviceId,
                int errCode,
                List< String > recordFiles,
                boolean moreFiles
              )
              {
                handleSearchResult(deviceId, errCode, recordFiles, moreFiles);
              }
            });
          }
        }
      }
    });
  }

  /**
   * Sets up the window, the device and the first search; initViews relies on what is set here.
   */
  @Override
  protected void initData()
  {
    Window window = getWindow();
    // Show over the lock screen and keep the screen on
    window.addFlags(
      WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    window.addFlags(
      WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    // The caller must pass a DeviceInfo as the "device" extra; the rest of the activity
    // dereferences it.
    device = (DeviceInfo) getIntent().getSerializableExtra("device");

    setContentView(R.layout.activity_playback_list);

    // Opening this screen clears both unread counters for the device.
    AppPreferences.getInstance().setLocalRecordUnreadCount(context, device.getDeviceId(), 0);
    AppPreferences.getInstance().setLocalImageUnreadCount(context, device.getDeviceId(), 0);

    // The first search starts from the current time, converted from milliseconds to seconds, on
    // channel 1.
    recordSearcher.getDeviceRecordFiles(device.getDeviceId(), device.getPassword(), (System.currentTimeMillis() / 1000), channel, new DeviceCommands.RecordFilesCallback()
    {
      @Override
      public void onRecordFiles(
        String deviceId,
        int errCode,
        List<String> recordFiles,
        boolean moreFiles
      )
      {
        handleSearchResult(deviceId, errCode, recordFiles, moreFiles);
      }
    });
    // On success the parsed firmware version is stored as the device's value in DeviceManager;
    // errors are ignored.
    eventSearcher.getDeviceVersion(device.getDeviceId(), device.getPassword(), new DeviceCommands.DeviceVersionCallback()
    {
      @Override
      public void onResult(
        String deviceId,
        int errCode,
        int deviceType,
        String version,
        int accessLevel,
        boolean bound,
        long previewSupport
      )
      {
        if(errCode == 0)
        {
          DeviceManager.getInstance().setDeviceValue(device.getDeviceId(), JNat.getInstance().parseVersion(version));
        }

      }
    });


  }


  /**
   * Handles three clicks: deleting the selected images, toggling the marked-only view, and
   * starting a new dated search.
   */
  @Override
  public void onClick(View v)
  {
    switch (v.getId())
    {
      case R.id.layout_delete_image:
        // With nothing selected the delete tap does nothing.
        if(localAdapter.getSelectedCount() > 0)
        {
          DialogUtils.showConfirmDialog(context, R.string.delete_image, R.string.sure_to_delete_selected_image, R.string.sure, R.string.cancel, new DialogUtils.ConfirmListener()
          {
            @Override
            public void onConfirm()
            {
              // After deleting, the images are reread and the counter rebuilt, so both numbers
              // match the new list.
              localAdapter.deleteSelected();
              localAdapter.loadImages (device.getDeviceId());
              selectNumberText.setText(context.getString(R.string.selected) + "(" + localAdapter.getSelectedCount() + "/" + localAdapter.getItemCount() + ")");
            }
          });
        }
        break;

      case R.id.layout_mark:
        // The mark icon is the first child of markLayout.
        ImageView markIcon = (ImageView)markLayout.getChildAt(0);
        if (!allMarked)
        {
          allMarked = true;
          markIcon.setImageResource(R.drawable.ic_marked);
          // Only the adapter's records are swapped. fileNames stays intact, so toggling back
          // restores the fetched list without a new search.
          remoteAdapter.setRecords(VideoMarkDb.listFilenames(context, device.getDeviceId()));
        }
        else
        {
          allMarked = false;
          markIcon.setImageResource(R.drawable.ic_unmark);
          remoteAdapter.setRecords(fileNames);
        }
        break;

      case R.id.layout_search:
        // Multi-channel device types pick a channel as well
        if (device.getType() == 4 || device.getType() == 6 ||
          device.getType() == 13 || device.getType() == 14)

        {
          // The picker mode is 4 for types 4 and 13, 9 for type 6 and 16 for type 14.
          int nvrMode = 4;
          if (device.getType() == 6) nvrMode = 9;
          else if (device.getType() == 14) nvrMode = 16;
          DialogUtils.showNvrDateTimePicker(context, nvrMode, new DialogUtils.DateTimeSelectListener()
          {
            @Override
            public void onDateTimeSelected(int channel, long timestamp)
            { remoteRecyclerView.setVisibility(View.GONE);
              progressView.setVisibility(View.VISIBLE);
              allMarked = false;
              ((ImageView)markLayout.getChildAt(0)).setImageResource(R.drawable.ic_unmark);
              // The label shows the chosen channel number, or the all-channels text when the
              // channel is 0 or less.
              searchTimeText.setText(context.getResources().getString(R.string.search_start_from) + " " + DensityUtil.formatTime(context, timestamp) + " - " + context.getString(R.string.channel) +
                              ":" + (channel > 0 ? channel : context.getString(R.string.all_channel)));
              Log.e("JGetter", timestamp + " ~~~ " + System.currentTimeMillis());
              searching = true;
              PlaybackListActivity.this.channel = channel;
              // The picker timestamp is in milliseconds and the device search takes seconds, hence
              // the division by 1000.
              recordSearcher.getDeviceRecordFiles(device.getDeviceId(), device.getPassword(), (timestamp / 1000), PlaybackListActivity.this.channel, new DeviceCommands.RecordFilesCallback()
              {
                @Override
                public void onRecordFiles(
                        String deviceId,
                        int errCode,
                        List< String > recordFiles,
                        boolean moreFiles
                )
                {
                  handleSearchResult(deviceId, errCode, recordFiles, moreFiles);
                }
              });
            }
          });
        }
        else
        {
          // Single-channel devices get a date picker only; the channel it reports is still stored
          // and used for later searches.
          DialogUtils.showDateTimePicker(context, new DialogUtils.DateTimeSelectListener()
          {
            @Override
            public void onDateTimeSelected(int channel, long timestamp)
            {
              remoteRecyclerView.setVisibility(View.GONE);
              progressView.setVisibility(View.VISIBLE);
              allMarked = false;
              ((ImageView)markLayout.getChildAt(0)).setImageResource(R.drawable.ic_unmark);
              searchTimeText.setText(context.getResources().getString(R.string.search_start_from) + " " + DensityUtil.formatTime(context, timestamp));
              Log.e("my", timestamp + "  " + System.currentTimeMillis());
              searching = true;
              PlaybackListActivity.this.channel = channel;
              recordSearcher.getDeviceRecordFiles(device.getDeviceId(), device.getPassword(), (timestamp / 1000), PlaybackListActivity.this.channel, new DeviceCommands.RecordFilesCallback()
              {
                @Override
                public void onRecordFiles(
                        String deviceId,
                        int errCode,
                        List< String > recordFiles,
                        boolean moreFiles
                )
                {
                  handleSearchResult(deviceId, errCode, recordFiles, moreFiles);
                }
              });
            }
          });
        }
    }

  }

  /**
   * Both searchers are reset, and the download callback set when a download is confirmed is
   * removed.
   */
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    recordSearcher.reset();
    eventSearcher.reset();
    JNat.getInstance().setLanDownloadCallback(null);
  }

  /**
   * Asks JNat to refresh LAN devices. In marked mode the marked list is reread from VideoMarkDb,
   * so marks changed while away are shown.
   */
  @Override
  public void onResume()
  {
    super.onResume();
    JNat.getInstance().refreshLanDevices();
    if (allMarked)
    {
      List<String> markList = VideoMarkDb.listFilenames (context, device.getDeviceId());
      remoteAdapter.setRecords (markList);
    }
    remoteAdapter.notifyDataSetChanged();
  }

  /**
   * Receives every record-search reply: the first search, paging, picker searches and password
   * retries. Files are sorted before anything else. Error code 0 loads them, 2 asks for a new
   * password, 8 shows the no-permission view, and any other code shows a failure toast.
   */
  public void handleSearchResult(String deviceId, int errCode, List<String> recordFiles, boolean moreFiles)
  {

    if (recordFiles != null)
    {
      FileSorter.sortByFileTime (recordFiles);
    }

    if(errCode == 0)
    {
      if (searching)
      {
        searching = false;
        // Only a new search clears the list; paging replies fall through and append.
        fileNames.clear();
      }
      progressView.setVisibility(View.GONE);
      remoteRecyclerView.setVisibility(View.VISIBLE);
      fileNames.addAll(recordFiles);
      // Download is always off for the multi-channel types; for the others it follows the reply's
      // moreFiles flag.
      if (device.getType() == 13 || device.getType() == 4 ||
                      device.getType() == 6 || device.getType() == 14)
      {
        remoteAdapter.setDownloadEnabled (false);
      }
      else remoteAdapter.setDownloadEnabled (moreFiles);
      // In marked mode the new files are stored but not shown, so the marked view is not
      // overwritten.
      if (!allMarked) remoteAdapter.setRecords(fileNames);
      long timestamp = 0;
      // The last sorted file sets lastTime. For example, a page of 10 files takes its next start
      // time from file 10. An empty page stops paging and sets lastTime to 0.
      if(recordFiles.size() > 0)
      {
        hasMore = true;
        String lastRecord= recordFiles.get(recordFiles.size() - 1);
        timestamp = DensityUtil.parseFileTime(context, lastRecord);

      }
      else hasMore = false;
      lastTime = timestamp;

    }
    // Wrong device password
    else if(errCode == 2)
    {
      // The entered password is saved to the device and through DeviceManager, then the search is
      // retried from the current time. searching is not set, so the results are appended to
      // fileNames.
      DialogUtils.showInputDialogWithCancel(context, context.getString(R.string.error_device_password),context.getString(R.string.input_correct_device_password), "", new DialogUtils.InputConfirmListener()
      {
        @Override
        public void onInputConfirmed(String input)
        {
          device.setPassword(input);
          DeviceManager.getInstance().updateDevice(device);
          recordSearcher.getDeviceRecordFiles(device.getDeviceId(), device.getPassword(), (System.currentTimeMillis() / 1000), channel, new DeviceCommands.RecordFilesCallback()
          {
            @Override
            public void onRecordFiles(
              String deviceId,
              int errCode,
              List<String> recordFiles,
              boolean moreFiles
            )
            {
              handleSearchResult(deviceId, errCode, recordFiles, moreFiles);
            }
          });
        }
      }, new DialogUtils.CancelListener()
      {
        @Override
        public void onCancel()
        {

        }
      });

    }
    // No permission to search records
    else if(errCode == 8)
    {
      // The progress view is hidden, but the recycler view stays as the search left it.
      noPermissionLayout.setVisibility(View.VISIBLE);
      progressView.setVisibility(View.GONE);
    }
    else
    {
      ToastUtil.showShort(context, R.string.operator_failed);
    }


  }



  /**
   * Builds the three pages once, in its constructor, and keeps them in pageViews. It creates the
   * activity's adapters and remote views as it does so. Any exception during setup is only
   * printed, and the pages built so far stay.
   */
  private class RecordPagerAdapter extends PagerAdapter
  {

    /**
     * The index in this list is the page index the ViewPager asks for.
     */
    List<View> pageViews = new ArrayList<>();
    GridLayoutManager remoteLayoutManager;
    GridLayoutManager fileLayoutManager;
    GridLayoutManager captureLayoutManager;

    public RecordPagerAdapter()
    {
      try
      {
        LayoutInflater inflater = LayoutInflater.from(context);
        fileAdapter = new RecordListAdapter(context);
        remoteAdapter = new RemoteRecordAdapter (context, device );
        localAdapter = new LocalImageAdapter(context, device.getDeviceId());
        captureAdapter = new CaptureAdapter(context, device);
        localAdapter.setListener(new LocalImageAdapter.LocalImageListener()
        {

          @Override
          public void onImageLongClick(View view, int position, final String fileName, final Bitmap bitmap)
          {
            // Saving to the album is only offered on API 26 and above; on lower versions a long
            // press does nothing.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
              ActionSheet.createBuilder(context, getSupportFragmentManager()).setCancelButtonTitle(R.string.cancel).setOtherButtonTitles(context.getString(R.string.save_picture_to_album)).setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
                @Override
                public void onOtherButtonClick(ActionSheet bottomDialog, int position) {
                  DensityUtil.saveImageToAlbum (context, fileName, bitmap);
                }

                @Override
                public void onDismiss(ActionSheet bottomDialog, boolean by_cacel) {}
              }).show();
            }
          }

          @Override
          public void onSelectionChanged(int selectedCount)
          {
            selectNumberText.setText(context.getString(R.string.selected) + "(" + selectedCount + "/" + localAdapter.getItemCount() + ")");
          }

          @Override
          public void onImageClick(View view, int position)
          {
            // The detail screen gets the tapped position and the device id, so it can list the
            // same images.
            Intent intent = new Intent(context, LocalImageDetailActivity.class);
            intent.putExtra("position", position);
            intent.putExtra("deviceID", device.getDeviceId());
            context.startActivity(intent);
          }
        });

        View remoteLayout = inflater.inflate(R.layout.pager_item_remote_record, null);
        searchTimeText = remoteLayout.findViewById(R.id.text_search_time);
        noPermissionLayout = remoteLayout.findViewById(R.id.layout_no_permission);
        noPromptLayout = remoteLayout.findViewById(R.id.layout_no_prompt);
        noPromptText = remoteLayout.findViewById(R.id.text_no_prompt);
        // Multi-channel types show channel 1 in the first label, matching the initial value of
        // channel.
        if (device.getType() == 4 || device.getType() == 6 ||
                device.getType() == 14 || device.getType() == 13)
        {
          searchTimeText.setText(context.getResources().getString(R.string.search_start_from) + " " + DensityUtil.formatTime(context, System.currentTimeMillis()) + " - " + context.getString(R.string.channel) + ":1");
        }
        else searchTimeText.setText(context.getResources().getString(R.string.search_start_from) + " " + DensityUtil.formatTime(context, System.currentTimeMillis()));
        // The prompt stays visible only while the preference is true. Tapping its text sets it
        // false for good and hides the prompt.
        if (!AppPreferences.getInstance().isNoPromptSearchRecord(context)) {
          noPromptLayout.setVisibility(View.GONE);
        }
        noPromptText.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            AppPreferences.getInstance().setNoPromptSearchRecord(context, false);
            noPromptLayout.setVisibility(View.GONE);
          }
        });
        markLayout = remoteLayout.findViewById(R.id.layout_mark);
        // Mark and search taps go to the activity's onClick.
        markLayout.setOnClickListener(PlaybackListActivity.this);
        searchLayout = remoteLayout.findViewById(R.id.layout_search);
        searchLayout.setOnClickListener(PlaybackListActivity.this);
        progressView = remoteLayout.findViewById(R.id.progressView);
        remoteRecyclerView = remoteLayout.findViewById(R.id.recyclerView);
        remoteRecyclerView.addItemDecoration(new DividerDecoration ());
        remoteLayoutManager = new GridLayoutManager (context, 1);
        remoteRecyclerView.setLayoutManager(remoteLayoutManager);
        remoteRecyclerView.setAdapter(remoteAdapter);
        pageViews.add(remoteLayout);

        localRecyclerView = new RecyclerView(context);
        localRecyclerView.addItemDecoration(new DividerDecoration ());
        fileLayoutManager = new GridLayoutManager (context, 1);
        localRecyclerView.setLayoutManager(fileLayoutManager);
        localRecyclerView.setAdapter(fileAdapter);
        pageViews.add(localRecyclerView);
        captureRecyclerView = new RecyclerView(context);
        // Three columns, with spacing set per column by GridSpacingDecoration.
        captureRecyclerView.addItemDecoration(new GridSpacingDecoration ());
        captureLayoutManager = new GridLayoutManager (context, 3);
        captureRecyclerView.setLayoutManager(captureLayoutManager);
        captureRecyclerView.setAdapter(localAdapter);
        pageViews.add(captureRecyclerView);
        // Local recordings are loaded once here; page changes reload them later.
        fileAdapter.loadRecords (device);

        fileAdapter.setListener(new RecordListAdapter.RecordActionListener()
        {
          @Override
          public void onDelete(View view, String fileName, File file)
          {
            // onDelete confirms and deletes the local record. The duration entry goes first, then
            // the file, then the list is reread.
            DialogUtils.showConfirmTextDialog(context, context.getString(R.string.delete_record_file), context.getString(R.string.sure_to_delete) + " " + fileName + "?", context.getString(R.string.sure), context.getString(R.string.cancel), new DialogUtils.ConfirmListener()
            {
              @Override
              public void onConfirm()
              {
                LocalRecordDurationDb localRecordDurationDb = new LocalRecordDurationDb(context);
                localRecordDurationDb.deleteEntry(file);
                file.delete();
                fileAdapter.loadRecords (device);
              }
            });
          }

          @Override
          public void onItemLongClick(View view, final String fileName, final File file) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
              ActionSheet.createBuilder(context, getSupportFragmentManager()).setCancelButtonTitle(R.string.cancel).setOtherButtonTitles(context.getString(R.string.save_video_to_album)).setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
                @Override
                public void onOtherButtonClick(ActionSheet bottomDialog, int position) {
                  DensityUtil.saveVideoToAlbum (context, fileName, file);

                }

                @Override
                public void onDismiss(ActionSheet bottomDialog, boolean by_cacel) {}
              }).show();
            }

          }
        });
        remoteAdapter.setListener(new RemoteRecordAdapter.RemoteRecordListener() {
                @Override
                public void onDownloadClicked(View view, int position, File file)
                {
                  if(file != null)
                  {
                    Intent intent = new Intent(context, Mp4PlayActivity.class);
                    intent.putExtra("file", file);
                    context.startActivity(intent);
                  }
                  else
                  {
                    // In marked mode the adapter lists the marked filenames, so position indexes that list.
                    final String recordName = allMarked ? VideoMarkDb.listFilenames(context, device.getDeviceId()).get(position) : fileNames.get(position);
                    DialogUtils.showConfirmTextDialog(context, context.getString(R.string.download_record_file), context.getString(R.string.sure_to_download_record_file) + " " + DensityUtil.getFileDisplayName(context, recordName) + "?", context.getString(R.string.sure), context.getString(R.string.cancel), new DialogUtils.ConfirmListener() {
                      @Override
                      public void onConfirm() {
                        pendingFileName = recordName;

                        downloadDialog = DialogUtils.showDownloadDialogWithMessage(context, DensityUtil.getFileDisplayName(context, recordName));
                        downloadDialog.setProgress(0);
                        downloadDialog.setCancelable(false);
                        // The local name is the device id, the record time in milliseconds and the
                        // suffix, joined by underscores. For example, device "D1" with a parsed
                        // time of 42 gives "D1_42000_" followed by the suffix.
                        String fileName = device.getDeviceId() + "_"
                                + DensityUtil.parseFileTime(context, recordName) * 1000
                                + "_" + DensityUtil.getFileSuffix(context, recordName);
                        // The callback is registered before the download starts, so no progress or
                        // result is missed.
                        JNat.getInstance().setLanDownloadCallback(new JNat.LanDownloadCallback() {
                          @Override
                          public void onProgress(int deviceId, int progress) {
                            if (downloadDialog != null && downloadDialog.isShowing()) {
                              downloadDialog.setProgress(progress);
                            }

                          }

                          @Override
                          public void onResult(int deviceId, int result) {
                            // The dialog is closed and cleared before the result is shown, so a
                            // late progress call finds no dialog.
                            if (downloadDialog != null) {
                              downloadDialog.dismiss();
                              downloadDialog = null;
                            }
                            // A failure shows its result code; a success shows the download
                            // directory.
                            String tip = (result != 0) ? (context.getString(R.string.record_file_download_failed) + ":" + result)
                                    : (context.getString(R.string.record_file_download_success) + " " + AppStorage.getDownloadDir());
                            DialogUtils.showPromptMessageDialog(context, tip, null);
                            remoteAdapter.notifyDataSetChanged();
                          }
                        });
                        JNat.getInstance().startLanDownloadRecord(device.getDeviceId(), device.getPassword(), recordName, fileName);
                      }
                    });
                  }
                }
              });

      } catch (Exception e) {
        e.printStackTrace();
      }
    }




    // Destroy the items of a view which exceed the max count
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      // The view is detached but stays in pageViews, so instantiateItem can attach the same view
      // again.
      container.removeView(pageViews.get(position));
    }

    // Return the count of views
    @Override
    public int getCount() {
      // The number of pages the constructor managed to build.
      return pageViews.size();
    }

    @Override
    public int getItemPosition(Object object) {
      return super.getItemPosition(object);
    }


    // Create the items of a view and add then to a ViewGroup
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      // Pages are never inflated here; the view built for this position is attached and used as
      // its own key.
      container.addView(pageViews.get(position));
      return pageViews.get(position);
    }

    // Judge whether the key is equals to obj
    @Override
    public boolean isViewFromObject(View view, Object obj) {
      return view == obj;
    }

  }

  /**
   * Leaves a 1-pixel gap under every row, which shows as a divider line between items.
   */
  private class DividerDecoration extends RecyclerView.ItemDecoration
  {
    @Override
    public void getItemOffsets(
      Rect outRect,
      View view,
      RecyclerView parent,
      RecyclerView.State state
    )
    {
      super.getItemOffsets(outRect, view, parent, state);
      outRect.set(0, 0, 0, 1);
    }
  }

  /**
   * Spaces the three-column image grid. Each item gets 5dp on top; its column, taken from position
   * % 3, gets 5dp on the outer edge and 2dp on the inner side, so neighbours are 4dp apart. For
   * example, position 4 is column 1 and gets 2dp on both sides. A view with no adapter position
   * gives -1, which matches no case, so only the top offset is set.
   */
  private class GridSpacingDecoration extends RecyclerView.ItemDecoration
  {
    @Override
    public void getItemOffsets(
      Rect outRect,
      View view,
      RecyclerView parent,
      RecyclerView.State state
    )
    {
      super.getItemOffsets(outRect, view, parent, state);
      int position = parent.getChildAdapterPosition (view);
      outRect.top = DensityUtil.dpToPx (context, 5);
      switch (position % 3)
      {
        case 0:
          outRect.left = DensityUtil.dpToPx (context, 5);
          outRect.right = DensityUtil.dpToPx (context, 2);
          break;
        case 1:
          outRect.left = DensityUtil.dpToPx (context, 2);
          outRect.right = DensityUtil.dpToPx (context, 2);
          break;
        case 2:
          outRect.left = DensityUtil.dpToPx (context, 2);
          outRect.right = DensityUtil.dpToPx (context, 5);
          break;
      }

    } }



}
