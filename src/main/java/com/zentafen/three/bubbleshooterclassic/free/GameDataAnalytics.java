/*
 * Forwards game analytics calls to the Umeng game agent through static methods, so callers need no
 * agent of their own. init stores the Activity in the shared static mContext. The event methods
 * (both OnEvent overloads, OnEventValue and OnUserEvent) pass that Activity to the agent, so init
 * should run before them. The pay, level, bonus, buy and use methods call the agent with no
 * context.
 */
package com.zentafen.three.bubbleshooterclassic.free;

import android.app.Activity;
import android.util.Log;

import com.umeng.analytics.game.UMGameAgent;

import java.util.HashMap;
import java.util.Map;

public class GameDataAnalytics {
	static String TAG = GameDataAnalytics.class.getSimpleName();
	/**
	 * Shared by every context-taking event call; it stays null until init runs, and init accepts
	 * null too, only logging an error.
	 */
	static Activity mContext = null;
	public static boolean init(Activity context){
		boolean ret = true;
		mContext = context;
		if(mContext == null){
			Log.e(TAG, "GameDataAnalytics: context is null!!");
		}
		
		// Returns true in every case, including a null Activity.
		return ret;
	}
	
	
	public static void SetLogEnabled(boolean enable){
	}
	
	public static void OnEvent(String eventID,HashMap<String, String> map){
		UMGameAgent.onEvent(mContext, eventID, map);
	}
	
	public static void OnEvent(String eventID){
		UMGameAgent.onEvent(mContext,eventID);
	}
	
	public static void OnEventValue(String eventID,Map<String, String> attributes,int du){
		UMGameAgent.onEventValue(mContext, eventID, attributes, du);
	}
	
	/**
	 * Records exactly what OnEvent(eventID) records, under the given id.
	 */
	public static void OnUserEvent(String eventId){
		UMGameAgent.onEvent(mContext,eventId);
	}

	public static void onProfileSignIn(String userId)
	{
	}

	public static void onProfileSignIn(String provider, String userId)
	{
	}


	public static void UserPay(double cash,double coin, int payChannel)
	{
		UMGameAgent.pay(cash,coin,payChannel);
	}

	public static void UserPayProp(double cash, String item, int amount, double price, int payChannel)
	{
		UMGameAgent.pay(cash,item,amount,price,payChannel);
	}

	public static void EntryLevel(String levelName)
	{
		UMGameAgent.startLevel(levelName);
	}

	public static void PassLevel(String levelName)
	{
		UMGameAgent.finishLevel(levelName);
	}

	public static void FailLevel(String levelName)
	{
		UMGameAgent.failLevel(levelName);
	}

	public static void ExtraBonus(double count,int source)
	{
		UMGameAgent.bonus(count,source);
	}

	public static void ExtraBonus(String item, int amount, double price, int source)
	{
		UMGameAgent.bonus(item,amount,price,source);
	}

	/**
	 * level must be a decimal integer string, e.g. "12" reaches the agent as 12; a non-numeric or
	 * empty string makes Integer.parseInt throw NumberFormatException to the caller.
	 */
	public static void SetPlayerLevel(String level)
	{
		UMGameAgent.setPlayerLevel(Integer.parseInt(level));
	}

	public static void BuyPropByCoin(String item, int amount, double price)
	{
		UMGameAgent.buy(item,amount,price);
	}

	public static void UseProp(String item, int amount, int price)
	{
		UMGameAgent.use(item,amount,price);
	}
}
