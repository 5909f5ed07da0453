/*
 * Maps layout resources to their generated binding classes for the data binding runtime. A sparse
 * lookup first turns a layout resource id into a small local code. The view's root tag must then
 * read "layout/<name>_0" before the matching binding is built. Two holder tables, loaded on first
 * use, map tag strings back to layout ids and local property ids to property names.
 */
package com.tellavex.kidsworldforgoogleplay;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.databinding.ItemRewardLayerBindingImpl;
import app.databinding.MainLayerBinding;
import app.databinding.RewardLayerBindingImpl;
import app.databinding.RewardLevelupLayerBindingImpl;
import app.databinding.ViewRewardGameBindingImpl;
import app.databinding.WebFrameBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ITEMREWARDLAYER = 1;
  private static final int LAYOUT_MAINLAYERLAYOUT = 2;
  private static final int LAYOUT_MILEAGELAYER = 3;
  private static final int LAYOUT_REWARDLEVELUPLAYER = 4;
  private static final int LAYOUT_REWARDLAYER = 5;
  private static final int LAYOUT_VIEWREWARDGAME = 6;
  /**
   * Keys are R.layout ids and values the constants 1 to 6; SparseIntArray.get returns 0 for an
   * absent key, so the constants start at 1 and callers test for a value above 0.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(6);
  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_reward_layer, LAYOUT_ITEMREWARDLAYER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.mainlayerlayout, LAYOUT_MAINLAYERLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.mileage_layer, LAYOUT_MILEAGELAYER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.reward_levelup_layer, LAYOUT_REWARDLEVELUPLAYER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.rewardlayer, LAYOUT_REWARDLAYER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.view_reward_game, LAYOUT_VIEWREWARDGAME);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // Adds the library's base adapter mapper so that its bindings are looked up alongside these.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unknown layout id yields 0 and falls through to return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A view with no tag cannot be matched to a layout variant, so it fails outright instead of
      // returning null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ITEMREWARDLAYER: {
          // Only the _0 variant tag is accepted; a view from item_reward_layer carrying any other
          // tag is rejected.
          if ("layout/item_reward_layer_0".equals(tag)) {
            return new ItemRewardLayerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_reward_layer is invalid. Received: " + tag);
        }
        case  LAYOUT_MAINLAYERLAYOUT: {
          if ("layout/mainlayerlayout_0".equals(tag)) {
            return new MainLayerBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for mainlayerlayout is invalid. Received: " + tag);
        }
        case  LAYOUT_MILEAGELAYER: {
          if ("layout/mileage_layer_0".equals(tag)) {
            // The mileage_layer layout is bound by WebFrameBindingImpl.
            return new WebFrameBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for mileage_layer is invalid. Received: " + tag);
        }
        case  LAYOUT_REWARDLEVELUPLAYER: {
          if ("layout/reward_levelup_layer_0".equals(tag)) {
            return new RewardLevelupLayerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for reward_levelup_layer is invalid. Received: " + tag);
        }
        case  LAYOUT_REWARDLAYER: {
          if ("layout/rewardlayer_0".equals(tag)) {
            return new RewardLayerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for rewardlayer is invalid. Received: " + tag);
        }
        case  LAYOUT_VIEWREWARDGAME: {
          if ("layout/view_reward_game_0".equals(tag)) {
            return new ViewRewardGameBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for view_reward_game is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for layout ids not in the lookup, since every known case returns or throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinderViews(DataBindingComponent component, View[] views, int layoutId) {
    // For a known layout the first view's tag is still checked, but this method returns null in
    // every case.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Null and unknown tags both give 0; for example, "layout/rewardlayer_0" gives
    // R.layout.rewardlayer.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an id missing from the table, so unknown ids give null; id
    // 5 gives "viewModel".
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * As a nested holder class, its table is initialized by Java on the first getLayoutId lookup,
   * not when the mapper class loads.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(6);

    static {
      sKeys.put("layout/item_reward_layer_0", R.layout.item_reward_layer);
      sKeys.put("layout/mainlayerlayout_0", R.layout.mainlayerlayout);
      sKeys.put("layout/mileage_layer_0", R.layout.mileage_layer);
      sKeys.put("layout/reward_levelup_layer_0", R.layout.reward_levelup_layer);
      sKeys.put("layout/rewardlayer_0", R.layout.rewardlayer);
      sKeys.put("layout/view_reward_game_0", R.layout.view_reward_game);
    }
  }

  /**
   * Ids 0 to 5 map to property names, loaded on the first call to convertBrIdToString.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(6);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "item");
      sKeys.put(2, "level");
      sKeys.put(3, "mainLayer");
      sKeys.put(4, "rewardLayer");
      sKeys.put(5, "viewModel");
    }
  }
}
