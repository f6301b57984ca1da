package dk.zalnonia.mousebluetoothkeyboardserverfree;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView whose rows can be dragged to another place. A drag starts on the left quarter of a
 * row; on release the DropListener gets the row's old and new position. Touches elsewhere scroll
 * and click as in any list.
 */
public class TouchInterceptor extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    private DropListener mDropListener;
    private int mDragPos = INVALID_POSITION;

    public TouchInterceptor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(DropListener l) {
        mDropListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX(), y = (int) ev.getY();
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
            mDragPos = x < getWidth() / 4 ? pointToPosition(x, y) : INVALID_POSITION;
        if (mDragPos == INVALID_POSITION) return super.onTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            int to = pointToPosition(x, y);
            if (to != INVALID_POSITION && mDropListener != null) mDropListener.drop(mDragPos, to);
            mDragPos = INVALID_POSITION;
        }
        return true;
    }
}
