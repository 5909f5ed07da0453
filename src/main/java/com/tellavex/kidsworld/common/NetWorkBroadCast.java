/*
 * Reacts to connectivity-change broadcasts. Once the network is connected and the layer navigator
 * is initialized, it uploads any learning data saved in preferences and refreshes the adapters of
 * the list or search layer on screen. It then pauses the main layer's presenters when that layer's
 * recommendation data is empty. The current layer is read from LayerNavigator on every check, and
 * nothing runs while an UpdateLayer is showing.
 */
package com.tellavex.kidsworld.common;

import Bluepin.lib.NDKActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import app.content.ContentsViewManager;
import app.navigation.LayerNavigator;
import app.recommend.RecommendSection;

import com.tellavex.BSC.Layer.BSC_CategoryLayer.CategoryLayer;
import com.tellavex.BSC.Layer.BSC_FavoriteLayer.BSC_FavoriteLayer;
import com.tellavex.BSC.Layer.BSC_SearchLayer.BSC_SearchLayer;
import com.tellavex.BSC.Layer.BSC_SubLayer.SubLayer;
import com.tellavex.BSC.Layer.BSC_UpdateLayer.UpdateLayer;
import com.tellavex.BSC.Main.BSC_ScrollLayer;
import com.tellavex.ui.main.MainLayer;

public class NetWorkBroadCast extends BroadcastReceiver
{
	/**
	 * Action of the last received intent; it is only read inside onReceive.
	 */
	String m_strAction;
	
	
	/**
	 * Despite the name, this only pauses presenters. It takes the MainLayer from the navigator
	 * when that is the current layer, or otherwise from the view registered as "BSC_MainLayer",
	 * and pauses it only when its recommendation list is empty. With an UpdateLayer on screen it
	 * leaves everything untouched.
	 */
	void showParentalIfNeeded() 
	{ 
		boolean bisRecommendlayer =   LayerNavigator.getinstance().currentLayer instanceof MainLayer;
		
		boolean bisUpalyer = LayerNavigator.getinstance().currentLayer instanceof UpdateLayer;
		
		if(bisRecommendlayer || bisUpalyer)
		{
			if(LayerNavigator.getinstance().currentLayer instanceof MainLayer)
			{
				if(((MainLayer)LayerNavigator.getinstance().currentLayer).mainPresenter.isRecommendEmpty())
				{	
					((MainLayer)LayerNavigator.getinstance().currentLayer).pausePresenters();
				}						
			}
		}	
		else
		{
			try 	
			{
				// Any failure here, such as a registered view that is not a MainLayer, is
				// swallowed so the broadcast still completes.
				MainLayer recomLayer = (MainLayer) ContentsViewManager.getinstance().getViews().get("BSC_MainLayer");		
				if(recomLayer != null)
				{
					RecommendSection pppresenter = recomLayer.mainPresenter;
					
					if(pppresenter != null)
					{
						if(pppresenter.isRecommendEmpty())
						{
							recomLayer.pausePresenters();
						}
					}
				}
			} catch (Exception e) { }
		}			
	}	
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		m_strAction = intent.getAction();		

		if (m_strAction.equals(ConnectivityManager.CONNECTIVITY_ACTION)) 
		{
			if(NDKActivity.BSC_Activity != null)
			{
				if (NDKActivity.mNdkNetWork.isConnected() )
				{			
					if(LayerNavigator.getinstance().currentLayer != null)
					{
						if(LayerNavigator.getinstance().currentLayer instanceof UpdateLayer)
						{
							return;
						}
						if(LayerNavigator.getinstance().initialized)
						{
							// A non-empty "learndata" preference means study data is waiting to be
							// sent.
							String spf = KidsWORLDGGHelper.getPreferences("learndata", "");
							if (spf.length() > 0)
							{
								StudyDataHelper.sendlearndata();
							}

							if (LayerNavigator.getinstance().currentLayer instanceof SubLayer ||
									LayerNavigator.getinstance().currentLayer instanceof CategoryLayer ||
									LayerNavigator.getinstance().currentLayer instanceof BSC_FavoriteLayer)
							{
								// These three layer types are cast to BSC_ScrollLayer, so they
								// must extend it. The adapter is locked during the notify so code
								// that synchronizes on the same adapter cannot change it at the
								// same time.
								synchronized (((BSC_ScrollLayer) LayerNavigator.getinstance().currentLayer).adapter)
								{
									((BSC_ScrollLayer) LayerNavigator.getinstance().currentLayer).adapter.notifyDataSetChanged();
								}
							}
							else if (LayerNavigator.getinstance().currentLayer instanceof BSC_SearchLayer)
							{
								((BSC_SearchLayer) LayerNavigator.getinstance().currentLayer).notifyContentsAdapter(-1);
								((BSC_SearchLayer) LayerNavigator.getinstance().currentLayer).notifyTownAdapter(-1);
							}
							
							showParentalIfNeeded();
						}
					}
				}
			}
		}	
	}
	
}
