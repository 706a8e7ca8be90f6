/*
 * Entry screen that reads the purchase state and either opens MainActivity and closes at once, or
 * sets up ads, a vote prompt and click handlers, then opens MainActivity while staying in the back
 * stack. The PurchaseStatus made in onCreate is shared state that the later callbacks read to
 * decide whether to tear down ads or finish.
 */
package com.obriria.apkinstaller;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;

import b.StartupHelper;

import com.gappshot.ads.AdsManager;

import d.PurchaseStatus;

import dialogs.AlertDialogVote;

import helpers.ResourceUtils;

public class StartActivity extends AppCompatActivity {

    private PurchaseStatus purchaseStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // Must be assigned before the branch below and before showVoteDialog, onResume, onDestroy
        // and onBackPressed read it.
        purchaseStatus = new PurchaseStatus(this);
        new StartupHelper(this);
        // setStatusBarColor exists only from API 21, so older devices keep the default color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ResourceUtils.getColor(this, R.color.black));
        }
        // Unpurchased path does not finish, so the ad views and click handlers stay live when the
        // user comes back.
        if (!purchaseStatus.isProductPurchase()) {
            initAds();
            setupClickListeners();
            openMainActivity();
        } else {
            openMainActivity();
            finish();
        }
    }

    private void initAds() {
        // Relies on setContentView having run, since the banner view is looked up here.
        AdsManager.init(this, findViewById(R.id.facebookBanner), "YOUR_ADS_APP_ID",
                "0", "0", "YOUR_ADS_SDK_KEY",
                "YOUR_FACEBOOK_PLACEMENT_ID", false);
        showVoteDialog();
    }

    // Mostrar el diálogo de votación
    private void showVoteDialog() {
        // The vote dialog is skipped when the activity is closing, the product was bought, or the
        // user already voted.
        if (getFragmentManager() != null && purchaseStatus != null && !isFinishing() &&
                !purchaseStatus.isProductPurchase() &&
                !purchaseStatus.isUserVote()) {
            new AlertDialogVote().show(getFragmentManager(), "");
        }
    }

    // Setup de los controladores de clic
    private void setupClickListeners() {
        findViewById(R.id.btnStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMainActivity();
            }
        });
        findViewById(R.id.ivStart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMainActivity();
            }
        });
        findViewById(R.id.llBannerAd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdsManager.showBannerAd(StartActivity.this);
            }
        });
    }

    // Cambiar de Activity
    private void openMainActivity() {
        try {
            Intent intent = new Intent(this, MainActivity.class);
            // The resolve check avoids an exception when no activity matches; other failures are
            // swallowed and leave the user here.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        } catch (Throwable t) {
            // ignored
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Closes this screen once a purchase is reported, for example on returning from
            // MainActivity.
            if (purchaseStatus != null && purchaseStatus.isProductPurchase()) {
                finish();
            }
        } catch (Throwable t) {
            // ignored
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Ads are only torn down on the unpurchased path, where initAds ran; the catch still
            // calls super.onDestroy, which Android requires.
            if (!purchaseStatus.isProductPurchase()) {
                AdsManager.onDestroy();
            }
            super.onDestroy();
        } catch (Throwable t) {
            super.onDestroy();
        }
    }

    @Override
    public void onBackPressed() {
        // Releases ads and closes instead of the default back handling.
        if (!purchaseStatus.isProductPurchase()) {
            AdsManager.onDestroy();
        }
        finish();
    }
}
