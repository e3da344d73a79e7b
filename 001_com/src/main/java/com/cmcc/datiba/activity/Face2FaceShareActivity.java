/*
 * Screen that shows a share URL as a QR code. Callers build the launch Intent with newInstance,
 * and onCreate reads the URL back and draws a square bitmap into the image view. The back button
 * is the only click handled.
 */
package com.cmcc.datiba.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.datiba.utils.QRCodeUtils;
import com.example.datiba.servey.R;

/*
* 面对面二维码分享页面
* */
public class Face2FaceShareActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Used for both the width and the height, so the generated code is square.
     */
    private static final int QR_CODE_SIZE = 500; /* 二维码大小 */

    private static final String INTENT_KEY_SHARE_URL = "intent_key_share_url";
    private ImageView mImageViewQrCode;

    /**
     * Uses the same extra key that onCreate reads, so launching through this helper keeps the two
     * in step.
     */
    public static Intent newInstance(Context ctx, String shareUrl) {
        Intent intent = new Intent(ctx, Face2FaceShareActivity.class);
        intent.putExtra(INTENT_KEY_SHARE_URL, shareUrl);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_2_face);
        // Views are looked up before the bitmap is set, because mImageViewQrCode is assigned in
        // findViews.
        findViews();
        String url = getIntent().getStringExtra(INTENT_KEY_SHARE_URL);
        Bitmap bitmap = QRCodeUtils.generateQRCode(url, QR_CODE_SIZE, QR_CODE_SIZE);
        mImageViewQrCode.setImageBitmap(bitmap);
    }

    private void findViews() {
        mImageViewQrCode = (ImageView) findViewById(R.id.image_qr_code);
        TextView title = (TextView) findViewById(R.id.text_view_title_bar);
        title.setText(R.string.title_activity_qr_code);
        View btnBack = findViewById(R.id.btn_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }
}
