package cn.qz.monster.doll.ui.view.capricorn;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * A round menu: a centre button that opens and closes it, and item buttons laid on an arc around
 * that button while it is open. The centre sits at the middle of the area given by setMove,
 * shifted by initArcMenuLocal. The arc's angles are screen angles (0 = right, 90 = down) for a
 * menu in the bottom-left corner; setGravityDegree names the corner it really sits in, and the
 * arc is mirrored to match, so the items always open towards the middle of the area.
 */
public class ArcMenu extends FrameLayout {
    public ImageView centerButton;
    public final List<ImageView> items = new ArrayList<>();
    public boolean open = false;
    /** Told after the centre button has opened or closed the menu. */
    public View.OnClickListener onClick;
    public float fromDegrees = 270f;
    public float toDegrees = 360f;
    /** Size of the centre button and of each item, in px. */
    public int childSize;
    public int gravity = Gravity.BOTTOM | Gravity.LEFT;
    /** The area the centre is placed in; 0 means this view's own size. */
    public int areaWidth = 0;
    public int areaHeight = 0;
    /** Offset of the centre from the middle of the area, in px (y grows downwards). */
    public int localX = 0;
    public int localY = 0;

    public ArcMenu(Context context) {
        this(context, null);
    }

    public ArcMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        childSize = dp(40);
        centerButton = new ImageView(context);
        centerButton.setImageResource(android.R.drawable.ic_input_add);
        centerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
                if (onClick != null) {
                    onClick.onClick(v);
                }
            }
        });
        addView(centerButton);
    }

    /**
     * Sets the size of the area (px) whose middle, moved by initArcMenuLocal, holds the centre
     * button.
     */
    public void setMove(int width, int height) {
        areaWidth = width;
        areaHeight = height;
        requestLayout();
    }

    /**
     * Adds one item per icon, with the matching view id. An item click closes the menu and is
     * then passed to listener with the item as the view, so listener can switch on its id.
     */
    public void initArcMenu(int[] icons, int[] ids, final OnClickListener listener) {
        for (int i = 0; i < icons.length; i++) {
            ImageView item = new ImageView(getContext());
            item.setImageResource(icons[i]);
            item.setId(ids[i]);
            item.setVisibility(open ? VISIBLE : GONE);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    close();
                    listener.onClick(v);
                }
            });
            items.add(item);
            addView(item);
        }
    }

    /**
     * The arc runs from fromDegrees to toDegrees; childSizeDp is the size of every button, and the
     * arc's radius is worked out so that neighbouring items do not overlap.
     */
    public void setDegrees(float fromDegrees, float toDegrees, int childSizeDp) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.childSize = dp(childSizeDp);
        requestLayout();
    }

    /**
     * The corner the menu sits in, as android.view.Gravity flags: 53 is TOP | RIGHT.
     */
    public void setGravityDegree(int gravity) {
        this.gravity = gravity;
        requestLayout();
    }

    /**
     * Places menu's centre button x px right and y px down from the middle of its area.
     */
    public void initArcMenuLocal(ArcMenu menu, int x, int y) {
        menu.localX = x;
        menu.localY = y;
        menu.requestLayout();
    }

    public void setOnClick(OnClickListener listener) {
        this.onClick = listener;
    }

    public boolean isOpen() {
        return open;
    }

    public void toggle() {
        setOpen(!open);
    }

    public void close() {
        setOpen(false);
    }

    private void setOpen(boolean open) {
        this.open = open;
        for (ImageView item : items) {
            item.setVisibility(open ? VISIBLE : GONE);
        }
        // The centre "+" turns into an "x" while open.
        centerButton.setRotation(open ? 45f : 0f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int spec = MeasureSpec.makeMeasureSpec(childSize, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(spec, spec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int cx = (areaWidth > 0 ? areaWidth : right - left) / 2 + localX;
        int cy = (areaHeight > 0 ? areaHeight : bottom - top) / 2 + localY;
        place(centerButton, cx, cy);
        int count = items.size();
        float step = count > 1 ? (toDegrees - fromDegrees) / (count - 1) : 0f;
        // Neighbours are one button size plus a fifth apart along the arc's chord.
        double half = Math.toRadians(Math.abs(step) / 2);
        double radius = Math.max(childSize * 1.5, half > 0 ? childSize * 0.6 / Math.sin(half) : 0);
        boolean mirrorX = (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT;
        boolean mirrorY = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP;
        for (int i = 0; i < count; i++) {
            double angle = Math.toRadians(fromDegrees + step * i);
            double dx = radius * Math.cos(angle);
            double dy = radius * Math.sin(angle);
            place(items.get(i), cx + (int) Math.round(mirrorX ? -dx : dx), cy + (int) Math.round(mirrorY ? -dy : dy));
        }
    }

    private void place(View child, int cx, int cy) {
        int half = childSize / 2;
        child.layout(cx - half, cy - half, cx - half + childSize, cy - half + childSize);
    }

    private int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
