package com.velbenix;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velbenix.utils.FontChangeHelper;
import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
*
* Activity to Get Coins both rewarded video and buying with real money. 
* 
* After getting successfully paid/watched the ad, we increase coins
* and close the activity.
*
*
*/

public class GetCoinsActivity extends AltGActivity implements RewardedVideoAdListener {

	/*
	 * Declaring static vars
	 */
	public static final String COINS_JUST_ADDED_FLAG = "CoinsJustAdded";
	// tag for Logging
	private static final String TAG = "GetCoins";
		
	/*
	 * Declaring vars to hold references of and external objects.
	 */
    private RewardedVideoAd mRewardedVideoAd;
    
    /*
     * Declaring Instance variables
     */
	// Declared on instance since the we need to refer to coins 
	// in different times and even after consuming purchase, which 
	// is asynchronous
	int pendingCoins;
	// Same for the purchase token, needed to consume the purchase
	String purchaseToken;
	
	// our progress dialog
	ProgressDialog progressDialog;

	// Instance of the in-app billing service
	IInAppBillingService billingService;

	// connection object
	ServiceConnection billingConnection;
	
	// Bundle to hold SKU details
	Bundle skuDetails;
	
	/*
	 * Declaring Handler and Runnable to init ads and billing
	 */
	private Handler handler = new Handler();
	private Runnable init = new Runnable() {
		@Override
	    public void run() {
	    // Use an activity context to get the rewarded video instance.
			MobileAds.initialize(GetCoinsActivity.this, AltGApplication.ALTG_APP_ID);
			mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(GetCoinsActivity.this);
			mRewardedVideoAd.setRewardedVideoAdListener(GetCoinsActivity.this);
		
			ServiceConnection billingConnection = new ServiceConnection() {
				@Override
				public void onServiceDisconnected(ComponentName name) {
					Log.d(TAG, "onServiceDisconnected " + name);
				    billingService = null;

				}
				
				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {
					Log.d(TAG, "onServiceConnected " + name);
					billingService = IInAppBillingService.Stub.asInterface(service);
					// Initiate
					initSKUDetails();
				}
			};
			
			GetCoinsActivity.this.billingConnection = billingConnection;
			// Let's start service billing intent
			Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
			serviceIntent.setPackage("com.android.vending");
			bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);
			
            // Try to get internet status; if True we will do the ad request
            if (AltGUtil.isNetworkAvailable(GetCoinsActivity.this)){
                // actually trying to load our video AD
                loadRewardedVideoAd();
            }else{
                // show a Toast - connect your device with Internet ;-) 
                Toast.makeText(GetCoinsActivity.this, getResources().getString(R.string.ads_cannot_load), Toast.LENGTH_LONG).show(); 
                // close the activity
                progressDialog.dismiss();
                finish();
            }
		}
    };
  
	/**
	 * Create a Progress Dialog that shows the Loading message.
	 * Init: to create the objects, initSKuDetails() is where
	 * we get the SKUs details (name and price, mainly).
	 */
	
	@Override
	public void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();
		
		if (progressDialog != null) progressDialog.dismiss();
		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(getResources().getString(R.string.progressbar_title));
		progressDialog.setMessage(getResources().getString(R.string.progressbar_message));
		progressDialog.setCancelable(false);
		progressDialog.show();
	    handler.post(init);
	}
	
	/**
	 * Set Content View (using getcoins.xml file defined 
	 * under Resources layout folder) and set the secondary
	 * font on the subtitles.
	 * 
	 * @savedInstanceState to save the state
	 */
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.getcoins);
		super.onCreate(savedInstanceState);
		((TextView)findViewById(R.id.getcoins_ads_subtitle)).setTypeface(FontChangeHelper.get(this, "secondary"));
		((TextView)findViewById(R.id.getcoins_all_levels_subtitle)).setTypeface(FontChangeHelper.get(this, "secondary"));
		((TextView)findViewById(R.id.getcoins_no_ads_subtitle)).setTypeface(FontChangeHelper.get(this, "secondary"));
	}
	
	/**
	 *  Unbind the billing service and save the state
	 *  call when the activity life cycle ends (when it's over).
	 */
	
	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		super.onDestroy();

		if(billingService != null)
			unbindService(billingConnection);
		
		// Saving game state (coins specifically)
		GameState.getInstance(this).save(this);
	}
	
    /**
     * onReward according to documentation is use to, well, can't
     * be clearer than that: reward the user (increase coins)
     * add coins to user account and update game state.
     * 
     */

    @Override
    public void onRewarded(RewardItem reward) {
    	
    	Log.d(TAG, "onReward, amount: " + reward.getAmount());
    	 // Reward the user for the video
        // The amount comes from the reward item rather than
        // being hard coded.
        // Log Rewarded event
        FirebaseAnalytics logRewardEvent = FirebaseAnalytics.getInstance(this); 
        logRewardEvent.logEvent("ad_rewarded", null);
        increaseCoinsAndRedirect(reward.getAmount());

     }

    /**
     * onRewardedVideoAdLeftApplication, the user clicks on the ads, 
     * making a toast showing that operation was cancelled.
     * 
     */
    @Override
    public void onRewardedVideoAdLeftApplication(   ) {
        Toast.makeText(this, R.string.ads_cancelled, Toast.LENGTH_LONG).show();
    }

    /**
     * onRewardedVideoAdLoaded, an ad load event handler
     * Dismiss the progressDialog when video is loaded.
     * 
     */
    
    @Override
    public void onRewardedVideoAdLoaded() {
    	Log.d(TAG, "onRewardedVideoAdLoaded");
        progressDialog.dismiss();
    }

    /**
     * onRewardedVideoAdFailedToLoad, an ad failed to loaded event handler
     * print a log info about the error code.
     * 
     * @errorCode corresponds to an error id number.
     * inspect log content in order to find error id
     * and then describe the error in "String.xml" file
     */
    
    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
    	Log.d(TAG, "onRewardedVideoAdFailedToLoad. Error Code: " + String.valueOf(errorCode));
        Toast.makeText(this, getResources().getString(R.string.ads_cannot_load), Toast.LENGTH_LONG).show();
        progressDialog.dismiss();
    }
    
    /**
     * onRewardedVideoAdOpened, an ad opened event handler,
     * and all of the following are implemented just to print
     * log message
     * 
     */
    @Override
    public void onRewardedVideoAdOpened() {
    	Log.d(TAG, "onRewardedVideoAdOpened");
    }

    @Override
    public void onRewardedVideoStarted() {
    	Log.d(TAG, "onRewardedVideoStarted");
    }

    @Override
    public void onRewardedVideoAdClosed() {
    	Log.d(TAG, "onRewardedVideoAdClosed");
    }
    
    /**
     * loadRewardedVideoAd, load our ad
     * if not loaded, build a request and load the ad
     * from the server; otherwise dismiss the progress dialog.
     */
    private void loadRewardedVideoAd() {
    	Log.d(TAG, "loadRewardedVideoAd");
        if (!mRewardedVideoAd.isLoaded()) {
        	Log.d(TAG, "loadRewardedVideoAd since is not loaded");
            AdRequest adRequest = new AdRequest.Builder().build();
            mRewardedVideoAd.loadAd(AltGApplication.AD_UNIT_ID_COINS, adRequest);
        } else{
        	progressDialog.dismiss();
        }
    }
    
    /**
     * showRewardedAd, just show the rewarded video
     */
    public void showRewardedAd(View view) {
        showRewardedVideo();
    }

    /**
     * showRewardedVideo, show the video if it is
     * already loaded.
     */
    private void showRewardedVideo() {
    	Log.d(TAG, "showRewardedVideo");
        if (mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
        }
    }
    
	/**
	 * When buy in-app billing is selected
	 * 
	 * @param view whose tag selects the SKU to buy
	 * 
	 */
	public void buy(View view) {

		Log.d(TAG, "Yeah! Buying...");
		try {
			Bundle buyIntentBundle = null;
			String sku = null;
			
			if(view.getTag().toString().equals("all_levels")){
				sku = AltGApplication.SKU_ALL_LEVELS;
			}else{
				sku = AltGApplication.SKU_NO_ADS;
			}
			
			buyIntentBundle = billingService.getBuyIntent(3, getPackageName(), sku, "inapp", "");
			
			PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
			
			startIntentSenderForResult(
					pendingIntent.getIntentSender(),
					1001, new Intent(),
					Integer.valueOf(0),
					Integer.valueOf(0),
					Integer.valueOf(0));
			
		}catch(RemoteException e){
			Log.e(TAG, e.getMessage());			
		} catch (IntentSender.SendIntentException e) {
			Log.e(TAG, e.getMessage());
		}
	}
	
	/**
	 * For the "Get Coins..." close button
	 * triggers an finish() call which will make
	 * the Activity to finish.
	 * 
	 * @param view
	 */
	
	public void close(View view) {
		finish();
	}
	
	/**
	 * Call when an Intent needs to be called.
	 * 
	 * In-app billing intent, user authorize and the result is
	 * displayed in the Purchased Intent
	 * 
	 * @requestCode indicates the type of the intent (in-app 1001)
	 * @resultCode needs to be OK (-1) to proceed
	 * @data holds the purchase data.
	 */
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (requestCode == 1001) {
			if (resultCode == RESULT_OK) {
		        try {
		            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
		            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		            String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		 
		                JSONObject jo = new JSONObject(purchaseData);
		                String sku = jo.getString("productId");
		                purchaseToken = jo.getString("purchaseToken");
		                
		                if(sku.equalsIgnoreCase(AltGApplication.SKU_NO_ADS)){
		                	Log.d(TAG, "Consuming " + AltGApplication.SKU_NO_ADS);
		                	pendingCoins = AltGApplication.SKU_NO_ADS_COINS;
		                	handler.post(consumePurchase);
		                }else if(sku.equalsIgnoreCase(AltGApplication.SKU_ALL_LEVELS)){
		                	Log.d(TAG, "Consuming " + AltGApplication.SKU_ALL_LEVELS);
		                	pendingCoins = AltGApplication.SKU_ALL_LEVELS_COINS;
		                	handler.post(consumePurchase);
		                }
		                
		                // Inform how much coins
		                Log.d(TAG, "You have bought the " + sku);
		                
		                // Since we send recently purchased product to be registered as "consumed"
		                // we don't need to mark the NO ADS flag in GameState
		            
		        } catch (JSONException e) {
		        	Log.e(TAG, "Failed to parse purchase data.");
		            e.printStackTrace();
		        }
			}else if(resultCode == RESULT_CANCELED){
				Toast.makeText(this, getResources().getString(R.string.ads_cancelled), Toast.LENGTH_SHORT).show();
				Log.e(TAG, "Result code is Canceled");
			}else{ 
				Toast.makeText(this, getResources().getString(R.string.ads_error), Toast.LENGTH_SHORT).show();
				Log.e(TAG, "Result code is not OK, is: " + resultCode);
			}
		}
	}

	private void initSKUDetails(){

		
		Log.d(TAG, "Getting SKU Details");
		// Query inventory of app to get prices and include them
		ArrayList<String> skuList = new ArrayList<String> ();
		skuList.add("no_ads");
		skuList.add("all_levels");

	    Bundle querySkus = new Bundle();
	    querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
	    
	    String response = "";
	    try {
	    	if(billingService != null){
	    	  skuDetails = billingService.getSkuDetails(3, getPackageName(), "inapp", querySkus);

	    	  response = "Get SKU Details, Responde Code: " + skuDetails.getInt("RESPONSE_CODE");
	    	  Log.d(TAG, response);
	    	  ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
	    	  if (responseList != null){
	    		  try {
					JSONObject jo = new JSONObject(responseList.get(1));
					TextView noAdsTitleText = findViewById(R.id.getcoins_no_ads_title);
					noAdsTitleText.setText(jo.getString("title").replaceAll("\\(.*\\)", ""));
					
					TextView noAdsSubtitleText = findViewById(R.id.getcoins_no_ads_subtitle);
					noAdsSubtitleText.setText(jo.getString("description"));
					
					TextView noAdspriceText = findViewById(R.id.getcoins_no_ads_action);

					noAdspriceText.setText(jo.getString("price"));
					
					jo = new JSONObject(responseList.get(0));
					
					TextView allLevelsTitleText = findViewById(R.id.getcoins_all_levels_title);
					allLevelsTitleText.setText(jo.getString("title").replaceAll("\\(.*\\)", ""));
					TextView allLevelsSubtitleText = findViewById(R.id.getcoins_all_levels_subtitle);
					allLevelsSubtitleText.setText(jo.getString("description"));
					
					TextView allLevelsPriceText = findViewById(R.id.getcoins_all_levels_action);
					allLevelsPriceText.setText(jo.getString("price"));
					
				  } catch (JSONException e) {
					Log.e(TAG, "Unable to parse SKU Purchase info: " + e.getMessage());
				  }
	    	  }
	    	} else{
	    		Log.d(TAG, "Cannot instantiate mService?");
	    	}
	    } catch (RemoteException e1) {
  	      	Log.e(TAG, "Cannot get SKU details, error: " + e1.getMessage());
	    }
	}

	/**
	 * Runnable when consuming a purchased SKU (so then it can be 
	 * bought again) from the Store
	 * 
	 */
	private Runnable consumePurchase = new Runnable() {

		@Override
		public void run() {
			try {
				// 0 means successfully consumed
				if (billingService.consumePurchase(3, getPackageName(), purchaseToken) != 0) {
				    Log.e(TAG, "0 response when consuming purchase");
				} else {
				    // Now let's update game State
					Log.d(TAG, "Consuming recent purchase and increasing coins");	
					// Only if is all levels
					if(pendingCoins == AltGApplication.SKU_ALL_LEVELS_COINS){
						GameState.getInstance(GetCoinsActivity.this).setAllLevelsEnabled(true);
					}
					increaseCoinsAndRedirect(pendingCoins);
				}
			} catch (RemoteException e1) {
			      Log.e(TAG, "Could not consume in-app: " + e1.getMessage());
			}
		}
		
	};

	/**
	 * Just pass the amount of coins to increase the coins in
	 * GameState instance, flag in the preferences that coins
	 * were just added and finally call finish to close the activity.
	 * 
	 * @amountPassed is used to indicate how much coins we are 
	 * increasing.
	 */
	
	private void increaseCoinsAndRedirect(int amountPassed) {
		Log.d(TAG, "Increasing coins, amount: " + amountPassed);
		GameState gameState = GameState.getInstance(this);
    	gameState.incrementCoins(amountPassed);
    	// flag that coins were just added
    	
    	SharedPreferences prefs = AltGUtil.getSharedPreferences(this, AltGApplication.PREF_FILE,
    			Context.MODE_PRIVATE, AltGApplication.PREF_SECRET);
		SharedPreferences.Editor editor = prefs.edit();
    	editor.putBoolean(COINS_JUST_ADDED_FLAG, true);
    	editor.apply();
    	
    	finish();
	}
}
