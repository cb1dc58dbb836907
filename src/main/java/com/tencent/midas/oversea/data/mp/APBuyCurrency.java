/*
 * Holds the buy-currency promotion config parsed from a JSON string and turns it into display
 * items for each amount. parse fills the first-save and up-to-present sub-rules plus the mall,
 * result and title fields. getFullPointItem asks both sub-rules for the rule matching an amount
 * and combines their bonus numbers, flags and gift lists, while getMpTitle picks the first
 * non-empty title. The other calls see server data only after parse has run.
 */
package com.tencent.midas.oversea.data.mp;

import android.text.TextUtils;

import com.tencent.midas.oversea.comm.APTools;

import java.util.ArrayList;

import org.json.JSONObject;

public class APBuyCurrency
{

	private APFirstSave mAPFirstSave;
	private APUpToPresent mAPUpToPresent ;
	
	private String mRuleSetID ;
	
	
	private String mMallUrl;
	private String mResultUrl;
	private String mTitle ;
	private String mTitleUrl;
	
	private String mContent ;
	
	/**
	 * Empty-string defaults and empty sub-rule objects let the getters work before or without
	 * parse.
	 */
	public APBuyCurrency()
	{
		mRuleSetID = "" ;
		mMallUrl = "" ;
		mResultUrl = "";
		mTitle = "" ;
		mTitleUrl = "";
		
		mAPFirstSave = new APFirstSave();
		mAPUpToPresent = new APUpToPresent() ;
	}
	
	public void parse( String content )
	{
		// The raw text is kept even when it fails to parse.
		mContent = content ;
		
		try
		{
			// Missing keys leave the earlier values in place; a JSON error stops parsing, keeps
			// the fields already set and is only printed.
			JSONObject json = new JSONObject(content);
			if (json.has("buycurrency"))
			{
				JSONObject object = json.getJSONObject("buycurrency");
				
				if( object.has("firstsave") )
				{
					JSONObject firstSave = object.getJSONObject("firstsave") ;
					
					mAPFirstSave.parse(firstSave);
				}
				
				if (object.has("uptopresent"))
				{
					JSONObject upToPresnet = object.getJSONObject("uptopresent");
					
					mAPUpToPresent.parse(upToPresnet);
				}
				
				if (object.has("ruleset_id"))
				{
					mRuleSetID = object.getString("ruleset_id") ;
				}
				
				if (object.has("mall_url"))
				{
					mMallUrl = object.getString("mall_url") ;
				}
				
				if (object.has("result_url"))
				{
					mResultUrl = object.getString("result_url") ;
				}
				
				if (object.has("title"))
				{
					mTitle = object.getString("title") ;
				}
				
				if (object.has("title_url"))
				{
					mTitleUrl = object.getString("title_url") ;
				}
				
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds one gift list from both rules' lists and returns null only when both are null. When a
	 * first-save item has a name already in the list, its count is added to that entry instead of
	 * being appended, so up-to-present [A:2] and first-save [A:3, B:1] give [A:5, B:1].
	 */
	private ArrayList<APMPGoodsItem> mergeList(
			ArrayList<APMPGoodsItem> upToPresentList,
			ArrayList<APMPGoodsItem> firstSaveList)
	{
		ArrayList<APMPGoodsItem> list = null ;
		if (upToPresentList == null
				&& firstSaveList == null)
		{
			return null;
		}

		list = new ArrayList<APMPGoodsItem>();
		if (firstSaveList == null)
		{// 首充没有物品可以送
			for (APMPGoodsItem goodsItem : upToPresentList)
			{
				APMPGoodsItem newItem = new APMPGoodsItem();
				newItem.name = goodsItem.name;
				newItem.num = goodsItem.num;
				
				list.add(newItem);
			}
		}
		else if (upToPresentList == null)
		{// 积分没有送物品
			for (APMPGoodsItem goodsItem : firstSaveList)
			{
				APMPGoodsItem newItem = new APMPGoodsItem();
				newItem.name = goodsItem.name;
				newItem.num = goodsItem.num;
				
				list.add(goodsItem);
			}
		}
		else
		{// 都有物品
			for (APMPGoodsItem goodsItem : upToPresentList)
			{
				list.add(goodsItem);
			}

			for (APMPGoodsItem goodsItem : firstSaveList)
			{
				APMPGoodsItem newItem = new APMPGoodsItem();
				newItem.name = goodsItem.name;
				newItem.num = goodsItem.num;
				
				boolean sameFound = false;

				for (int i = 0; i < list.size(); i++)
				{
					APMPGoodsItem mgItem = list.get(i);
					if (mgItem.name.equals(newItem.name))
					{
						sameFound = true;

						// num is held as a string, so both values go through APTools.StringToInt
						// and the sum is stored back as a string.
						mgItem.num = String.valueOf(APTools.StringToInt(mgItem.num) 
								+ APTools.StringToInt(newItem.num));
						break;
					}
				}

				if (!sameFound)
				{
					list.add(newItem);
				}
			}
		}

		return list;
	}
	
	/**
	 * Builds the display item for amount point under ruleSetID and tp. A sub-rule with no match
	 * returns null and adds nothing. Bonus counts from both sub-rules are summed, sendExt is added
	 * only from up-to-present, and the first-charge flag is set only when the first-save bonus for
	 * this amount is above zero.
	 */
	public APMPItem getFullPointItem( String ruleSetID , int tp , int point )
	{
		APMPItem item = new APMPItem() ;
		
		// 积分
		APMPRankItemV3 upToPresentItem = mAPUpToPresent.mergeItem(point, ruleSetID, tp);
		
		// 首充
		APMPRankItemV3 firstSaveItem = mAPFirstSave.mergeItem(point, ruleSetID, tp);
		
		item.num = point ;
		
		if( upToPresentItem != null )
		{
			item.sendNum += upToPresentItem.getSendNum(point);
			item.sendExt += upToPresentItem.sendExt ;
		}
		
		if( firstSaveItem != null )
		{
			item.sendNum += firstSaveItem.getSendNum( point ) ;
		}
		
		if( firstSaveItem != null 
				&& firstSaveItem.getSendNum( point ) > 0 )
		{
			item.showFirstCharge = true ;
		}
		
		// The limit badge needs both the limited-times promo type and non-empty sendExt.
		if( upToPresentItem != null
				&& upToPresentItem.mType == APRuleItem.PROMO_TYPE.PROMO_LIMIT_TIMES )
		{
			if( !TextUtils.isEmpty(item.sendExt) )
			{
				item.showLimit = true ;
			}
		}
		
		if( upToPresentItem != null
				&& upToPresentItem.mType == APRuleItem.PROMO_TYPE.PROMO_UP_TO_CHARGE )
		{
			item.showUptoCharge = true ;
		}
		
		item.sendGoodsList = mergeList(
				upToPresentItem == null ? null : upToPresentItem.sendGoodsList,
						firstSaveItem == null ? null : firstSaveItem.sendGoodsList );
		
		return item ;
	}
	
	/**
	 * Title priority is the top-level title, then the first-save title, then the up-to-present
	 * title, and otherwise an empty string.
	 */
	public String getMpTitle()
	{
		if(!TextUtils.isEmpty(mTitle))
		{
			return mTitle ;
		}
		else if(mAPFirstSave != null
				&& !TextUtils.isEmpty( mAPFirstSave.getTitle() ))
		{
			return mAPFirstSave.getTitle() ;
		}
		else if( mAPUpToPresent != null
				&& !TextUtils.isEmpty( mAPUpToPresent.getTitle() ))
		{
			return mAPUpToPresent.getTitle() ;
		}
		
	
		return "" ;
	}
}
