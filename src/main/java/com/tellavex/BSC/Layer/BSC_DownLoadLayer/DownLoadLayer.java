/*
 * Lists downloaded contents in a horizontal scroll layer. Three top filters pick what is shown:
 * all items, a part view with movie and workbook sub-filters, or a town view that first loads a
 * list of town titles. loadCategory maps a Category to a numeric contents type and fetches on an
 * io thread. onItemsLoaded then splits the rows by touchAction, fills the adapter and switches the
 * empty-state images. Taps on tagged BSC_ImageView buttons reach onImageSelected, which dispatches
 * on the tag's type. In delete mode, items are picked one by one or by age (7 days, 30 days or
 * all), and deleteDays and selectedItems are handed to KidsWORLDGGHelper after a confirmation
 * dialog.
 */
package com.tellavex.BSC.Layer.BSC_DownLoadLayer;

import Bluepin.lib.NDKActivity;

import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.ChannelItem;
import app.content.ContentsLockStore;
import app.content.ContentsViewManager;
import app.content.ResourceUtils;
import app.content.SoundPlayer;
import app.core.ScreenMetrics;
import app.download.DownloadContentsManager;
import app.navigation.LayerNavigator;
import app.util.AppUtils;

import com.tellavex.BSC.Main.BSC_ScrollLayer;
import com.tellavex.kidsworld.common.KidsWORLDGGHelper;
import com.tellavex.kidsworldforgoogleplay.R;
import com.tellavex.ui.custom.BSC_ImageView;
import com.tellavex.ui.custom.SoundImageView;
import com.google.android.gms.common.util.CollectionUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.core.Single;

import io.reactivex.rxjava3.schedulers.Schedulers;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class DownLoadLayer extends BSC_ScrollLayer {

   /**
    * Top-row choice: PART shows the movie and workbook buttons, TOWN shows the town list, and ALL
    * loads every item at once.
    */
   enum FilterType { ALL, PART, TOWN }

   /**
    * What loadCategory fetches; it is mapped there to contents type 0 to 3 and also decides which
    * of the split lists onItemsLoaded keeps.
    */
   enum Category { ALL, WORKBOOK, MOVIE, TOWN }

   // 影像與按鈕
   SoundImageView allButton, townButton, partButton;
   SoundImageView movieButton, workbookButton;
   SoundImageView deleteButton, editButton;
   BSC_ImageView searchButton;
   BSC_ImageView deleteCloseButton, sevenDayButton, thirtyDayButton, allDeleteButton;
   BSC_ImageView deleteInfoText;
   ImageView emptyBgImage, emptySmallImage;

   // RecycleView
   private DownLoadAdapter downloadAdapter;
   private TownAdapter townAdapter;
   private RecyclerView townRecycler;

   // 狀態
   ArrayList<ChannelItem> selectedItems = new ArrayList<>();
   /**
    * While true, taps on content items toggle their selection instead of opening them.
    */
   public boolean deleteMode;
   /**
    * Selection mode for deletion: -1 is manual picking, 0 is every listed item, 7 or 30 is items
    * last accessed at least that many days ago; it picks the dialog text and is passed to the
    * delete call. The constructor's exitDeleteMode sets it to -1 before any use.
    */
   int deleteDays;
   /**
    * When set, onDestroy clears the list and reloads it according to the filter button that is
    * currently selected.
    */
   public boolean needsReload = false;
   /**
    * Once the edit hint has been hidden, by the timer or by entering delete mode, exitDeleteMode
    * does not show it again.
    */
   private boolean infoHidden = false;
   ImageView editInfoImage;


   /**
    * One subscription shared by all three loaders; each new load disposes the previous one, so a
    * pending result from an earlier filter never reaches the UI.
    */
   private Disposable loadDisposable;

   /**
    * Called on an io thread through loadByType; returns the manager's raw list for the numeric
    * type.
    */
   private static ArrayList fetchByType(int type) {
      return DownloadContentsManager.getInstance().getContentsByType(type);
   }
   private static ArrayList fetchByTown(String title) {
      return DownloadContentsManager
              .getInstance()
              .getContentsByTown(title);
   }
   private static java.util.List fetchTownList() {
      return DownloadContentsManager
              .getInstance()
              .getTownTitles();
   }

   /**
    * fromCallable runs the fetch on Schedulers.io() and delivers the list to onSuccess on the
    * Android main thread, after cancelling any load still in flight.
    */
   private void loadByType(int type, Consumer<ArrayList<ChannelItem>> onSuccess) {
      if (loadDisposable != null) loadDisposable.dispose();
      loadDisposable =
              Single.<ArrayList<ChannelItem>>fromCallable(() -> fetchByType(type))
                      .subscribeOn(Schedulers.io())
                      .observeOn(AndroidSchedulers.mainThread())
                      .subscribe(onSuccess);
   }

   /**
    * Same pattern as loadByType, keyed by a town title instead of a type.
    */
   private void loadByTown(String title, Consumer<ArrayList<ChannelItem>> onSuccess) {
      if (loadDisposable != null) loadDisposable.dispose();
      loadDisposable =
              Single.<ArrayList<ChannelItem>>fromCallable(() -> fetchByTown(title))
                      .subscribeOn(Schedulers.io())
                      .observeOn(AndroidSchedulers.mainThread())
                      .subscribe(onSuccess);
   }

   /**
    * Shares loadDisposable with the item loaders, so choosing TOWN cancels a pending item load and
    * a later item load cancels a pending title load.
    */
   private void loadTownList(Consumer<java.util.List<String>> onSuccess) {
      if (loadDisposable != null) loadDisposable.dispose();
      loadDisposable =
              Single.<java.util.List<String>>fromCallable(DownLoadLayer::fetchTownList)
                      .subscribeOn(Schedulers.io())
                      .observeOn(AndroidSchedulers.mainThread())
                      .subscribe(onSuccess);
   }

   /**
    * Dialog callback: only the "ACTION" answer, which is the action string given to
    * ShowDialogFromJava, deletes selectedItems with deleteDays; null or any other answer does
    * nothing.
    */
   private void confirmDelete(String r) {
      if (r == null) return;
      if (r.equals("ACTION")) {
         KidsWORLDGGHelper.DeleteDownLoadedContents(selectedItems, deleteDays);
      }
   }

   /**
    * Each sub-filter handler selects only its own button and loads that category.
    */
   private void onMovieClicked(SoundImageView s){
      updateFilterButtons(Category.MOVIE);
   }
   private void onWorkbookClicked(SoundImageView s){
      updateFilterButtons(Category.WORKBOOK);
   }
   /**
    * The delete button is a SoundImageView, so its taps arrive here instead of through the
    * "delete" branch of onImageSelected.
    */
   private void onDeleteClicked(SoundImageView s){
      showDeleteDialog();
   }

   /**
    * A tap on the filter that is already selected is ignored, so it does not reset the view or
    * reload.
    */
   private void onAllClicked(SoundImageView c) {
      if (!allButton.isSelected())
         applyFilter(FilterType.ALL);
   }

   private void onPartClicked(SoundImageView c) {
      if (!partButton.isSelected())
         applyFilter(FilterType.PART);
   }

   private void onTownClicked(SoundImageView c) {
      if (!townButton.isSelected())
         applyFilter(FilterType.TOWN);
   }

   /**
    * The town must be marked selected before loadCategory runs, because loadCategory reads the
    * name back through getSelectedName.
    */
   private void onTownItemClicked(int pos) {
      townAdapter.selectIndex(pos);
      townAdapter.notifyDataSetChanged();
      loadCategory(Category.TOWN);
   }

   /**
    * Runs 5 s after initViews; it returns early if the layer is no longer attached, and it sets
    * infoHidden so the hint stays hidden.
    */
   private void hideEditInfo() {
      try {
         if (!isAttachedToWindow()) {
            return;
         }
         editInfoImage.setVisibility(GONE);
         infoHidden = true;
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Same rule as confirmDelete; Objects.equals makes a null answer count as "no".
    */
   private void onDeleteDialogResult(String answer) {
      if (Objects.equals(answer, "ACTION")) {
         KidsWORLDGGHelper.DeleteDownLoadedContents(selectedItems, deleteDays);
      }
   }

   /**
    * Wraps each title in a TownItem and replaces the adapter's list; the cast assumes every
    * element is a String.
    */
   private void onTownListLoaded(java.util.List titles) {
      List<TownItem> items = new ArrayList<>();
      for (String t : (java.util.List<String>) titles)
         items.add(new TownItem(t));
      townAdapter.setItems(items);
      townAdapter.notifyDataSetChanged();
   }

   /**
    * Splits the loaded rows into video and quiz lists, keeps the ones the category wants, then
    * updates the adapter and the empty-state views.
    */
   private void onItemsLoaded(Category category, ArrayList list) {
      // 影片資料
      List<ChannelItem> items = new ArrayList<>();
      // 聽說資料
      List<ChannelItem> quiz = new ArrayList<>();
      // 加入一般模式資料
      List<ChannelItem> gotto = new ArrayList<>();

      if (!CollectionUtils.isEmpty(list)) {
         ArrayList<ChannelItem> typeItems = (ArrayList<ChannelItem>) list;


         for (ChannelItem item : typeItems) {
            // Rewrites each item's fileName in place with the density-specific path before
            // display.
            item.fileName = ResourceUtils.getdensityPath(item.fileName);
            // A touchAction of "movieplayer" marks a video; every other action counts as a quiz
            // item.
            if (item.touchAction.equals("movieplayer")) {
               items.add(item);
            }else {
               quiz.add(item);
            }
         }

         // Example: 3 videos and 2 quizzes give 2 rows for WORKBOOK, 3 for MOVIE, and 5 for ALL or
         // TOWN with the videos first.
         if (category == Category.WORKBOOK) {
            gotto.addAll(quiz);
         }else if (category == Category.MOVIE) {
            gotto.addAll(items);
         }else if (category == Category.ALL) {
            gotto.addAll(items);
            gotto.addAll(quiz);
         } else if (category == Category.TOWN) {
            gotto.addAll(items);
            gotto.addAll(quiz);
         }
      }

      downloadAdapter.setItems(gotto);
      downloadAdapter.notifyDataSetChanged();
      // The list is replaced, so the view goes back to the first item.
      recyclerView.scrollToPosition(0);

      // An empty ALL list shows the large empty background. Any other empty category shows the
      // small empty image, hides the edit hint and disables the edit button, since there is
      // nothing to delete.
      if (CollectionUtils.isEmpty(gotto)){
         if (category == Category.ALL) {
            emptyBgImage.setVisibility(VISIBLE);
            emptySmallImage.setVisibility(GONE);
         }else {
            emptyBgImage.setVisibility(GONE);
            emptySmallImage.setVisibility(VISIBLE);
            editInfoImage.setVisibility(GONE);
            editButton.setEnabled(false);
         }
      }else {
         emptyBgImage.setVisibility(GONE);
         emptySmallImage.setVisibility(GONE);
         editButton.setEnabled(true);
      }

      // At this point loadDisposable is the subscription that just delivered this result.
      loadDisposable.dispose();
   }

   /**
    * Does nothing while nothing is selected. The text follows deleteDays: -1 gives "selectclean",
    * 0 gives "allclean", and 7 or 30 formats "questionautoclean" with that number. The answer goes
    * to onDeleteDialogResult.
    */
   private void showDeleteDialog() {
      if (selectedItems.size() <= 0)
         return;

      String msg;

      if (deleteDays == -1) {
         msg = NDKActivity.getLocalizedString("selectclean");
      } else if (deleteDays == 0) {
         msg = NDKActivity.getLocalizedString("allclean");
      } else {
         msg = String.format(
                 NDKActivity.getLocalizedString("questionautoclean"),
                 deleteDays);
      }

      NDKActivity.ShowDialogFromJava(
              msg,
              1,
              "ACTION",
              this::onDeleteDialogResult,   // callback
              false
      );
   }

   /**
    * Movie and workbook are mutually exclusive: selecting one clears the other before its category
    * loads.
    */
   private void updateFilterButtons(Category category) {
      // 更新按鈕狀態
      boolean isMovie = (category == Category.MOVIE);
      boolean isWorkbook = (category == Category.WORKBOOK);
      movieButton.setSelected(isMovie);
      workbookButton.setSelected(isWorkbook);
      loadCategory(category);
   }

   /**
    * Resets both sub-filters and shows only the controls for the chosen filter. PART loads nothing
    * until movie or workbook is tapped. TOWN clears the old titles and fetches new ones, and items
    * load only once a town is picked. Editing is enabled only for ALL.
    */
   private void applyFilter(FilterType type) {
      allButton.setSelected(type == FilterType.ALL);
      townButton.setSelected(type == FilterType.TOWN);
      partButton.setSelected(type == FilterType.PART);
      movieButton.setSelected(false);
      workbookButton.setSelected(false);

      // 僅在 PART 模式下顯示這兩個按鈕
      movieButton.setVisibility((type == FilterType.PART) ? VISIBLE : GONE);
      workbookButton.setVisibility((type == FilterType.PART) ? VISIBLE : GONE);

      // 僅在 TOWN 模式下顯示小鄉列表
      townRecycler.setVisibility((type == FilterType.TOWN) ? VISIBLE : GONE);

      // 預設不顯示空圖
      emptySmallImage.setVisibility(GONE);
      if (type == FilterType.ALL) {
         //全部
         editButton.setEnabled(true);
         loadCategory(Category.ALL);
      } else if (type == FilterType.TOWN) {
//小鄉
         editButton.setEnabled(false);
         townAdapter.clearItems();
         loadTownList(this::onTownListLoaded);
      } else {
//部分
         editButton.setEnabled(false);
      }

   }
   /**
    * Maps the category to the manager's contents type: 0 video, 1 workbook, 2 everything, 3 town.
    */
   private void loadCategory(Category type) {
      int contentsType;

      // determine which type to load
      switch (type) {
         case WORKBOOK:
            // 聽說: 1
            contentsType = 1;
            break;
         case MOVIE:
            // 影片: 0
            contentsType = 0;
            break;
         case TOWN:
            // 小鄉: 3
            contentsType = 3;
            break;
         default:
            // 全部: 2
            contentsType = 2;
            break;
      }

      // fetch data asynchronously, then update UI
      Consumer onSuccess = (Consumer<ArrayList>) list -> onItemsLoaded(type, list);

      // Town content is fetched by the title currently selected in townAdapter, not by a numeric
      // type.
      if (contentsType == 3) {
         loadByTown(townAdapter.getSelectedName(), onSuccess);
      } else {
         loadByType(contentsType, onSuccess);
      }
   }

   /**
    * Swaps the normal controls for the delete group, hides the sub-filters and the town list,
    * starts with an empty selection and redraws the list.
    */
   private void enterDeleteMode() {
      deleteMode = true;
      findViewById(R.id.deleteGroup).setVisibility(VISIBLE);
      findViewById(R.id.normalGroup).setVisibility(GONE);
      editInfoImage.setVisibility(GONE);
      infoHidden = true;
      if (partButton.isSelected())
         findViewById(R.id.partGroup).setVisibility(GONE);
      townRecycler.setVisibility(GONE);
      selectedItems.clear();
      downloadAdapter.notifyDataSetChanged();
   }

   /**
    * Returns every delete control to its idle state: manual mode, day buttons off, delete
    * disabled. It then restores the sub-filter group or town list that belongs to the selected
    * filter. The constructor also calls it to set the initial state.
    */
   private void exitDeleteMode() {
      deleteMode = false;
      deleteDays = -1;
      sevenDayButton.setResourceIds(R.drawable.down_btn_select_7day_off, R.drawable.down_btn_select_7day_on);
      thirtyDayButton.setResourceIds(R.drawable.down_btn_select_30day_off, R.drawable.down_btn_select_30day_on);
      allDeleteButton.setResourceIds(R.drawable.down_btn_select_all_off, R.drawable.down_btn_select_all_on);
      deleteButton.setEnabled(false);
      findViewById(R.id.deleteGroup).setVisibility(GONE);
      findViewById(R.id.normalGroup).setVisibility(VISIBLE);
      if (!infoHidden) editInfoImage.setVisibility(VISIBLE);
      findViewById(R.id.partGroup).setVisibility(partButton.isSelected() ? VISIBLE : GONE);
      townRecycler.setVisibility(townButton.isSelected() ? VISIBLE : GONE);
      selectedItems.clear();
      downloadAdapter.notifyDataSetChanged();
   }

   /**
    * Selects the listed items whose last access is at least days ago. Example: with days 7, an
    * item at offset 10 is selected and one at offset 3 is not.
    */
   private void setDeleteItems(int days) {
      selectedItems.clear();
      for (int i = 0; i < downloadAdapter.getItems().size(); i++) {
         ChannelItem obj = (ChannelItem) downloadAdapter.getItems().get(i);
         int offset = AppUtils.getOffsetDay(obj.lastAccessTime);
         if (offset >= days) {
            selectedItems.add(obj);
         }
      }
   }

   /**
    * Redraws the list after the selection changes and re-checks whether delete can be pressed.
    */
   public void refresh() {
      downloadAdapter.notifyDataSetChanged();
      updateDeleteButton();
   }

   /**
    * Delete is enabled only while at least one item is selected.
    */
   public void updateDeleteButton() {
      deleteButton.setEnabled(selectedItems.size() != 0);
   }

   /**
    * initViews must run first, because exitDeleteMode and applyFilter use the views it binds. The
    * quick menu is hidden while this layer is open, and applyFilter(ALL) starts the first load.
    */
   public DownLoadLayer(Context context) {
      super(context, "bsc_downloadlayer");
      tag = "DownloadLayer";
      initViews();
      exitDeleteMode();
      ViewGroup vg = NDKActivity.m_QuickMenu;
      if (vg != null) {
         vg.setVisibility(View.GONE);
      }
      applyFilter(FilterType.ALL);
   }

   /**
    * Inflates the layout and binds the buttons. SoundImageView buttons get click listeners
    * directly, while BSC_ImageView buttons get a ChannelItem tag that onImageSelected dispatches
    * on.
    */
   public void initViews() {
      layoutView = View.inflate(getContext(), R.layout.downloadlayer, null);
      addView(layoutView);

      townButton = findViewById(R.id.buttonTown);
      partButton = findViewById(R.id.buttonPart);
      allButton = findViewById(R.id.buttonAll);
      // ALL is selected at start, matching the applyFilter(ALL) call in the constructor.
      allButton.setSelected(true);
      townButton.setSelected(false);
      partButton.setSelected(false);
      allButton.setOnSoundImageViewClickListener(this::onAllClicked);
      partButton.setOnSoundImageViewClickListener(this::onPartClicked);
      townButton.setOnSoundImageViewClickListener(this::onTownClicked);
      movieButton = findViewById(R.id.buttonMovie);
      workbookButton = findViewById(R.id.buttonWorkbook);
      movieButton.setSelected(false);
      workbookButton.setSelected(false);
      movieButton.setOnSoundImageViewClickListener(this::onMovieClicked);
      workbookButton.setOnSoundImageViewClickListener(this::onWorkbookClicked);

      //整體 List + space
      emptyBgImage = (ImageView) layoutView.findViewById(R.id.downloadlayer_empty_Bg);
      recyclerView = (RecyclerView) layoutView.findViewById(R.id.downloadlayer_scroll);
      recyclerView.setHorizontalScrollBarEnabled(false);
      // Downloaded items scroll horizontally.
      layoutManager = new LinearLayoutManager(NDKActivity.BSC_Activity, LinearLayoutManager.HORIZONTAL, false);
      recyclerView.setLayoutManager(layoutManager);
      downloadAdapter = new DownLoadAdapter(this);
      recyclerView.setAdapter(downloadAdapter);

      //小鄉List
      townRecycler = findViewById(R.id.townRecyclerView);
      townAdapter = new TownAdapter();
      townAdapter.setListener(this::onTownItemClicked);
      townRecycler.setAdapter(townAdapter);
      // Spacing for the town list, scaled by the screen's long side. With more than one town, the
      // first gets 96 on the left and the last 96 on the right, and every town after the first
      // gets 20 on the left. Example with 3 towns: 0 is left 96, 1 is left 20, 2 is left 20 and
      // right 96. A single town gets no spacing.
      townRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
         @Override
         public void getItemOffsets(
                 Rect outRect,
                 View view,
                 RecyclerView parent,
                 RecyclerView.State state) {
            int pos = parent.getChildAdapterPosition(view);
            RecyclerView.LayoutManager lm = townRecycler.getLayoutManager();
            int total = Objects.requireNonNull(lm).getItemCount();
            if (total > 1) {
               if (pos == 0) {
                  outRect.left = (int) ScreenMetrics.getinstance().scaleForLongSide(96f);
               } else if (pos == Objects.requireNonNull(lm).getItemCount() - 1) {
                  outRect.right = (int) ScreenMetrics.getinstance().scaleForLongSide(96f);
               }
            }
            if ((pos) > 0) {
               outRect.left = (int) ScreenMetrics.getinstance().scaleForLongSide(20f);
            }
         }
      });

      searchButton = layoutView.findViewById(R.id.searchButton);
      searchButton.setResourceIds(R.drawable.down_btn_search, -1);
      searchButton.useResIds = true;
      // scrollLayer links the button back to this layer so its taps arrive in onImageSelected.
      searchButton.scrollLayer = this;
      ChannelItem obj2 = new ChannelItem();
      obj2.type = "search";
      searchButton.setTag(obj2);

      BSC_ImageView backButton = layoutView.findViewById(R.id.backButton);
      backButton.setResourceIds(R.drawable.btn_back, -1);
      backButton.useResIds = true;
      backButton.scrollLayer = this;
      ChannelItem obj3 = new ChannelItem();
      obj3.type = "back";
      // Played by onImageSelected when the back button is tapped.
      obj3.soundPath = "/Data/sound/common_back.mp3";
      backButton.setTag(obj3);

      editButton = (SoundImageView) layoutView.findViewById(R.id.buttonEdit);
      editButton.setOnSoundImageViewClickListener(new SoundImageView.SoundImageClickListener() {
         @Override
         public void onSoundImageClick(SoundImageView view) {
            enterDeleteMode();
         }
      });

      // updateDeleteButton here starts the button disabled, because the selection is empty.
      deleteButton = (SoundImageView) layoutView.findViewById(R.id.buttonDelete);
      deleteButton.setOnSoundImageViewClickListener(this::onDeleteClicked);
      updateDeleteButton();

      deleteCloseButton = (BSC_ImageView) layoutView.findViewById(R.id.buttonDeleteClose);
      deleteCloseButton.setResourceIds(R.drawable.down_btn_edit_close, -1);
      deleteCloseButton.useResIds = true;
      deleteCloseButton.scrollLayer = this;
      obj2 = new ChannelItem();
      obj2.type = "close";
      deleteCloseButton.setTag(obj2);

      deleteInfoText = (BSC_ImageView) layoutView.findViewById(R.id.deleteInfoText);

      // The three day buttons are toggles handled in onImageSelected; their drawable pair shows on
      // or off.
      sevenDayButton = (BSC_ImageView) layoutView.findViewById(R.id.deleteDay7);
      sevenDayButton.setResourceIds(R.drawable.down_btn_select_7day_off, -1);
      sevenDayButton.useResIds = true;
      sevenDayButton.scrollLayer = this;
      obj2 = new ChannelItem();
      obj2.type = "7days";
      sevenDayButton.setTag(obj2);

      thirtyDayButton = (BSC_ImageView) layoutView.findViewById(R.id.deleteDay30);
      thirtyDayButton.setResourceIds(R.drawable.down_btn_select_30day_off, -1);
      thirtyDayButton.useResIds = true;
      thirtyDayButton.scrollLayer = this;
      obj2 = new ChannelItem();
      obj2.type = "30days";
      thirtyDayButton.setTag(obj2);

      allDeleteButton = (BSC_ImageView) layoutView.findViewById(R.id.deleteAll);
      allDeleteButton.setResourceIds(R.drawable.down_btn_select_all_off, -1);
      allDeleteButton.useResIds = true;
      allDeleteButton.scrollLayer = this;
      obj2 = new ChannelItem();
      obj2.type = "ALL";
      allDeleteButton.setTag(obj2);

      emptySmallImage = (ImageView) layoutView.findViewById(R.id.downloadlayer_empty_small);
      editInfoImage = (ImageView) layoutView.findViewById(R.id.imageEditInfo);
      // The edit hint disappears after 5000 ms through hideEditInfo.
      postDelayed(this::hideEditInfo, 5000L);
   }

   /**
    * Ignores taps while the layer is disabled, when the view has no tag, when startTime is -1, or
    * within 300 ms of the last handled tap.
    */
   @Override
   public void onImageSelected(BSC_ImageView img) {
      if (!isEnabled()) {
         return;
      }
      if (img.getTag() == null) {
         return;
      }

      ChannelItem obj = (ChannelItem) img.getTag();
      if (startTime == -1) {
         return;
      }
      if (SystemClock.elapsedRealtime() - startTime < 300L) {
         return;
      }
      if (obj.type.equals("image")) {
         return;
      }

      // Plays the tag's sound unless it is "default" or empty.
      if (!obj.soundPath.equals("default") && obj.soundPath.length() > 0)
         SoundPlayer.PlaySingleSound(obj.soundPath);

      if (obj.type.equals("contents")) {
         // Picking items by hand switches to manual mode, so deleteDays becomes -1 and all three
         // day buttons are shown off.
         if (deleteMode) {
            deleteDays = -1;

            if (selectedItems.contains(obj))
               selectedItems.remove(obj);
            else
               selectedItems.add(obj);

            sevenDayButton.setResourceIds(R.drawable.down_btn_select_7day_off, -1);
            thirtyDayButton.setResourceIds(R.drawable.down_btn_select_30day_off, -1);
            allDeleteButton.setResourceIds(R.drawable.down_btn_select_all_off, -1);
            downloadAdapter.refreshItem(obj);
            updateDeleteButton();
         } else if (ContentsLockStore.getInstance().isLocked(obj.category)) {
            NDKActivity.ShowDialog("lockedcategoryerror", 2, -1);
         } else {
            LayerNavigator.getinstance().loading = true;
            // Setting -1 here blocks all further taps; this branch returns before the reset at the
            // end of the method.
            startTime = -1;

            // Only the listed items with the same touchAction as the tapped one are passed on, and
            // the sub-layer opens at the tapped item's index. Example: tapping a video opens a
            // list of the videos only.
            ArrayList<ChannelItem> list = new ArrayList<>();
            for (int i = 0; i < downloadAdapter.getItems().size(); i++) {
               if (obj.touchAction.equals(((ChannelItem) downloadAdapter.getItems().get(i)).touchAction))
                  list.add((ChannelItem) downloadAdapter.getItems().get(i));
            }

            LayerNavigator.getinstance().openSubLayer(list, list.indexOf(obj), this, "bsc_downloadlayer", false);
            return;
         }
      } else if (obj.type.equals("back")) {
         // Disabling the layer stops further taps while navigation goes back.
         setEnabled(false);
         LayerNavigator.getinstance().goBack();
      } else if (obj.type.equals("search")) {
         // The current view is stored under this layer's name before the local search layer is
         // shown.
         ContentsViewManager.getinstance().putView(this, "bsc_downloadlayer");
         LayerNavigator.getinstance().showLayer(
                 "bsc_localfindlayer",
                 null
         );
      } else if (obj.type.equals("close")) {
         exitDeleteMode();
      } else if (obj.type.equals("7days")) {
         // A second tap on 7 days turns it off. Turning it on replaces the selection with items at
         // least 7 days old, or shows a message if there are none.
         if (deleteDays == 7)
            deleteDays = -1;
         else
            deleteDays = 7;

         thirtyDayButton.setResourceIds(R.drawable.down_btn_select_30day_off, -1);
         allDeleteButton.setResourceIds(R.drawable.down_btn_select_all_off, -1);

         if (deleteDays == 7) {
            setDeleteItems(7);

            if (selectedItems.size() == 0) {
               sevenDayButton.setResourceIds(R.drawable.down_btn_select_7day_off, -1);
               NDKActivity.ShowDialog(
                       String.format(NDKActivity.getLocalizedString("nohavedeletecontents"), 7),
                       2, -1);
            } else
               sevenDayButton.setResourceIds(R.drawable.down_btn_select_7day_on, -1);
         } else {
            sevenDayButton.setResourceIds(R.drawable.down_btn_select_7day_off, -1);
            selectedItems.clear();
         }
         refresh();
      } else if (obj.type.equals("30days")) {
         // Same toggle as 7 days, with a 30-day threshold.
         if (deleteDays == 30) {
            deleteDays = -1;
         } else {
            deleteDays = 30;
         }

         sevenDayButton.setResourceIds(R.drawable.down_btn_select_7day_off, -1);
         allDeleteButton.setResourceIds(R.drawable.down_btn_select_all_off, -1);

         if (deleteDays == 30) {
            setDeleteItems(30);

            if (selectedItems.size() == 0) {
               thirtyDayButton.setResourceIds(R.drawable.down_btn_select_30day_off, -1);
               NDKActivity.ShowDialog(
                       String.format(NDKActivity.getLocalizedString("nohavedeletecontents"), 30),
                       2, -1);
            } else
               thirtyDayButton.setResourceIds(R.drawable.down_btn_select_30day_on, -1);
         } else {
            thirtyDayButton.setResourceIds(R.drawable.down_btn_select_30day_off, -1);
            selectedItems.clear();
         }
         refresh();
      } else if (obj.type.equals("ALL")) {
         // Toggles delete-all mode: 0 selects every item in the adapter, and -1 clears the
         // selection.
         if (deleteDays == 0) {
            deleteDays = -1;
         } else {
            deleteDays = 0;
         }

         sevenDayButton.setResourceIds(R.drawable.down_btn_select_7day_off, -1);
         thirtyDayButton.setResourceIds(R.drawable.down_btn_select_30day_off, -1);

         if (deleteDays == 0) {
            allDeleteButton.setResourceIds(R.drawable.down_btn_select_all_on, -1);
            selectedItems.clear();
            selectedItems.addAll(downloadAdapter.getItems());
         } else {
            allDeleteButton.setResourceIds(R.drawable.down_btn_select_all_off, -1);
            selectedItems.clear();
         }
         refresh();
      } else if (obj.type.equals("delete")) {
         if (selectedItems.size() > 0) {
            String str = "";
            if (deleteDays == -1) {
               str = NDKActivity.getLocalizedString("selectclean");
            } else if (deleteDays == 0) {
               str = NDKActivity.getLocalizedString("allclean");
            } else {
               str = String.format(NDKActivity.getLocalizedString("questionautoclean"), deleteDays);
            }

            NDKActivity.ShowDialogFromJava(
                    str,
                    1,
                    "ACTION",
                    this::confirmDelete,   // callback
                    false
            );
         }
      }

      // Records the time for the 300 ms tap guard; the branch that opens a sub-layer returns
      // before this line, so startTime stays -1 and further taps stay blocked.
      startTime = SystemClock.elapsedRealtime();
   }

   /**
    * Always returns false, because the layer handles closing itself: nothing happens while
    * loading, in delete mode it leaves delete mode, and otherwise it navigates back.
    */
   @Override
   public boolean canClose() {
      if (LayerNavigator.getinstance().loading) {
         return false;
      }

      if (deleteMode) {
         exitDeleteMode();
         return false;
      }

      LayerNavigator.getinstance().goBack();

      return false;
   }

   /**
    * Also hides the helper's progress indicator when the intro popup is removed.
    */
   @Override
   public void removeIntroPopup() {
      super.removeIntroPopup();
      KidsWORLDGGHelper.hideProgressLoading();
   }

   /**
    * Always leaves delete mode. If needsReload is set, the list is cleared and reloaded by
    * checking the buttons in order: all, workbook, movie, town. PART with no sub-filter selected
    * falls through to loading ALL, while the buttons stay as they are.
    */
   @Override
   public void onDestroy() {
      exitDeleteMode();
      if (needsReload) {
         downloadAdapter.clearItems();
         downloadAdapter.notifyDataSetChanged();
         needsReload = false;

         // 根據現有的按鈕狀態重新呼叫正確的資料讀取流程
         // 如果「全部」被選中
         if (allButton.isSelected()) {
            loadCategory(Category.ALL);
         }
         // 如果「聽說」被選中
         else if (workbookButton.isSelected()) {
            loadCategory(Category.WORKBOOK);
         }
         // 如果「影片」被選中
         else if (movieButton.isSelected()) {
            loadCategory(Category.MOVIE);
         }
         else if (townButton.isSelected()) {
            loadCategory(Category.TOWN);
         }
         // 預設 fallback：以「全部」來讀取
         else {
            loadCategory(Category.ALL);
         }
      } else {
         if (downloadAdapter != null) {
            downloadAdapter.notifyDataSetChanged();
         }
      }


   }


}
