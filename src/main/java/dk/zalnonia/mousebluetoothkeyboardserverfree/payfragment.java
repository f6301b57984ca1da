/*
 * Runs the in-app upgrade screen on Google Play Billing and records a successful upgrade in
 * myconfig.param_is_premium. onCreate builds the BillingClient and connects. Once setup succeeds,
 * it checks owned purchases for the SKUTYPE product to restore premium and, if premium is not yet
 * set, queries that product's details to fill the price views. The buy button starts the purchase
 * flow with those details. onPurchasesUpdated passes completed purchases to handlePurchase, which
 * acknowledges them before setting and saving the flag. All user feedback goes through
 * show_message, and onStop ends the connection.
 */
package dk.zalnonia.mousebluetoothkeyboardserverfree;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class payfragment extends Fragment {
	/**
	 * Built in onCreate and set to null in onStop; every billing call in this fragment goes
	 * through it.
	 */
	private BillingClient billingClient;
	TextView priceView=null; 
	TextView priceView_text=null;
	/**
	 * Stays null until the product query returns a result, and do_order refuses to start a
	 * purchase while it is null.
	 */
	private SkuDetails myskuDetails=null;
	private View rootView;
	private String sku_text="",sku_price="",sku_price_text="";
	private String TAG="jan";
	/**
	 * Product id used both to match owned purchases and to query the details shown for sale.
	 */
	private String SKUTYPE="notimeout";
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
		    Log.e("jan", "onPurchasesUpdated payfragment " );
    		int responseCode=billingResult.getResponseCode();
            // An OK result with a list sends each purchase to handlePurchase, which grants premium
            // only after acknowledgement succeeds.
            if (responseCode == BillingResponseCode.OK && purchases != null) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            } else if (responseCode == BillingResponseCode.USER_CANCELED) {
    	        show_message("Information","Order was cancelled",false);
            } else if (responseCode == BillingResponseCode.ITEM_ALREADY_OWNED) {
                Log.e("jan", "onPurchasesUpdated payfragment ITEM_ALREADY_OWNED " );                
                // The product is already owned, so premium is set and saved directly without
                // acknowledging anything, and the dialog leaves the screen on Ok.
                myconfig.param_is_premium=true;
                myconfig.save_registry(getActivity()); 
    	        show_message("Information","App has changed to Premium level",true);            	
            } else {
            	// Checks the remaining codes one by one. A code not listed leaves s empty, which
            	// becomes "unknown reason"; for example, SERVICE_TIMEOUT yields "Order failed to
            	// be processed :SERVICE_TIMEOUT".
            	String s="";
            	if (responseCode==BillingResponseCode.ERROR) s="ERROR";
            	if (responseCode==BillingResponseCode.BILLING_UNAVAILABLE) s="BILLING_UNAVAILABLE";
            	if (responseCode==BillingResponseCode.DEVELOPER_ERROR) s="DEVELOPER_ERROR";
            	if (responseCode==BillingResponseCode.FEATURE_NOT_SUPPORTED) s="FEATURE_NOT_SUPPORTED";
            	if (responseCode==BillingResponseCode.SERVICE_DISCONNECTED) s="SERVICE_DISCONNECTED";
            	if (responseCode==BillingResponseCode.SERVICE_UNAVAILABLE) s="SERVICE_UNAVAILABLE";
            	if (responseCode==BillingResponseCode.SERVICE_TIMEOUT) s="SERVICE_TIMEOUT";
            	if (s.equals("")) s="unknown reason";
            	show_message("Information","Order failed to be processed :"+s,false);
            }
        }
    }; 
		
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The client is built with the listener above, so results of flows started by
        // launchBillingFlow arrive in onPurchasesUpdated.
        billingClient=BillingClient.newBuilder(getActivity()).
               		setListener(purchasesUpdatedListener).
               		enablePendingPurchases().
        build();
        billingClient.startConnection(new BillingClientStateListener() {
	        @Override
	        public void onBillingSetupFinished(BillingResult billingResult) {
	        	int res_code=billingResult.getResponseCode();
	        	if (res_code==BillingResponseCode.OK) {
			    	// Restore path: each owned in-app purchase whose product list contains SKUTYPE
			    	// sets and saves premium and tells the user; purchases of other products are
			    	// ignored.
			    	billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (billingResult2, purchasesList) -> {
			    		if (billingResult2.getResponseCode() != BillingResponseCode.OK) {
			    			Log.e(TAG, "Problem getting purchases: " + billingResult2.getDebugMessage());
			    		} else if (purchasesList != null) {
			    			for (Purchase purchase : purchasesList) {
			    				if (purchase.getSkus().contains(SKUTYPE)) {
			    					Log.d("jan", "TEST bingo " );
				        	        show_message("Good News!","This In-App purchase has already been bought. Upgrade to Premium version, will be restored for free.",true);                                
				                    myconfig.param_is_premium=true;
				                    myconfig.save_registry(getActivity()); 
			    				}
			    			}
			    		}
			    	});
	        		// Products are offered for sale only when the premium flag is false at this
	        		// point.
	        		if (!myconfig.param_is_premium) show_products_available_to_buy();
	        	}
	        } 
	        @Override
	        public void onBillingServiceDisconnected() {
	        	// Shown with do_return true, so closing the dialog leaves the screen; this
	        	// callback makes no attempt to reconnect.
	        	show_message("Information","Failed to access Google Play Store - Error 1",true);
	        }
        });
    }
    
    private void show_products_available_to_buy() {
        List<String> skuList = new ArrayList<> ();
        skuList.add(SKUTYPE);
        SkuDetailsParams.Builder params=SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(),new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult,List<SkuDetails> skuDetailsList) {
            	// A null result is treated as a failed store access and leaves the screen after
            	// the dialog.
            	if (billingResult==null) {
            		show_message("Information","Failed to access Google Play Store - Error 2",true);
	        		return;
            	}
        		int responseCode = billingResult.getResponseCode();
		        String debugMessage = billingResult.getDebugMessage();
        		switch (responseCode) {
	        		case BillingClient.BillingResponseCode.OK:
	    		        if (skuDetailsList != null) {
	    		            Map<String, SkuDetails> skuDetails = new HashMap<> ();
	    		            boolean found_skus=false;
	    		            // Each returned product overwrites the sku_ fields and myskuDetails,
	    		            // so with several results the last one is the one offered. The view
	    		            // updates are posted to the main looper so the TextViews are touched
	    		            // on the UI thread.
	    		            for (SkuDetails details : skuDetailsList) {
		    		        	found_skus=true;
	    		                skuDetails.put(details.getSku(), details);
	    		                sku_text=details.getSku();
	    		                sku_price=details.getPrice();
	    		                sku_price_text=details.getDescription();	    		                	
	    		                myskuDetails=details;
	    		                new Handler(Looper.getMainLooper()).post(new Runnable() {
	    		                      public void run() {
	    		                    	  priceView.setText(sku_price);
	    		      	                priceView_text.setText(sku_price_text);
	    		                      }});
	    		            }
	    		            // An OK response with an empty list means the product id is not
	    		            // listed, and the price view says so. When skuDetailsList is null,
	    		            // neither branch runs and the views are left unchanged.
	    		            if (!found_skus) {
		    		            new Handler(Looper.getMainLooper()).post(new Runnable() {
		                              public void run() {
		              	                priceView.setText("Price is not listed at Google Play");
		              	                priceView_text.setText("");
		                              }});
	    		            }
	    		        }
		    		  break;
	        		case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
	        	        show_message("Information","This is already the Premium version",true);
	            	  break;
	        		default:
	        	        show_message("Information","Problem setting up in-app billing: "+responseCode+" "+debugMessage,true);
	            	  break;
        		}
                
            }
        });      	
    	
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	rootView = inflater.inflate(R.layout.pay_fragment, container, false);
    	// These two views are the ones the product-query callback later writes the price and
    	// description into.
    	priceView=rootView.findViewById(R.id.myprice);
    	priceView_text=rootView.findViewById(R.id.wwwbuy_what);    

    	Button wwwbuy=rootView.findViewById(R.id.wwwbuy);
        wwwbuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { do_order(); }
        });

    	Button wwwbuynot=rootView.findViewById(R.id.wwwbuynot);
        wwwbuynot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { getActivity().onBackPressed(); }
        });
        
        return rootView;
    }	
    
    private void handlePurchase(Purchase purchase) {
        // Only purchases in the PURCHASED state that are not yet acknowledged are handled; pending
        // or already acknowledged ones change nothing here.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
            	
            	AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                    	.setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                    new AcknowledgePurchaseResponseListener() {
        		        @Override
        		        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        		            // Premium is granted only after Play confirms the acknowledgement. Any
        		            // other code is shown with do_return false, so the user stays on the
        		            // screen.
        		            if (billingResult.getResponseCode() == BillingResponseCode.OK) {
        		                myconfig.param_is_premium=true;
        		                myconfig.save_registry(getActivity());        		                
        		            	show_message("Information","Thanks for upgrading to Premium level",true);
        		            } else {
        		            	show_message("Information","Purchase failed - code "+billingResult.getResponseCode(),false);
        		            }
        		        }	
                    }); 
            }
        }
    } 
    
    private void do_order() {
    	// myskuDetails is set by the product query, so a tap before that query returns shows
    	// "Service not ready".
    	if (myskuDetails==null) {
    		show_message("Information","Service not ready",false);
    		return;
    	}
        BillingFlowParams billingFlowParams =
                BillingFlowParams.newBuilder()
                    .setSkuDetails(myskuDetails)
                    .build();
        // The returned result is only logged; the purchase outcome arrives later in
        // onPurchasesUpdated.
        BillingResult billingResult=billingClient.launchBillingFlow(getActivity(), billingFlowParams);
        Log.e("jan", " do_order res "+billingResult.getResponseCode());        
    }
    
    void show_message(String title, String message, final boolean do_return) {
        // Posting to the main looper lets billing callbacks on any thread show a dialog, and
        // getActivity is read when the dialog is built. With do_return true, pressing Ok calls
        // onBackPressed to leave the screen; with false the user stays and can try again.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
              public void run() {
            	  Log.e("jan", "show_message " + message);
                  AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                  builder.setTitle(title)
                         .setMessage(message)
                         .setIcon(android.R.drawable.ic_dialog_info)
                    .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (do_return) getActivity().onBackPressed();
                    }
                    }).show(); 
            }});
    }
    @Override
    public void onStart() {
        super.onStart();
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onStop() {
    	super.onStop();
		// Ends the billing connection and drops the client. onCreate builds a new one only when
		// the fragment is created again.
		if (billingClient!=null) { 
			billingClient.endConnection();
			billingClient=null;
		}    	
    }
}
