/*
 * Drag-and-drop reordering on a GridView. A long press on a movable item snapshots it to a bitmap
 * and hides it; later touches redraw that bitmap under the finger from dispatchDraw; lifting the
 * finger hands the source and target positions to OnChangeListener. The grid never moves data
 * itself: the listener must reorder the lists, and then both registered adapters are notified.
 * Touch coordinates are recorded in dispatchTouchEvent so that both the long-press callback and
 * the drop know where the finger is.
 */
package com.galvovex.product.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

/**
 * The grid of the columns shown as tabs, in the column-management popup. A tap on a column asks
 * for its tab; a long press lifts the column so it can be dragged onto another place, and letting
 * go there reports the move. The first fixedCount columns stay where they are.
 */
public class DragGridView extends GridView {

    /** A column of the grid was tapped. */
    public interface DragGridViewItemClickListener {
        void onTabSelected(int position);
    }

    /** The column at from was dropped onto position to. */
    public interface OnChangeListener {
        void onChange(int from, int to);
    }

    // Opacity (0..255) of the lifted column while it is dragged.
    private static final int DRAG_ALPHA = 200;

    private DragGridViewItemClickListener itemClickListener;
    private OnChangeListener onChangeListener;
    private int fixedCount;
    /**
     * Both adapters are optional, and only they are refreshed after a successful move.
     */
    private BaseAdapter selectedAdapter;
    private BaseAdapter unselectedAdapter;

    // The lifted column: its place, its hidden view, its picture and where it was gripped.
    private int dragPosition = INVALID_POSITION;
    private View dragItem;
    private Bitmap dragBitmap;
    private int gripX, gripY;
    private int touchX, touchY;
    private final Paint dragPaint = new Paint();

    public DragGridView(Context context) {
        super(context);
        init();
    }

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DragGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        dragPaint.setAlpha(DRAG_ALPHA);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemClickListener != null) {
                    itemClickListener.onTabSelected(position);
                }
            }
        });
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false leaves a long press on a fixed item unhandled, so no drag
                // starts.
                if (position < fixedCount) {
                    return false;
                }
                startDrag(view, position);
                return true;
            }
        });
    }

    public void setDragGridViewItemClickListener(DragGridViewItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.onChangeListener = listener;
    }

    /** The first fixedCount columns can neither be dragged nor be dropped onto. */
    public void setFixedCount(int fixedCount) {
        this.fixedCount = fixedCount;
    }

    /** The adapters of this grid and of the grid of the other columns, both redrawn after a move. */
    public void setAdapters(BaseAdapter selectedAdapter, BaseAdapter unselectedAdapter) {
        this.selectedAdapter = selectedAdapter;
        this.unselectedAdapter = unselectedAdapter;
    }

    private void startDrag(View item, int position) {
        dragPosition = position;
        dragItem = item;
        // These are the finger's offsets inside the item. A touch at (150, 220) on an item whose
        // top-left is (100, 200) gives (50, 20), which keeps that point under the finger while
        // dragging.
        gripX = touchX - item.getLeft();
        gripY = touchY - item.getTop();
        dragBitmap = Bitmap.createBitmap(item.getWidth(), item.getHeight(), Bitmap.Config.ARGB_8888);
        item.draw(new Canvas(dragBitmap));
        // The item is hidden so that only the floating copy is seen; drop makes it visible again.
        item.setVisibility(INVISIBLE);
        // Keeps a scrolling parent from taking the drag.
        getParent().requestDisallowInterceptTouchEvent(true);
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Recorded for every event before the grid handles it, since the long-press callback has
        // no coordinates of its own.
        touchX = (int) ev.getX();
        touchY = (int) ev.getY();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Only a redraw is needed, because dispatchDraw places the bitmap at the latest
                // touch point.
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                drop(pointToPosition(touchX, touchY));
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture ends the drag without reporting a move.
                drop(INVALID_POSITION);
                break;
            default:
                break;
        }
        // Every event of an active drag is consumed, so the grid neither scrolls nor clicks during
        // it.
        return true;
    }

    // Ends the drag; a drop onto another movable place is reported and both grids are redrawn.
    private void drop(int target) {
        int from = dragPosition;
        dragPosition = INVALID_POSITION;
        // The drag state is cleared first, so every drop ends in the not-dragging state.
        dragItem.setVisibility(VISIBLE);
        dragItem = null;
        dragBitmap.recycle();
        dragBitmap = null;
        // Lets the grid's own touch handling start afresh with the next touch.
        MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, touchX, touchY, 0);
        super.onTouchEvent(cancel);
        cancel.recycle();
        // pointToPosition gives INVALID_POSITION when the finger is off the items. With fixedCount
        // 2, dropping item 4 on 1 or back on 4 changes nothing, while dropping it on 3 reports
        // onChange(4, 3).
        if (target != INVALID_POSITION && target >= fixedCount && target != from) {
            if (onChangeListener != null) {
                onChangeListener.onChange(from, target);
            }
            if (selectedAdapter != null) {
                selectedAdapter.notifyDataSetChanged();
            }
            if (unselectedAdapter != null) {
                unselectedAdapter.notifyDataSetChanged();
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragBitmap != null) {
            // Drawn after the children so the lifted copy stays above every item; DRAG_ALPHA lets
            // the grid show through it.
            canvas.drawBitmap(dragBitmap, touchX - gripX, touchY - gripY, dragPaint);
        }
    }
}
