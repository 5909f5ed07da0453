/*
 * Runs a keyword search over the downloaded contents and shows the hits in a horizontal list, with
 * the saved local search words as a second list that stays visible while there are no hits. A
 * search starts from the keyboard's done action, the search button or a tap on a saved word, and
 * each of these ends in search. That method hides the keyboard, fills the contents adapter and
 * saves the word only when something was found. Taps on hits and buttons arrive in
 * onImageSelected, which debounces them and opens a hit in a sub layer together with the hits that
 * share its touch action.
 */
package com.tellavex.BSC.Layer.BSC_LocalFindLayer;

import Bluepin.lib.NDKActivity;

import android.content.Context;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.content.ContentsLockStore;
import app.content.ResourceUtils;
import app.content.SoundPlayer;
import app.download.DownloadContentsManager;
import app.model.ChannelItem;
import app.navigation.LayerNavigator;
import app.remote.AppRepository;

import com.tellavex.BSC.Layer.BSC_DownLoadLayer.DownLoadAdapter;
import com.tellavex.BSC.Main.BSC_ScrollLayer;
import com.tellavex.kidsworld.common.KidsWORLDGGHelper;
import com.tellavex.kidsworldforgoogleplay.R;
import com.tellavex.ui.custom.BSC_ImageView;

import java.util.ArrayList;

/**
 * 다운로드 콘텐츠 검색: searches the downloaded contents table by title and town title, keeps the
 * local search words ("search_words_local") and opens a found content in the sub layer.
 */
public class BSC_LocalFindLayer extends BSC_ScrollLayer {

    EditText searchInput;
    InputMethodManager inputMethodManager;
    RecyclerView searchRecyclerView;
    SearchWordAdapter searchWordAdapter;
    DownLoadAdapter contentsAdapter;
    View notFoundImage;
    /**
     * The last trimmed search text, empty until the first search; refreshContents runs it again.
     */
    String keyword = "";

    public BSC_LocalFindLayer(Context context, String name) {
        super(context, name);
        tag = "LocalFindLayer";
        // May be null; onShow checks it before use.
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Inflated without a parent and then added, so this layer becomes the view's parent.
        layoutView = LayoutInflater.from(context).inflate(R.layout.localfindlayer, null, false);
        addView(layoutView);

        // Each button carries a ChannelItem tag, and onImageSelected branches on that tag's type.
        initButton(R.id.localfindlayer_back, R.drawable.btn_back, "back", "/Data/sound/common_back.mp3");
        initButton(R.id.localfindlayer_btn_search, R.drawable.down_btn_search, "search", "/Data/sound/default_effect.mp3");

        searchInput = layoutView.findViewById(R.id.localfindlayer_inputtext);
        // NO_EXTRACT_UI keeps the keyboard from swapping the screen for a full-screen edit box in
        // landscape; the DONE action is the search trigger below.
        searchInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                search(searchInput.getEditableText().toString());
            }
            // Returning false leaves the action unconsumed, so the editor's own handling of it
            // still runs.
            return false;
        });

        notFoundImage = layoutView.findViewById(R.id.localfindlayer_notfound);
        // Hidden until a search comes back empty.
        notFoundImage.setVisibility(View.GONE);

        searchRecyclerView = layoutView.findViewById(R.id.localfindlayer_wordscroll);
        searchWordAdapter = new SearchWordAdapter();
        searchWordAdapter.setListener(new SearchWordAdapter.OnSearchWordClickListener() {
            @Override
            public void onWordClick(int position) {
                // Filling the field first keeps the text in step with the search, so the search
                // button later reruns the same word.
                String word = searchWordAdapter.getWord(position);
                searchInput.setText(word);
                search(word);
            }

            @Override
            public void onWordDelete(int position) {
                // The true flag is the same one passed to getSearchWords and insertSearchWord, so
                // all three work on one word list; the list is reread right after the delete.
                AppRepository.removeSearchWord(searchWordAdapter.getWord(position), true);
                showSearchWords();
            }
        });
        searchRecyclerView.setAdapter(searchWordAdapter);
        showSearchWords();

        recyclerView = layoutView.findViewById(R.id.localfindlayer_scroll);
        recyclerView.setHorizontalScrollBarEnabled(false);
        // recyclerView, layoutManager and adapter are not declared here but in the base layer, so
        // the base layer sees the same horizontal list and adapter.
        layoutManager = new LinearLayoutManager(NDKActivity.BSC_Activity, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        contentsAdapter = new DownLoadAdapter(this);
        adapter = contentsAdapter;
        recyclerView.setAdapter(contentsAdapter);
    }

    /**
     * Sets a button's image from a drawable id and tags it with a ChannelItem holding the action
     * type and its click sound; the button also keeps this layer as its scrollLayer.
     */
    private void initButton(int id, int resId, String type, String sound) {
        BSC_ImageView button = layoutView.findViewById(id);
        button.setResourceIds(resId, -1);
        button.useResIds = true;
        button.scrollLayer = this;
        ChannelItem item = new ChannelItem();
        item.type = type;
        item.soundPath = sound;
        button.setTag(item);
    }

    private void showSearchWords() {
        // Reloads the whole word list and redraws it; runs at start and after each insert or
        // delete.
        searchWordAdapter.setWords(AppRepository.getSearchWords(true));
        searchWordAdapter.notifyDataSetChanged();
    }

    /**
     * Words are split on blanks and any of them may match the title or the town title. Only a
     * search with results is kept in the local search words.
     */
    public void search(String word) {
        // Trimming makes an all-blank entry count as empty and keeps the split below from
        // producing a leading empty word.
        keyword = word.trim();
        // The keyboard goes down even for an empty search.
        onShow();
        // An empty search returns here and leaves the previous hits and visibility untouched.
        if (keyword.length() == 0) return;

        // Example: "bear  song" splits into ["bear", "song"].
        ArrayList<ChannelItem> items = DownloadContentsManager.getInstance().searchContents(keyword.split("\\s+"));
        for (ChannelItem item : items) {
            // Each hit's image name becomes its density-specific path before the adapter draws it.
            item.fileName = ResourceUtils.getdensityPath(item.fileName);
        }
        contentsAdapter.setItems(items);
        contentsAdapter.notifyDataSetChanged();
        // New hits start from the first item, not from where the old list was scrolled.
        recyclerView.scrollToPosition(0);

        // With hits, both the not-found image and the word list are hidden; with none, both show,
        // so another saved word can be picked.
        notFoundImage.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        searchRecyclerView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        if (!items.isEmpty()) {
            // Only searches that found something are saved, so words with no hits stay out of the
            // list.
            AppRepository.insertSearchWord(keyword, true);
            showSearchWords();
        }
    }

    /**
     * The downloads changed (storage mounted or removed): the last search runs again.
     */
    public void refreshContents() {
        // Does nothing before the first non-empty search.
        if (keyword.length() > 0) {
            search(keyword);
        }
    }

    @Override
    public void onImageSelected(BSC_ImageView img) {
        // Views without a ChannelItem tag are ignored.
        if (img.getTag() == null) return;
        ChannelItem obj = (ChannelItem) img.getTag();

        // startTime is -1 while a content is opening (set below), so every tap is dropped until
        // something sets startTime again.
        if (startTime == -1) return;
        // Taps less than 300 ms after the last accepted one are dropped: if a tap is accepted at
        // 1000 ms, one at 1200 ms is ignored and one at 1350 ms goes through.
        if (SystemClock.elapsedRealtime() - startTime < 300L) return;
        // Items of type image take no action and do not restart the timer.
        if (obj.type.equals("image")) return;
        startTime = SystemClock.elapsedRealtime();

        // A path of "default" or an empty path means no click sound.
        if (!obj.soundPath.equals("default") && obj.soundPath.length() > 0)
            SoundPlayer.PlaySingleSound(obj.soundPath);

        if (obj.type.equals("contents")) {
            // A locked category shows the lock dialog and opens nothing.
            if (ContentsLockStore.getInstance().isLocked(obj.category)) {
                NDKActivity.ShowDialog("lockedcategoryerror", 2, -1);
                return;
            }
            // While the sub layer opens, loading makes canClose refuse and startTime -1 blocks
            // further taps.
            LayerNavigator.getinstance().loading = true;
            startTime = -1;
            // 같은 플레이어의 콘텐츠만 서브 레이어로 넘긴다.
            ArrayList<ChannelItem> list = new ArrayList<>();
            // Example: hits A and C have action x and B has action y; tapping C passes [A, C] with
            // index 1.
            for (ChannelItem ci : contentsAdapter.getItems()) {
                if (obj.touchAction.equals(ci.touchAction))
                    list.add(ci);
            }
            LayerNavigator.getinstance().openSubLayer(list, list.indexOf(obj), this, "bsc_localfindlayer", false);
        } else if (obj.type.equals("search")) {
            // The search button reads the field as typed.
            search(searchInput.getEditableText().toString());
        } else if (obj.type.equals("back")) {
            LayerNavigator.getinstance().goBack();
        }
    }

    // 키보드를 내린다.
    @Override
    public void onShow() {
        // search and close also call this to put the keyboard down.
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        }
    }

    /**
     * The layer is being dropped from the page stack: the keyboard goes down and the found list is
     * emptied.
     */
    public void close() {
        onShow();
        contentsAdapter.clearItems();
        contentsAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean canClose() {
        // While a content is opening, the close request is ignored.
        if (LayerNavigator.getinstance().loading) return false;
        // The layer goes back by itself and still answers false, so the caller never closes it
        // directly; every path here returns false.
        LayerNavigator.getinstance().goBack();
        return false;
    }

    @Override
    public void removeIntroPopup() {
        super.removeIntroPopup();
        // Also closes the loading animation shown through KidsWORLDGGHelper.
        KidsWORLDGGHelper.hideProgressLoading();
    }
}
