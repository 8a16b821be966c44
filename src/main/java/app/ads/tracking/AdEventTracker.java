/*
 * Listens to ad lifecycle callbacks, stamps each event with wall-clock time, and turns one ad
 * showing into a stored record plus a network report. onAdOpened starts a new record and clears
 * the click state. The click callbacks add to the count and the list of gaps between clicks.
 * onAdClosed writes the final click and close data into that record, saves it, and posts a merged
 * map of ad timings and device details to reportUrl. Interstitials count clicks in onAdClicked,
 * while the "Rewarded" type counts them in onAdLeftApplication.
 */
package app.ads.tracking;

import android.os.Build;
import android.text.TextUtils;

import app.ads.sdk.core.util.DeviceUtil;

import cn.qz.monster.doll.bean.AdsDataSupport;

import com.google.android.gms.ads.AdListener;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class AdEventTracker extends AdListener {

	public final Boolean reportEnabled=true; 

	/** Where the close report is posted; a run or test may point it at this machine. */
	public static String reportUrl = "https://tracker.example/api/action.php";
	
	// ad type
	public String adType;
	
	/**
	 * Holds caller-supplied keys such as ADS_TYPE, OP_ACT, OP_NAME and OP_DETAIL. onAdClosed adds
	 * four timing keys to this same map and then copies all of its entries into the report.
	 */
	public Map<String,String> params;
	
	//adData
	public AdsDataSupport adsData;
	/**
	 * Stays null until onAdOpened runs for an interstitial, and onAdClosed then updates and saves
	 * this same object; adsData plays that role for every other ad type.
	 */
	public AdsDataSupport interstitialData;

	/**
	 * Epoch milliseconds from System.currentTimeMillis, where 0 means the event has not happened
	 * yet; the report sends them as decimal strings.
	 */
	public long impressionTime, leftAppTime, failedLoadTime, showTime, closeTime, clickTime, loadedTime,
	        rewardedGotTime,rewardedCompletedTime,rewardedStartedTime;

	public void markRewardedGotTime(){

		rewardedGotTime = System.currentTimeMillis();

	}

	public void markRewardedCompletedTime(){

		rewardedCompletedTime = System.currentTimeMillis();

	}

	public void markRewardedStartedTime(){

		rewardedStartedTime = System.currentTimeMillis();

	}
	/**
	 * clickedNum counts clicks since the last open, firstClickTime is the first click,
	 * lastClickTime is the latest click, and clickIntervalStr lists the gaps between consecutive
	 * clicks, each followed by a comma.
	 */
	public int clickedNum;
	public long lastClickTime, firstClickTime;
	public String clickIntervalStr;

	public String actName;
	public String opName;

	/**
	 * Starts as an interstitial tracker with a fresh map; actName and opName stay null until
	 * updateParams supplies them.
	 */
	public AdEventTracker(){
		params = new HashMap<String, String>();
		params.put("ADS_TYPE", "Interstitial");
		adType = "Interstitial";

		impressionTime = 0;
		leftAppTime = 0;
		failedLoadTime = 0;
		closeTime = 0;
		showTime = 0;
		clickTime = 0;
		loadedTime = 0;
		rewardedGotTime = 0;
		rewardedCompletedTime=0;
		rewardedStartedTime=0;

		clickedNum = 0;
		lastClickTime = 0;
		firstClickTime = 0;
		clickIntervalStr = "";
	}
	
	/**
	 * Keeps the given map itself rather than a copy, so later changes by the caller show up in the
	 * report. The map must not be null, and empty or missing values leave the current adType,
	 * actName and opName unchanged.
	 */
	public void updateParams(Map<String,String> params)
	{
		this.params=params;

		if (!TextUtils.isEmpty(params.get("ADS_TYPE"))) {
			adType = params.get("ADS_TYPE");
		}
		if (!TextUtils.isEmpty(params.get("OP_ACT"))) {
			actName = params.get("OP_ACT");
		}
		if (!TextUtils.isEmpty(params.get("OP_NAME"))) {
			opName = params.get("OP_NAME");
		}
	}
	
	/**
	 * Reads the map by the same rules as updateParams. If the map has no non-empty ADS_TYPE,
	 * adType stays null, and neither the interstitial nor the rewarded click branch counts clicks.
	 */
	public AdEventTracker(Map<String,String> params){
		super();

		this.params=params;
		if (!TextUtils.isEmpty(params.get("ADS_TYPE"))) {
			adType = params.get("ADS_TYPE");
		}

		if (!TextUtils.isEmpty(params.get("OP_ACT"))) {
			actName = params.get("OP_ACT");
		}
		if (!TextUtils.isEmpty(params.get("OP_NAME"))) {
			opName = params.get("OP_NAME");
		}

		impressionTime = 0;
		leftAppTime = 0;
		failedLoadTime = 0;
		closeTime = 0;
		showTime = 0;
		clickTime = 0;
		loadedTime = 0;
		rewardedGotTime = 0;
		rewardedCompletedTime=0;
		rewardedStartedTime=0;
		clickedNum = 0;
		lastClickTime = 0;
		firstClickTime = 0;
		clickIntervalStr = "";
	}

	@Override
	public void onAdClicked() {
		super.onAdClicked();
		clickTime = System.currentTimeMillis();

		// Example: clicks at 1000, 1500 and 2300 ms give clickedNum 3, firstClickTime 1000 and
		// clickIntervalStr "500,800,".
		if ("Interstitial".equals(adType)){
			clickedNum++;
			if (firstClickTime <= 0){
				firstClickTime = clickTime;
			} else {
				clickIntervalStr += (clickTime - lastClickTime)+",";
			}
			lastClickTime = clickTime;
		}

	}

	@Override
	public void onAdClosed() {
		super.onAdClosed();
		closeTime = System.currentTimeMillis();

		// A click time above zero means at least one click happened since the open, because
		// onAdOpened resets it to 0; that time is then stored through AdsUtil under the key for
		// the ad type.
		if (clickTime > 0) {
			if ("Interstitial".equals(adType)) {
				AdsUtil.savePreClickedIntAdsTime(DeviceUtil.appContext, clickTime);
			}else{
				AdsUtil.savePreClickedRewardedAdsTime(DeviceUtil.appContext, clickTime);
			}

		}

		// store the click and close data of the shown ad
		if ("Interstitial".equals(adType)) {
			if(interstitialData!=null) {
				interstitialData.setmAdClickedTime(clickTime);
				interstitialData.setmAdCloseTime(closeTime);
				interstitialData.setmAdFirstClickedTime(firstClickTime);
				interstitialData.setmAdClickedNum(clickedNum);
				interstitialData.setmAdClickedIntervalStr(clickIntervalStr);
				interstitialData.setmAdInvalidFlag(0);
				interstitialData.setmAdActNameStr(actName);
				interstitialData.setmAdOPNamelStr(opName);

				interstitialData.save();
			}
		}else{
			if(adsData!=null) {
				adsData.setmAdClickedTime(clickTime);
				adsData.setmAdCloseTime(closeTime);
				adsData.setmAdFirstClickedTime(firstClickTime);
				adsData.setmAdClickedNum(clickedNum);
				adsData.setmAdClickedIntervalStr(clickIntervalStr);
				adsData.setmAdInvalidFlag(0);
				adsData.setmAdActNameStr(actName);
				adsData.setmAdOPNamelStr(opName);

				adsData.save();
			}
		}

		if (reportEnabled) {
			if (params == null) {
				params = new HashMap<String, String>();
			}

			// These four keys go into the caller's map first, so the copy loop below carries them
			// into the report; ADS_CLICKED_TIME takes leftAppTime, not clickTime.
			params.put("ADS_LOADED_TIME", loadedTime + "");
			params.put("ADS_SHOW_TIME", showTime + "");
			params.put("ADS_CLICKED_TIME", leftAppTime + "");
			params.put("ADS_CLOSE_TIME", closeTime + "");

			// From here on, the local params shadows the field, so every put below builds the
			// outgoing report while mparams still points at the field map.
			Map<String, String> mparams = params;
			HashMap<String, String> params = new HashMap<String, String>();

			// Device fields pass through DeviceUtil.encode, while numeric timings and counts are
			// sent as plain strings.
			params.put("DEVICE_ID", DeviceUtil.encode(DeviceUtil.getDeviceId() + ""));
			params.put("LANGUAGE", DeviceUtil.getLanguage() + "");

			params.put("WIDTH", DeviceUtil.getScreenWidth() + "");
			params.put("HEIGHT", DeviceUtil.getScreenHeight() + "");
			params.put("SDK_INIT", Build.VERSION.SDK_INT + "");

			params.put("MODEL", DeviceUtil.encode(Build.MODEL + ""));
			params.put("BRAND", DeviceUtil.encode(Build.BRAND + ""));

			params.put("OS_NAME", DeviceUtil.encode("android"));
			params.put("PG_NAME", DeviceUtil.encode(DeviceUtil.getPackageName() + ""));
			params.put("OP_TIME", DeviceUtil.encode(System.currentTimeMillis() + ""));

			params.put("ADS_FIRST_CLICKED_TIME", firstClickTime + "");
			params.put("ADS_CLICKED_NUM", clickedNum + "");

			// An interval list longer than 512 characters is cut to its first 511 characters
			// before sending.
			if (clickIntervalStr != null && clickIntervalStr.length() > 512){
				params.put("ADS_CLICKED_INTERVAL_STR", (clickIntervalStr + "").substring(0, 511));
			} else {
				params.put("ADS_CLICKED_INTERVAL_STR", (clickIntervalStr + ""));
			}

			params.put("TIME_ZONE", (TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT) + ""));
			params.put("LOCATION", DeviceUtil.getLocation() + "");
			params.put("VERSION_CODE", DeviceUtil.getVersionCode() + "");

			if (mparams == null) {

				params.put("OP_ACT", DeviceUtil.encode("DefaultActivity"));
				params.put("OP_NAME", DeviceUtil.encode("Default_OP_NAME"));
				params.put("OP_DETAIL", DeviceUtil.encode("Default_OP_DETAIL"));

				params.put("ADS_TYPE", DeviceUtil.encode(adType));

				params.put("ADS_LOADED_TIME", loadedTime + "");
				params.put("ADS_SHOW_TIME", showTime + "");
				params.put("ADS_CLICKED_TIME", leftAppTime + "");
				params.put("ADS_CLOSE_TIME", closeTime + "");



			} else {

				// Caller entries are copied last, so any key they share with the device fields
				// overrides it. The four name keys are encoded and every other value is copied as
				// is.
				for (Map.Entry<String, String> item : mparams.entrySet()) {
					String key = item.getKey();
					String value = item.getValue();

					if ("OP_ACT".equals(key)) {
						params.put(key, DeviceUtil.encode(value));
					} else if ("OP_NAME".equals(key)) {
						params.put(key, DeviceUtil.encode(value));
					} else if ("OP_DETAIL".equals(key)) {
						params.put(key, DeviceUtil.encode(value));
					} else if ("ADS_TYPE".equals(key)) {
						params.put(key, DeviceUtil.encode(value));
					} else {
						params.put(key, value);
					}
				}

			}


		// These are added after both branches, so every report carries the rewarded times, with 0
		// when those callbacks never fired.
		params.put("ADS_REWARDED_STARTED_TIME", rewardedStartedTime+"");
		params.put("ADS_REWARDED_COMPLETED_TIME", rewardedCompletedTime+"");

		params.put("ADS_REWARDED_GET_REWARDED_TIME", rewardedGotTime+"");


			for (Map.Entry<String, String> item : params.entrySet()) {
				String key = item.getKey();
				String value = item.getValue();
			}

			// The post uses ReportCallback, which ignores both the reply and any error, so a
			// failed report is neither retried nor stored.
			OkHttpUtils.post().params(params).url(reportUrl).build().execute(new ReportCallback(AdEventTracker.this));

		}
	}

	@Override
	public void onAdFailedToLoad(int errorCode)
	{
		super.onAdFailedToLoad(errorCode);
		failedLoadTime = System.currentTimeMillis();
	}
	@Override
	public void onAdImpression() {
		super.onAdImpression();
		impressionTime = System.currentTimeMillis();
	}

	@Override
	public void onAdLeftApplication() {
		super.onAdLeftApplication();
		leftAppTime = System.currentTimeMillis();

		// Rewarded clicks are counted here rather than in onAdClicked, with the same first-click
		// and interval logic; clickTime takes the moment the app was left.
		if ("Rewarded".equals(adType)){
			clickTime = leftAppTime;
			clickedNum++;
			if (firstClickTime <= 0){
				firstClickTime = clickTime;
			} else {
				clickIntervalStr += (leftAppTime-lastClickTime)+",";
			}
			lastClickTime = leftAppTime;
		}

	}

	@Override
	public void onAdLoaded() {
		super.onAdLoaded();
		loadedTime = System.currentTimeMillis();
	}
	
	@Override
	public void onAdOpened() {
		super.onAdOpened();
		// Resetting the click state here means each showing's counts cover only the clicks between
		// this open and the next close.
		showTime = System.currentTimeMillis();

		//clear click tracking for this showing
		clickedNum = 0;
		clickTime = 0;
		leftAppTime = 0;

		lastClickTime = 0;
		firstClickTime = 0;
		clickIntervalStr = "";

		if ("Interstitial".equals(adType)) {
			AdsUtil.savePreShowIntAdsTime(DeviceUtil.appContext, showTime);

			interstitialData = new AdsDataSupport();

			// Interstitial records use type 2 and other types use 3. Saving at once, with load
			// flag 1 and zeroed click and close fields, means a record exists even if the close
			// callback never arrives.
			interstitialData.setmAdtype(2);
			interstitialData.setmAdLoadTime(loadedTime);
			interstitialData.setmAdLoadFlag(1);
			interstitialData.setmAdShowTime(showTime );
			interstitialData.setmAdClickedTime(0);
			interstitialData.setmAdCloseTime(0);
			interstitialData.setmAdFirstClickedTime(0);
			interstitialData.setmAdClickedNum(0);
			interstitialData.setmAdClickedIntervalStr("");
			interstitialData.setmAdInvalidFlag(0);
			interstitialData.setmAdActNameStr(actName);
			interstitialData.setmAdOPNamelStr(opName);

			interstitialData.save();



		} else {
			// Every non-interstitial type lands here, so its show time goes to the rewarded
			// preference key.
			AdsUtil.savePreShowRewardedAdsTime(DeviceUtil.appContext, showTime);


			adsData = new AdsDataSupport();

			adsData.setmAdtype(3);
			adsData.setmAdLoadTime(loadedTime);
			adsData.setmAdLoadFlag(1);
			adsData.setmAdShowTime(showTime );
			adsData.setmAdClickedTime(0);
			adsData.setmAdCloseTime(0);
			adsData.setmAdFirstClickedTime(0);
			adsData.setmAdClickedNum(0);
			adsData.setmAdClickedIntervalStr("");
			adsData.setmAdInvalidFlag(0);
			adsData.setmAdActNameStr(actName);
			adsData.setmAdOPNamelStr(opName);

			adsData.save();
		}
	}


	
}
