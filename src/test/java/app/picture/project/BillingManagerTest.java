/*
 * Builds a BillingManager on the Robolectric application, connects it and asks for purchases. The
 * test then expects the listener to have reported one success, the manager to be ready, and the
 * purchases callback to have run once with an empty array.
 */
package app.picture.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {

    @Test
    public void connectsAndReportsNoPurchase() {
        BillingManager billing = new BillingManager(RuntimeEnvironment.getApplication());
        List<String> events = new ArrayList<>();
        // Each listener outcome is recorded as a string, so a failed connection shows up in the
        // assertion as "error" followed by its response code.
        billing.setPurchaseResultListener(new BillingManager.PurchaseResultListener() {
            @Override
            public void onSuccess() {
                events.add("connected");
            }

            @Override
            public void onError(com.android.billingclient.api.BillingResult billingResult) {
                events.add("error " + billingResult.getResponseCode());
            }
        });

        // No looper is idled here, so the assertions expect the connection result and the query
        // answer to be delivered before these calls return.
        billing.startConnection();
        List<Purchase[]> answers = new ArrayList<>();
        // The callback is a Kotlin function type whose result is Unit, so the Java lambda must
        // return Unit.INSTANCE.
        billing.queryPurchases(purchases -> {
            answers.add(purchases);
            return Unit.INSTANCE;
        });

        assertEquals(List.of("connected"), events);
        assertTrue(billing.isReady());
        assertEquals(1, answers.size());
        assertEquals(0, answers.get(0).length);
    }
}
