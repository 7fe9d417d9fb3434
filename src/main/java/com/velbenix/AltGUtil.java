/*
 * Static helpers used by the screens and levels. They cover resource and display lookups (level
 * names by number, dp to pixels), the preference access that GameState saves through, and a
 * connectivity check. They also hold the small tables behind the IQ rank, the drawn certificate
 * image and a per-process id. None of them keeps state between calls, except the lazily created
 * id.
 */
package com.velbenix;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.TypedValue;

import com.velbenix.utils.FontChangeHelper;

import java.util.Random;
import java.util.UUID;

/**
 * Helpers shared by the screens and the levels.
 */
public class AltGUtil {

    private static final String COMMON_CHARS = "etaoinshr";
    private static final String[] IQ_PERCENTAGES = {"50", "30", "15", "5", "2", "1"};
    private static final Random random = new Random();
    private static String instanceId;

    /**
     * GameState reads and writes its saved JSON through this, with the file named in
     * AltGApplication.
     */
    public static SharedPreferences getSharedPreferences(Context context, String file, int mode, String secret) {
        return context.getSharedPreferences(file, mode);
    }

    public static String getLevelNameByNumber(int number, Context context) {
        // Builds the resource name level<n>_name, so 3 gives level3_name, and looks its id up at
        // run time. getIdentifier returns 0 when no such string exists, and getString then throws
        // Resources.NotFoundException.
        int resId = context.getResources().getIdentifier("level" + number + "_name", "string", context.getPackageName());
        return context.getString(resId);
    }

    public static char getRandomCommonChar() {
        // nextInt(9) gives 0 to 8, so each of the nine letters is equally likely.
        return COMMON_CHARS.charAt(random.nextInt(COMMON_CHARS.length()));
    }

    public static int px(Context context, int dp) {
        // Scales by the display density, so 16 dp on a 2.0-density screen gives 32 px, rounded to
        // the nearest pixel.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no default network, and that counts as
        // offline.
        return info != null && info.isConnected();
    }

    /**
     * The "X" of "top X%" for IQ levels 0 to 5.
     */
    public static String getIQPercentage(int iqLevel) {
        // Clamps the index so that any int works: -2 reads index 0 ("50") and 9 reads index 5
        // ("1").
        return IQ_PERCENTAGES[Math.max(0, Math.min(iqLevel, IQ_PERCENTAGES.length - 1))];
    }

    /**
     * The certificate image with the game's title and the player's rank written on it.
     */
    public static Bitmap getCertificateBitmap(Context context) {
        // decodeResource returns an immutable bitmap, and a Canvas can only draw on a mutable one,
        // so an ARGB_8888 copy is made first.
        Bitmap certificate = BitmapFactory.decodeResource(context.getResources(), R.drawable.iq_certificate)
                .copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(certificate);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTypeface(FontChangeHelper.getPrimaryFont(context));
        // Text height is a tenth of the image height, so it scales with the drawable: a 600 px
        // tall image gets 60 px text.
        paint.setTextSize(certificate.getHeight() / 10f);
        // Align.CENTER makes the x coordinate the middle of the text. Both lines are therefore
        // centred horizontally, the title at one third of the height and the rank at two thirds.
        canvas.drawText(context.getString(R.string.app_title), certificate.getWidth() / 2f, certificate.getHeight() / 3f, paint);
        canvas.drawText(context.getString(R.string.iq_level_top) + " " + getIQPercentage(5) + "%!",
                certificate.getWidth() / 2f, certificate.getHeight() * 2 / 3f, paint);
        return certificate;
    }

    /**
     * An id of this install, the same on every call.
     */
    public static synchronized String getInstanceId() {
        // Created on the first call and kept only in this static field, so a new process gets a
        // new id. synchronized stops two first callers from creating different ids.
        if (instanceId == null) {
            instanceId = UUID.randomUUID().toString();
        }
        return instanceId;
    }
}
