/*
 * Lists three paid plans, shows their store prices, and records owned plans as EXTRA_IAP_* flags
 * through PreferenceHelper, which IapManager reads. Two Play Billing clients are used: one for the
 * monthly and annual subscriptions, and one for the one-time lifetime item. On start, each client
 * connects, queries owned purchases to set the flags and the owned-plan markers, then fetches
 * prices. Tapping a plan queries its SKU details again and launches the purchase flow.
 * onPurchasesUpdated then sets flags for whatever the flow returns.
 */
package app.gdt.watermark.feature.iap;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.gdt.addwatermark.R;

import app.gdt.watermark.util.PreferenceHelper;

import java.util.Arrays;
import java.util.List;

public class IAPActivity extends AppCompatActivity implements PurchasesUpdatedListener {


    /**
     * Both clients register this activity as their purchase listener, so results from either flow
     * arrive in onPurchasesUpdated.
     */
    private BillingClient subsClient, inAppClient;

    /**
     * These fields are package-private so IAPActivity_ViewBinding can assign them during
     * ButterKnife.bind.
     */
    TextView txtPriceMonthly;
    TextView txtPriceAnnual;
    TextView txtPriceLifeTime;

    ImageView imgMonthlyPlan;
    ImageView imgAnnualPlan;
    ImageView imgLifeTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView to take effect.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_i_a_p);
        // Runs after setContentView so the views exist. The billing callbacks below rely on the
        // bound fields.
        ButterKnife.bind(this);

        setupBillingClients();

    }

    private void setupBillingClients() {
        // Khởi tạo client cho subs
        subsClient = BillingClient.newBuilder(this)
                .setListener(this)
                .build();
        // The connection is asynchronous, and the callback runs when setup finishes.
        subsClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {

            }

            // A non-empty purchase list only sets flags to true. For example, a list holding only
            // the monthly SKU leaves the stored annual flag unchanged. Both subscription flags are
            // cleared only when no purchases come back.
            @Override
            public void onBillingSetupFinished(int responseCode) {
                // Kiểm tra xem đã mua gói nào chưa
                Purchase.PurchasesResult result = subsClient.queryPurchases(BillingClient.SkuType.SUBS);
                List<Purchase> purchases = result.getPurchasesList();
                if (purchases != null && purchases.size() > 0) {
                    for (int i = 0; i < purchases.size(); i++) {
                        if (purchases.get(i).getSku().equals("key_iap_monthly_plan")) {
                            PreferenceHelper.getInstance(IAPActivity.this).putBoolean2("EXTRA_IAP_MONTHLY_PLAN", true);
                            imgMonthlyPlan.setVisibility(View.VISIBLE);
                        } else if (purchases.get(i).getSku().equals("key_iap_annual_plan")) {
                            PreferenceHelper.getInstance(IAPActivity.this).putBoolean2("EXTRA_IAP_ANNUAL_PLAN", true);
                            imgAnnualPlan.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    PreferenceHelper.getInstance(IAPActivity.this).putBoolean2("EXTRA_IAP_MONTHLY_PLAN", false);
                    PreferenceHelper.getInstance(IAPActivity.this).putBoolean2("EXTRA_IAP_ANNUAL_PLAN", false);
                }

                // loadSubscriptionPrices checks isReady itself, so after a failed connection no
                // prices are shown.
                loadSubscriptionPrices();

            }
        });

        // Khởi tạo billing client cho INAPP
        inAppClient = BillingClient.newBuilder(this)
                .setListener(this)
                .build();
        inAppClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {

            }

            // Same pattern as the subscription client, for the single lifetime SKU. An empty
            // result clears the lifetime flag.
            @Override
            public void onBillingSetupFinished(int responseCode) {
                // Kiểm tra xem đã mua đúng chưa
                Purchase.PurchasesResult result = inAppClient.queryPurchases(BillingClient.SkuType.INAPP);
                List<Purchase> purchases = result.getPurchasesList();
                if (purchases != null && purchases.size() > 0) {
                    for (int i = 0; i < purchases.size(); i++) {
                        if (purchases.get(i).getSku().equals("key_iap_life_time")) {
                            PreferenceHelper.getInstance(IAPActivity.this).putBoolean2("EXTRA_IAP_LIFE_TIME", true);
                            imgLifeTime.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    PreferenceHelper.getInstance(IAPActivity.this).putBoolean2("EXTRA_IAP_LIFE_TIME", false);
                }

                loadLifeTimePrice();
            }
        });
    }

    /**
     * Requests both subscription SKUs in one query and matches each result to its price view by
     * SKU id with findSku. Nothing happens when the client is not ready, and views change only on
     * an OK response with a non-empty list.
     */
    private void loadSubscriptionPrices() {
        if (subsClient.isReady()) {
            // Đăng ký sản phẩm cần lấy giá
            SkuDetailsParams params = SkuDetailsParams
                    .newBuilder()
                    .setSkusList(Arrays.asList("key_iap_monthly_plan", "key_iap_annual_plan"))
                    .setType(BillingClient.SkuType.SUBS)
                    .build();

            // Query SKU details
            subsClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(int responseCode, @Nullable List<SkuDetails> skuDetailsList) {
                    // Kiểm tra kết quả và hiển thị giá
                    if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null && skuDetailsList.size() > 0) {
                        txtPriceMonthly.setText(findSku(skuDetailsList, "key_iap_monthly_plan").getPrice());
                        txtPriceAnnual.setText(findSku(skuDetailsList, "key_iap_annual_plan").getPrice());
                    }
                }
            });
        }
    }

    /**
     * Only one SKU is requested, so the first entry of a non-empty result is taken as the lifetime
     * price.
     */
    private void loadLifeTimePrice() {
        if (inAppClient.isReady()) {
            // Đăng ký sản phẩm cần lấy giá
            SkuDetailsParams params = SkuDetailsParams
                    .newBuilder()
                    .setSkusList(Arrays.asList("key_iap_life_time"))
                    .setType(BillingClient.SkuType.INAPP)
                    .build();

            inAppClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(int responseCode, @Nullable List<SkuDetails> skuDetailsList) {
                    if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null && skuDetailsList.size() > 0) {
                        txtPriceLifeTime.setText(skuDetailsList.get(0).getPrice());
                    }
                }
            });
        }
    }


    /**
     * Linear search by SKU id. Returns the first match, or null when no entry matches.
     */
    private static SkuDetails findSku(List<SkuDetails> skuDetailsList, String sku) {
        for (SkuDetails details : skuDetailsList) {
            if (details.getSku().equals(sku)) {
                return details;
            }
        }
        return null;
    }

    /**
     * Receives the clicks wired in IAPActivity_ViewBinding. A view id outside these four cases is
     * ignored.
     */
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.img_close:
                finish();
                break;
            case R.id.layout_monthly_plan:
                purchasePlan("TYPE_MONTHLY_PLAN");
                break;
            case R.id.layout_annual_plan:
                purchasePlan("TYPE_ANNUAL_PLAN");
                break;
            case R.id.layout_life_time:
                purchaseLifeTime();
                break;
        }
    }

    /**
     * Fetches details for both subscription SKUs again, then launches the flow for the one named
     * by planType. Any other planType string returns without launching. If the client is not
     * ready, only a toast appears.
     */
    private void purchasePlan(final String planType) {
        if (subsClient.isReady()) {
            // Đăng ký sản phẩm cần mua
            SkuDetailsParams params = SkuDetailsParams
                    .newBuilder()
                    .setSkusList(Arrays.asList("key_iap_monthly_plan", "key_iap_annual_plan"))
                    .setType(BillingClient.SkuType.SUBS)
                    .build();

            // Query SKU details
            subsClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(int responseCode, @Nullable List<SkuDetails> skuDetailsList) {
                    // Kiểm tra kết quả và hiển thị dialog xác nhận mua hàng
                    if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null && skuDetailsList.size() > 0) {
                        BillingFlowParams flowParams;
                        if (planType.equals("TYPE_MONTHLY_PLAN")) {
                            flowParams = BillingFlowParams
                                    .newBuilder()
                                    .setSku(findSku(skuDetailsList, "key_iap_monthly_plan").getSku()) // Mua gói Monthly
                                    .setType(BillingClient.SkuType.SUBS)
                                    .build();
                        } else if (planType.equals("TYPE_ANNUAL_PLAN")) {
                            flowParams = BillingFlowParams
                                    .newBuilder()
                                    .setSku(findSku(skuDetailsList, "key_iap_annual_plan").getSku()) // Mua gói Annual
                                    .setType(BillingClient.SkuType.SUBS)
                                    .build();
                        } else {
                            return;
                        }
                        // The outcome of the purchase is not returned here. It arrives later in
                        // onPurchasesUpdated.
                        subsClient.launchBillingFlow(IAPActivity.this, flowParams);
                    }
                }
            });

        } else {
            Toast
                    .makeText(this, getString(R.string.billing_not_ready), Toast.LENGTH_SHORT)
                    .show();
        }
    }


    /**
     * Same steps as purchasePlan, using the INAPP client and taking the first returned SKU as the
     * lifetime item.
     */
    private void purchaseLifeTime() {
        if (inAppClient.isReady()) {
            // Đăng ký sản phẩm cần mua
            SkuDetailsParams params = SkuDetailsParams
                    .newBuilder()
                    .setSkusList(Arrays.asList("key_iap_life_time"))
                    .setType(BillingClient.SkuType.INAPP)
                    .build();

            inAppClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(int responseCode, @Nullable List<SkuDetails> skuDetailsList) {
                    if (responseCode == BillingClient.BillingResponse.OK && skuDetailsList != null && skuDetailsList.size() > 0) {
                        BillingFlowParams flowParams = BillingFlowParams
                                .newBuilder()
                                .setSku(skuDetailsList.get(0).getSku()) // Mua gói Life time
                                .setType(BillingClient.SkuType.INAPP)
                                .build();

                        inAppClient.launchBillingFlow(IAPActivity.this, flowParams);
                    }
                }
            });

        } else {
            Toast
                    .makeText(this, getString(R.string.billing_not_ready), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Flags are set from the purchase list alone and only ever to true. A null or empty list
     * changes nothing. The owned-plan markers are not updated here.
     */
    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
        // Kiểm tra kết quả và xử lý danh sách giao dịch
        if (purchases != null && purchases.size() > 0) {
            for (int i = 0; i < purchases.size(); i++) {
                if (purchases.get(i).getSku().equals("key_iap_monthly_plan")) {
                    PreferenceHelper.getInstance(IAPActivity.this).putBoolean2("EXTRA_IAP_MONTHLY_PLAN", true);
                } else if (purchases.get(i).getSku().equals("key_iap_annual_plan")) {
                    PreferenceHelper.getInstance(IAPActivity.this).putBoolean2("EXTRA_IAP_ANNUAL_PLAN", true);
                } else if (purchases.get(i).getSku().equals("key_iap_life_time")) {
                    PreferenceHelper.getInstance(IAPActivity.this).putBoolean2("EXTRA_IAP_LIFE_TIME", true);
                }
            }
        }
    }
}
