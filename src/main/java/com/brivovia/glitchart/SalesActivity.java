/*
 * Shows an in-app purchase offer for one feature pack, chosen by an integer extra, next to an
 * offer that unlocks every pack. onCreate reads the extra "INT_I_NEED" into kindSales, sets the
 * title, description and button labels, then builds an IabHelper from a key stored in resources
 * and starts its asynchronous setup. When setup ends, it queries details for six SKUs and rewrites
 * the button labels with localized prices. Tapping a button launches a purchase flow with request
 * code 10001, and onActivityResult passes the result back to the helper, which calls
 * mPurchaseFinishedListener. That listener sets static flags on iapvar for the bought SKU and
 * closes the activity with RESULT_OK.
 */
package com.brivovia.glitchart;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivovia.glitchart.iap.iapvar;
import com.brivovia.glitchart.util.IabHelper;
import com.brivovia.glitchart.util.IabResult;
import com.brivovia.glitchart.util.Inventory;
import com.brivovia.glitchart.util.Purchase;

import java.util.ArrayList;

public class SalesActivity extends AppCompatActivity {
    TextView tvTitle = null;
    TextView tvTitle2 = null;
    TextView tvDescription = null;
    TextView tvBuy = null;
    LinearLayout llBuy = null;
    LinearLayout llBuyall = null;
    /**
     * Selects the offered pack: -1 means no extra was supplied, 0 to 5 pick the label text, and
     * only 1 to 5 map to a single-pack SKU in the buy handler and the price lookup.
     */
    int kindSales = -1;
    TextView tvBuyAll;
    IabHelper mHelper;
    /**
     * Static, so it is shared by every instance of this activity; it is true between onStart and
     * onStop and gates the inventory query that runs when the asynchronous setup finishes.
     */
    static boolean active = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sales);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        tvTitle = findViewById(R.id.tv_title);
        tvTitle2 = findViewById(R.id.tv_title2);
        tvDescription = findViewById(R.id.tv_descrip);
        tvBuy = findViewById(R.id.tv_buy);
        tvBuyAll = findViewById(R.id.tv_buyall);
        llBuy = findViewById(R.id.ll_buy);
        llBuyall = findViewById(R.id.ll_buyall);

        // The all-products button ignores kindSales and always offers the same SKU, so it works
        // even when kindSales is 0 or -1.
        llBuyall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mHelper != null) {
                    try {
                        // Request code 10001 is also used by the single-pack flow;
                        // onActivityResult sends every result to the helper, which routes it to
                        // mPurchaseFinishedListener. The last argument is a fixed extra-data
                        // string passed along with each purchase.
                        mHelper.launchPurchaseFlow(SalesActivity.this, "com.psd2filter.glitchart.allproduct_v1", 10001,
                                mPurchaseFinishedListener, "mypurchasetoken");
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        // If another helper operation is still running, the tap does nothing
                        // except print the stack trace.
                        e.printStackTrace();
                    }
                }

            }
        });

        llBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d("pesan","Clicked...");
                if (mHelper != null) {
                    try {
                        // Maps kindSales to a SKU: 1 is watermark, 2 effect, 3 font, 4 filter, 5
                        // sound. For 0, -1 or any other value no branch matches, so tapping this
                        // button launches nothing.
                        if (kindSales==1) {
                            mHelper.launchPurchaseFlow(SalesActivity.this, "com.psd2filter.glitchart.watermark_v1", 10001,
                                    mPurchaseFinishedListener, "mypurchasetoken");
                        } else if (kindSales==2){
                            mHelper.launchPurchaseFlow(SalesActivity.this, "com.psd2filter.glitchart.effect_v1", 10001,
                                    mPurchaseFinishedListener, "mypurchasetoken");
                        } else if (kindSales==3){
                            mHelper.launchPurchaseFlow(SalesActivity.this, "com.psd2filter.glitchart.font_v1", 10001,
                                    mPurchaseFinishedListener, "mypurchasetoken");
                        } else if (kindSales==4){
                            mHelper.launchPurchaseFlow(SalesActivity.this, "com.psd2filter.glitchart.filter_v1", 10001,
                                    mPurchaseFinishedListener, "mypurchasetoken");
                        } else if (kindSales==5){
                            mHelper.launchPurchaseFlow(SalesActivity.this, "com.psd2filter.glitchart.sound_v1", 10001,
                                    mPurchaseFinishedListener, "mypurchasetoken");
                        }

                    } catch (IabHelper.IabAsyncInProgressException e) {
                        Log.d("pesan","Error launching purchase flow. Another async operation in progress.");
                    }
                }
            }
        });

        // Only a fresh launch reads the extra. A recreated instance calls finish(), but onCreate
        // keeps running: kindSales stays -1, so no label branch runs, and helper setup still
        // starts.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
                kindSales = -1;
            } else {
                // getInt returns 0 when the key is absent from a non-null extras bundle, which
                // selects the filter text below rather than -1.
                kindSales= extras.getInt("INT_I_NEED");
            }
        } else {
            finish();
        }
        Log.d("pesan","jenis="+kindSales);
        // Each branch sets both titles to the same string and gives the buy button a default
        // label. The query callback replaces that label once a price is known. Values 0 and 4 both
        // describe filters.
        if (kindSales == 0) {
            String kata1 = "Unlock Premium Filters";
            String kata2 = "Over 20+ Professionally Designed Premium Filters";
            String kata3 = "Unlock Premium Filters";
            tvTitle.setText(kata1);
            tvTitle2.setText(kata1);
            tvDescription.setText(kata2);
            tvBuy.setText(kata3);
        } else if (kindSales == 1) {
            String kata1 = "Remove Watermark";
            String kata2 = "Remove watermark forever with this pack";
            String kata3 = "Remove Watermark";
            tvTitle.setText(kata1);
            tvTitle2.setText(kata1);
            tvDescription.setText(kata2);
            tvBuy.setText(kata3);
        } else if (kindSales == 2) {
            String kata1 = "Unlock Premium Glitch Effects";
            String kata2 = "Over 20+ professionally designed Glitch effects";
            String kata3 = "Premium Glitch Effects";
            tvTitle.setText(kata1);
            tvTitle2.setText(kata1);
            tvDescription.setText(kata2);
            tvBuy.setText(kata3);
        } else if (kindSales == 3) {
            String kata1 = "Unlock Premium Fonts";
            String kata2 = "Over 20+ professionally Fonts";
            String kata3 = "Premium Fonts";
            tvTitle.setText(kata1);
            tvTitle2.setText(kata1);
            tvDescription.setText(kata2);
            tvBuy.setText(kata3);
        } else if (kindSales == 4) {
            String kata1 = "Unlock Premium Filters";
            String kata2 = "Over 20+ professionally Filters";
            String kata3 = "Premium Filters";
            tvTitle.setText(kata1);
            tvTitle2.setText(kata1);
            tvDescription.setText(kata2);
            tvBuy.setText(kata3);
        } else if (kindSales == 5) {
            String kata1 = "Unlock Premium Sounds";
            String kata2 = "Over 20+ professionally Sounds";
            String kata3 = "Premium Sounds";
            tvTitle.setText(kata1);
            tvTitle2.setText(kata1);
            tvDescription.setText(kata2);
            tvBuy.setText(kata3);
        }
        // The license key is read from a string resource and given to the helper, which uses it
        // when it checks purchases.
        String base64EncodedPublicKey = getString(R.string.base64_encoded);

        // The helper is created after the click listeners are installed. Those listeners test
        // mHelper for null, but clicks can only arrive after onCreate returns, when mHelper is
        // already set.
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        mHelper.startSetup(new
                                   IabHelper.OnIabSetupFinishedListener() {
                                       public void onIabSetupFinished(IabResult result) {
                                           // The result is only logged. The inventory query below
                                           // runs whether setup succeeded or failed.
                                           if (!result.isSuccess()) {
                                               Log.d("pesan", "In-app Billing setup failed: " +
                                                       result);
                                           } else {
                                               Log.d("pesan", "In-app Billing is set up OK ="+ result.getMessage());
                                           }
                                           Log.d("pesan","Setup successful. Querying inventory.");
                                           try {
                                               // Details are requested for all six in-app SKUs at
                                               // once, so a single query can price both the
                                               // single-pack button and the all-products button.
                                               ArrayList<String> skuList = new ArrayList<String>();
                                               skuList.add("com.psd2filter.glitchart.sound_v1");
                                               skuList.add("com.psd2filter.glitchart.filter_v1");
                                               skuList.add("com.psd2filter.glitchart.watermark_v1");
                                               skuList.add("com.psd2filter.glitchart.effect_v1");
                                               skuList.add("com.psd2filter.glitchart.font_v1");
                                               skuList.add("com.psd2filter.glitchart.allproduct_v1");
                                               // Setup finishes asynchronously, so the activity may
                                               // already be stopped when it does. The query is
                                               // skipped unless the helper exists and some instance
                                               // is between onStart and onStop. Passing true asks
                                               // for SKU details, and null means no subscription
                                               // SKUs.
                                               if ((mHelper!=null) && (active)) mHelper.queryInventoryAsync(true, skuList, null,
                                                           new IabHelper.QueryInventoryFinishedListener() {
                                                               public void onQueryInventoryFinished(IabResult result,
                                                                                                    Inventory inv) {
                                                                   // A failed query leaves the default labels from
                                                                   // onCreate in place.
                                                                   if (mHelper!= null && !result.isFailure()){
                                                                       String harga1 = "";
                                                                       String kata = "";
                                                                       String harga2 = "";
                                                                       String kataAll = "";

                                                                       // show the localized price of the offered pack on the buy buttons
                                                                       if (kindSales==1) {
                                                                           // A SKU's price is used only when the inventory
                                                                           // holds its details. Example: with kindSales 2 and a
                                                                           // returned effect price P, kata becomes "Premium
                                                                           // Glitch Effects for P".
                                                                           if (inv.hasDetails("com.psd2filter.glitchart.watermark_v1")) {
                                                                               harga1 = inv.getSkuDetails("com.psd2filter.glitchart.watermark_v1").getPrice();
                                                                               kata = "Remove Watermark for "+harga1;
                                                                           }
                                                                       } else if (kindSales==2){
                                                                           if (inv.hasDetails("com.psd2filter.glitchart.effect_v1")) {
                                                                               harga1 = inv.getSkuDetails("com.psd2filter.glitchart.effect_v1").getPrice();
                                                                               kata = "Premium Glitch Effects for "+harga1;
                                                                           }
                                                                       } else if (kindSales==3){
                                                                           if (inv.hasDetails("com.psd2filter.glitchart.font_v1")) {
                                                                               harga1 = inv.getSkuDetails("com.psd2filter.glitchart.font_v1").getPrice();
                                                                               kata = "Premium Fonts for " +harga1;
                                                                           }
                                                                       } else if (kindSales==4){
                                                                           if (inv.hasDetails("com.psd2filter.glitchart.filter_v1")) {
                                                                               harga1 = inv.getSkuDetails("com.psd2filter.glitchart.filter_v1").getPrice();
                                                                               kata = "Premium filters for "+harga1;
                                                                           }
                                                                       } else if (kindSales==5){
                                                                           if (inv.hasDetails("com.psd2filter.glitchart.sound_v1"))     {
                                                                               harga1 = inv.getSkuDetails("com.psd2filter.glitchart.sound_v1").getPrice();
                                                                               kata = "Premium sounds for "+harga1;
                                                                           }
                                                                       }
                                                                       // The all-products price is looked up for every
                                                                       // kindSales value, including 0 and -1.
                                                                       if (inv.hasDetails("com.psd2filter.glitchart.allproduct_v1"))     {
                                                                           harga2 = inv.getSkuDetails("com.psd2filter.glitchart.allproduct_v1").getPrice();
                                                                           kataAll = "Unlock All Feature for "+harga2;
                                                                       }
                                                                       // kata and harga2 start empty and stay empty when no
                                                                       // details were returned, so these checks keep the
                                                                       // labels set in onCreate instead of writing a label
                                                                       // with no price.
                                                                       if (kata.length() > 1) tvBuy.setText(kata);
                                                                       if (harga2.length() > 1) tvBuyAll.setText(kataAll);

                                                                       // Logs how many entries the returned inventory
                                                                       // holds, read directly from its mSkuMap field.
                                                                       Log.d("pesan","sudah cek semua pur="+inv.mSkuMap.size());
                                                                   }
                                                               }
                                                           });
                                           } catch (IabHelper.IabAsyncInProgressException e) {
                                           }
                                       }
                                   });
    }

    public void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        active = false;
    }

    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs after the helper has processed the purchase result that onActivityResult forwarded. It
     * records ownership in static iapvar flags and then closes this screen.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new
            IabHelper.OnIabPurchaseFinishedListener() {
                public void onIabPurchaseFinished(IabResult result, Purchase
                        purchase) {
                    Log.d("pesan", "Sebelum Keluarrrrrrrrr");
                    // if we were disposed of in the meantime, quit.
                    if (mHelper == null) return;
                    // On failure, for example when the user cancels, the activity stays open and
                    // no flag changes, so the user can try again.
                    if (result.isFailure()) {
                        return;
                    }
                    // Each SKU is tested separately and sets only its own flag. The purchase's SKU
                    // is compared, not kindSales, so the all-products purchase is matched too.
                    if (purchase.getSku().equals("com.psd2filter.glitchart.filter_v1")) {
                        Log.d("pesan","bayar=com.psd2filter.glitchart.filter_v1");
                        iapvar.filter_v1 =true;
                    }
                    if (purchase.getSku().equals("com.psd2filter.glitchart.sound_v1")) {
                        Log.d("pesan","bayar=com.psd2filter.glitchart.sound_v1");
                        iapvar.sound_v1 = true;
                    }
                    if (purchase.getSku().equals("com.psd2filter.glitchart.watermark_v1")) {
                        Log.d("pesan","bayar=com.psd2filter.glitchart.watermark_v1");
                        iapvar.watermark_v1 = true;
                    }
                    if (purchase.getSku().equals("com.psd2filter.glitchart.effect_v1")) {
                        Log.d("pesan","bayar=com.psd2filter.glitchart.effect_v1");
                        // The effect SKU sets the flag named overlay_v1, not one named after
                        // effect.
                        iapvar.overlay_v1 = true;
                    }
                    if (purchase.getSku().equals("com.psd2filter.glitchart.font_v1")) {
                        Log.d("pesan","bayar=com.psd2filter.glitchart.font_v1");
                        iapvar.font_v1 = true;
                    }
                    // The all-products SKU sets all five single-pack flags plus its own flag, so
                    // code that checks any single flag treats that pack as unlocked.
                    if (purchase.getSku().equals("com.psd2filter.glitchart.allproduct_v1")) {
                        iapvar.filter_v1 =true;
                        iapvar.sound_v1 = true;
                        iapvar.watermark_v1 = true;
                        iapvar.overlay_v1 = true;
                        iapvar.font_v1 = true;
                        iapvar.allproduct_v1 = true;
                        Log.d("pesan", "bayar=com.psd2filter.glitchart.allproduct_v1");
                    }

                    Log.d("pesan","Keluarrrrrrrrr");
                    // The returned Intent carries no data. RESULT_OK only tells the caller that a
                    // purchase succeeded, and the caller must read the iapvar flags to learn what
                    // was bought.
                    Intent returnIntent = new Intent();
                    setResult(RESULT_OK,returnIntent);
                    finish();
                }
            };

    /**
     * Every activity result goes through here, including the purchase screen's return for request
     * code 10001.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent
            data) {
        Log.d("pesan", "onActivityResult(" + requestCode + "," + resultCode + "," +
                data);
        // The helper returns true when it consumes the result and then invokes the purchase
        // listener. Results it does not handle fall through to the default handling.
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d("pesan", "onActivityResult handled by IABUtil.");
        }
    }
}
