/*
 * Robolectric tests of the premium screen. Each test builds PremiumActivity through its full
 * setup, then reads the buy button and the status text it shows. Store purchases come from the
 * test list set on BillingClient before the activity is built. The static hasPremiumPurchase check
 * is also tested on its own. Because that list is static, an @After step empties it so one test's
 * purchases never reach the next.
 */
package jp.gr.java_conf.k_independent.picture_plus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.List;

import jp.gr.java_conf.k_independent.picture_plus.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PremiumActivityTest {

    /**
     * Builds a purchase from JSON that names only the product id, with purchase state 0,
     * acknowledged set and a fixed token, signed with a fixed string.
     */
    private static Purchase purchase(String productId) throws Exception {
        return new Purchase("{\"productId\":\"" + productId + "\",\"purchaseState\":0,\"acknowledged\":true,"
                + "\"purchaseToken\":\"token\"}", "signature");
    }

    @After
    public void clearPurchases() {
        BillingClient.setTestPurchases(List.of());
    }

    @Test
    public void showsNotPurchasedAndBuyingDoesNotCompleteByItself() {
        PremiumActivity activity = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        Button buy = activity.findViewById(R.id.BUY_BUTTON);
        TextView status = activity.findViewById(R.id.STATUS_TEXT);
        assertEquals(activity.getString(R.string.premium_not_purchased), status.getText().toString());
        assertTrue(buy.isEnabled());

        // A click only starts the purchase flow, so the assertions after it expect the button
        // still enabled and the not-purchased text unchanged.
        buy.performClick();

        assertTrue(buy.isEnabled());
        assertEquals(activity.getString(R.string.premium_not_purchased), status.getText().toString());
    }

    @Test
    public void showsPurchasedWhenTheStoreHasThePremiumPurchase() throws Exception {
        // Must be set before the activity is built, since the screen reads purchases during setup.
        BillingClient.setTestPurchases(List.of(purchase("premium")));
        PremiumActivity activity = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        Button buy = activity.findViewById(R.id.BUY_BUTTON);
        TextView status = activity.findViewById(R.id.STATUS_TEXT);
        assertEquals(activity.getString(R.string.PREMIUM_ACTIVE), status.getText().toString());
        assertEquals(activity.getString(R.string.PURCHASED), buy.getText().toString());
        assertFalse(buy.isEnabled());
    }

    @Test
    public void onlyThePremiumProductCounts() throws Exception {
        // A null list counts as no purchase. A list counts only when some entry has the product id
        // premium, as the mixed list with coins shows.
        assertFalse(PremiumActivity.hasPremiumPurchase(null));
        assertFalse(PremiumActivity.hasPremiumPurchase(List.of(purchase("coins"))));
        assertTrue(PremiumActivity.hasPremiumPurchase(List.of(purchase("coins"), purchase("premium"))));
    }
}
