/*
 * Draws an ImageView with rounded corners. draw renders the normal image into an offscreen bitmap,
 * erases a small patch at each of the four corners, and then copies the bitmap to the real canvas.
 * The erasing paint uses DST_OUT, so drawing a corner patch clears those pixels instead of
 * painting over them. initView runs from every constructor; it converts the corner size from dp to
 * pixels and prepares both paints.
 */
package cn.xiaoneng.uiview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CustomImageView extends ImageView {
	// //////////////////////////////Variables//////////////////////////////
   private Paint cornerPaint = null;
   private Paint bitmapPaint = null;
   /**
    * Corner radius. It starts at 6 and initView turns it into pixels.
    */
   private int cornerWidth  = 6;
   private int cornerHeight = 6;

   // ======================================Constructors=======================================
   public CustomImageView(Context context){
 	  super(context);
 	  this.initView(context,null);
   }
   
   public CustomImageView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    this.initView(context, attrs);
   }
   
   public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    this.initView(context, attrs);
	}
   
   private void initView(Context context, AttributeSet attrs){
	    final float densityMultiplier = context.getResources().getDisplayMetrics().density;
        // Scales the default once per view. On a 1.5 density screen, (int)(6 × 1.5) = 9 px.
        this.cornerWidth  = (int)(cornerWidth*densityMultiplier);
        this.cornerHeight = (int)(cornerHeight*densityMultiplier); 
        this.cornerPaint = new Paint();
        this.cornerPaint.setColor(Color.WHITE);
        this.cornerPaint.setAntiAlias(true);
        // DST_OUT keeps the destination only where the source is transparent, so the opaque corner
        // paths clear the bitmap beneath them. The white color has no visible effect.
        this.cornerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        this.bitmapPaint = new Paint();
        this.bitmapPaint.setXfermode(null);
   }
   
   /**
    * Outlines the region between the corner point and a quarter arc of an ellipse inscribed in a
    * 2·cornerWidth by 2·cornerHeight box. Only that outer sliver is erased, which leaves the
    * corner rounded.
    */
   private void drawTopLeftCorner(Canvas canvas) {
	      final Path path = new Path();
	      path.moveTo(0, cornerHeight);
	      path.lineTo(0, 0);
	      path.lineTo(cornerWidth, 0);
	      path.arcTo(new RectF(0, 0, 2 * cornerWidth, 2 * cornerHeight), -90, -90);	     
	      path.close();
	      canvas.drawPath(path, cornerPaint);
   }
	    
   private void drawBottomLeftCorner(Canvas canvas) {
	      final Path path = new Path();
	      path.moveTo(0, getHeight() - cornerHeight);
	      path.lineTo(0, getHeight());
	      path.lineTo(cornerWidth, getHeight());
	      path.arcTo(new RectF(0, getHeight() - 2 * cornerHeight, cornerWidth * 2 + 0, getHeight()), 90,90);	     
	      path.close();
	      canvas.drawPath(path, cornerPaint);
   }
	    
   /**
    * Same shape mirrored to the bottom-right. It uses getWidth and getHeight at draw time, so it
    * follows the view's current size.
    */
   private void drawBottomRightCorner(Canvas canvas) {
	      final Path path = new Path();
	      path.moveTo(getWidth() - cornerWidth, getHeight());
	      path.lineTo(getWidth(), getHeight());
	      path.lineTo(getWidth(), getHeight() - cornerHeight);
	      path.arcTo(new RectF(getWidth() - 2 * cornerWidth, getHeight() - 2 * cornerHeight, getWidth(), getHeight()), 0, 90);	     
	      path.close();
	      canvas.drawPath(path, cornerPaint);
   }

   private void drawTopRightCorner(Canvas canvas) {
	    final Path path = new Path();
	    path.moveTo(getWidth(), cornerHeight);
	    path.lineTo(getWidth(), 0);
	    path.lineTo(getWidth() - cornerWidth, 0);
	    path.arcTo(new RectF(getWidth() - 2 * cornerWidth, 0, getWidth(), cornerHeight * 2 + 0), -90, 90);
	    path.close();
	    canvas.drawPath(path, cornerPaint);
	    
   }
   
   @Override
   public void draw(Canvas canvas) {
	    // Allocates a full-size bitmap on every draw. ARGB_8888 carries alpha, so the erased
	    // corners can become transparent. createBitmap throws when getWidth or getHeight is 0.
	    final Bitmap offscreenBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
	    final Canvas offscreenCanvas = new Canvas(offscreenBitmap);
	    // The background and image are painted offscreen first, so the corner erasing removes only
	    // this view's own pixels and not what lies behind it on screen.
	    super.draw(offscreenCanvas);	    	    
	    drawTopLeftCorner(offscreenCanvas);
	    drawTopRightCorner(offscreenCanvas);
	    drawBottomLeftCorner(offscreenCanvas);
	    drawBottomRightCorner(offscreenCanvas);
	    // bitmapPaint has no transfer mode, so the bitmap is composited normally and whatever lies
	    // beneath shows through the cleared corners.
	    canvas.drawBitmap(offscreenBitmap, 0, 0, bitmapPaint);
	    // A hardware canvas only records the draw and reads the bitmap later, so only a software
	    // canvas, which has copied it already, lets it be recycled here.
	    if (!canvas.isHardwareAccelerated()) {
	    	offscreenBitmap.recycle();
	    }
   }

}
