/*
 * Parses one promotion rule from JSON (id, title and a list of APRuleItem entries) and selects the
 * items that apply to a sales channel. filterChannel tries three tiers in order: exact channel
 * plus sub-channel, then channel only, then the "*" wildcard. It returns the items of the first
 * tier that matches anything. Each tier tests an item's mAllowChannel against a regular expression
 * built from the channel values.
 */
package com.tencent.midas.oversea.data.mp;

import com.tencent.midas.oversea.comm.APLog;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APRule
{

	private static final String LOGTAG = APRule.class.getSimpleName() ;

	private static final String EXACT_MODE = "";
	
	private static final String SEMI_EXACT_MODE = "";
	
	private String mRuleID ;
	
	private String mTitle ;
	
	private String mContent;
	
	protected ArrayList<APRuleItem> mAPRuleItems ;
	
	/**
	 * A sub-channel equal to this value skips the exact tier in filterChannel.
	 */
	private static final int SUB_CHANNEL_DUMMY = -1 ;
	
	public APRule()
	{
		mRuleID = ""  ;
		mTitle = "" ;
		
		mAPRuleItems = new ArrayList<APRuleItem>() ;
	}
	
	/**
	 * Null input is ignored. Items are appended and never cleared, so parsing twice keeps the
	 * items from both calls; a JSON error keeps whatever was read before it.
	 */
	public void parse(JSONObject object)
	{	
		if (null == object)
		{
			return;
		}

		mContent = object.toString();
		try
		{
			if (null != object && object.has("rule_id"))
			{
				mRuleID = object.getString("rule_id");
			}
			
			if( object.has("title"))
			{
				mTitle = object.getString("title");
			}

			if (object.has("rule_item"))
			{
				JSONArray rankArray = object
						.getJSONArray("rule_item");
				
				for( int i = 0 ; i < rankArray.length() ; i++ )
				{
					APRuleItem ruleItem = new APRuleItem() ;
					
					ruleItem.parse(rankArray.getJSONObject(i));
					
					mAPRuleItems.add(ruleItem);
				}
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}
	
	
	/**
	 * find() accepts a match anywhere in source, not only a match of the whole string.
	 */
	private static boolean regCompare( String source , String exp )
	{
		Pattern pattern = Pattern.compile(exp);
		Matcher matcher = pattern.matcher(source);
		if (matcher.find())
		{
			return true;
		}
		
		return false ;
	}
	
	
	
	/**
	 * 全匹配
	 */
	public static boolean isExactContain( String channelStr ,
			String channelId , int subChannel )
	{
		// channelId and subChannel are formatted into the EXACT_MODE pattern, which is then
		// searched for in channelStr.
		String exp = String.format(EXACT_MODE, channelId , subChannel );
		
		return regCompare( channelStr , exp ) ;
	}
	
	
	/**
	 * 半匹配
	 */
	public static boolean isSemiExactContain( String channelStr , 
			String channelId , int subChannel )
	{
		
		// Two patterns are tried, the channel with a regex-escaped ":*" suffix and the bare
		// channel, and a match on either is enough; subChannel is not used.
		String exp1 = String.format(SEMI_EXACT_MODE , 
				channelId + ":\\*" );
		
		String exp2 =  String.format(SEMI_EXACT_MODE, channelId);
		
		return (regCompare( channelStr , exp1 ) 
				|| regCompare( channelStr , exp2 ) );
	}
	
	/**
	 * 不考虑渠道
	 */
	public static boolean isOtherContain( String channelStr  , 
			String channelId , int subChannel )
	{
		// Only the exact string "*" counts; channelId and subChannel are not used.
		return channelStr.equals("*");
	}
	
	/**
	 * 根据渠道来确定符合条件的RuleItem
	 */
	public ArrayList<APRuleItem> filterChannel( String channelID ,
			int subChannelID )
	{
		// Result order follows mAPRuleItems, and an empty list means no tier matched.
		ArrayList<APRuleItem> alist = new ArrayList<APRuleItem>() ;
		
		/**
		 * 先匹配subChannel和channel全匹配的项目
		 */
		if( subChannelID != SUB_CHANNEL_DUMMY )
		{
			for( APRuleItem item : mAPRuleItems )
			{
				if( isExactContain( item.mAllowChannel , 
						channelID , subChannelID ) )
				{
					APLog.i(LOGTAG, "item exactly found:" + item.mAllowChannel ) ;
					APLog.i(LOGTAG, "item content is:" + item.toString() ) ;
				
					alist.add( item ) ;
				}
			}
		}
		
		// Looser tiers are tried only when the stricter one found nothing, so a single exact match
		// leaves out every semi and wildcard item.
		if( alist == null 
				|| alist.size() <= 0 )
		{
			/**
			 * 再看是否存在半匹配的项目
			 */
			for( APRuleItem item : mAPRuleItems )
			{
				if( isSemiExactContain( item.mAllowChannel ,
						channelID , subChannelID ) )
				{
					alist.add( item ) ;
					APLog.i(LOGTAG, "item semi found:" + item.mAllowChannel ) ;
					APLog.i(LOGTAG, "item content is:" + item.toString() ) ;
				}
			}
			
			if( alist == null 
					|| alist.size() <= 0 )
			{
				/**
				 * 匹配其他
				 */
				for( APRuleItem item : mAPRuleItems )
				{
					if( isOtherContain( item.mAllowChannel ,
							channelID , subChannelID ) )
					{
						alist.add( item ) ;
						APLog.i(LOGTAG, "item other found:" + item.mAllowChannel ) ;
						APLog.i(LOGTAG, "item content is:" + item.toString() ) ;
					}
				}
			}
		}

		return alist;
	}
	

	@Override
	public String toString() 
	{
		return mContent ;
	}
	
	public String getTitle()
	{
		return mTitle ;
	}
}
