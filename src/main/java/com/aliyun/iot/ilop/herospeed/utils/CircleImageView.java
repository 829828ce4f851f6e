/*
 * Shows the ImageView's content cropped to a circle, with a slightly larger white disc behind it
 * that forms a thin rim. Every constructor runs init, which prepares an anti-aliasing draw filter
 * and a white paint. On its first call, onDraw builds the circular clip path and keeps it for
 * later draws. It then draws the white disc, clips the canvas to the circle and lets ImageView
 * paint the image inside.
 */
package com.aliyun.iot.ilop.herospeed.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleImageView extends ImageView {
  public PaintFlagsDrawFilter mPaintFlagsDrawFilter;
  Paint paint;
  Path path;

  public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  public CircleImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();

  }

  public CircleImageView(Context context) {
    super(context);
    init();
  }


  public void init() {
    mPaintFlagsDrawFilter =new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);

    paint = new Paint();
    paint.setAntiAlias(true);
    paint.setFilterBitmap(true);
    paint.setColor(Color.WHITE);
  }

  @Override
  protected void onDraw(Canvas canvas) {

    // Both sizes are cut by 3 px so the 1.5 px wider rim fits. For example, a 100x80 view gives a
    // 97x77 area, centre (48.5, 38.5), clip radius 38.5 and rim radius 40.
    float hight = getMeasuredHeight() - 3;
    float width = getMeasuredWidth() - 3;
    if (path == null) {
      path = new Path();
      path.addCircle(width / 2, hight / 2, Math.min(width / 2, hight / 2), Path.Direction.CCW);
      path.close();
    }

    canvas.drawCircle(width / 2, hight / 2, Math.min(width / 2, hight / 2) + 1.5f, paint);


    int saveCount = canvas.getSaveCount();
    canvas.save();

    canvas.setDrawFilter(mPaintFlagsDrawFilter);
    // From API 28 the single-argument clipPath is used, and the Region.Op.REPLACE form is kept for
    // older levels.
    if (Build.VERSION.SDK_INT >= 28) {
      canvas.clipPath(path);
    } else {
      canvas.clipPath(path, Region.Op.REPLACE);
    }

    canvas.setDrawFilter(mPaintFlagsDrawFilter);
    canvas.drawColor(Color.WHITE);
    super.onDraw(canvas);
    canvas.restoreToCount(saveCount);

  }
}
