/*
 * Runs a search screen where the user types a keyword, posts it with the device client id and any
 * session ids to a combined search endpoint, and shows two horizontal result rows, towns and
 * contents, plus a row of stored recent words. Results live in shared item lists that the row
 * adapters are built on, so every change to a list is followed by an adapter notify. Trailing
 * load_next_town and load_next_contents marker items trigger paged loads that advance townOffset
 * and contentsOffset. Tapping a content item copies either the movie or the other-content sublist,
 * may append a marker after a preview count request, and hands the list to the layer navigator.
 * Small helpers toggle the keyboard, the no-result view and the count labels, and all of them need
 * the views that initLayout binds.
 */
package com.tellavex.BSC.Layer.BSC_SearchLayer;

import Bluepin.lib.NDKActivity;

import app.core.ScreenMetrics;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.content.ButtonListenerHolder;
import app.content.ContentsLockStore;
import app.content.ContentsViewManager;
import app.content.ResourceUtils;
import app.content.SoundPlayer;
import app.download.FavoriteManager;
import app.navigation.LayerNavigator;
import app.remote.AppRepository;
import app.util.AppUtils;
import app.util.Logger;

import com.tellavex.BSC.Layer.BSC_LocalFindLayer.SearchWordAdapter;
import com.tellavex.BSC.Main.BSC_ScrollLayer;
import com.tellavex.BSC.Util.BSC_Button;
import com.tellavex.kidsworld.common.KidsWORLDGGHelper;
import com.tellavex.kidsworldforgoogleplay.R;
import com.tellavex.ui.custom.BSC_ImageView;

import app.model.ChannelItem;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class BSC_SearchLayer extends BSC_ScrollLayer  implements View.OnClickListener {

    BSC_Button searchButton;
    BSC_Button deleteButton;
    EditText searchInput;

    InputMethodManager inputMethodManager;

    /**
     * Backing list of the town row. It is assigned only in the constructor, so the adapter always
     * sees the same list object, and it is changed in place.
     */
    ArrayList<ChannelItem> townItems;
    RecyclerView.Adapter townAdapter;
    RecyclerView townRecyclerView;
    RecyclerView.LayoutManager townLayoutManager;
    /**
     * Backing list of the contents row, in server order. It holds movie and other items together,
     * plus any trailing load_next_contents marker or a single empty placeholder.
     */
    ArrayList<ChannelItem> contentsItems;
    RecyclerView contentsRecyclerView;
    RecyclerView.LayoutManager contentsLayoutManager;
    ContentsScrollAdapter contentsAdapter;
    private RecyclerView searchRecyclerView;
    private SearchWordAdapter searchWordAdapter;
    ImageView noResultView;
    ImageView notFoundImage;

    /**
     * Contents items whose touchAction is movieplayer; openContent copies this list to build what
     * the player sub layer receives.
     */
    ArrayList<ChannelItem> movieItems;

    /**
     * All other contents items, kept apart from movieItems so a tapped item's index is looked up
     * only among items of its own kind.
     */
    ArrayList<ChannelItem> otherContentsItems;

    TextView townCountInfo;
    TextView contentsCountInfo;

    /**
     * Keyword of the results now on screen. search skips a request for the same word, so resets
     * clear it so that the same word can be searched again.
     */
    String keyword;
    TextView infoText;
    ImageView findImage;

    /**
     * Number of town results fetched so far, sent as the offset of the next town page. search
     * resets it to 0, and it is advanced only after appendItems has run.
     */
    int townOffset;
    /**
     * Same as townOffset, for the contents row and loadMoreContents.
     */
    int contentsOffset;
    /**
     * String form of 30, the same literal that the search requests in this class pass alongside
     * their JSON body.
     */
    public static final String LOADSIZE="30";

    /**
     * The four item lists must exist before initLayout runs, because initLists hands them to the
     * row adapters. canHandle(null) always returns true and its result is discarded.
     */
    public BSC_SearchLayer(Context context, String bmmUrl){

        super(context, bmmUrl);

        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // This layer becomes the current button listener, so onClick receives the taps that arrive
        // through ButtonListenerHolder.
        ButtonListenerHolder.setCurrentButtonListener(this);

        tag = "ServerSearchLayer";
        keyword = "";
        townItems = new ArrayList<>();
        contentsItems = new ArrayList<>();
        movieItems = new ArrayList<>();
        otherContentsItems = new ArrayList<>();

        initLayout();

        canHandle(null);
    }


    /**
     * A pos of -1 asks for a full refresh, and any other value refreshes that one position. The
     * call holds the adapter object's lock, the same monitor onDestroy uses, and does nothing
     * before initContentsList has created the adapter.
     */
    public void notifyContentsAdapter(int pos) {
        if (contentsAdapter != null) {
            synchronized (contentsAdapter) {
                if (pos == -1) {
                    contentsAdapter.notifyDataSetChanged();
                } else {
                    contentsAdapter.notifyItemChanged(pos);
                }
            }
        }
    }


    /**
     * Town counterpart of notifyContentsAdapter: -1 refreshes everything, any other pos refreshes
     * one item, and the call is a no-op until initTownList has run.
     */
    public void notifyTownAdapter(int pos) {
        if (townAdapter != null) {

            synchronized (townAdapter) {
                if (pos == -1) {
                    townAdapter.notifyDataSetChanged();
                } else {
                    townAdapter.notifyItemChanged(pos);
                }
            }
        }
    }

    /**
     * Puts the screen back in its idle state when the input becomes empty: search button image
     * off, delete button hidden and disabled, idle prompt shown, result rows hidden, count labels
     * hidden. Clearing keyword lets a later search for the previous word pass the equality check
     * in search.
     */
    public void resetSearchState(){
        searchButton.setBackgroundResource(R.drawable.down_searchbar_btn_search_off);

        deleteButton.setVisibility(View.INVISIBLE);
        deleteButton.setEnabled(false);
        setNoResult(false);
        setEnableRecycleViews(false);
        setCountInfo(false,0,0);
        keyword = "";
    }

    /**
     * Needs layoutView already inflated by initLayout. The delete button stays hidden and disabled
     * until the input has text, and both no-result images start GONE.
     */
    public void initButtons(){

        searchButton = (BSC_Button)layoutView.findViewById(R.id.searchlayer_btn_search);
        deleteButton = (BSC_Button)layoutView.findViewById(R.id.searchlayer_btn_deletesearch);
        deleteButton.setVisibility(View.INVISIBLE);
        deleteButton.setEnabled(false);

        noResultView = (ImageView)layoutView.findViewById(R.id.searchlayer_nosearchresult);
        notFoundImage = (ImageView)layoutView.findViewById(R.id.imageNotFind);

        noResultView.setVisibility(View.GONE);
        notFoundImage.setVisibility(View.GONE);
    }

    public void initContentsList(){

        contentsRecyclerView = (RecyclerView)layoutView.findViewById(R.id.searchlayer_contentscroll);
        // Insets in pixels, scaled from the long screen side. The item at adapter position 0 gets
        // a left inset of 60 units, and every item gets a right inset of 20 units, so the row
        // starts indented and its items are evenly spaced.
        RecyclerView.ItemDecoration recyclerDecoration = new RecyclerView.ItemDecoration(){
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
                if(parent.getChildAdapterPosition(view)==0){
                    outRect.left = (int) ScreenMetrics.getinstance().scaleForLongSide(60.f);
                }

                outRect.right = (int) ScreenMetrics.getinstance().scaleForLongSide(20.f);


            }
        };
        contentsRecyclerView.addItemDecoration(recyclerDecoration);
        // Starts INVISIBLE, which keeps its layout space, until a search with results calls
        // setEnableRecycleViews(true).
        contentsRecyclerView.setVisibility(View.INVISIBLE);
        RecyclerView.ItemAnimator anim = contentsRecyclerView.getItemAnimator();
        // Change animations are turned off, so item refreshes redraw in place.
        if (anim instanceof SimpleItemAnimator){
            ((SimpleItemAnimator) anim).setSupportsChangeAnimations(false);
        }
        contentsRecyclerView.setHorizontalScrollBarEnabled(false);
        // Horizontal, non-reversed row built on the activity held in NDKActivity.BSC_Activity.
        contentsLayoutManager = new LinearLayoutManager(NDKActivity.BSC_Activity, LinearLayoutManager.HORIZONTAL, false);
        contentsRecyclerView.setLayoutManager(contentsLayoutManager);
        // The adapter is given contentsItems and this layer. The list is later changed in place,
        // and each change is followed by notifyContentsAdapter.
        contentsAdapter = new ContentsScrollAdapter(contentsItems, this);
        contentsRecyclerView.setAdapter(contentsAdapter);

        contentsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

    }

    public void initSearchInput(){

        searchInput = (EditText)layoutView.findViewById(R.id.searchlayer_inputtext);


        // NO_EXTRACT_UI stops the keyboard from opening its full-screen editing view, and
        // ACTION_DONE makes the enter key report IME_ACTION_DONE, which the listener below turns
        // into a search.
        searchInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI|EditorInfo.IME_ACTION_DONE);

        searchInput.setOnEditorActionListener( new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Searches with the current text on Done. Returning false in every case lets the
                // editor's default action handling run as well.
                if (actionId == EditorInfo.IME_ACTION_DONE ) {

                    search(searchInput.getEditableText().toString());


                }
                return false;
            }
        });

        searchInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence sequence, int i, int i1, int i2)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void afterTextChanged(Editable sequence)
            {

                // After every change, each UnderlineSpan in the text is removed, so the field
                // never keeps underlined text.
                UnderlineSpan[] underlines = sequence.getSpans(0 , sequence.length(), UnderlineSpan.class);
                for (UnderlineSpan unLine : underlines)
                    sequence.removeSpan(unLine);
                // Empty text brings back the idle state, and any other text shows the delete
                // button and the active search button. No search runs here; it waits for Done, the
                // search button or a recent-word tap.
                if(sequence.toString().length() == 0) {
                    resetSearchState();
                }
                else{
                    showSearchButton();
                }

            }
        });

        // Focus and a forced soft keyboard are requested as soon as the layer is built, so typing
        // can begin at once.
        searchInput.requestFocus();
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    // Appends a "load more" item when the server reports more results than are loaded.
    public void addLoadMore(boolean town, int totalCount, int listCount) {
        // listCount is the size of the page just appended, and the offset still holds the count
        // from before that page, so their sum is the number loaded. Example: the first page after
        // search has offset 0, list 30 and total 45; 45 > 30, so a marker is added. The next page
        // has offset 30 and list 15; 45 <= 45, so no marker.
        if (town) {
            if (totalCount <= listCount + townOffset) return;

            ChannelItem loadMoreTownItem = new ChannelItem();
            loadMoreTownItem.type = "load_next_town";
            townItems.add(loadMoreTownItem);

        } else {
            if (totalCount <= listCount + contentsOffset) return;

            ChannelItem loadMoreTownItem = new ChannelItem();
            loadMoreTownItem.type = "load_next_contents";
            contentsItems.add(loadMoreTownItem);

        }
    }

    public void initLists(){
        initTownList();
        initContentsList();
    }

    /**
     * The count labels start GONE and appear only through setCountInfo(true, ...). infoText and
     * findImage form the idle prompt that setNoResult and showResults toggle.
     */
    public void initInfoViews(){
        townCountInfo = (TextView)layoutView.findViewById(R.id.searchlayer_towncount_info);
        townCountInfo.setVisibility(View.GONE);
        contentsCountInfo = (TextView)layoutView.findViewById(R.id.searchlayer_contentscount_info);
        contentsCountInfo.setVisibility(View.GONE);
        infoText = (TextView)layoutView.findViewById(R.id.searchlayer_info_text);
        findImage = (ImageView)layoutView.findViewById(R.id.imageFind);
    }

    public void initTownList(){

        townRecyclerView = (RecyclerView)layoutView.findViewById(R.id.searchlayer_townscroll);
        // Same spacing as the contents row: 60 scaled units before the first item and 20 after
        // every item.
        RecyclerView.ItemDecoration recyclerDecoration = new RecyclerView.ItemDecoration(){
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
                if(parent.getChildAdapterPosition(view)==0){

                    outRect.left = (int) ScreenMetrics.getinstance().scaleForLongSide(60.0f);
                }

                outRect.right = (int) ScreenMetrics.getinstance().scaleForLongSide(20.0f);

            }
        };
        townRecyclerView.addItemDecoration(recyclerDecoration);
        townRecyclerView.setVisibility(View.INVISIBLE);
        RecyclerView.ItemAnimator anim = townRecyclerView.getItemAnimator();
        if (anim instanceof SimpleItemAnimator){
            ((SimpleItemAnimator) anim).setSupportsChangeAnimations(false);
        }
        townRecyclerView.setHorizontalScrollBarEnabled(false);
        townLayoutManager = new LinearLayoutManager(NDKActivity.BSC_Activity, LinearLayoutManager.HORIZONTAL, false);
        townRecyclerView.setLayoutManager(townLayoutManager);
        // The adapter is given townItems and this layer. Items are later added to or cleared from
        // townItems and shown through notifyTownAdapter.
        townAdapter = new TownScrollAdapter(townItems, this);
        townRecyclerView.setAdapter(townAdapter);
        townRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

    }


    /**
     * Shows text with its last charCount characters in opaque mid gray (128,128,128). charCount
     * must lie between 0 and text.length(), because setSpan rejects a negative start. Example: a
     * label ending in 125 with charCount 3 grays only the digits 125.
     */
    public void setGrayTail(TextView view, String text, int charCount) {


        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(text);

        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.argb(255,128,128,128));

        spanBuilder.setSpan(fcs, text.length() - charCount, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        view.setText(spanBuilder);
    }

    /**
     * Starts a fresh combined search for towns and contents. Nothing is requested when offline (a
     * dialog is shown instead), when _keyword equals the current keyword, or when _keyword is
     * empty; in the empty case keyword stays cleared. _keyword must not be null, since equals is
     * called on it.
     */
    public void search(String _keyword) {

        if (NDKActivity.mNdkNetWork.isConnected() == false) {
            NDKActivity.ShowDialog("notconnect_network", 0, -1);
            return;
        }



        if(_keyword.equals(keyword) == true) {

            return;
        }
        // Offsets go back to 0 before the new first page, because showResults relies on them being
        // 0 when addLoadMore runs.
        townOffset = 0;
        contentsOffset = 0;
        keyword = "";
        if(_keyword.length() == 0){
            return;
        }
        keyword = _keyword;

        // The keyboard is hidden before the loading indicator appears; searchInput must already be
        // bound.
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        }
        Logger.i("startSearch : " + keyword);

        try {
            KidsWORLDGGHelper.showProgressLoading(100);

            // Request body: the keyword and the device client id. The account token and active
            // profile id are added only while a user session is logged in; the preview and
            // load-more requests build the same body.
            JSONObject bodyParam = new JSONObject();

            bodyParam.put("keyword", keyword);
            bodyParam.put("client_id", AppUtils.DeviceState.getClientId());
            if(AppUtils.UserSession.isLogin()) {
                bodyParam.put("account_token", AppUtils.UserSession.getAccountToken());
                bodyParam.put("profile_uuid", AppUtils.UserSession.getActiveProfileId());
            }
            // The request is enqueued with Retrofit, so the callbacks run after this method has
            // returned. The loading indicator stays up until one of them, or the outer catch,
            // hides it.
            NDKActivity.m_retrofit.getTotalSearchApi().requestTotalSearch("30",bodyParam.toString()).enqueue(new retrofit2.Callback<String>() {
                @Override
                public void onFailure(retrofit2.Call<String> call, Throwable t) {
                    KidsWORLDGGHelper.hideProgressLoading();
                }

                @Override
                public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
                    try {
                        if (response.body() != null) {

                            JSONObject responseJdo = new JSONObject(response.body());
                            // A status other than 0 changes nothing: the previous results stay on
                            // screen, and only the loading indicator is hidden in finally.
                            if (responseJdo.getInt("status") == 0) {
                                JSONObject dataJp = responseJdo.getJSONObject("data");
                                JSONObject searchJp = dataJp.getJSONObject("search");
                                JSONObject townJo = searchJp.getJSONObject("town");
                                JSONObject contentsJo = searchJp.getJSONObject("contents");
                                JSONArray townJa = townJo.getJSONArray("list");
                                JSONArray contentsJa = contentsJo.getJSONArray("list");

                                // When both pages are empty, the no-result images replace the idle
                                // prompt and both rows are hidden.
                                if (townJa.length() == 0 && contentsJa.length() == 0) {
                                    setNoResult(true);
                                    setCountInfo(false, 0, 0);
                                    setEnableRecycleViews(false);
                                } else {
                                    // Both rows scroll back to their first item, so new results
                                    // are not shown from an old scroll position.
                                    townRecyclerView.scrollToPosition(0);
                                    contentsRecyclerView.scrollToPosition(0);

                                    setNoResult(false);
                                    // The labels show server totals, not page lengths. For
                                    // example, a total of 45 is shown while only 30 town items are
                                    // loaded.
                                    setCountInfo(true, townJo.getInt("total_count"), contentsJo.getInt("total_count"));
                                    // showResults must run before the notifies, because it clears
                                    // and refills the lists that the adapters display.
                                    showResults(townJo, contentsJo);
                                    setEnableRecycleViews(true);
                                    notifyTownAdapter(-1);
                                    notifyContentsAdapter(-1);

                                    // A word is stored as a recent word only when its search found
                                    // something, and the word row is reloaded from the repository
                                    // after the insert.
                                    AppRepository.insertSearchWord(_keyword, false);
                                    searchWordAdapter.setWords(AppRepository.getSearchWords(false));
                                    searchWordAdapter.notifyDataSetChanged();
                                }
                            }

                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }finally {
                        KidsWORLDGGHelper.hideProgressLoading();
                    }
                }
            });
        }catch (Exception e){
            // Reached if building the JSON body or enqueuing the request throws; the indicator
            // shown above is hidden again.
            KidsWORLDGGHelper.hideProgressLoading();
        }

    }

    @Override
    public void onImageSelected(BSC_ImageView imageView) {
        // The view's tag carries the ChannelItem that the image shows. An untagged image is
        // ignored.
        if (imageView.getTag() == null) return;
        ChannelItem item = (ChannelItem)imageView.getTag();

        // While startTime is -1, which openContent sets, every tap is ignored. Otherwise a tap
        // within 500 ms of the last accepted one is dropped. Example: a tap accepted at 10,000 ms
        // means a tap at 10,300 ms is dropped and one at 10,600 ms is accepted.
        if (startTime == -1)
            return;
        if (SystemClock.elapsedRealtime() - startTime < 500)
            return;
        // Items of type image do nothing and do not restart the debounce timer, because startTime
        // is updated only after this check.
        if (item.type.equals("image"))
            return;

        startTime = SystemClock.elapsedRealtime();

        SoundPlayer.PlaySingleSound("/Data/sound/default_effect.mp3");

        // The markers added by addLoadMore fetch the next page of their row. When offline, a
        // dialog is shown instead.
        if (item.type.equals("load_next_town")) {

            if (NDKActivity.mNdkNetWork.isConnected() == false) {
                NDKActivity.ShowDialog("notconnect_network", 0, -1);
                return;
            }

            loadMoreTown();
        } else if (item.type.equals("load_next_contents")) {
            if (NDKActivity.mNdkNetWork.isConnected() == false) {
                NDKActivity.ShowDialog("notconnect_network", 0, -1);
                return;
            }
            loadMoreContents();
        } else if (item.type.equals("contents")) {

            // Content in a locked category shows a dialog. Otherwise openContent builds the movie
            // or other-content list for the sub layer.
            if(ContentsLockStore.getInstance().isLocked(item.category)){
                NDKActivity.ShowDialog("lockedcategoryerror", 2,-1);
            }
            else {
                openContent(item);
            }
        } else if (item.type.equals("link")){
            if(ContentsLockStore.getInstance().isLocked(item.category)){
                NDKActivity.ShowDialog("lockedcategoryerror", 2,-1);
            }
            else {
                // The layer is registered with the view manager under bsc_searchlayer before the
                // link action is handled.
                ContentsViewManager.getinstance().putView(this, "bsc_searchlayer");
                ContentsViewManager.getinstance().handleAction(item,this);
            }

        }
        else{
            // Every other type, including the empty placeholders from showResults, goes straight
            // to handleAction without a lock check.
            ContentsViewManager.getinstance().handleAction(item,this);
        }
    }

    @Override
    public void onShow(){

        // The soft keyboard is hidden each time the layer is shown, although initSearchInput
        // forced it open when the layer was built.
        if (inputMethodManager != null) {

            inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);

        }
    }


    @Override
    public boolean canClose(){

        // While the navigator's loading flag is set (openContent sets it), a close is refused.
        // Otherwise going back is done here through the navigator, and false is still returned, so
        // the caller never closes the layer itself.
        if(LayerNavigator.getinstance().loading) return false;

        LayerNavigator.getinstance().goBack();

        return false;
    }

    @Override
    public void removeIntroPopup() {
        super.removeIntroPopup();
        // Besides the base behaviour, the loading indicator that search and the load-more methods
        // show is hidden.
        KidsWORLDGGHelper.hideProgressLoading();
    }

    @Override
    public void onDestroy(){
        // A last full refresh of the contents adapter, taken under its lock. Any exception is
        // swallowed so that destruction continues.
        try {
            if (contentsAdapter != null) {

                synchronized (contentsAdapter) {
                    contentsAdapter.notifyDataSetChanged();
                }

            }
        }
        catch (Exception ignored)
        {

        }

    }

    @Override
    public void dismiss(){
        super.dismiss();
    }

    @Override
    public boolean canHandle(JSONObject keyObject){
        // Accepts every key object, including the null that the constructor passes.
        return true;
    }

    public void initLayout(){


        // Inflated without attaching to a parent, then given MATCH_PARENT params and added through
        // addView.
        layoutView = LayoutInflater.from(context).inflate(R.layout.searchlayer, null, false);
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        layoutView.setLayoutParams(param);
        layoutView.setBackgroundColor(Color.argb(255,255,245,222));
        // Tapping empty background hides the soft keyboard. searchInput is bound later in this
        // method but before any tap can arrive.
        layoutView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            }
        });
        addView(layoutView);

        // The recent-word row is bound first, because setNoResult and showResults toggle its
        // visibility.
        searchRecyclerView = findViewById(R.id.searchRecyclerView);
        searchWordAdapter = new SearchWordAdapter();
        searchRecyclerView.setAdapter(searchWordAdapter);

        // Tapping a word puts it in the input, which through the text watcher shows the delete and
        // active search buttons, and then searches for it at once. Deleting a word removes it from
        // storage and reloads the whole list.
        searchWordAdapter.setListener(new SearchWordAdapter.OnSearchWordClickListener() {
            @Override
            public void onWordClick(int position) {
                String searchWord = searchWordAdapter.getWord(position);
                searchInput.setText(searchWord);
                search(searchWord);
            }

            @Override
            public void onWordDelete(int position) {
                AppRepository.removeSearchWord(searchWordAdapter.getWord(position), false);
                searchWordAdapter.setWords(AppRepository.getSearchWords(false));
                searchWordAdapter.notifyDataSetChanged();
            }
        });

        searchRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Spacing for the recent-word row. With more than one item, the first gets a left
                // inset of 96 units and the last a right inset of 96; every item after the first
                // also gets a left inset of 20. Example with 3 items: position 0 gets left 96,
                // position 1 left 20, position 2 left 20 and right 96. A single item gets no
                // insets.
                int itemPosition = parent.getChildAdapterPosition(view);

                // requireNonNull throws if the row has no layout manager when offsets are
                // computed.
                if (Objects.requireNonNull(searchRecyclerView.getLayoutManager()).getItemCount() > 1) {
                    if (itemPosition == 0) {
                        outRect.left = (int) ScreenMetrics.getinstance().scaleForLongSide(96);
                    }
                    else if (itemPosition == Objects.requireNonNull(searchRecyclerView.getLayoutManager()).getItemCount() - 1) {
                        outRect.right = (int) ScreenMetrics.getinstance().scaleForLongSide(96);
                    }
                }

                if (itemPosition > 0) {
                    outRect.left = (int) ScreenMetrics.getinstance().scaleForLongSide(20);
                }
            }
        });
        // Stored words are shown as soon as the layer is built.
        searchWordAdapter.setWords(AppRepository.getSearchWords(false));
        searchWordAdapter.notifyDataSetChanged();

        // initInfoViews and initButtons bind the views that setNoResult, setCountInfo and
        // resetSearchState change, so they must run before any of those are called.
        initInfoViews();

        initButtons();

        initSearchInput();

        initLists();

    }

    @Override
    public void onClick(View view) {

        // Dispatches on the clicked view's tag, which must be a String when set. Untagged views
        // and unknown tags are ignored.
        if(view.getTag() == null) return;

        String btnType = (String)view.getTag();

        switch (btnType){
            case "lockedcontents":
            {
                NDKActivity.ShowDialog("lockedcategoryconents", 4, -1);
                break;
            }
            case "back": {
                LayerNavigator.getinstance().goBack();
                break;
            }
            case "delete":
            {
                if (searchInput != null) {
                    // Clearing the text fires afterTextChanged, which already runs
                    // resetSearchState. The calls below repeat those resets and then reopen the
                    // keyboard for new input.
                    searchInput.getEditableText().clear();
                }
                setNoResult(false);
                setEnableRecycleViews(false);
                setCountInfo(false,0,0);
                searchInput.requestFocus();

                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                keyword = "";

                break;
            }
            case "search":
            {
                // Same path as pressing Done in the input.
                search(searchInput.getEditableText().toString());
                break;
            }
            case "button_favorite":
            {
                setFavoriteOption(view);
                break;
            }

            default:
            {
                break;
            }
        }
    }


    /**
     * Parses each JSON item into a ChannelItem and maps its fileName through
     * ResourceUtils.getdensityPath. Any exception ends the loop and keeps the items already added,
     * and addLoadMore still runs with the full array length.
     */
    public void appendItems(boolean town, int totalCount, JSONArray itemsJa) {

        try {
            for (int i = 0; i < itemsJa.length(); i++) {
                JSONObject itemJo = itemsJa.getJSONObject(i);
                ChannelItem item = new ChannelItem();
                item.parse(itemJo);
                item.fileName = ResourceUtils.getdensityPath(item.fileName);

                if (town) {

                    // Town items are forced to type link with touchAction BSC_SubLayer, so a tap
                    // reaches the link branch of onImageSelected.
                    item.type = "link";

                    item.touchAction = "BSC_SubLayer";
                    townItems.add(item);

                } else {

                    // Each content item goes into contentsItems and into exactly one of movieItems
                    // or otherContentsItems. A null touchAction throws here and ends the loop.
                    if(item.touchAction.equals("movieplayer")){
                        movieItems.add(item);
                    } else {
                        otherContentsItems.add(item);
                    }

                    contentsItems.add(item);
                }
            }
        } catch (Exception e) {

        }
        addLoadMore(town, totalCount, itemsJa.length());
    }


    /**
     * true swaps the idle prompt (info text, find image, recent words) for the no-result images,
     * and false swaps them back.
     */
    public void setNoResult(boolean isNoResult){

        if(isNoResult){
            infoText.setVisibility(View.GONE);
            findImage.setVisibility(View.GONE);
            searchRecyclerView.setVisibility(View.GONE);
            noResultView.setVisibility(View.VISIBLE);
            notFoundImage.setVisibility(View.VISIBLE);

        }
        else{
            infoText.setVisibility(View.VISIBLE);
            findImage.setVisibility(View.VISIBLE);
            searchRecyclerView.setVisibility(View.VISIBLE);
            noResultView.setVisibility(View.GONE);
            notFoundImage.setVisibility(View.GONE);
        }
    }

    /**
     * Each label is its text followed by the count, and only the count digits are grayed. Example:
     * a count of 7 grays one character, and 1200 grays four.
     */
    public void setCountInfo(boolean isVisible, int townCount, int contentsCount){
        if(isVisible == true){
            townCountInfo.setVisibility(View.VISIBLE);
            String message1 = "타운 검색결과 "+townCount;
            setGrayTail(townCountInfo, message1, String.valueOf(townCount).length());
            contentsCountInfo.setVisibility(View.VISIBLE);
            String message2 = "콘텐츠 검색결과 "+contentsCount;
            setGrayTail(contentsCountInfo, message2, String.valueOf(contentsCount).length());
        }
        else{
            townCountInfo.setVisibility(View.GONE);
            contentsCountInfo.setVisibility(View.GONE);
        }
    }

    /**
     * Called by openContent while online. It asks for the contents total of the current keyword
     * and then opens the sub layer on items at startIdx.
     */
    public void loadContentsPreview(ArrayList<ChannelItem> items, int startIdx) {

        try {


            JSONObject bodyParam = new JSONObject();
            bodyParam.put("keyword", keyword);
            bodyParam.put("client_id", AppUtils.DeviceState.getClientId());
            if(AppUtils.UserSession.isLogin()) {
                bodyParam.put("account_token", AppUtils.UserSession.getAccountToken());
                bodyParam.put("profile_uuid", AppUtils.UserSession.getActiveProfileId());
            }

            // Requests only offset 0 with size 10 and reads only total_count, to decide whether
            // the sub layer list should end with a load-more marker.
            NDKActivity.m_retrofit.getInteractiveSearchApi().requestInteractiveSearch("0","10", bodyParam.toString()).enqueue(new retrofit2.Callback<String>() {
                @Override
                public void onFailure(retrofit2.Call<String> call, Throwable t) {
                    openSubLayer(items, startIdx);
                }

                @Override
                public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
                    try {

                        if(response != null && response.body() != null) {
                            JSONObject responseJo = new JSONObject(response.body());
                            if (responseJo.getInt("status") == 0) {

                                JSONObject dataJo = responseJo.getJSONObject("data");
                                JSONObject searchJo = dataJo.getJSONObject("search");
                                JSONObject contentsobj = searchJo.getJSONObject("contents");

                                int totalCount = contentsobj.getInt("total_count");

                                // items is the copy that openContent made, so the marker is added
                                // only to that copy, and contentsItems and otherContentsItems stay
                                // unchanged. Example: with 12 items and a total of 40, a marker
                                // becomes item 13; with a total of 12, no marker is added.
                                if (totalCount > items.size()) {


                                    ChannelItem more = new ChannelItem();

                                    // Unlike the row markers from addLoadMore, this marker also
                                    // records targetPath, keyword, touchAction bmaviewer and
                                    // searchKey 30.
                                    more.type = "load_next_contents";
                                    more.targetPath = "load_next_contents";
                                    more.keyword = keyword;
                                    more.touchAction = "bmaviewer";
                                    more.searchKey = "30";

                                    items.add(more);
                                }


                                // Every path, whether success, error status, empty body, exception
                                // or failure, ends in openSubLayer, so the tap always opens the
                                // list, with or without a marker.
                                openSubLayer(items, startIdx);


                            } else {
                                openSubLayer(items, startIdx);

                            }
                        } else {
                            openSubLayer(items, startIdx);

                        }
                    } catch (Exception ignored) {
                        openSubLayer(items, startIdx);
                    }
                }
            });

        } catch (Exception e) {
            openSubLayer(items, startIdx);
        }

    }

    /**
     * INVISIBLE rather than GONE keeps the rows' layout space while they are hidden.
     */
    void setEnableRecycleViews(boolean enable){

        if(enable){
            contentsRecyclerView.setVisibility(View.VISIBLE);
            townRecyclerView.setVisibility(View.VISIBLE);
        }
        else{
            contentsRecyclerView.setVisibility(View.INVISIBLE);
            townRecyclerView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Looks up the town item whose index is stored in the view's tag under
     * R.string.button_data_find_index and toggles its favorite state together with the view. A
     * missing tag, a non-int tag or an out-of-range index throws and is swallowed, leaving
     * favorites unchanged.
     */
    public void setFavoriteOption(View v) {
        try {
            ChannelItem item = townItems.get((int)v.getTag(R.string.button_data_find_index));

            FavoriteManager.getInstance().toggleFavorite(item, v);


        }
        catch (Exception e)
        {

        }
    }





    /**
     * Same flow as loadContentsPreview but against the video search API. Its marker uses
     * touchAction movieplayer, and every path still ends in openSubLayer.
     */
    public void loadMoviePreview(ArrayList<ChannelItem> items, int startIdx) {
        try {


            JSONObject bodyParam = new JSONObject();
            bodyParam.put("keyword", keyword);
            bodyParam.put("client_id", AppUtils.DeviceState.getClientId());
            if(AppUtils.UserSession.isLogin()) {
                bodyParam.put("account_token", AppUtils.UserSession.getAccountToken());
                bodyParam.put("profile_uuid", AppUtils.UserSession.getActiveProfileId());
            }

            NDKActivity.m_retrofit.getVideoSearchApi().requestVideoSearch("0","10", bodyParam.toString()).enqueue(new retrofit2.Callback<String>() {
                @Override
                public void onFailure(retrofit2.Call<String> call, Throwable t) {
                    openSubLayer(items, startIdx);
                }

                @Override
                public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
                    try {

                        if(response != null && response.body() != null) {
                            JSONObject responseJo = new JSONObject(response.body());
                            if (responseJo.getInt("status") == 0) {

                                JSONObject dataJo = responseJo.getJSONObject("data");
                                JSONObject searchJo = dataJo.getJSONObject("search");
                                JSONObject contentsobj = searchJo.getJSONObject("contents");

                                int totalCount = contentsobj.getInt("total_count");

                                if (totalCount > items.size()) {


                                    ChannelItem more = new ChannelItem();

                                    more.type = "load_next_contents";
                                    more.targetPath = "load_next_contents";
                                    more.keyword = keyword;
                                    more.touchAction = "movieplayer";
                                    more.searchKey = "30";

                                    items.add(more);
                                }


                                openSubLayer(items, startIdx);


                            } else {
                                openSubLayer(items, startIdx);

                            }
                        } else {
                            openSubLayer(items, startIdx);

                        }
                    } catch (Exception ignored) {
                        openSubLayer(items, startIdx);
                    }
                }
            });

        } catch (Exception e) {
            openSubLayer(items, startIdx);
        }
    }

    /**
     * Replaces the idle prompt with freshly filled lists. All four lists are cleared, so
     * openContent later works only on items from this search.
     */
    public void showResults(JSONObject townJo, JSONObject contentsJo) {

        infoText.setVisibility(View.GONE);
        findImage.setVisibility(View.GONE);
        searchRecyclerView.setVisibility(View.GONE);

        townItems.clear();
        contentsItems.clear();
        movieItems.clear();
        otherContentsItems.clear();

        try {

            JSONArray townJa = townJo.getJSONArray("list");
            JSONArray contentsJa = contentsJo.getJSONArray("list");

            // A section with no results gets one item of type empty, so its row still has an
            // entry. Its offset stays 0 and no marker is added.
            if (townJa.length() == 0) {
                ChannelItem emptyItem = new ChannelItem();
                emptyItem.type = "empty";
                townItems.add(emptyItem);
            } else {
                // The offset is set after appendItems, so addLoadMore compares against 0, the
                // value that search reset.
                appendItems(true, townJo.getInt("total_count"), townJa);
                townOffset = townJa.length();
            }

            if (contentsJa.length() == 0) {
                ChannelItem emptyItem = new ChannelItem();
                emptyItem.type = "empty";
                contentsItems.add(emptyItem);
            } else {
                appendItems(false, contentsJo.getInt("total_count"), contentsJa);
                contentsOffset = contentsJa.length();
            }


        } catch (Exception e) {

        }
    }

    /**
     * Fetches the next contents page of 30 items, starting at contentsOffset. It is started from a
     * load_next_contents marker in onImageSelected.
     */
    public void loadMoreContents() {

        if (inputMethodManager != null) {

            inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);

        }
        try {
            KidsWORLDGGHelper.showProgressLoading(100);

            JSONObject bodyParam = new JSONObject();

            bodyParam.put("keyword", keyword);
            bodyParam.put("client_id", AppUtils.DeviceState.getClientId());
            if(AppUtils.UserSession.isLogin()) {
                bodyParam.put("account_token", AppUtils.UserSession.getAccountToken());
                bodyParam.put("profile_uuid", AppUtils.UserSession.getActiveProfileId());
            }

            NDKActivity.m_retrofit.getContentsSearchApi().requestContentsSearch(String.valueOf(contentsOffset), "30", bodyParam.toString()).enqueue(new retrofit2.Callback<String>() {
                @Override
                public void onFailure(retrofit2.Call<String> call, Throwable t) {
                    KidsWORLDGGHelper.hideProgressLoading();
                }

                @Override
                public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
                    try {
                        if (response != null && response.body() != null) {

                            JSONObject responseJdo = new JSONObject(response.body());
                            if (responseJdo.getInt("status") == 0) {
                                JSONObject dataJp = responseJdo.getJSONObject("data");
                                JSONObject searchJp = dataJp.getJSONObject("search");
                                JSONObject contentsJo = searchJp.getJSONObject("contents");

                                // When the last item is the marker, it is removed before the new
                                // page is appended, so the page and any new marker end up at the
                                // end. An empty list makes get throw, which the catch turns into
                                // only hiding the loading indicator.
                                if (contentsItems.get(contentsItems.size() - 1).type.equals("load_next_contents")) {
                                    contentsItems.remove(contentsItems.get(contentsItems.size() - 1));
                                }
                                JSONArray contentsJa = contentsJo.getJSONArray("list");
                                appendItems(false, contentsJo.getInt("total_count"), contentsJa);

                                // The marker was replaced and new items were appended, so the
                                // whole list is refreshed. The offset is advanced after this call.
                                notifyContentsAdapter(-1);
                                // Example: with offset 30, total 75 and a page of 30, addLoadMore
                                // sees 75 > 60 and adds a marker, and the offset becomes 60. With
                                // the next page of 15, 75 <= 75, so no marker is added and the
                                // offset becomes 75.
                                contentsOffset += contentsJa.length();
                                KidsWORLDGGHelper.hideProgressLoading();
                            } else {
                                KidsWORLDGGHelper.hideProgressLoading();
                            }
                        } else {
                            KidsWORLDGGHelper.hideProgressLoading();
                        }
                    } catch (Exception ignored) {
                        KidsWORLDGGHelper.hideProgressLoading();
                    }
                }
            });
        } catch (Exception e) {
            KidsWORLDGGHelper.hideProgressLoading();
        }
    }


    /**
     * Fetches the next town page of 30 items, starting at townOffset. It is started from a
     * load_next_town marker in onImageSelected.
     */
    public void loadMoreTown() {

        if (inputMethodManager != null) {

            inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);

        }
        try {
            KidsWORLDGGHelper.showProgressLoading(100);

            JSONObject bodyParam = new JSONObject();

            bodyParam.put("keyword", keyword);
            bodyParam.put("client_id", AppUtils.DeviceState.getClientId());
            if(AppUtils.UserSession.isLogin()) {
                bodyParam.put("account_token", AppUtils.UserSession.getAccountToken());
                bodyParam.put("profile_uuid", AppUtils.UserSession.getActiveProfileId());
            }

            NDKActivity.m_retrofit.getTownSearchApi().requestTownSearch(String.valueOf(townOffset), "30", bodyParam.toString()).enqueue(new retrofit2.Callback<String>() {
                @Override
                public void onFailure(retrofit2.Call<String> call, Throwable t) {
                    KidsWORLDGGHelper.hideProgressLoading();
                }

                @Override
                public void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
                    try {
                        if (response != null && response.body() != null) {

                            JSONObject responseJdo = new JSONObject(response.body());
                            if (responseJdo.getInt("status") == 0) {
                                JSONObject dataJp = responseJdo.getJSONObject("data");
                                JSONObject searchJp = dataJp.getJSONObject("search");
                                JSONObject townJo = searchJp.getJSONObject("town");

                                // Same marker handling as loadMoreContents: a trailing
                                // load_next_town item is dropped before the new page is appended,
                                // and an empty list ends in the catch.
                                if (townItems.get(townItems.size() - 1).type.equals("load_next_town")) {
                                    townItems.remove(townItems.get(townItems.size() - 1));
                                }
                                JSONArray townJa = townJo.getJSONArray("list");
                                appendItems(true, townJo.getInt("total_count"), townJa);

                                // The marker was replaced and new town items were appended, so the
                                // whole list is refreshed. townOffset is advanced after this call.
                                notifyTownAdapter(-1);
                                // Example: with offset 30, total 45 and a page of 15, addLoadMore
                                // sees 45 <= 45 and adds no marker, and the offset becomes 45.
                                townOffset += townJa.length();
                                KidsWORLDGGHelper.hideProgressLoading();
                            } else {
                                KidsWORLDGGHelper.hideProgressLoading();
                            }
                        } else {
                            KidsWORLDGGHelper.hideProgressLoading();
                        }
                    } catch (Exception ignored) {
                        KidsWORLDGGHelper.hideProgressLoading();
                    }
                }
            });
        } catch (Exception e) {
            KidsWORLDGGHelper.hideProgressLoading();
        }
    }

    public void openSubLayer(ArrayList<ChannelItem> items, int index){
        // The sub layer opens on items at index, with this layer and the name bsc_searchlayer
        // passed along.
        LayerNavigator.getinstance().openSubLayer(items, index, this, "bsc_searchlayer", true);
    }

    public void openContent(ChannelItem item){

        // The navigator's loading flag and startTime of -1 are set before any asynchronous work,
        // so canClose refuses and onImageSelected ignores taps while it runs. This method does not
        // clear either of them.
        LayerNavigator.getinstance().loading = true;
        startTime = -1;
        ArrayList<ChannelItem> selectedList = null;
        // The list to open is a copy of movieItems or otherContentsItems, chosen by the tapped
        // item's touchAction. The index is the item's position within that copy.
        if(item.touchAction.equals("movieplayer")){
            selectedList = (ArrayList<ChannelItem>)movieItems.clone();
        }
        else{
            selectedList = (ArrayList<ChannelItem>)otherContentsItems.clone();
        }

        // When offline, the copy opens directly without a total request or marker. When online,
        // the matching preview loader may append a marker first.
        if(NDKActivity.mNdkNetWork.isConnected() == false){
            openSubLayer(selectedList, selectedList.indexOf(item));
        }
        else{
            if(item.touchAction.equals("movieplayer")){
                loadMoviePreview(selectedList, selectedList.indexOf(item));
            }
            else{
                loadContentsPreview(selectedList, selectedList.indexOf(item));
            }
        }

    }

    /**
     * Called whenever the input has text: the delete button becomes visible and tappable, and the
     * search button switches to its active image.
     */
    public void showSearchButton(){


        deleteButton.setVisibility(View.VISIBLE);
        deleteButton.setEnabled(true);

        searchButton.setBackgroundResource(R.drawable.down_searchbar_btn_search_on);

    }
}
