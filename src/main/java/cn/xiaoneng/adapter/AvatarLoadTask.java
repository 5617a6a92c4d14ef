/*
 * Loads one chat row's avatar off the UI thread: doInBackground asks MyUtil for the visitor's
 * source address, using the logged-in site id and the row's account id and thread count, and
 * onPostExecute hands that URL to showAvatar. The task keeps the row position it was started for
 * and the holder it should draw into. It draws only if the holder still shows that position. Rows
 * whose config has a status other than 1 and a page index other than 1 get a gray look.
 */
package cn.xiaoneng.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.AsyncTask;

import cn.xiaoneng.R;
import cn.xiaoneng.image.ImageLoader;
import cn.xiaoneng.model.entity.ChatConfig;
import cn.xiaoneng.util2.GlobalParams;
import cn.xiaoneng.util2.Logger;
import cn.xiaoneng.util2.Md5Util;
import cn.xiaoneng.util2.MyUtil;

class AvatarLoadTask extends AsyncTask<Object, Object, String>
{
    private Context context;
    private ChatViewHolder holder;
    /**
     * Row position the task was started for, compared with holder.position before anything is
     * drawn.
     */
    private int tag;
    private ChatConfig info;

    public AvatarLoadTask(Context ctx, int tag, ChatViewHolder holder, ChatConfig info)
    {
        super();
        this.context = ctx;
        this.tag = tag;
        this.holder = holder;
        this.info = info;
    }

    /**
     * Returns a new bitmap of the same size in ARGB_4444 with the source drawn through a
     * zero-saturation color matrix, so every pixel comes out gray while the source bitmap is left
     * as it was.
     */
    private Bitmap toGrayscale(Bitmap bmpOriginal)
    {
        int width, height;
        height = bmpOriginal.getHeight();
        width = bmpOriginal.getWidth();
        Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bmpOriginal, 0, 0, paint);
        return bmpGrayscale;
    }

    protected String buildAvatarUrl(Object... params)
    {
        String url = MyUtil.getVisitorSourceAddress(context, GlobalParams.loginUser.siteId, info.getAccountId(), info.getThreadCount());
        Logger.log("ConsultationAdapter # UserSourceTask # doInBackground # url: " + url);
        return url;
    }

    protected void showAvatar(String imageUrl)
    {
        super.onPostExecute(imageUrl);

        // List rows are recycled, so by the time the background work ends the holder may show
        // another position. Drawing only when it still matches the tag keeps an avatar off the
        // wrong row.
        if (this.holder.position == this.tag)
        {
            // A null or empty URL falls back to the bundled circle logo, which is decoded here on
            // the UI thread.
            if (imageUrl == null || imageUrl.isEmpty())
            {
                Bitmap default_bitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.tdj_app_circle_logo_01);
                if (this.info.getStatus() != 1 && this.info.getPageIndex() != 1)
                {
                    this.holder.avatar.setImageBitmap(toGrayscale(default_bitmap));
                } else
                {
                    this.holder.avatar.setImageBitmap(default_bitmap);
                }
            } else
            {
                // The cache file name is the MD5 of the URL, so the same URL always maps to the
                // same file under head/ in the external directory.
                String localPath = GlobalParams.externalDir + "head/" + Md5Util.md5(imageUrl) + ".png";
                // The same status and page-index test as the fallback branch picks display mode 6
                // instead of 7, and the logo resource is passed for both drawable arguments.
                if (this.info.getStatus() != 1 && this.info.getPageIndex() != 1)
                {
                    ImageLoader.getInstance(this.context).display(6, localPath, imageUrl, holder.avatar, null, R.drawable.tdj_app_circle_logo_01, R.drawable.tdj_app_circle_logo_01, null);
                } else
                {
                    ImageLoader.getInstance(this.context).display(7, localPath, imageUrl, holder.avatar, null, R.drawable.tdj_app_circle_logo_01, R.drawable.tdj_app_circle_logo_01, null);
                }
            }
        }
    }

    @Override
    protected String doInBackground(Object... params)
    {
        return buildAvatarUrl(params);
    }

    @Override
    protected void onPostExecute(String result)
    {
        showAvatar(result);
    }
}
