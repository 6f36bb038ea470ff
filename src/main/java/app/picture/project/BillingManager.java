/*
 * Wraps a Google Play BillingClient that is set up for one-time products with pending purchases
 * enabled, and reports connection setup through optional listeners. startConnection has to run
 * before queryPurchases can reach the service. Every setup result goes through notifySetupResult,
 * whether it comes from the first attempt or from the single reconnect after a disconnect.
 * notifySetupResult marks the manager ready and calls the registered PurchaseResultListener. The
 * listeners are read only when a callback fires, so they can be set before or after
 * startConnection.
 */
package app.picture.project;

import kotlin.Unit;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.jvm.functions.Function1;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;

/**
 * Wrapper around {@link BillingClient} that connects to the billing service
 * and queries purchases.
 */
public final class BillingManager {

    @NonNull
    private final Context appContext;
    @NonNull
    private final BillingClient billingClient;

    /**
     * Set to true by notifySetupResult as soon as any setup attempt finishes, whatever its
     * response code. Nothing in this class sets it back to false, not even endConnection.
     */
    private boolean ready;

    @Nullable
    private PurchaseResultListener purchaseResultListener;
    @Nullable
    private DisconnectListener disconnectListener;

    public BillingManager(@NonNull Context context) {
        appContext = context;
        // Only creates the client; nothing contacts the billing service until startConnection is
        // called.
        billingClient = BillingClient.newBuilder(context)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable java.util.List<Purchase> purchases) {
                        // Purchase updates are not handled here.
                    }
                })
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();
    }

    /**
     * Listener for the result of the billing setup.
     */
    public interface PurchaseResultListener {
        /**
         * Called when a setup attempt finishes with response code 0.
         */
        void onSuccess();

        /**
         * Called for any other response code, with the whole result so the caller can read its
         * code and debug message.
         */
        void onError(@NonNull BillingResult billingResult);
    }

    /**
     * Listener called when the billing service is disconnected again after
     * one reconnection attempt.
     */
    public interface DisconnectListener {
        void onDisconnected();
    }

    @NonNull
    public BillingClient getBillingClient() {
        return billingClient;
    }

    @Nullable
    public DisconnectListener getDisconnectListener() {
        return disconnectListener;
    }

    /**
     * Tells whether a setup callback has arrived, not whether it succeeded.
     */
    public boolean isReady() {
        return ready;
    }

    /**
     * Returns at once, and the outcome arrives later through the listeners. A disconnect during
     * the first connection starts one more attempt with its own state listener, so each call makes
     * at most two attempts.
     */
    public void startConnection() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                notifySetupResult(billingResult);
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Reconnect once; a second disconnect is reported to the listener.
                billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                        notifySetupResult(billingResult);
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                        // Reading the field once into a local keeps the null check and the call on
                        // the same listener, even if setDisconnectListener replaces it in between.
                        DisconnectListener listener = disconnectListener;
                        if (listener != null) {
                            listener.onDisconnected();
                        }
                    }
                });
            }
        });
    }

    /**
     * Calls endConnection only while the client reports itself ready, so a call made before setup
     * finishes does nothing.
     */
    public void endConnection() {
        if (billingClient.isReady()) {
            billingClient.endConnection();
        }
    }

    /**
     * Queries owned in-app (one-time) purchases only, not subscriptions. onResponse receives the
     * list as an array, and the BillingResult is not passed on, so the caller cannot tell a failed
     * query from one with no purchases.
     */
    public void queryPurchases(@NonNull Function1<? super Purchase[], Unit> onResponse) {
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                        .setProductType("inapp")
                        .build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult result, java.util.List<Purchase> purchases) {
                        onResponse.invoke(purchases.toArray(new Purchase[0]));
                    }
                });
    }

    public void setDisconnectListener(@Nullable DisconnectListener listener) {
        disconnectListener = listener;
    }

    public void setPurchaseResultListener(@Nullable PurchaseResultListener listener) {
        purchaseResultListener = listener;
    }

    /**
     * ready is set before dispatching, so a listener that calls isReady from its callback already
     * sees true. If no listener is set, the result is dropped.
     */
    private void notifySetupResult(@NonNull BillingResult billingResult) {
        ready = true;
        // 0 is the OK response code
        if (billingResult.getResponseCode() == 0) {
            PurchaseResultListener listener = purchaseResultListener;
            if (listener != null) {
                listener.onSuccess();
            }
        } else {
            PurchaseResultListener listener = purchaseResultListener;
            if (listener != null) {
                listener.onError(billingResult);
            }
        }
    }
}
