package cn.qz.monster.doll.ui.view.faceview;

import android.content.Context;

import java.util.List;

/**
 * The scene of MengActivity2: the same canvas as FaceChangView, but every tab adds parts (props,
 * and the faces of the people tab, which are saved doll pictures placed like any other part), so
 * one position may hold several parts. A colour goes only to the parts placed together with the
 * current part (same time), not to every part at those positions.
 */
public class FaceChangViewAll extends FaceChangView {

    public FaceChangViewAll(Context context, int screenWidth) {
        super(context, screenWidth);
    }

    @Override
    public boolean isMoreImageTab(int tabPos) {
        return true;
    }

    @Override
    public boolean isColored(FaceDateView part, List<Integer> sences, long time) {
        return super.isColored(part, sences, time) && part.time == time;
    }
}
