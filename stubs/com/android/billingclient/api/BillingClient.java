/*
 * Stand-in for Play Billing's BillingClient (not served here). It connects at once, knows the
 * products of StoreCatalogue (priced from the sku, nothing fetched) and holds the purchases made
 * until they are consumed (for the whole process, as the store holds them for the user). Every
 * answer comes to its listener on the main thread.
 *
 * A purchase flow ends UNPAID: the listener gets USER_CANCELED and no purchase. Only tests may set
 * testPurchasesPaid, which makes the flow end with a purchased Purchase instead; acknowledge and
 * consume then answer OK and are recorded in acknowledgedTokens / consumedTokens.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    /** Tests only: when true, a purchase flow is paid and delivers a purchase. Default false. */
    public static volatile boolean testPurchasesPaid = false;
    /** Tests only: when false, the ProductDetails feature is reported unsupported (SkuDetails path). */
    public static volatile boolean testProductDetailsSupported = true;

    /** Purchases bought and not yet consumed. */
    public static final List<Purchase> heldPurchases = Collections.synchronizedList(new ArrayList<>());
    /** Products a purchase flow was launched for, in order. */
    public static final List<String> launchedProducts = Collections.synchronizedList(new ArrayList<>());
    /** Purchase tokens acknowledged, in order. */
    public static final List<String> acknowledgedTokens = Collections.synchronizedList(new ArrayList<>());
    /** Purchase tokens consumed, in order. */
    public static final List<String> consumedTokens = Collections.synchronizedList(new ArrayList<>());

    /** Feature names as isFeatureSupported receives them. */
    private static final String FEATURE_IN_APP_MESSAGING = "bbb";
    private static final String FEATURE_PRODUCT_DETAILS = "fff";

    private static final SecureRandom RANDOM = new SecureRandom();

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";

        private ProductType() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";

        private SkuType() {
        }
    }

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private volatile boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context.getApplicationContext();
        this.purchasesUpdatedListener = listener;
    }

    @NonNull
    public static Builder newBuilder(@NonNull Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Play Billing binds to the Play Store service and can fail or later report a disconnect.
     * Here, setup always answers OK, and ready stays true until endConnection.
     */
    public void startConnection(@NonNull BillingClientStateListener listener) {
        ready = true;
        onMainThread(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        ready = false;
    }

    @NonNull
    public BillingResult isFeatureSupported(@NonNull String feature) {
        if (!ready) {
            return disconnected();
        }
        // Any other feature name, subscriptions included, is reported unsupported on every device.
        // Play Billing answers from what the installed Play Store supports.
        boolean supported = FEATURE_IN_APP_MESSAGING.equals(feature)
                || (FEATURE_PRODUCT_DETAILS.equals(feature) && testProductDetailsSupported);
        return supported ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Feature not supported: " + feature);
    }

    public void queryPurchasesAsync(@NonNull QueryPurchasesParams params, @NonNull PurchasesResponseListener listener) {
        if (!ready) {
            onMainThread(() -> listener.onQueryPurchasesResponse(disconnected(), new ArrayList<>()));
            return;
        }
        List<Purchase> purchases = new ArrayList<>();
        // Only an in-app query finds anything; any other product type gets an empty list. Held
        // purchases are matched by this app's package, not by a signed-in account as in Play
        // Billing.
        if (ProductType.INAPP.equals(params.getProductType())) {
            synchronized (heldPurchases) {
                for (Purchase purchase : heldPurchases) {
                    if (purchase.getPackageName().equals(context.getPackageName())) {
                        purchases.add(purchase);
                    }
                }
            }
        }
        onMainThread(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), purchases));
    }

    public void querySkuDetailsAsync(@NonNull SkuDetailsParams params, @NonNull SkuDetailsResponseListener listener) {
        if (!ready) {
            onMainThread(() -> listener.onSkuDetailsResponse(disconnected(), null));
            return;
        }
        List<SkuDetails> list = new ArrayList<>();
        if (SkuType.INAPP.equals(params.getSkuType())) {
            for (String sku : params.getSkusList()) {
                StoreCatalogue item = StoreCatalogue.find(sku);
                if (item != null) {
                    list.add(new SkuDetails(item, params.getSkuType()));
                }
            }
        }
        onMainThread(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), list));
    }

    public void queryProductDetailsAsync(@NonNull QueryProductDetailsParams params,
                                         @NonNull ProductDetailsResponseListener listener) {
        if (!ready) {
            onMainThread(() -> listener.onProductDetailsResponse(disconnected(), new ArrayList<>()));
            return;
        }
        List<ProductDetails> list = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            StoreCatalogue item = ProductType.INAPP.equals(product.getProductType())
                    ? StoreCatalogue.find(product.getProductId()) : null;
            if (item != null) {
                list.add(new ProductDetails(item, product.getProductType()));
            }
        }
        onMainThread(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), list));
    }

    /**
     * Opens the purchase flow. The flow's end reaches the PurchasesUpdatedListener: USER_CANCELED
     * with no purchase, or (testPurchasesPaid) OK with the new purchase.
     */
    @NonNull
    public BillingResult launchBillingFlow(@NonNull Activity activity, @NonNull BillingFlowParams params) {
        if (!ready) {
            return disconnected();
        }
        // No purchase screen opens, and the activity is read only for its package name. The flow's
        // answer is posted at once, whereas Play Billing shows its own screen and answers when the
        // user leaves it.
        String productId = params.productId();
        if (StoreCatalogue.find(productId) == null) {
            return result(BillingResponseCode.ITEM_UNAVAILABLE, "Item is unavailable: " + productId);
        }
        launchedProducts.add(productId);
        if (held(productId)) {
            onMainThread(() -> purchasesUpdatedListener.onPurchasesUpdated(
                    result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned."), null));
        } else if (testPurchasesPaid) {
            AccountIdentifiers ids = params.obfuscatedAccountId == null && params.obfuscatedProfileId == null
                    ? null : new AccountIdentifiers(params.obfuscatedAccountId, params.obfuscatedProfileId);
            Purchase purchase = new Purchase(newOrderId(), activity.getPackageName(), productId,
                    System.currentTimeMillis(), newPurchaseToken(), ids);
            heldPurchases.add(purchase);
            List<Purchase> purchases = new ArrayList<>(Collections.singletonList(purchase));
            onMainThread(() -> purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), purchases));
        } else {
            onMainThread(() -> purchasesUpdatedListener.onPurchasesUpdated(
                    result(BillingResponseCode.USER_CANCELED, "User canceled the purchase."), null));
        }
        return result(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(@NonNull AcknowledgePurchaseParams params,
                                    @NonNull AcknowledgePurchaseResponseListener listener) {
        if (!ready) {
            onMainThread(() -> listener.onAcknowledgePurchaseResponse(disconnected()));
            return;
        }
        Purchase purchase = find(params.getPurchaseToken());
        BillingResult answer;
        if (purchase == null) {
            answer = result(BillingResponseCode.ITEM_NOT_OWNED, "No purchase with this token.");
        } else {
            purchase.acknowledge();
            acknowledgedTokens.add(params.getPurchaseToken());
            answer = result(BillingResponseCode.OK, "");
        }
        onMainThread(() -> listener.onAcknowledgePurchaseResponse(answer));
    }

    public void consumeAsync(@NonNull ConsumeParams params, @NonNull ConsumeResponseListener listener) {
        String token = params.getPurchaseToken();
        if (!ready) {
            onMainThread(() -> listener.onConsumeResponse(disconnected(), token));
            return;
        }
        Purchase purchase = find(token);
        BillingResult answer;
        if (purchase == null) {
            answer = result(BillingResponseCode.ITEM_NOT_OWNED, "No purchase with this token.");
        } else {
            heldPurchases.remove(purchase);
            consumedTokens.add(token);
            answer = result(BillingResponseCode.OK, "");
        }
        onMainThread(() -> listener.onConsumeResponse(answer, token));
    }

    private boolean held(String productId) {
        synchronized (heldPurchases) {
            for (Purchase purchase : heldPurchases) {
                if (purchase.getPackageName().equals(context.getPackageName())
                        && purchase.getProducts().contains(productId)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Purchase find(String token) {
        synchronized (heldPurchases) {
            for (Purchase purchase : heldPurchases) {
                if (purchase.getPurchaseToken().equals(token)) {
                    return purchase;
                }
            }
        }
        return null;
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service is not connected.");
    }

    private static String newOrderId() {
        return "GPA." + digits(4) + "-" + digits(4) + "-" + digits(4) + "-" + digits(5);
    }

    private static String newPurchaseToken() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 48; i++) {
            sb.append((char) ('a' + RANDOM.nextInt(26)));
        }
        return sb.toString();
    }

    private static String digits(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    private static void onMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchasesEnabled;

        private Builder(Context context) {
            this.context = context;
        }

        @NonNull
        public Builder enablePendingPurchases() {
            pendingPurchasesEnabled = true;
            return this;
        }

        @NonNull
        public Builder setListener(@NonNull PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        @NonNull
        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (!pendingPurchasesEnabled) {
                throw new IllegalArgumentException("Support for pending purchases must be enabled.");
            }
            return new BillingClient(context, listener);
        }
    }
}
