package cn.xiaoneng.image;

import android.graphics.BitmapFactory;

/**
 * The largest power-of-two sample size that keeps the decoded image at least the required size.
 */
class SampleSizeCalculator {
    /**
     * Example: a 1000x800 image with a required size of 200x200. Halving to 500x400 and then to
     * 250x200 both stay at or above 200x200, so the size becomes 2 and then 4. 125x100 would not,
     * so the result is 4.
     */
    static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
