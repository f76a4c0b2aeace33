package io.dalvimex.snappy.client.main.activity.account;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;

import io.dalvimex.snappy.R;
import io.dalvimex.snappy.client.main.SnappySingleton;
import io.dalvimex.snappy.client.model.ErrorREST;
import io.dalvimex.snappy.client.model.user.UserQRCode;
import io.dalvimex.snappy.client.model.user.UserREST;
import io.dalvimex.snappy.util.AsyncTaskCallback;
import io.dalvimex.snappy.util.SnappyActionBarController;
import io.dalvimex.snappy.util.SnappyActivity;
import io.dalvimex.snappy.util.SnappyRESTClient;
import io.dalvimex.snappy.util.UIUtils;

import net.glxn.qrgen.android.QRCode;

/**
 * Shows the user's QR code and replaces it with a fresh backend token before each one expires,
 * retrying every 60 seconds while none is available.
 */
public class QRCodeActivity extends SnappyActivity {

    SnappyActionBarController actionBarController;

    ImageView qrCode;
    TextView qrCodeRefreshLabel;

    ProgressBar qrCodeProgress;
    Handler qrCodeRefreshHandler = new Handler();
    Runnable qrCodeRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            // a refresh that a late response queued after onPause waits for onResume instead
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
                refreshQRCode();
        }
    };

    public QRCodeActivity() {
        super(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.account_qrcode);

        this.actionBarController = new SnappyActionBarController(this);

        this.actionBarController.setPreviousVisibility(View.GONE);
        this.actionBarController.setNextVisibility(View.GONE);
        this.actionBarController.setCancelVisibility(View.GONE);
        this.actionBarController.setDoneVisibility(View.VISIBLE);
        this.actionBarController.setTitle(R.string.account_qr_code);
        this.actionBarController.setDoneClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        this.qrCode = findViewById(R.id.qrcode_image);
        this.qrCodeRefreshLabel = findViewById(R.id.qrcode_refresh_label);
        this.qrCodeProgress = findViewById(R.id.qr_code_progress);

    }

    /**
     * Shows the spinner, drops any queued refresh, then asks for a new token. Each outcome (null
     * data, error or success) queues exactly one further refresh, so at most one is ever pending.
     */
    private void refreshQRCode() {

        this.qrCodeProgress.setVisibility(View.VISIBLE);
        // stop queued attempts to refresh QR code
        this.qrCodeRefreshHandler.removeCallbacks(this.qrCodeRefreshRunnable);

        if (!UIUtils.isActivityStillValid(this))
            return;

        // Retrieve the QR code token for the user from the backend
        SnappyRESTClient.getUserQRCode(this, null, new AsyncTaskCallback<UserQRCode>() {
            @Override
            public void onCallback(UserQRCode data) {
                // if the gui is no longer valid when our async task comes back, do not attempt to render it, just quit
                if (!UIUtils.isActivityStillValid(QRCodeActivity.this))
                    return;

                QRCodeActivity.this.qrCodeProgress.setVisibility(View.GONE);

                if (data == null) {
                    Toast.makeText(QRCodeActivity.this, R.string.rewards_qrcode_currently_unavailable, Toast.LENGTH_LONG).show();
                    QRCodeActivity.this.qrCodeRefreshLabel.setText(R.string.rewards_qrcode_currently_unavailable);

                    // reschedule refresh of QR code in 60 seconds
                    QRCodeActivity.this.qrCodeRefreshHandler.postDelayed(QRCodeActivity.this.qrCodeRefreshRunnable, 60000);
                    return;
                }

                // construct QR code URL
                String qrCodeURL = "https://qr.example/app/user/" + data.qrCodeToken;
                UserREST user = SnappySingleton.getUser();
                // Without a current user, the URL carries only the token.
                String userId = (user != null) ? user.getId() : null;

                // add customer ID to QR Code (it is optional - whether we add it or not is determined by the 'userId' variable)
                if (userId != null)
                    qrCodeURL += "?customerId=" + userId;

                Bitmap qrCodeBitmap = QRCode.from(qrCodeURL).bitmap();

                // after constructing the image in bitmap form, resize it
                qrCodeBitmap = UIUtils.BITMAP_RESIZER(qrCodeBitmap, QRCodeActivity.this.qrCode.getWidth(), QRCodeActivity.this.qrCode.getHeight());

                QRCodeActivity.this.qrCode.setImageBitmap(qrCodeBitmap);

                // refresh 60 seconds before the QR code expires, but display it for at least 15 seconds
                int timeout = data.expiredTimeInSeconds - 60;
                // Refresh 60 seconds before expiry but never sooner than 15 seconds: an expiry of
                // 300 gives 240, while 70 gives 10, raised to 15. postDelayed takes milliseconds,
                // so 240 becomes 240000.
                if (timeout < 15)
                    timeout = 15;

                QRCodeActivity.this.qrCodeRefreshLabel.setText(getString(R.string.rewards_qr_code_refresh, timeout));

                // queue the QR code to be refreshed in X seconds
                QRCodeActivity.this.qrCodeRefreshHandler.postDelayed(QRCodeActivity.this.qrCodeRefreshRunnable, timeout * 1000);

            }
        }, new AsyncTaskCallback<ErrorREST>() {
            @Override
            public void onCallback(ErrorREST error) {
                if (!UIUtils.isActivityStillValid(QRCodeActivity.this))
                    return;

                QRCodeActivity.this.qrCodeProgress.setVisibility(View.GONE);
                QRCodeActivity.this.qrCode.setImageDrawable(null);
                QRCodeActivity.this.qrCodeRefreshLabel.setText(R.string.rewards_qrcode_currently_unavailable);

                UIUtils.showToastError(QRCodeActivity.this, error, R.string.rewards_qrcode_currently_unavailable);

                // reschedule refresh of QR code in 60 seconds
                QRCodeActivity.this.qrCodeRefreshHandler.postDelayed(QRCodeActivity.this.qrCodeRefreshRunnable, 60000);
            }
        });
    }

    /**
     * When app is resumed, qr code may have expired - re-render it.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Fetch at once on every resume, since a code shown before pausing may have expired.
        refreshQRCode();
    }

    /**
     * When application is backgrounded, remove any queued requests to refresh the QR code.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Together with onResume, this keeps the refresh loop running only while the screen is in
        // the foreground.
        this.qrCodeRefreshHandler.removeCallbacks(this.qrCodeRefreshRunnable);
    }

}
