/*
 * Runs SalesActivity under Robolectric against the billing service that Launch.bindBilling binds,
 * and checks four things: the offer text built from store prices, that refused purchases leave the
 * screen open, that a purchase whose signature fails grants no iapvar flag, and that a recreated
 * screen finishes itself. The iapvar flags and the log that waitFor and logged read are static, so
 * every test starts by resetting them.
 */
package com.brivovia.glitchart;

import static com.brivovia.glitchart.HomeActivityTest.logged;
import static com.brivovia.glitchart.HomeActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.widget.TextView;

import com.android.vending.billing.PlayBillingStandIn;
import com.brivovia.glitchart.iap.iapvar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SalesActivityTest {
    /**
     * This item id is used both to price the all-features offer and as the productId in the faked
     * purchase data.
     */
    private static final String ALL_PRODUCTS = "com.psd2filter.glitchart.allproduct_v1";

    @Before
    public void resetFlags() {
        HomeActivityTest.resetStaticState();
    }

    /**
     * Builds the screen with kind as the INT_I_NEED extra and runs it through setup. It then
     * blocks until the purchase check logs its last line, so callers see the screen only after
     * owned purchases have been read.
     */
    private static ActivityController<SalesActivity> offer(int kind) throws InterruptedException {
        ActivityController<SalesActivity> controller = Robolectric.buildActivity(SalesActivity.class,
                new Intent().putExtra("INT_I_NEED", kind)).setup();
        waitFor(() -> logged("sudah cek semua pur="));
        return controller;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Any unlock flag counts, so asserting false shows that no purchase path granted anything.
     */
    private static boolean anyFlag() {
        return iapvar.sound_v1 || iapvar.filter_v1 || iapvar.watermark_v1 || iapvar.overlay_v1
                || iapvar.font_v1 || iapvar.allproduct_v1;
    }

    @Test
    public void showsTheOfferWithThePricesTheStoreGives() throws Exception {
        // Only the watermark item and the all-products item get prices. Kind 1 must map to the
        // watermark offer, whose two buttons show exactly these prices.
        PlayBillingStandIn billing = Launch.bindBilling();
        billing.addSkuDetails("com.psd2filter.glitchart.watermark_v1", "$0.99");
        billing.addSkuDetails(ALL_PRODUCTS, "$4.99");
        SalesActivity activity = offer(1).get();

        assertEquals("Remove Watermark", text(activity, R.id.tv_title));
        assertEquals("Remove watermark forever with this pack", text(activity, R.id.tv_descrip));
        assertEquals("Remove Watermark for $0.99", text(activity, R.id.tv_buy));
        assertEquals("Unlock All Feature for $4.99", text(activity, R.id.tv_buyall));
    }

    @Test
    public void refusedPurchasesLeaveTheScreenOpen() throws Exception {
        // No buy intent is set, so getBuyIntent answers item unavailable. Both clicks must then
        // start no intent sender and grant nothing.
        Launch.bindBilling();
        SalesActivity activity = offer(5).get();
        activity.findViewById(R.id.ll_buy).performClick();
        activity.findViewById(R.id.ll_buyall).performClick();

        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        assertFalse(anyFlag());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void purchaseWhoseSignatureFailsLeavesTheFlags() throws Exception {
        // Giving the service a buy intent makes getBuyIntent answer OK, so a click goes on to
        // launch that intent.
        Launch.bindBilling().setBuyIntent(PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                new Intent(), PendingIntent.FLAG_IMMUTABLE));
        SalesActivity activity = offer(2).get();
        activity.findViewById(R.id.ll_buyall).performClick();
        // The activity must launch the purchase with request code 10001, and the same code is fed
        // back to onActivityResult below.
        assertEquals(10001, shadowOf(activity).getLastIntentSenderRequest().requestCode);

        // Sends a purchase with an OK response code but a signature that the app's check rejects,
        // so the purchase must not unlock the all-products flag.
        activity.onActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + ALL_PRODUCTS + "\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl"));
        // This log line shows the result did reach the billing helper, so the unchanged flags come
        // from the failed check and not from an ignored result.
        assertTrue(logged("onActivityResult handled by IABUtil."));
        assertFalse(anyFlag());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void recreatedWithSavedStateFinishes() {
        // No billing is bound and nothing waits here. recreate hands saved state to the new
        // instance, which must finish at once.
        ActivityController<SalesActivity> controller = Robolectric.buildActivity(SalesActivity.class,
                new Intent().putExtra("INT_I_NEED", 3)).setup();
        controller.recreate();

        assertTrue(controller.get().isFinishing());
    }
}
