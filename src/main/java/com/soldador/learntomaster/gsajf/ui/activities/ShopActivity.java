/*
 * Runs the premium subscription shop. Each time the activity resumes it connects to the Play
 * Billing client. Once connected, it fetches details and formatted prices for the monthly and
 * annual subscriptions and checks which subscriptions the user already owns. Product details and
 * prices sit in static fields, filled by the billing query or by the two static setters, and a buy
 * button can start a purchase only once one of these has run. A buy tap launches the billing flow
 * for that product's first offer; the outcome arrives in onPurchasesUpdated, which passes each
 * purchase to handlePurchase for acknowledgement. Only a successful acknowledgement or a found
 * existing subscription sets the premium flag in MenuActivity and shared preferences.
 */
package com.soldador.learntomaster.gsajf.ui.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;
import com.soldador.learntomaster.gsajf.R;

import java.util.List;

import javax.annotation.Nullable;

/**
 * The activity is its own click listener for all five tappable views. It is also the
 * PurchasesUpdatedListener registered on the billing client, so every purchase result comes back
 * to onPurchasesUpdated in this class.
 */
public class ShopActivity extends Activity implements View.OnClickListener, PurchasesUpdatedListener {

    private static final String LOG_TAG = "Shop";

    /**
     * View references are static and reassigned in every onResume, so they always point at the
     * views of the instance that resumed most recently; the billing callbacks read them through
     * these fields rather than through an instance.
     */
    private static TextView titleTextView;
    private static TextView monthlyPremiumVersionPriceTextView;
    private static TextView monthlyEmptyTextView;
    private static TextView monthlyTextView;
    private static TextView annualPremiumVersionPriceTextView;
    private static TextView annualBestValueTextView;
    private static TextView annualTextView;
    /**
     * Null until the billing query or a setter fills them. The buy handlers treat null as billing
     * being unavailable and show a toast instead of launching a flow.
     */
    private static ProductDetails annualPremiumVersionProductDetails;
    private static ProductDetails monthlyPremiumVersionProductDetails;
    private static Button annualPremiumVersionButton;
    private static Button monthlyPremiumVersionButton;
    private static Button manageSubscriptionButton;
    private static Button termsOfUseButton;
    /**
     * Localized price strings shown in the price labels. They become the empty string when a
     * product comes back without offer or pricing phase data, and stay null until something stores
     * a value.
     */
    private static String monthlyPremiumVersionPrice;
    private static String annualPremiumVersionPrice;
    private static ImageView annualBestValueImage;
    /**
     * Opened in onCreate. Both the existing-subscription check and the acknowledgement callback
     * write Key_Is_Premium_Version into it, so onCreate must have run before either callback
     * fires.
     */
    private static SharedPreferences sharedPrefs;

    /**
     * These two IDs are queried as subscription products and are also compared against each
     * purchase's product list, so any change here changes both what is shown and what counts as
     * premium.
     */
    public static final String PREMIUM_MONTHLY_VERSION_ID = "guitar_scales_monthly_premium_version";
    public static final String PREMIUM_ANNUAL_VERSION_ID = "guitar_scales_annual_premium_version";

    /**
     * Rebuilt on every onResume with this activity as its purchase listener; the click handlers
     * and handlePurchase always use whichever client was built last.
     */
    private BillingClient billingClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Title removal must be requested before setContentView, because requesting a window
        // feature after content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.shop_long);
        final TextView textView = findViewById(R.id.join_users_text);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);

        // Package name plus _preferences is the name Android gives the default shared preferences
        // file, so the premium flag lands in that same file.
        String packageName = getApplicationContext().getPackageName();
        sharedPrefs = getApplicationContext().getSharedPreferences(packageName + "_preferences", Context.MODE_PRIVATE);
    }


    /**
     * Lets code outside this activity store the annual product and its display price before the
     * shop opens, so the annual button can start a purchase before this activity's own query
     * returns; a later successful query overwrites both values.
     */
    public static void setProductDetailsAnnual(ProductDetails productDetails, String price){
        annualPremiumVersionProductDetails = productDetails;
        annualPremiumVersionPrice = price;
    }

    /**
     * Monthly counterpart of setProductDetailsAnnual, with the same overwrite rule when the
     * billing query succeeds.
     */
    public static void setProductDetailsMonthly(ProductDetails productDetails, String price){
        monthlyPremiumVersionProductDetails = productDetails;
        monthlyPremiumVersionPrice = price;
    }

    /**
     * Binds every view and click listener, then builds a new billing client and starts connecting.
     * All product and purchase queries run from the connection callback, so nothing in this method
     * waits on billing.
     */
    @Override
    public void onResume() {
        super.onResume();
        annualPremiumVersionButton = findViewById(R.id.annual_premium_version_button);
        annualPremiumVersionButton.setOnClickListener(this);

        monthlyPremiumVersionButton = findViewById(R.id.monthly_premium_version_button);
        monthlyPremiumVersionButton.setOnClickListener(this);

        manageSubscriptionButton = findViewById(R.id.manage_subscription_button);
        manageSubscriptionButton.setOnClickListener(this);

        termsOfUseButton = findViewById(R.id.terms_of_use_button);
        termsOfUseButton.setOnClickListener(this);

        View backArrow = findViewById(R.id.back_arrow_view);
        backArrow.setOnClickListener(this);


        annualPremiumVersionPriceTextView = findViewById(R.id.annual_premium_version_price);
        annualBestValueTextView = findViewById(R.id.annual_best_value_text);
        annualTextView = findViewById(R.id.annual_text);
        monthlyPremiumVersionPriceTextView = findViewById(R.id.monthly_premium_version_price);
        monthlyEmptyTextView = findViewById(R.id.monthly_empty_text);
        monthlyTextView = findViewById(R.id.monthly_text);
        annualBestValueImage = findViewById(R.id.annual_best_value_image);
        // The best-value image is set in code on every resume rather than left to the layout.
        annualBestValueImage.setImageResource(R.drawable.bestprice);
        titleTextView = findViewById(R.id.title);


        // setup Billing Client
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases().setListener(this).build();

        // Setup is asynchronous. Product and purchase queries are issued, and the buy buttons
        // enabled, only when setup reports OK; any other code leaves the buttons as the layout
        // defines them and shows no fresh prices.
        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(final BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    Log.v(LOG_TAG, "BillingClient is ready");
                    // The buttons are enabled before product details arrive, so a tap in that gap
                    // relies on the null check in onClick, which shows a toast if nothing is
                    // cached yet.
                    annualPremiumVersionButton.setEnabled(true);
                    monthlyPremiumVersionButton.setEnabled(true);

                    // Both subscriptions go into one request, so a single callback delivers the
                    // details for both.
                    ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                            QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId(PREMIUM_MONTHLY_VERSION_ID)
                                    .setProductType(BillingClient.ProductType.SUBS)
                                    .build(),
                            QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId(PREMIUM_ANNUAL_VERSION_ID)
                                    .setProductType(BillingClient.ProductType.SUBS)
                                    .build());

                    QueryProductDetailsParams queryProductDetailsParams =
                            QueryProductDetailsParams.newBuilder()
                                    .setProductList(productList)
                                    .build();

                    // Price labels are updated through runOnUiThread below, so the text views are
                    // always touched on the main thread, whichever thread delivers this callback.
                    billingClient.queryProductDetailsAsync(queryProductDetailsParams,
                                    new ProductDetailsResponseListener() {
                                        public void onProductDetailsResponse(BillingResult billingResult,
                                                                             List<ProductDetails> productDetailsList) {

                                            Log.v(LOG_TAG, "onProductDetailsResponse called");

                                            // Analytics are logged only when SplashScreenActivity
                                            // has created its static instance; otherwise the event
                                            // is skipped. Every analytics event in this class uses
                                            // the same guard.
                                            if (SplashScreenActivity.mFirebaseAnalytics != null) {
                                                Bundle bundle = new Bundle();
                                                bundle.putString("onProductDetailsResponse", billingResult.getDebugMessage());
                                                SplashScreenActivity.mFirebaseAnalytics.logEvent("Shop", bundle);
                                            }

                                            // check billingResult
                                            int responseCode = billingResult.getResponseCode();

                                            // process returned productDetailsList
                                            if (responseCode == BillingClient.BillingResponseCode.OK
                                                    && productDetailsList != null) {

                                                // Products are matched by ID below, so the order of
                                                // productDetailsList does not matter and any ID
                                                // other than the two known ones is ignored.
                                                for (ProductDetails productDetails : productDetailsList) {

                                                    String productName = productDetails.getProductId();
                                                    // Stays empty when the product has no subscription
                                                    // offers or no pricing phases, in which case the
                                                    // label is set to an empty string.
                                                    String price = "";

                                                    List<ProductDetails.SubscriptionOfferDetails> details = productDetails.getSubscriptionOfferDetails();

                                                    // the price is taken from the first pricing phase of the last offer
                                                    if (details != null) {
                                                        // With offers [A, B], size 2 gives index 1, so the
                                                        // first phase of B supplies the displayed price,
                                                        // whereas the purchase flow in onClick buys offer 0.
                                                        ProductDetails.SubscriptionOfferDetails lastDetail = details.get(details.size() - 1);
                                                        ProductDetails.PricingPhases phases = lastDetail.getPricingPhases();
                                                        if (phases != null) {
                                                            ProductDetails.PricingPhase firstPhase = phases.getPricingPhaseList().get(0);
                                                            if (firstPhase != null) {
                                                                price = firstPhase.getFormattedPrice();
                                                            }
                                                        }
                                                    }

                                                    // A matching ID replaces both the cached price and
                                                    // the details, so the values from the latest
                                                    // successful query win over any set earlier through
                                                    // the static setters.
                                                    if (PREMIUM_MONTHLY_VERSION_ID.equals(productName)) {
                                                        monthlyPremiumVersionPrice = price;
                                                        monthlyPremiumVersionProductDetails = productDetails;
                                                    }
                                                    else if (PREMIUM_ANNUAL_VERSION_ID.equals(productName)) {
                                                        annualPremiumVersionPrice = price;
                                                        annualPremiumVersionProductDetails = productDetails;
                                                    }
                                                }

                                                Log.v(LOG_TAG, "onProductDetailsResponse monthlyPremiumVersionPrice:"+monthlyPremiumVersionPrice
                                                        +" monthlyPremiumVersionPriceTextView:"+monthlyPremiumVersionPriceTextView);
                                                Log.v(LOG_TAG, "onProductDetailsResponse  annualPremiumVersionPrice:"+annualPremiumVersionPrice
                                                        +" annualPremiumVersionPriceTextView:"+annualPremiumVersionPriceTextView);


                                                // A label is updated only if its view is bound and a
                                                // price is stored. A stored price may be the empty
                                                // string from the loop above, which still counts as
                                                // non-null.
                                                if (monthlyPremiumVersionPriceTextView != null
                                                        && monthlyPremiumVersionPrice != null) {
                                                    runOnUiThread(new Runnable() {

                                                        public void run() {
                                                            monthlyPremiumVersionPriceTextView.setText(monthlyPremiumVersionPrice);
                                                        }
                                                    });
                                                }

                                                if (annualPremiumVersionPriceTextView != null
                                                        && annualPremiumVersionPrice != null) {
                                                    runOnUiThread(new Runnable() {

                                                        public void run() {
                                                            annualPremiumVersionPriceTextView.setText(annualPremiumVersionPrice);
                                                        }
                                                    });
                                                }

                                            }

                                        }
                                    });

                    // Issued right after the product query without waiting for it, so the two
                    // callbacks may arrive in either order. It returns subscriptions the user
                    // already owns.
                    billingClient.queryPurchasesAsync(
                            QueryPurchasesParams.newBuilder()
                                    .setProductType(BillingClient.ProductType.SUBS)
                                    .build(),
                            new PurchasesResponseListener() {

                                public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchasesList) {

                                    // This path checks neither purchase state nor acknowledgement.
                                    // A purchase listing either premium ID is enough to set the
                                    // flag.
                                    for(Purchase purchase : purchasesList) {
                                        Log.v(LOG_TAG, "purchase:"+purchase);
                                        if (purchase != null) {
                                            for (String product : purchase.getProducts()) {
                                                if (PREMIUM_MONTHLY_VERSION_ID.equals(product)
                                                        || PREMIUM_ANNUAL_VERSION_ID.equals(product)) {
                                                    Log.v(LOG_TAG, "Customer is already an active premium subscriber");
                                                    // Sets the in-memory flag and persists it, the same
                                                    // two steps the acknowledgement callback takes after
                                                    // a new purchase, so returning subscribers are
                                                    // recognised without buying again.
                                                    MenuActivity.isPremiumVersion = true;
                                                    SharedPreferences.Editor editor = sharedPrefs.edit();
                                                    editor.putBoolean("Key_Is_Premium_Version", true);
                                                    editor.apply();

                                                    // Shown once for each matching product found,
                                                    // telling the user the subscription is already
                                                    // active.
                                                    Toast.makeText(getApplicationContext(
                                                    ), "You are already currently subscribed to Premium Version",
                                                            Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        }
                                    }
                                }
                            });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.v(LOG_TAG, "onBillingServiceDisconnected called");
                // Try to restart the connection
                billingClient.startConnection(this);
            }
        });
    }

    /**
     * Dispatches on view ID. A view given this listener in onResume but not matched here does
     * nothing when tapped.
     */
    @Override
    public void onClick(View v) { //TODO as there is only one listener we should probably replace
        // this if with a switch statement so that new items with a listener don't get missed.
        if (v.getId() == R.id.back_arrow_view) {
            // When the shop is the only activity in its task, plain back would leave the app, so
            // the menu is started explicitly and the shop finishes; otherwise the default back
            // behaviour returns to the previous screen.
            if (isTaskRoot()) {
                Intent GoToMainIntent = new Intent(this, MenuActivity.class);
                startActivity(GoToMainIntent);
                this.finish();
            } else {
                super.onBackPressed();
            }
        } else if (v.getId() == R.id.annual_premium_version_button) {
            Log.v(LOG_TAG, "Annual Premium version button clicked");

            // Null means neither the billing query nor a setter has supplied annual details yet.
            // The user is asked to retry, and no flow starts.
            if (annualPremiumVersionProductDetails == null) {
                if (SplashScreenActivity.mFirebaseAnalytics != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("onClick", "AnnualPremiumVersion - NULL");
                    SplashScreenActivity.mFirebaseAnalytics.logEvent("Shop", bundle);
                }
                Toast.makeText(this, "Sorry but billing service isn't available. Please try again later.", Toast.LENGTH_LONG).show();
                return;
            }

            if (SplashScreenActivity.mFirebaseAnalytics != null) {
                Bundle bundle = new Bundle();
                bundle.putString("onClick", "Annual Premium Version");
                SplashScreenActivity.mFirebaseAnalytics.logEvent("Shop", bundle);
            }
            // Always buys the first offer and passes its token; the billing flow for subscription
            // products needs this offer token to know which offer is being bought.
            ProductDetails.SubscriptionOfferDetails offerDetails  = annualPremiumVersionProductDetails.getSubscriptionOfferDetails().get(0);
            String offerToken = offerDetails.getOfferToken();

            ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                    ImmutableList.of(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(annualPremiumVersionProductDetails)
                                    .setOfferToken(offerToken)
                                    .build()
                    );

            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();

            // launchBillingFlow returns at once with whether the flow could start; the actual
            // purchase result arrives later in onPurchasesUpdated.
            BillingResult billingResult = billingClient.launchBillingFlow(ShopActivity.this, billingFlowParams);

            Log.v(LOG_TAG, "Annual PremiumVersion responseCode:"+billingResult.getDebugMessage());

        }else if (v.getId() == R.id.monthly_premium_version_button) {
            Log.v(LOG_TAG, "Monthly Premium version button clicked");

            // Same guard and flow as the annual branch, using the cached monthly details and their
            // first offer.
            if (monthlyPremiumVersionProductDetails == null) {
                if (SplashScreenActivity.mFirebaseAnalytics != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("onClick", "MonthlyPremiumVersion - NULL");
                    SplashScreenActivity.mFirebaseAnalytics.logEvent("Shop", bundle);
                }
                Toast.makeText(this, "Sorry but billing service isn't available. Please try again later.", Toast.LENGTH_LONG).show();
                return;
            }

            if (SplashScreenActivity.mFirebaseAnalytics != null) {
                Bundle bundle = new Bundle();
                bundle.putString("onClick", "Monthly Premium Version");
                SplashScreenActivity.mFirebaseAnalytics.logEvent("Shop", bundle);
            }

            ProductDetails.SubscriptionOfferDetails offerDetails  = monthlyPremiumVersionProductDetails.getSubscriptionOfferDetails().get(0);
            String offerToken = offerDetails.getOfferToken();

            ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                    ImmutableList.of(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(monthlyPremiumVersionProductDetails)
                                    .setOfferToken(offerToken)
                                    .build()
                    );

            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();

            BillingResult billingResult = billingClient.launchBillingFlow(ShopActivity.this, billingFlowParams);

            Log.v(LOG_TAG, "Annual PremiumVersion responseCode:"+billingResult.getDebugMessage());


        } else if (v.getId() == R.id.manage_subscription_button) {
            // If no app can handle the view intent, startActivity throws
            // ActivityNotFoundException, which is caught and turned into a short toast instead of
            // a crash.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/account/subscriptions"));
            try {
                startActivity(i);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "You need the appropriate application installed to see this.", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.terms_of_use_button) {
            // Same pattern for the terms page, with a message about needing a browser.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://learntomaster.com/privacypolicy.html"));
            try {
                startActivity(i);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "You need a browser application installed to view this.", Toast.LENGTH_SHORT).show();
            }
        }
    }


   /**
    * Called by the billing client after a purchase flow ends or when purchases change. OK with a
    * list forwards every purchase to handlePurchase, a user cancel is only logged, and every other
    * case, including OK with a null list, logs the code and shows an error toast.
    */
   public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        Log.v(LOG_TAG, "onPurchasesUpdated called");

       if (SplashScreenActivity.mFirebaseAnalytics != null) {
           Bundle bundle = new Bundle();
           bundle.putString("onPurchasesUpdated", "CALLED");
           SplashScreenActivity.mFirebaseAnalytics.logEvent("Shop", bundle);
       }

        int billingResponseCode = billingResult.getResponseCode();
        if (billingResponseCode == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResponseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            Log.v(LOG_TAG, "Billing User Cancelled"); //TODO not really an error so should we log it in firebase

            if (SplashScreenActivity.mFirebaseAnalytics != null) {
                Bundle bundle = new Bundle();
                bundle.putString("onPurchasesUpdated", "USER_CANCELLED");
                SplashScreenActivity.mFirebaseAnalytics.logEvent("Shop", bundle);
            }

        } else {
            // Handle any other error codes.
            Log.v(LOG_TAG, "Billing Other error billingResponseCode:"+billingResponseCode+
                    " "+ billingResult.getDebugMessage());

            if (SplashScreenActivity.mFirebaseAnalytics != null) {
                Bundle bundle = new Bundle();
                // The response code is appended to the event value, so a code of 6 is logged as
                // BILLING_ERROR6.
                bundle.putString("onPurchasesUpdated", "BILLING_ERROR"+billingResponseCode);
                SplashScreenActivity.mFirebaseAnalytics.logEvent("Shop", bundle);
            }
            Toast.makeText(this, "Sorry but Billing service is not working at the moment. Please " +
                    "try again later", Toast.LENGTH_LONG).show(); //TODO logging when do we call
            // this?
        }
    }

    /**
     * Only purchases in the PURCHASED state are processed; any other state, such as pending, falls
     * through to the error event and grants nothing here.
     */
    void handlePurchase(Purchase purchase) {
        Log.v(LOG_TAG, "handlePurchase called");

        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

            if (SplashScreenActivity.mFirebaseAnalytics != null) {
                Bundle bundle = new Bundle();
                bundle.putString("handlePurchase", "PURCHASED");
                SplashScreenActivity.mFirebaseAnalytics.logEvent("Shop", bundle);
            }

            // Grant entitlement to the user.

            String purchaseOrderId = purchase.getOrderId();

            // Premium is granted only in the acknowledgement callback below, so an already
            // acknowledged purchase is skipped and sets no flag here; the existing-subscription
            // query in onResume records premium for that case.
            for (String product : purchase.getProducts()) {
                Log.v(LOG_TAG, "purchaseOrderId is:"+purchaseOrderId+" product:"+product);
                if (PREMIUM_MONTHLY_VERSION_ID.equals(product)
                        || PREMIUM_ANNUAL_VERSION_ID.equals(product)) {
                    Log.v(LOG_TAG, "Customer bought Premium Version - but needs to acknowledge purchase");

                    // Acknowledge the purchase if it hasn't already been acknowledged.
                    if (!purchase.isAcknowledged()) {
                        // The purchase token identifies which purchase is being acknowledged.
                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();

                        // Acknowledgement is asynchronous, and until it returns OK the entitlement
                        // is neither stored nor shown.
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                                new AcknowledgePurchaseResponseListener() {
                                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                        int responseCode = billingResult.getResponseCode();
                                        Log.d(LOG_TAG, "acknowledgePurchase: "
                                                +responseCode+ " " +billingResult.getDebugMessage());

                                        // OK is the only code that grants premium. Any other
                                        // response only logs the code.
                                        if (responseCode == BillingClient.BillingResponseCode.OK) {
                                            if (SplashScreenActivity.mFirebaseAnalytics != null) {
                                                Bundle bundle = new Bundle();
                                                bundle.putString("acknowledgePurchase", "OK");
                                                SplashScreenActivity.mFirebaseAnalytics.logEvent("Shop", bundle);
                                            }
                                            // The in-memory MenuActivity field updates the running
                                            // app at once, while the stored preference keeps the
                                            // flag across restarts.
                                            MenuActivity.isPremiumVersion = true;
                                            SharedPreferences.Editor editor = sharedPrefs.edit();
                                            editor.putBoolean("Key_Is_Premium_Version", true);
                                            editor.apply();

                                            // Hides every purchase control for both plans, while
                                            // the manage, terms and back controls stay visible.
                                            // The views are reached through the static fields from
                                            // the last onResume.
                                            annualPremiumVersionButton.setVisibility(View.INVISIBLE);
                                            annualPremiumVersionPriceTextView.setVisibility(View.INVISIBLE);
                                            annualBestValueTextView.setVisibility(View.INVISIBLE);
                                            annualTextView.setVisibility(View.INVISIBLE);
                                            monthlyPremiumVersionButton.setVisibility(View.INVISIBLE);
                                            monthlyPremiumVersionPriceTextView.setVisibility(View.INVISIBLE);
                                            monthlyEmptyTextView.setVisibility(View.INVISIBLE);
                                            monthlyTextView.setVisibility(View.INVISIBLE);

                                            // ShopActivity.this is needed because plain this here
                                            // refers to the anonymous listener, not the activity.
                                            Toast.makeText(ShopActivity.this, "Congratulations. You Have the Premium Version", Toast.LENGTH_LONG).show();
                                        } else {
                                            // A failed acknowledgement is only logged to
                                            // analytics. The user sees no message, and the premium
                                            // flag stays unset.
                                            if (SplashScreenActivity.mFirebaseAnalytics != null) {
                                                Bundle bundle = new Bundle();
                                                bundle.putString("acknowledgePurchase", "ERROR:"+responseCode);
                                                SplashScreenActivity.mFirebaseAnalytics.logEvent("Shop", bundle);
                                            }
                                        }
                                    }
                                });
                    }
                }
            }
        }
        else {

            // Any non-purchased state is logged under one generic value, so the event carries no
            // detail about which state it was.
            if (SplashScreenActivity.mFirebaseAnalytics != null) {
                Bundle bundle = new Bundle();
                bundle.putString("handlePurchase", "ERROR"); //TODO not quite sure what error this is for
                SplashScreenActivity.mFirebaseAnalytics.logEvent("Shop", bundle);
            }


        }
    }

}
