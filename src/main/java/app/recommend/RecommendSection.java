/*
 * Builds and refreshes the main screen's recommendation panel, which has four horizontal lists,
 * their header texts, banners and per-list error layers. The constructor looks up the views and
 * then calls init, which scales the icon margin, installs adapters and fills the headers, in that
 * order. Each server-backed list follows the same cycle: empty the adapter's own list, hide its
 * error layer, post a JSON body, parse the "data" array on status 0, then notify the adapter and
 * show the error layer on any other outcome. The recent list is read from device storage on an
 * RxJava io thread and applied on the main thread. The channel list layout is moved between the
 * root and the recommend container as the panel is shown or hidden.
 */
package app.recommend;

import Bluepin.lib.NDKActivity;
import Bluepin.lib.NativeMethod;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.ChannelItemAdapter;
import app.content.ResourceUtils;
import app.core.ScreenMetrics;
import app.download.DownloadContentsManager;
import app.model.ChannelItem;
import app.navigation.LayerNavigator;
import recent.RecentContentsAdapter;
import app.util.AppUtils;
import app.util.Logger;

import com.tellavex.BSC.Main.BSC_ScrollLayer;
import com.tellavex.kidsworldforgoogleplay.R;
import com.tellavex.ui.custom.BSC_ImageView;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.disposables.Disposable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 메인화면 추천 영역(학습활동 추천, 인기 영상, 최근 콘텐츠, 새 콘텐츠)의 목록과 안내 텍스트를 관리하는 클래스.
 *
 * <p>추천/인기/새 콘텐츠 목록은 서버에서, 최근 콘텐츠 목록은 기기에 저장된 목록에서 불러옴.
 */
public class RecommendSection
{

	/**
	 * Pixel height of the channel list, computed in setupRecyclers from the screen's short side;
	 * positionChannelList reads it, so it stays 0 until setupRecyclers has run.
	 */
	int channelListHeight;

	/**
	 * Pixel top margin of the channel list, taken from the guide's percentage of the short side in
	 * setupRecyclers; positionChannelList reads it.
	 */
	int channelListTopMargin;

	// 최근 콘텐츠 로딩 구독
	private Disposable loadDisposable;

	/**
	 * Passed to every adapter and to the login button so their touches go through the same scroll
	 * layer.
	 */
	BSC_ScrollLayer scrollLayer;

	/**
	 * Container that takes the channel list while the recommend panel is visible.
	 */
	ConstraintLayout mainlayer_recommend_constlayout;

	/**
	 * Vertical scroller holding the whole panel; shown or hidden by setRecommendVisible.
	 */
	ScrollView mainlayer_recommend_scrollview;

	/**
	 * Channel list layout that moveChannelList moves between rootLayout and the recommend
	 * container.
	 */
	ConstraintLayout mainlayer_channellist_scroll_layout;

	/**
	 * Learning-activity recommendations; loaded only for logged-in users in reloadAll.
	 */
	RecyclerView mainlayer_class_recommend_scroll;

	/**
	 * Popular list, filled by loadGuestFavorites or loadLoggedInFavorites depending on
	 * isRecommendTextShown.
	 */
	RecyclerView mainlayer_favorite_recommend_scroll;

	/**
	 * Recent list backed by a RecentContentsAdapter and filled from local storage instead of the
	 * server.
	 */
	RecyclerView mainlayer_recentcontents_scroll;

	/**
	 * New-content list, loaded on every reloadAll.
	 */
	RecyclerView mainlayer_newupdate_scroll;

	/**
	 * Parent layout against which every view ID in this class is resolved.
	 */
	ConstraintLayout rootLayout;

	/**
	 * The layout must already contain every view ID used here; each findViewById result is cast
	 * and used at once, so a missing ID fails here or inside init.
	 */
	public RecommendSection(BSC_ScrollLayer scrollLayer, ConstraintLayout rootLayout)
	{
		this.scrollLayer = scrollLayer;
		this.rootLayout = rootLayout;

		// Looked up first because setRecommendVisible and moveChannelList use it as a parent for
		// the channel list.
		mainlayer_recommend_constlayout =(ConstraintLayout) rootLayout.findViewById(R.id.mainlayer_recommend_constlayout);

		mainlayer_recommend_scrollview = (ScrollView)this.rootLayout.findViewById(R.id.mainlayer_recommend_scrollview);
		mainlayer_recommend_scrollview.setVerticalScrollBarEnabled(false);
		mainlayer_class_recommend_scroll = (RecyclerView)this.rootLayout.findViewById(R.id.mainlayer_class_recommend_scroll);
		// The class, popular and new lists get edge spacing; the recent list gets none.
		applyItemSpacing(mainlayer_class_recommend_scroll	);

		mainlayer_favorite_recommend_scroll = (RecyclerView)this.rootLayout.findViewById(R.id.mainlayer_favorite_recommend_scroll);
		applyItemSpacing(mainlayer_favorite_recommend_scroll	);

		mainlayer_recentcontents_scroll = (RecyclerView)this.rootLayout.findViewById(R.id.mainlayer_recentcontents_scroll);

		mainlayer_newupdate_scroll = (RecyclerView)this.rootLayout.findViewById(R.id.mainlayer_newupdate_scroll);
		applyItemSpacing(mainlayer_newupdate_scroll	);

		// Kept so moveChannelList can detach and re-attach this same view object.
		mainlayer_channellist_scroll_layout = this.rootLayout.findViewById(R.id.mainlayer_channellist_scroll_layout);

		// init needs all the fields above to be set, so it runs last.
		init();

	}

	/**
	 * Pushes the loaded recent items into the adapter and toggles the cover view: an empty list
	 * shows the cover and any items hide it. The cover is toggled even when no adapter is
	 * installed.
	 */
	private void setRecentItems(List items) {
		// Cast assumes setupRecyclers installed a RecentContentsAdapter on this list.
		RecentContentsAdapter adapter = (RecentContentsAdapter)mainlayer_recentcontents_scroll.getAdapter();
		if(adapter != null) {
			adapter.setItems(items);
			adapter.notifyDataSetChanged();
		}
		// The cover decision uses the items that were passed in, not the adapter's count.
		if(items.isEmpty()) {
			rootLayout.findViewById(R.id.mainlayer_recentcontents_cover).setVisibility(View.VISIBLE);
		} else {
			rootLayout.findViewById(R.id.mainlayer_recentcontents_cover).setVisibility(View.GONE);
		}
	}




	/**
	 * Shows or hides the recommend panel and re-parents the channel list to match.
	 */
	public void setRecommendVisible(boolean isVisible)
	{

		if(isVisible)
		{
			mainlayer_recommend_scrollview.setVisibility(View.VISIBLE);
			// Attaches the channel list to the recommend container, detaching it from rootLayout,
			// so it scrolls with the panel.
			moveChannelList(mainlayer_recommend_constlayout,rootLayout);
		}
		else
		{
			mainlayer_recommend_scrollview.setVisibility(View.GONE);

			// 목록을 스크롤했으면 원래 위치로 되돌림
			mainlayer_recommend_scrollview.scrollTo(0,0);

			// Returns the channel list to rootLayout once the panel is gone.
			moveChannelList(rootLayout,mainlayer_recommend_constlayout);
		}
	}

	/**
	 * Fills the four header texts from the login state and sets the banner, main banner and reward
	 * area visibility. It also sets isRecommendTextShown, which reloadAll reads to choose the
	 * popular-list endpoint. It notifies three adapters at the end, so it must run after
	 * setupRecyclers.
	 */
	public void bindHeaderTexts()
	{
		// 추천 영역 상단 한줄

		isRecommendTextShown = true;

		// The login prompt layout is shown only when no user is logged in.
		ConstraintLayout mainlayer_recommend_login_layout = (ConstraintLayout) rootLayout.findViewById(R.id.mainlayer_recommend_login_layout);



		TextView mainlayer_recommend_class_text_style = (AppCompatTextView) rootLayout.findViewById(R.id.mainlayer_recommend_class_text);
		TextView mainlayer_recommend_favorite_text = (AppCompatTextView) rootLayout.findViewById(R.id.mainlayer_recommend_favorite_text);
		TextView mainlayer_recommend_recent_text = (AppCompatTextView) rootLayout.findViewById(R.id.mainlayer_recommend_recent_text);
		TextView mainlayer_recommend_new_text = (AppCompatTextView) rootLayout.findViewById(R.id.mainlayer_recommend_new_text);


		// Logged in: the profile name is placed in the class and recent headers and the flag stays
		// true, so reloadAll uses the genre endpoint for the popular list.
		if(AppUtils.UserSession.isLogin())
		{
			isRecommendTextShown = true;

			String profileName = AppUtils.UserSession.getUserProfileInfo().name;

			// Names longer than five characters are cut, for example "abcdefgh" becomes
			// "abcde..."; a name of five characters or fewer is left as is.
			int maxLen = 5;
			if(profileName.length() > maxLen) {
				profileName = profileName.substring(0, maxLen) + "...";
			}

			mainlayer_recommend_login_layout.setVisibility(View.GONE);

			// setMultiFontText is given the name and the fixed sentence as separate parts.
			ResourceUtils.setMultiFontText(profileName,"에게 필요한 학습활동 추천해요!",mainlayer_recommend_class_text_style);

			mainlayer_recommend_favorite_text.setText("지금 가장 인기 있는 영상을 확인해 보세요!");

			// A comma is added after the name here, unlike in the class header.
			ResourceUtils.setMultiFontText(profileName+",", " 최근에 봤어요.",mainlayer_recommend_recent_text);
		}
		else
		{
			// Logged out: the login prompt is shown and the flag is cleared, so reloadAll uses the
			// guest endpoint.
			mainlayer_recommend_login_layout.setVisibility(View.VISIBLE);
			isRecommendTextShown = false;
			mainlayer_recommend_class_text_style.setText("나에게 필요한 학습활동 추천해요!");
			mainlayer_recommend_favorite_text.setText("지금 가장 인기 있는 영상을 확인해 보세요!");
			mainlayer_recommend_recent_text.setText("최근에 봤어요");
		}

		// The new-content header is the same in both login states.
		ResourceUtils.setMultiFontText("따끈따끈,", " 새로 나왔어요!",mainlayer_recommend_new_text);

		// 올패스 보유 여부에 따라 배너 전환
		if(NativeMethod.getAllPassName().contains("all_pass_type1"))
		{
			// contains is a substring test, so any pass name that includes the marker selects the
			// default banner.
			rootLayout.findViewById(R.id.mainlayer_recommend_allpass_banner).setVisibility(View.GONE);
			rootLayout.findViewById(R.id.mainlayer_recommend_default_banner).setVisibility(View.VISIBLE);

		}
		else
		{
			rootLayout.findViewById(R.id.mainlayer_recommend_allpass_banner).setVisibility(View.VISIBLE);
			rootLayout.findViewById(R.id.mainlayer_recommend_default_banner).setVisibility(View.GONE);
		}


		// 로그인 상태에서만 메인 배너 표시
		if(AppUtils.UserSession.isLogin())
		{
			// The main banner follows login state and is checked separately from the header texts
			// above.
			rootLayout.findViewById(R.id.mainBanner).setVisibility(View.VISIBLE);
		}
		else
		{
			rootLayout.findViewById(R.id.mainBanner).setVisibility(View.GONE);
		}



		if(AppUtils.UserSession.isPremiumUser())
		{
			rootLayout.findViewById(R.id.rewardArea).setVisibility(View.GONE);
		}else
		{
			rootLayout.findViewById(R.id.rewardArea).setVisibility(View.GONE);
		}


		// Each notify runs while holding the adapter's monitor, the same lock the network
		// callbacks take before they notify. getAdapter must not be null here, because
		// synchronized on null throws.
		synchronized (mainlayer_newupdate_scroll.getAdapter())
		{
			mainlayer_newupdate_scroll.getAdapter().notifyDataSetChanged();
		}

		synchronized (mainlayer_favorite_recommend_scroll.getAdapter())
		{
			mainlayer_favorite_recommend_scroll.getAdapter().notifyDataSetChanged();
		}

		synchronized (mainlayer_class_recommend_scroll.getAdapter())
		{
			mainlayer_class_recommend_scroll.getAdapter().notifyDataSetChanged();
		}


	}

	/**
	 * Configures the login button, computes the channel list's pixel size and installs a
	 * horizontal layout manager and an empty adapter on each of the four lists.
	 */
	void setupRecyclers()
	{
		// 로그인 버튼
		BSC_ImageView mainlayer_recommend_login_btn = (BSC_ImageView) rootLayout.findViewById(R.id.mainlayer_recommend_login_btn);
		// The button uses the shared scroll layer, and its tag below gives it the item it acts on.
		mainlayer_recommend_login_btn.scrollLayer = scrollLayer;
		mainlayer_recommend_login_btn.useResIds = true;

		// A "signup" item makes the button act like a list entry that opens sign-up.
		ChannelItem loginItem = new ChannelItem();
		loginItem.type = "signup";
		loginItem.soundPath = "/Data/sound/default_effect.mp3";
		mainlayer_recommend_login_btn.setTag(loginItem);


		// guidePercent is a fraction of the parent, so multiplying by the short side gives pixels;
		// for example 0.2 on a short side of 1080 gives 216.
		ConstraintLayout.LayoutParams channellistlayer_y_para = (ConstraintLayout.LayoutParams) rootLayout.findViewById(R.id.mainlayer_channellist_scroll_layout_y).getLayoutParams();
		// The cast to int truncates, for example 216.9 becomes 216.
		channelListTopMargin = (int)(ScreenMetrics.getinstance().shortSide * channellistlayer_y_para.guidePercent);

		ConstraintLayout.LayoutParams channellistlayer_height_para = (ConstraintLayout.LayoutParams) rootLayout.findViewById(R.id.mainlayer_channellist_scroll_layout).getLayoutParams();
		// Same conversion for the height: a matchConstraintPercentHeight of 0.5 on a 1080 short
		// side gives 540.
		channelListHeight = (int)(ScreenMetrics.getinstance().shortSide * channellistlayer_height_para.matchConstraintPercentHeight);



		// Class 추천 멘트
		mainlayer_class_recommend_scroll.setHorizontalScrollBarEnabled(false);
		// Each list gets its own layout manager, because one manager cannot serve two
		// RecyclerViews.
		LinearLayoutManager layoutManager_0 = new LinearLayoutManager(NDKActivity.BSC_Activity,RecyclerView.HORIZONTAL,false);
		mainlayer_class_recommend_scroll.setLayoutManager(layoutManager_0);
		// Starts empty; the load methods clear and fill the list returned by getItems and then
		// notify.
		mainlayer_class_recommend_scroll.setAdapter(new ChannelItemAdapter(new ArrayList<ChannelItem>(),scrollLayer));

		// 인기 영상
		mainlayer_favorite_recommend_scroll.setHorizontalScrollBarEnabled(false);
		LinearLayoutManager layoutManager_1 = new LinearLayoutManager(NDKActivity.BSC_Activity,RecyclerView.HORIZONTAL,false);
		mainlayer_favorite_recommend_scroll.setLayoutManager(layoutManager_1);
		mainlayer_favorite_recommend_scroll.setAdapter(new ChannelItemAdapter(new ArrayList<ChannelItem>(),scrollLayer));

		// 최근 콘텐츠
		mainlayer_recentcontents_scroll.setHorizontalScrollBarEnabled(false);
		LinearLayoutManager layoutManager_2 = new LinearLayoutManager(NDKActivity.BSC_Activity,RecyclerView.HORIZONTAL,false);
		mainlayer_recentcontents_scroll.setLayoutManager(layoutManager_2);
		// The recent list uses its own adapter type, which setRecentItems and openContentItem cast
		// to.
		mainlayer_recentcontents_scroll.setAdapter(new RecentContentsAdapter(new ArrayList(),scrollLayer));

		// 새로 등록된 콘텐츠
		mainlayer_newupdate_scroll.setHorizontalScrollBarEnabled(false);
		LinearLayoutManager layoutManager_3 = new LinearLayoutManager(NDKActivity.BSC_Activity,RecyclerView.HORIZONTAL,false);
		mainlayer_newupdate_scroll.setLayoutManager(layoutManager_3);
		mainlayer_newupdate_scroll.setAdapter(new ChannelItemAdapter(new ArrayList<ChannelItem>(),scrollLayer));



	}


	/**
	 * Appends one ChannelItem per JSON element to items, keeping server order, and sets each one
	 * to open a sub-layer with the default sound and a density-specific file path.
	 */
	void parseContentList(JSONArray data, ArrayList items)
	{
		// An element that throws is skipped silently, so three elements with a bad second one add
		// two items.
		for(int i=0; i<data.length(); i++)
		{
			try
			{
				JSONObject item = data.getJSONObject(i);
				ChannelItem channellistItem = new ChannelItem();
				channellistItem.parse(item);
				// These fields are set after parse, so they replace whatever the JSON gave for
				// them.
				channellistItem.type = "link";
				channellistItem.touchAction = "BSC_SubLayer";
				channellistItem.soundPath = "/Data/sound/default_effect.mp3";
				// Rewrites the parsed file name to the path for the screen density.
				channellistItem.fileName = ResourceUtils.getdensityPath(channellistItem.fileName);
				items.add(channellistItem);
			}catch (Exception e)
			{
			}
		}
	}

	/**
	 * 채널 목록 레이아웃을 다른 부모 레이아웃으로 옮김
	 * @param from 채널 목록을 붙일 레이아웃
	 * @param to 채널 목록을 뗄 레이아웃
	 */
	void moveChannelList(ConstraintLayout from, ConstraintLayout to)
	{
		// Set when the channel list is already a direct child of the target layout.
		boolean ischannelInlist = false;

		for(int i=0; i<from.getChildCount(); i++)
		{
			if(from.getChildAt(i).equals(mainlayer_channellist_scroll_layout))
			{
				ischannelInlist = true;
			}
		}

		// Returning here avoids adding a view that already has that parent, which
		// ViewGroup.addView rejects.
		if(ischannelInlist)
		{
			// 이미 붙어 있으면 그대로 둠
			return;
		}

		// Must come before addView, because a view that still has a parent cannot be added to
		// another one.
		to.removeView(mainlayer_channellist_scroll_layout);


		// New layout params are built against the target parent's ID before the view is attached.
		positionChannelList(from);

		from.addView(mainlayer_channellist_scroll_layout);
	}

	/**
	 * 채널 목록 레이아웃의 위치와 높이를 부모 레이아웃 기준으로 설정
	 * @param parentLayout mainlayer_recommend_constlayout 또는 rootLayout
	 */
	public void positionChannelList(ConstraintLayout parentLayout)
	{
		// Full width with the pixel height from setupRecyclers.
		ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,channelListHeight);

		// Pins the list to the parent's start and top edges and then offsets it down by the
		// computed margin.
		params.startToStart = parentLayout.getId();
		params.topToTop = parentLayout.getId();
		params.topMargin = channelListTopMargin;

		mainlayer_channellist_scroll_layout.setLayoutParams(params);
	}


	/**
	 * 학습 추천, 인기 영상, 새로 등록된 콘텐츠 목록에서 같은 콘텐츠 항목을 찾아 갱신
	 * @param removeItem
	 */
	public void removeMatchingItems(ChannelItem removeItem)
	{
		// Reused for each of the three lists; a value of 0 or more means that list has a matching
		// item.
		int index = -1;

		// Class 추천 목록
		if(mainlayer_class_recommend_scroll.getAdapter() != null && mainlayer_class_recommend_scroll.getAdapter().getItemCount()>0)
		{
			// For each list, getItems returns the adapter's own list, so the index found matches
			// the adapter position.
			ArrayList<ChannelItem> compareArray = ((ChannelItemAdapter)mainlayer_class_recommend_scroll.getAdapter()).getItems();

			index = findDuplicateIndex(compareArray,removeItem);

			// Only the first match in each list is rebound through notifyItemChanged; nothing is
			// removed from the list.
			if(index >=0)
			{
				synchronized (mainlayer_class_recommend_scroll.getAdapter())
				{
					mainlayer_class_recommend_scroll.getAdapter().notifyItemChanged(index);
				}
			}
		}


		// 인기 영상 목록
		if(mainlayer_favorite_recommend_scroll.getAdapter() != null && mainlayer_favorite_recommend_scroll.getAdapter().getItemCount()>0)
		{
			ArrayList<ChannelItem> compareArray = ((ChannelItemAdapter)mainlayer_favorite_recommend_scroll.getAdapter()).getItems();

			index = findDuplicateIndex(compareArray,removeItem);

			if(index >=0)
			{
				synchronized (mainlayer_favorite_recommend_scroll.getAdapter())
				{
					mainlayer_favorite_recommend_scroll.getAdapter().notifyItemChanged(index);
				}
			}
		}


		// 새로 등록된 콘텐츠 목록
		if(mainlayer_newupdate_scroll.getAdapter() != null && mainlayer_newupdate_scroll.getAdapter().getItemCount()>0)
		{
			ArrayList<ChannelItem> compareArray = ((ChannelItemAdapter)mainlayer_newupdate_scroll.getAdapter()).getItems();

			index = findDuplicateIndex(compareArray,removeItem);

			if(index >=0)
			{
				synchronized (mainlayer_newupdate_scroll.getAdapter())
				{
					mainlayer_newupdate_scroll.getAdapter().notifyItemChanged(index);
				}
			}
		}


	}

	/**
	 * 같은 객체가 아니면서 id와 key가 같은 첫 항목의 위치, 없으면 -1
	 * @param list
	 */
	int findDuplicateIndex(ArrayList<ChannelItem> list, ChannelItem itemToRemove)
	{
		// Stays -1 when the list is empty or no item matches.
		int retIndex = -1;

		for(int i=0; i<list.size(); i++)
		{
			ChannelItem channelItem = list.get(i); // get channel

			// Uses ChannelItem.equals, so the result depends on how that class defines equality.
			if(channelItem.equals(itemToRemove))
			{
				// 같은 객체는 제외
				continue;
			}

			// Only the key field is compared, and the first index whose key equals the given
			// item's key is returned.
			if(channelItem.key.equals(itemToRemove.key) && channelItem.key.equals(itemToRemove.key)){
				retIndex = i;
				break;
			}

		}

		return retIndex;
	}

	/**
	 * Returns false when any of the three lists or its adapter is null, for example after
	 * releaseViews. Otherwise it returns true only when the class list is empty and at least one
	 * of the popular and new lists is empty. Examples: counts 0, 5, 0 give true; 0, 5, 3 give
	 * false; 2, 0, 0 give false.
	 */
	public boolean isRecommendEmpty()
	{
		if(mainlayer_class_recommend_scroll ==null || mainlayer_class_recommend_scroll.getAdapter() ==null)
		{
			return false;
		}

		if(mainlayer_favorite_recommend_scroll == null || mainlayer_favorite_recommend_scroll.getAdapter() == null)
		{
			return false;
		}

		if(mainlayer_newupdate_scroll == null || mainlayer_newupdate_scroll.getAdapter() == null)
		{
			return false;
		}

		if(mainlayer_favorite_recommend_scroll.getAdapter().getItemCount() !=0 && mainlayer_newupdate_scroll.getAdapter().getItemCount() != 0)
		{
			return false;
		}
		if(mainlayer_class_recommend_scroll.getAdapter().getItemCount() !=0)
		{
			return false;
		}

		return true;
	}

	/**
	 * 최근 콘텐츠 목록의 항목을 선택했을 때 같은 대상의 항목들로 서브 레이어를 엶
	 */
	public void openContentItem(ChannelItem channelItem)
	{

		// Marks navigation as busy before the sub-layer opens.
		LayerNavigator.getinstance().loading = true;

		// Sets the scroll layer's start time to -1 as the sub-layer opens.
		scrollLayer.startTime = -1;

		// The sub-layer gets only recent-list items, not items from the other lists.
		ArrayList<ChannelItem> channelItems = ((RecentContentsAdapter) mainlayer_recentcontents_scroll.getAdapter()).getItems();

		ArrayList<ChannelItem> channelItems_same = new ArrayList<>();

		// Keeps the adapter order, so positions in the filtered list follow the recent list.
		for(int i=0; i<channelItems.size(); i++){
			// 같은 대상의 항목만 모음
			if(channelItems.get(i).touchAction.equals(channelItem.touchAction))
			{
				channelItems_same.add(channelItems.get(i));
			}

		}

		// indexOf uses equals; if the chosen item is not in the recent list, the index is -1.
		final int currentIndex = channelItems_same.indexOf(channelItem);

		// sublayer 열기
		LayerNavigator.getinstance().openSubLayer(channelItems_same,currentIndex,scrollLayer, "BSC_MainLayer",false);
	}


	/**
	 * Order matters: the adapters from setupRecyclers must exist before bindHeaderTexts notifies
	 * them.
	 */
	private void init()
	{
		// Runs once at construction, because each call scales the margin that is already stored.
		adjustIconMargin();

		setupRecyclers();

		bindHeaderTexts();
	}

	/**
	 * Replaces the icon's top margin with its short-side-scaled value by changing the LayoutParams
	 * object in place.
	 */
	void adjustIconMargin() {

		ConstraintLayout.LayoutParams iconParams = (ConstraintLayout.LayoutParams) ((ImageView)rootLayout.findViewById(R.id.mainlayer_recommend_icon)).getLayoutParams();

		// The stored margin is read, scaled and written back, so a second call would scale it
		// twice.
		iconParams.topMargin = (int) ScreenMetrics.getinstance().scaleForShortSide(iconParams.topMargin);
	}

	/**
	 * Empties and drops the four lists. After this, methods that use these fields without a null
	 * check, such as the load methods, setRecommendVisible and bindHeaderTexts, would throw.
	 * Pending network callbacks check for null before they notify.
	 */
	public void releaseViews()
	{
		mainlayer_class_recommend_scroll.removeAllViews();
		mainlayer_class_recommend_scroll =null;

		mainlayer_favorite_recommend_scroll.removeAllViews();
		mainlayer_favorite_recommend_scroll = null;

		mainlayer_newupdate_scroll.removeAllViews();
		mainlayer_newupdate_scroll = null;

		mainlayer_recentcontents_scroll.removeAllViews();
		mainlayer_recentcontents_scroll = null;
	}

	/**
	 * True only while a logged-in user's header texts are shown; set by bindHeaderTexts and read
	 * by reloadAll.
	 */
	boolean isRecommendTextShown;

	/**
	 * Loads the popular list from the best-recommend endpoint, which reloadAll calls for guests.
	 */
	public void loadGuestFavorites(){

		// With no adapter there is no list to fill, so nothing is requested.
		if(mainlayer_favorite_recommend_scroll.getAdapter() == null)
		{
			return;
		}

		// 이전 목록 비움
		((ChannelItemAdapter)mainlayer_favorite_recommend_scroll.getAdapter()).getItems().clear();

		// Any failure in building the body or enqueueing the request goes to the catch below,
		// which notifies the adapter and shows the error layer.
		try
		{
			// 에러 레이어 숨김
			setErrorVisibility((ConstraintLayout) rootLayout.findViewById(R.id.mainlayer_recommend_question_favorite_error_layout)
					,View.GONE,(TextView)rootLayout.findViewById(R.id.mainlayer_recommend_question_favorite_error_text));

			// The same three fields are sent by each server-backed load method.
			JSONObject body = new JSONObject();
			body.put("account_token",AppUtils.UserSession.getAccountToken());
			body.put("client_id",AppUtils.DeviceState.getClientId());
			body.put("profile_uuid",AppUtils.UserSession.getActiveProfileId());

			// Retrofit's enqueue returns at once; the callbacks run later, and by then
			// releaseViews may have nulled the field, which is why the callbacks check it before
			// they notify.
			NDKActivity.m_retrofit.getBestRecommendApi().requestBestRecommend(body.toString()).enqueue(new Callback<String>() {
				@Override
				public void onFailure(Call<String> call, Throwable t) {
					// 목록 갱신
					if(mainlayer_favorite_recommend_scroll != null && mainlayer_favorite_recommend_scroll.getAdapter() != null)
					{
						synchronized (mainlayer_favorite_recommend_scroll.getAdapter())
						{
							mainlayer_favorite_recommend_scroll.getAdapter().notifyDataSetChanged();
						}
					}

					// 에러 레이어 표시
					setErrorVisibility((ConstraintLayout) rootLayout.findViewById(R.id.mainlayer_recommend_question_favorite_error_layout)
							,View.VISIBLE,(TextView)rootLayout.findViewById(R.id.mainlayer_recommend_question_favorite_error_text));
				}

				@Override
				public void onResponse(Call<String> call, Response<String> response) {
					try
					{
						// A null body is treated like a failed status and shows the error layer.
						if (response != null && response.body() != null) {
							JSONObject object = new JSONObject(response.body());

							// getInt throws when "status" is missing, which sends control to the
							// catch and shows the error layer.
							int status = object.getInt("status");

							if (status == 0) { // 성공

								// 에러 레이어 숨김
								setErrorVisibility((ConstraintLayout) rootLayout.findViewById(R.id.mainlayer_recommend_question_favorite_error_layout)
										,View.GONE,(TextView)rootLayout.findViewById(R.id.mainlayer_recommend_question_favorite_error_text));

								// On status 0, a missing "data" throws and goes to the same catch;
								// the items parsed so far stay in the list.
								JSONArray array = object.getJSONArray("data");
								parseContentList(array,((ChannelItemAdapter)mainlayer_favorite_recommend_scroll.getAdapter()).getItems());

							} else { // 실패

								// 에러 레이어 표시
								setErrorVisibility((ConstraintLayout) rootLayout.findViewById(R.id.mainlayer_recommend_question_favorite_error_layout)
										,View.VISIBLE,(TextView)rootLayout.findViewById(R.id.mainlayer_recommend_question_favorite_error_text));
							}
						} else {
							// 에러 레이어 표시
							setErrorVisibility((ConstraintLayout) rootLayout.findViewById(R.id.mainlayer_recommend_question_favorite_error_layout)
									,View.VISIBLE,(TextView)rootLayout.findViewById(R.id.mainlayer_recommend_question_favorite_error_text));
						}

						// 목록 갱신
						if(mainlayer_favorite_recommend_scroll != null && mainlayer_favorite_recommend_scroll.getAdapter() != null)
						{
							synchronized (mainlayer_favorite_recommend_scroll.getAdapter())
							{
								mainlayer_favorite_recommend_scroll.getAdapter().notifyDataSetChanged();
							}
						}


					}catch (Exception e)
					{
						// 목록 갱신
						if(mainlayer_favorite_recommend_scroll != null && mainlayer_favorite_recommend_scroll.getAdapter() != null)
						{
							synchronized (mainlayer_favorite_recommend_scroll.getAdapter())
							{
								mainlayer_favorite_recommend_scroll.getAdapter().notifyDataSetChanged();
							}
						}

						// 에러 레이어 표시
						setErrorVisibility((ConstraintLayout) rootLayout.findViewById(R.id.mainlayer_recommend_question_favorite_error_layout)
								,View.VISIBLE,(TextView)rootLayout.findViewById(R.id.mainlayer_recommend_question_favorite_error_text));
					}
				}

			});
		}
		catch (Exception e)
		{

			// 목록 갱신
			if(mainlayer_favorite_recommend_scroll != null && mainlayer_favorite_recommend_scroll.getAdapter() != null)
			{
				synchronized (mainlayer_favorite_recommend_scroll.getAdapter())
				{
					mainlayer_favorite_recommend_scroll.getAdapter().notifyDataSetChanged();
				}
			}

			// 에러 레이어 표시
			setErrorVisibility((ConstraintLayout) rootLayout.findViewById(R.id.mainlayer_recommend_question_favorite_error_layout)
					,View.VISIBLE,(TextView)rootLayout.findViewById(R.id.mainlayer_recommend_question_favorite_error_text));
		}

	}

	/**
	 * Loads the learning-activity list for the logged-in profile. Unlike the other loaders it
	 * checks that both "status" and "data" exist before reading them.
	 */
	public void loadClassRecommend()
	{
		// Returns without a request when no adapter is installed.
		if(mainlayer_class_recommend_scroll.getAdapter() == null)
		{
			return;
		}

		// 이전 목록 비움
		((ChannelItemAdapter)mainlayer_class_recommend_scroll.getAdapter()).getItems().clear();

		try
		{
			// 에러 레이어 숨김
			setErrorVisibility((ConstraintLayout) rootLayout.findViewById(R.id.mainlayer_recommend_question_class_error_layout)
					,View.GONE,(TextView)rootLayout.findViewById(R.id.mainlayer_recommend_question_class_error_text));

			JSONObject body = new JSONObject();
			body.put("account_token",AppUtils.UserSession.getAccountToken());
			body.put("client_id",AppUtils.DeviceState.getClientId());
			body.put("profile_uuid",AppUtils.UserSession.getActiveProfileId());

			// Responses arrive later through the callbacks below; the list was already emptied
			// above.
			NDKActivity.m_retrofit.getClassRecommendApi().requestClassRecommend(body.toString()).enqueue(new Callback<String>() {
				@Override
				public void onFailure(Call<String> call, Throwable t) {

					// 목록 갱신
					if(mainlayer_class_recommend_scroll != null && mainlayer_class_recommend_scroll.getAdapter() != null)
					{
						synchronized (mainlayer_class_recommend_scroll.getAdapter())
						{
							mainlayer_class_recommend_scroll.getAdapter().notifyDataSetChanged();
						}
					}
					setErrorVisibility((ConstraintLayout) rootLayout.findViewById(R.id.mainlayer_recommend_question_class_error_layout)
							,View.VISIBLE,(TextView)rootLayout.findViewById(R.id.mainlayer_recommend_question_class_error_text));
				}

				@Override
				public void onResponse(Call<String> call, Response<String> response) {
					try
					{
						if (response != null && response.body() != null) {
							JSONObject object = new JSONObject(response.body());

							// If either key is missing, control goes to the error branch instead
							// of throwing inside getInt.
							boolean isStatusValid = object.has("status");
							boolean isDataValid = object.has("data");

							if(isStatusValid && isDataValid)
							{
								int status = object.getInt("status");
								if(status ==0)
								{
									JSONArray array = object.getJSONArray("data");
									// Items are appended to the list that was cleared before the
									// request.
									parseContentList(array,((ChannelItemAdapter)mainlayer_class_recommend_scroll.getAdapter()).getItems());

									// 에러 레이어 숨김
									setErrorVisibility((ConstraintLayout) rootLayout.findViewById(R.id.mainlayer_recommend_question_class_error_layout)
											,View.GONE,(TextView)rootLayout.findViewById(R.id.mainlayer_recommend_question_class_error_text));
								}
								else
								{
									// 에러 레이어 표시
									setErrorVisibility((ConstraintLayout) rootLayout.findViewById(R.id.mainlayer_recommend_question_class_error_layout)
											,View.VISIBLE,(TextView)rootLayout.findViewById(R.id.mainlayer_recommend_question_class_error_text));
								}

								// 목록 갱신
								if(mainlayer_class_recommend_scroll != null && mainlayer_class_recommend_scroll.getAdapter() != null)
								{
									synchronized (mainlayer_class_recommend_scroll.getAdapter())
									{
										mainlayer_class_recommend_scroll.getAdapter().notifyDataSetChanged();
									}
								}

							}
							else
							{
								// status 또는 data 없음
								// 목록 갱신
								if(mainlayer_class_recommend_scroll != null && mainlayer_class_recommend_scroll.getAdapter() != null)
								{
									synchronized (mainlayer_class_recommend_scroll.getAdapter())
									{
										mainlayer_class_recommend_scroll.getAdapter().notifyDataSetChanged();
									}
								}

								// 에러 레이어 표시
								setErrorVisibility((ConstraintLayout) rootLayout.findViewById(R.id.mainlayer_recommend_question_class_error_layout)
										,View.VISIBLE,(TextView)rootLayout.findViewById(R.id.mainlayer_recommend_question_class_error_text));
							}

						} else {
							// 목록 갱신
							if(mainlayer_class_recommend_scroll != null && mainlayer_class_recommend_scroll.getAdapter() != null)
							{
								synchronized (mainlayer_class_recommend_scroll.getAdapter())
								{
									mainlayer_class_recommend_scroll.getAdapter().notifyDataSetChanged();
								}
							}

							// 에러 레이어 표시
							setErrorVisibility((ConstraintLayout) rootLayout.findViewById(R.id.mainlayer_recommend_question_class_error_layout)
									,View.VISIBLE,(TextView)rootLayout.findViewById(R.id.mainlayer_recommend_question_class_error_text));
						}
					}catch (Exception e)
					{
						// 목록 갱신
						if(mainlayer_class_recommend_scroll != null && mainlayer_class_recommend_scroll.getAdapter() != null)
						{
							synchronized (mainlayer_class_recommend_scroll.getAdapter())
							{
								mainlayer_class_recommend_scroll.getAdapter().notifyDataSetChanged();
							}
						}

						// 에러 레이어 표시
						setErrorVisibility((ConstraintLayout) rootLayout.findViewById(R.id.mainlayer_recommend_question_class_error_layout)
								,View.VISIBLE,(TextView)rootLayout.findViewById(R.id.mainlayer_recommend_question_class_error_text));
					}

				}
			});

		}
		catch (Exception e)
		{
			// 목록 갱신
			if(mainlayer_class_recommend_scroll != null && mainlayer_class_recommend_scroll.getAdapter() != null)
			{
				synchronized (mainlayer_class_recommend_scroll.getAdapter())
				{
					mainlayer_class_recommend_scroll.getAdapter().notifyDataSetChanged();
				}
			}

			// 에러 레이어 표시
			setErrorVisibility((ConstraintLayout) rootLayout.findViewById(R.id.mainlayer_recommend_question_class_error_layout)
					,View.VISIBLE,(TextView)rootLayout.findViewById(R.id.mainlayer_recommend_question_class_error_text));
		}
	}

	/**
	 * Starts every list load. The popular endpoint is chosen by isRecommendTextShown, so
	 * bindHeaderTexts must have run to pick the right one. The class list loads only when logged
	 * in, and the recent list loads every time.
	 */
	public void reloadAll()
	{
		if(isRecommendTextShown)
		{
			loadLoggedInFavorites();
		}
		else
		{
			loadGuestFavorites();
		}

		// New-content and recent lists load in both login states.
		loadNewUpdates();

		if(AppUtils.UserSession.isLogin())
		{
			loadClassRecommend();
		}

		loadRecentContent();



	}

	/**
	 * Shows or hides an error layer. When showing, it picks the message by network state: the
	 * localized offline text when disconnected, or the data-error string otherwise.
	 */
	void setErrorVisibility(ConstraintLayout errorLayout, int visibility, TextView errorText)
	{
		try
		{
			// Hiding changes only visibility and leaves the previous text in place.
			if(visibility ==View.VISIBLE)
			{
				errorLayout.setVisibility(visibility);

				if(!NDKActivity.mNdkNetWork.isConnected())
				{
					// A newline and spaces are appended after the localized offline message.
					errorText.setText(NDKActivity.getLocalizedString("notconnect_network")+"\n"+"   ");
				}else
				{
					errorText.setText(R.string.recommenddataerror);
				}
			}
			else
			{
				errorLayout.setVisibility(visibility);
			}
		}catch (Exception e)
		{
			// A missing view or cast failure is printed and swallowed, so the load methods keep
			// running.
			e.printStackTrace();
		}

	}

	/**
	 * Loads the popular list from the genre-recommend endpoint, which reloadAll uses when the
	 * logged-in header texts are shown.
	 */
	public void loadLoggedInFavorites(){

		if(mainlayer_favorite_recommend_scroll.getAdapter() == null)
		{
			return;
		}

		// 이전 목록 비움
		((ChannelItemAdapter)mainlayer_favorite_recommend_scroll.getAdapter()).getItems().clear();

		try
		{
			// 에러 레이어 숨김
			setErrorVisibility((ConstraintLayout) rootLayout.findViewById(R.id.mainlayer_recommend_question_favorite_error_layout)
					,View.GONE,(TextView)rootLayout.findViewById(R.id.mainlayer_recommend_question_favorite_error_text));

			JSONObject body = new JSONObject();
			body.put("account_token",AppUtils.UserSession.getAccountToken());
			body.put("client_id",AppUtils.DeviceState.getClientId());
			body.put("profile_uuid",AppUtils.UserSession.getActiveProfileId());

			// Same request body as the guest loader; only the endpoint differs.
			NDKActivity.m_retrofit.getGenreRecommendApi().requestGenreRecommend(body.toString()).enqueue(new Callback<String>()
			{
				@Override
				public void onFailure(Call<String> call, Throwable t)
				{

					// 목록 갱신
					if(mainlayer_favorite_recommend_scroll != null && mainlayer_favorite_recommend_scroll.getAdapter() != null)
					{
						synchronized (mainlayer_favorite_recommend_scroll.getAdapter())
						{
							mainlayer_favorite_recommend_scroll.getAdapter().notifyDataSetChanged();
						}
					}
					// 에러 레이어 표시
					setErrorVisibility((ConstraintLayout) rootLayout.findViewById(R.id.mainlayer_recommend_question_favorite_error_layout)
							,View.VISIBLE,(TextView)rootLayout.findViewById(R.id.mainlayer_recommend_question_favorite_error_text));

				}

				@Override
				public void onResponse(Call<String> call, Response<String> response) {
					try
					{
						if (response != null && response.body() != null) {
							JSONObject object = new JSONObject(response.body());

							// A missing "status" throws and goes to the catch, which shows the
							// error layer.
							int status = object.getInt("status");

							if(status ==0)
							{
								// 에러 레이어 숨김
								setErrorVisibility((ConstraintLayout) rootLayout.findViewById(R.id.mainlayer_recommend_question_favorite_error_layout)
										,View.GONE,(TextView)rootLayout.findViewById(R.id.mainlayer_recommend_question_favorite_error_text));

								JSONArray array = object.getJSONArray("data");
								// Adds items to the adapter's list; the adapter is notified after
								// the branch.
								parseContentList(array,((ChannelItemAdapter)mainlayer_favorite_recommend_scroll.getAdapter()).getItems());
							}
							else
							{
								// 에러 레이어 표시
								setErrorVisibility((ConstraintLayout) rootLayout.findViewById(R.id.mainlayer_recommend_question_favorite_error_layout)
										,View.VISIBLE,(TextView)rootLayout.findViewById(R.id.mainlayer_recommend_question_favorite_error_text));
							}
						} else {
							// 에러 레이어 표시
							setErrorVisibility((ConstraintLayout) rootLayout.findViewById(R.id.mainlayer_recommend_question_favorite_error_layout)
									,View.VISIBLE,(TextView)rootLayout.findViewById(R.id.mainlayer_recommend_question_favorite_error_text));
						}

						// 목록 갱신
						if(mainlayer_favorite_recommend_scroll != null && mainlayer_favorite_recommend_scroll.getAdapter() != null)
						{
							synchronized (mainlayer_favorite_recommend_scroll.getAdapter())
							{
								mainlayer_favorite_recommend_scroll.getAdapter().notifyDataSetChanged();
							}
						}


					}catch (Exception e)
					{
						// 목록 갱신
						if(mainlayer_favorite_recommend_scroll != null && mainlayer_favorite_recommend_scroll.getAdapter() != null)
						{
							synchronized (mainlayer_favorite_recommend_scroll.getAdapter())
							{
								mainlayer_favorite_recommend_scroll.getAdapter().notifyDataSetChanged();
							}
						}

						// 에러 레이어 표시
						setErrorVisibility((ConstraintLayout) rootLayout.findViewById(R.id.mainlayer_recommend_question_favorite_error_layout)
								,View.VISIBLE,(TextView)rootLayout.findViewById(R.id.mainlayer_recommend_question_favorite_error_text));
					}

				}
			});

		}
		catch (Exception e)
		{
			// 목록 갱신
			if(mainlayer_favorite_recommend_scroll != null && mainlayer_favorite_recommend_scroll.getAdapter() != null)
			{
				synchronized (mainlayer_favorite_recommend_scroll.getAdapter())
				{
					mainlayer_favorite_recommend_scroll.getAdapter().notifyDataSetChanged();
				}
			}

			// 에러 레이어 표시
			setErrorVisibility((ConstraintLayout) rootLayout.findViewById(R.id.mainlayer_recommend_question_favorite_error_layout)
					,View.VISIBLE,(TextView)rootLayout.findViewById(R.id.mainlayer_recommend_question_favorite_error_text));
		}
	}


	// 목록의 처음과 마지막 항목 바깥쪽에 여백을 줌
	void applyItemSpacing(RecyclerView recyclerView) {
		// Sets only the left edge of the first item and the right edge of the last item, both 60
		// units scaled to the long side.
		recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void  getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
				// getChildAdapterPosition is compared against the layout manager's item count to
				// find the last item.
				final int pos = parent.getChildAdapterPosition(view);

				// In a one-item list the item is both first and last, but the else-if gives it
				// only the left offset.
				if(pos == 0) {
					outRect.left = (int) ScreenMetrics.getinstance().scaleForLongSide(60.0F);
				} else if(pos == recyclerView.getLayoutManager().getItemCount() - 1) {
					outRect.right = (int) ScreenMetrics.getinstance().scaleForLongSide(60.0F);
				}
			}
		});
	}

	/**
	 * Loads the new-content list from the new-recommend endpoint; reloadAll calls it in both login
	 * states.
	 */
	public void loadNewUpdates()
	{

		// Returns without a request when no adapter is installed.
		if(mainlayer_newupdate_scroll.getAdapter() == null)
		{
			return;
		}

		// 이전 목록 비움
		((ChannelItemAdapter)mainlayer_newupdate_scroll.getAdapter()).getItems().clear();

		try
		{
			// 에러 레이어 숨김
			setErrorVisibility((ConstraintLayout) rootLayout.findViewById(R.id.mainlayer_recommend_question_newupdate_error_layout)
					,View.GONE,(TextView)rootLayout.findViewById(R.id.mainlayer_recommend_question_newupdate_error_text));

			JSONObject body = new JSONObject();
			body.put("account_token",AppUtils.UserSession.getAccountToken());
			body.put("client_id",AppUtils.DeviceState.getClientId());
			body.put("profile_uuid",AppUtils.UserSession.getActiveProfileId());

			NDKActivity.m_retrofit.getNewRecommendApi().requestNewRecommend(body.toString()).enqueue(new Callback<String>() {
				@Override
				public void onFailure(Call<String> call, Throwable t) {

					// The failure reason is logged before the error layer is shown.
					Logger.i("getRecommendNewTown onFailure : " + t.getMessage());

					// 목록 갱신
					if(mainlayer_newupdate_scroll != null && mainlayer_newupdate_scroll.getAdapter() != null)
					{
						synchronized (mainlayer_newupdate_scroll.getAdapter())
						{
							mainlayer_newupdate_scroll.getAdapter().notifyDataSetChanged();
						}
					}
					// 에러 레이어 표시
					setErrorVisibility((ConstraintLayout) rootLayout.findViewById(R.id.mainlayer_recommend_question_newupdate_error_layout)
							,View.VISIBLE,(TextView)rootLayout.findViewById(R.id.mainlayer_recommend_question_newupdate_error_text));

				}

				@Override
				public void onResponse(Call<String> call, Response<String> response) {
					try
					{
						// Unlike the other loaders, only the body is null-checked here.
						if(response.body() != null)
						{
							JSONObject object = new JSONObject(response.body());

							int status = object.getInt("status");

							if(status ==0)
							{
								// 에러 레이어 숨김
								setErrorVisibility((ConstraintLayout) rootLayout.findViewById(R.id.mainlayer_recommend_question_newupdate_error_layout)
										,View.GONE,(TextView)rootLayout.findViewById(R.id.mainlayer_recommend_question_newupdate_error_text));

								JSONArray array = object.getJSONArray("data");
								// Parsed items are appended to the list that was emptied before
								// the request.
								parseContentList(array,((ChannelItemAdapter)mainlayer_newupdate_scroll.getAdapter()).getItems());

							}
							else
							{
								// 에러 레이어 표시
								setErrorVisibility((ConstraintLayout) rootLayout.findViewById(R.id.mainlayer_recommend_question_newupdate_error_layout)
										,View.VISIBLE,(TextView)rootLayout.findViewById(R.id.mainlayer_recommend_question_newupdate_error_text));
							}
						}
						else
						{
							// 에러 레이어 표시
							setErrorVisibility((ConstraintLayout) rootLayout.findViewById(R.id.mainlayer_recommend_question_newupdate_error_layout)
									,View.VISIBLE,(TextView)rootLayout.findViewById(R.id.mainlayer_recommend_question_newupdate_error_text));
						}
						// 목록 갱신
						if(mainlayer_newupdate_scroll != null && mainlayer_newupdate_scroll.getAdapter() != null)
						{
							synchronized (mainlayer_newupdate_scroll.getAdapter())
							{
								mainlayer_newupdate_scroll.getAdapter().notifyDataSetChanged();
							}
						}
					}catch (Exception e)
					{
						// Parse and status errors are logged with the exception message.
						Logger.i("getRecommendNewTown Exception : " + e.getMessage());

						// 목록 갱신
						if(mainlayer_newupdate_scroll != null && mainlayer_newupdate_scroll.getAdapter() != null)
						{
							synchronized (mainlayer_newupdate_scroll.getAdapter())
							{
								mainlayer_newupdate_scroll.getAdapter().notifyDataSetChanged();
							}
						}

						// 에러 레이어 표시
						setErrorVisibility((ConstraintLayout) rootLayout.findViewById(R.id.mainlayer_recommend_question_newupdate_error_layout)
								,View.VISIBLE,(TextView)rootLayout.findViewById(R.id.mainlayer_recommend_question_newupdate_error_text));
					}
				}

			});



		}
		catch (Exception e)
		{

			// 목록 갱신
			if(mainlayer_newupdate_scroll != null && mainlayer_newupdate_scroll.getAdapter() != null)
			{
				synchronized (mainlayer_newupdate_scroll.getAdapter())
				{
					mainlayer_newupdate_scroll.getAdapter().notifyDataSetChanged();
				}
			}

			// 에러 레이어 표시
			setErrorVisibility((ConstraintLayout) rootLayout.findViewById(R.id.mainlayer_recommend_question_newupdate_error_layout)
					,View.VISIBLE,(TextView)rootLayout.findViewById(R.id.mainlayer_recommend_question_newupdate_error_text));
		}
	}

	/**
	 * Reads the recent list off the main thread and applies it with setRecentItems on the main
	 * thread; the subscription is kept in loadDisposable.
	 */
	public void loadRecentContent()
	{
		if(mainlayer_recentcontents_scroll.getAdapter() == null)
		{
			return;
		}

		// io 스레드에서 불러와 메인 스레드에서 목록에 반영
		loadDisposable = Observable.fromCallable(() -> fetchRecentList())
				.subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
				.observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
				.defaultIfEmpty(new ArrayList<>())
				.subscribe(
						items -> setRecentItems(items),
						this::onLoadError,
						() -> onLoadComplete()
				);
	}

	/**
	 * Asks the download manager for the contents stored under type code 2.
	 */
	private static List fetchRecentList()
	{
		// Runs on the io scheduler, so it must not touch views.
		return DownloadContentsManager.getInstance().getContentsByType(2);
	}

	/**
	 * Disposes the subscription after an error; setRecentItems is not called, so the recent list
	 * keeps its previous items.
	 */
	private void onLoadError(Throwable thr)
	{
		// Checking isDisposed first avoids disposing twice.
		if (!loadDisposable.isDisposed())
		{
			loadDisposable.dispose();
		}
	}

	/**
	 * Disposes the subscription after completion; by then the result has already been passed to
	 * setRecentItems.
	 */
	private void onLoadComplete()
	{
		if (!loadDisposable.isDisposed())
		{
			loadDisposable.dispose();
		}
	}

}
