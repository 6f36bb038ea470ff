/*
 * Shows a screen for buying the one-time in-app product "premium" through Google Play Billing and
 * shows whether it is owned. onCreate builds the billing client and connects it. Once setup
 * finishes, existing purchases set the status and the product details are loaded into a list that
 * the buy button needs before it can launch the billing flow. Purchase results arrive in
 * onPurchasesUpdated, which acknowledges a new purchase; a successful acknowledgement marks
 * premium active. Every status change goes through setPremiumStatus, so the views are only touched
 * on the UI thread whichever thread a callback runs on.
 */
package jp.gr.java_conf.k_independent.picture_plus.activity;

import app.util.AppInitializer;
import app.util.ViewUtils;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.List;

import jp.gr.java_conf.k_independent.picture_plus.application.PicturePlus;

import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

public class PremiumActivity extends AppCompatActivity {
    private BillingClient billingClient;
    private Button buyButton;
    private TextView statusText;
    /**
     * Holds product details, not purchases; it is filled when the details query returns, and
     * onBuyClicked uses its first entry.
     */
    private final List<ProductDetails> purchases = new ArrayList();
    private final PurchasesUpdatedListener purchaseListener = (result, list) -> onPurchasesUpdated(result, list);

    /**
     * These static accessors let the anonymous billing listener inside onCreate reach this
     * activity's private state.
     */
    static BillingClient getBillingClient(PremiumActivity PremiumActivity) {
        return PremiumActivity.billingClient;
    }

    static void applyPremiumStatus(PremiumActivity PremiumActivity, boolean z) {
        PremiumActivity.setPremiumStatus(z);
    }

    static List getPurchases(PremiumActivity PremiumActivity) {
        return PremiumActivity.purchases;
    }

    /**
     * Returns true when the first product id of any purchase is "premium"; a null or empty list
     * gives false. Only the first product of each purchase is checked.
     */
    public static boolean hasPremiumPurchase(List<Purchase> list) {
        if (list == null) {
            return false;
        }
        int size = list.size();
        for (int i = 0; i < size; i++) {
            if (((String) ((Purchase) list.get(i)).getProducts().get(0)).equals("premium")) {
                return true;
            }
        }
        return false;
    }

    private void onAcknowledged(BillingResult result) {
        // Code 0 is BillingResponseCode.OK; any other result leaves the status unchanged.
        if (result.getResponseCode() == 0) {
            setPremiumStatus(true);
        }
    }

    private void onPurchasesUpdated(BillingResult result, List list) {
        // Code 1 is USER_CANCELED, which re-enables the buy button through
        // setPremiumStatus(false); other error codes change nothing.
        if (result.getResponseCode() != 0) {
            if (result.getResponseCode() == 1) {
                setPremiumStatus(false);
            }
        } else if (list != null && !list.isEmpty()) {
            // Only the first purchase is examined. State 1 is PurchaseState.PURCHASED, and such a
            // purchase is acknowledged only once; onAcknowledged then sets premium on success.
            Purchase purchase = (Purchase) list.get(0);
            if (purchase.getPurchaseState() == 1 && !purchase.isAcknowledged()) {
                this.billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), ackResult -> onAcknowledged(ackResult));
            }
        }
    }

    private void onBuyClicked(View view) {
        // Does nothing until the client is ready and the product details have arrived. Disabling
        // the button prevents a second launch; it is enabled again only by
        // setPremiumStatus(false).
        if (this.billingClient.isReady() && !this.purchases.isEmpty()) {
            this.buyButton.setEnabled(false);
            this.billingClient.launchBillingFlow(this, BillingFlowParams.newBuilder().setProductDetailsParamsList(List.of(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails((ProductDetails) this.purchases.get(0)).build())).build());
        }
    }

    /**
     * True shows the purchased state and locks the button; false only re-enables the button and
     * leaves the texts unchanged.
     */
    private void updatePremiumViews(boolean z) {
        if (z) {
            this.buyButton.setText(StringIds.PURCHASED);
            this.buyButton.setEnabled(false);
            this.statusText.setText(StringIds.PREMIUM_ACTIVE);
            return;
        }
        this.buyButton.setEnabled(true);
    }

    private void setPremiumStatus(boolean z) {
        runOnUiThread(() -> updatePremiumViews(z));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Initialisation and setTheme come before super.onCreate and setContentView, so the layout
        // is inflated with the chosen theme.
        AppInitializer.initialize(this, PicturePlus.getStoredFlag());
        setTheme(PicturePlus.getAppThemeResId());
        EdgeToEdge.enable(this);
        super.onCreate(bundle);
        setContentView(LayoutIds.PREMIUM_ACTIVITY);
        this.buyButton = (Button) findViewById(ViewIds.BUY_BUTTON);
        this.buyButton.setOnClickListener(view -> onBuyClicked(view));
        this.statusText = (TextView) findViewById(ViewIds.STATUS_TEXT);
        // purchaseListener receives the results of launchBillingFlow; pending purchases are
        // enabled for one-time products.
        this.billingClient = BillingClient.newBuilder(this).setListener(this.purchaseListener).enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build();
        this.billingClient.startConnection(new BillingClientStateListener() {
            private void onPurchasesQueried(BillingResult result, List list) {
                boolean z = PremiumActivity.hasPremiumPurchase(list);
                PremiumActivity.applyPremiumStatus(PremiumActivity.this, z);
            }

            private void addProductDetails(List list) {
                // Called only on the UI thread, so the list read by onBuyClicked is changed there.
                PremiumActivity.getPurchases(PremiumActivity.this).addAll(list);
            }

            private void onProductDetailsQueried(BillingResult result, List list) {
                PremiumActivity.this.runOnUiThread(() -> addProductDetails(list));
            }

            @Override
            public void onBillingSetupFinished(@NonNull BillingResult result) {
                if (result.getResponseCode() == 0) {
                    // Owned "inapp" purchases decide the starting status; a failed setup shows the
                    // not-premium state, which enables the button.
                    PremiumActivity.getBillingClient(PremiumActivity.this).queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), (queryResult, list) -> onPurchasesQueried(queryResult, list));
                } else {
                    PremiumActivity.applyPremiumStatus(PremiumActivity.this, false);
                }
                // The product details are loaded even when the purchase query was skipped
                QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                        .setProductList(List.of(QueryProductDetailsParams.Product.newBuilder().setProductId("premium").setProductType("inapp").build())).build();
                PremiumActivity.getBillingClient(PremiumActivity.this).queryProductDetailsAsync(params, (queryResult, list) -> onProductDetailsQueried(queryResult, list));
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A lost connection re-enables the button; nothing here reconnects the client.
                PremiumActivity.applyPremiumStatus(PremiumActivity.this, false);
            }
        });
        ViewUtils.applyInsets(findViewById(ViewIds.PREMIUM_ROOT));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The connection is ended only if the client was built and is still ready.
        if (this.billingClient != null) {
            if (this.billingClient.isReady()) {
                this.billingClient.endConnection();
            }
        }
    }
}
