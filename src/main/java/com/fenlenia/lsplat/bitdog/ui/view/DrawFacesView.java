/*
 * Draws a red outline for each face box it is given and nothing else. Callers push a new set
 * through updateFaces, which keeps its own list of the non-null boxes and asks for a redraw, and
 * onDraw then strokes each box with one shared paint. removeRect is the same as passing null.
 * Calls belong on the UI thread, since the list is read while drawing and invalidate is a
 * UI-thread call.
 */
package com.fenlenia.lsplat.bitdog.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.fenlenia.lsplat.btv.player.bean.FaceParseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Transparent overlay over the AI player that outlines the detected faces. The boxes come as
 * FaceParseInfo edges already scaled to this view's pixels; a null list clears the overlay.
 * (com.common.appview.facerectangle.DrawFacesView does the same for RectangleBean boxes; the AI
 * player hands FaceParseInfo, hence this one.)
 */
public class DrawFacesView extends View {
    /**
     * A list of its own, so a caller's later changes to its list don't show here, though the
     * FaceParseInfo objects themselves are shared.
     */
    private final List<FaceParseInfo> faces = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DrawFacesView(Context context) {
        this(context, null);
    }

    public DrawFacesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawFacesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        // A stroke of 2 dp, which is 6 pixels at a density of 3.
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * Replaces the boxes with a copy of the given ones and redraws; null or empty draws none.
     */
    public void updateFaces(List<FaceParseInfo> faceList) {
        faces.clear();
        if (faceList != null) {
            for (FaceParseInfo face : faceList) {
                if (face != null) {
                    faces.add(face);
                }
            }
        }
        invalidate();
    }

    public void removeRect() {
        updateFaces(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (FaceParseInfo face : faces) {
            canvas.drawRect(face.getLeft(), face.getTop(), face.getRight(), face.getBottom(), paint);
        }
    }
}
