/*
 * Encodes text as a QR code with ZXing and paints the resulting bit matrix into a new ARGB bitmap,
 * black for set cells and white for the rest.
 */
package com.cmcc.datiba.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.cmcc.framework.log.LogTracer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 二维码生成工具
 */
public class QRCodeUtils {

	/**
	 * 生成内容为content、大小为width x height的二维码图片，失败时返回null
	 */
	public static Bitmap generateQRCode(String content, int width, int height) {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		// A margin of 1 keeps a narrow quiet border, narrower than the encoder's default.
		hints.put(EncodeHintType.MARGIN, 1);
		try {
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					// Pixels are stored row by row: with width 200, cell (3, 2) lands at index 2 *
					// 200 + 3 = 403.
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return bitmap;
		} catch (WriterException | IllegalArgumentException e) {
			LogTracer.printException(e);
			return null;
		}
	}
}
