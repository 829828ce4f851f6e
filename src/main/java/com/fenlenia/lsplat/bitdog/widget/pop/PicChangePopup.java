/*
 * Builds the picture-source sheet and hands each choice row to a caller listener, keeping only
 * cancel for itself. The caller chains setTitleText, isAiface and the click setters after
 * initViews has found the views. One listener can serve all three rows and branch on the tapped
 * view's id.
 */
package com.fenlenia.lsplat.bitdog.widget.pop;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.common.appview.pop.BaseCustomPopup;
import com.fenlenia.lsplat.bitdog.R;

/**
 * Bottom sheet for choosing where a picture comes from: the album (R.id.album_rel), the camera
 * (R.id.photo_rel) and, where faces are added, the captured faces (R.id.aiface_rel), with cancel.
 * The caller's click listener tells the choices apart by these ids. A title shows only when set.
 */
public class PicChangePopup extends BaseCustomPopup {
    private TextView title;
    private View album;
    private View photo;
    private View aiface;

    public PicChangePopup(Context context) {
        super(context);
    }

    @Override
    protected void initAttributes() {
        setContentView(R.layout.pop_pic_change, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setAnimationStyle(R.style.popo_expand_anim_up)
                .setFocusAndOutsideEnable(true)
                .setBackgroundDimEnable(true)
                .setDimValue(0.5f)
                .setDimColor(Color.BLACK);
    }

    @Override
    protected void initViews(View view) {
        title = (TextView) getView(R.id.pic_change_title);
        album = getView(R.id.album_rel);
        photo = getView(R.id.photo_rel);
        aiface = getView(R.id.aiface_rel);
        // Cancel only closes the sheet; no caller listener is told.
        getView(R.id.pic_change_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public PicChangePopup setTitleText(String text) {
        title.setText(text);
        // Null and "" both hide the title, so setTitleText(null) removes a title set earlier.
        title.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return this;
    }

    public PicChangePopup albumClick(View.OnClickListener listener) {
        // Tapping a row does not close the sheet here; the listener must dismiss it if it should
        // close.
        album.setOnClickListener(listener);
        return this;
    }

    public PicChangePopup photoClick(View.OnClickListener listener) {
        photo.setOnClickListener(listener);
        return this;
    }

    public PicChangePopup aifaceClick(View.OnClickListener listener) {
        aiface.setOnClickListener(listener);
        return this;
    }

    /**
     * Whether the captured-faces choice is offered (it is unless turned off).
     */
    public PicChangePopup isAiface(boolean show) {
        // GONE rather than INVISIBLE, so the sheet shrinks to the rows that remain.
        aiface.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }
}
