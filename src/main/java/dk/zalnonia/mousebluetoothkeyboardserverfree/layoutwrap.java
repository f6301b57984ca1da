/*
 * Lays out its children as one row of equal cells, each as wide and tall as the largest visible
 * child, and scrolls that row by moving the first x_offset children to x 9999. A horizontal drag
 * seen in onInterceptTouchEvent sets a target offset, new_x_offset. The mStatusChecker task, run
 * by startRepeatingTask until stopRepeatingTask, moves x_offset toward that target every mInterval
 * milliseconds and calls requestLayout. onLayout stores the cell pitch and the offset limit that
 * the touch code divides and clamps by. onMeasure reports the tallest child plus its vertical
 * spacing as the height.
 */
package dk.zalnonia.mousebluetoothkeyboardserverfree;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class layoutwrap extends ViewGroup {
	public class LayoutParams extends ViewGroup.LayoutParams {
		public final int horizontal_spacing;
		public final int vertical_spacing;

		/**
		 * 
		 * @param horizontal_spacing
		 *            Pixels between items, horizontally
		 * @param vertical_spacing
		 *            Pixels between items, vertically
		 */
		public LayoutParams(int horizontal_spacing, int vertical_spacing) {
			super(0, 0);
			if(myconfig.is_tablet)
			{
				this.horizontal_spacing = horizontal_spacing;
				this.vertical_spacing = vertical_spacing;
			}
			else
			{
				this.horizontal_spacing = horizontal_spacing;
				this.vertical_spacing = vertical_spacing;
				
			}
		}
	}

	public layoutwrap(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public layoutwrap(Context context) {
		super(context);
	}

	/** Returns the height we computed for the last even if that height 
	    hasn't been correctly set by our parent. */
	public final int gethoejde() {
		return husk;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(1, 1); // default of 1px spacing
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// Only this class's LayoutParams pass, since onMeasure and onLayout cast each visible
		// child's params to it.
		return p instanceof LayoutParams;
	}

	private int husk = 0;
	 private int mInterval = 100; 
	 private Handler mHandler = null;

	 void startRepeatingTask() 
	 { 
		 // The Handler is created on first use, and stopRepeatingTask nulls it so the next start
		 // makes a new one. One run call is enough because run posts itself again.
		 if(mHandler==null) mHandler= new Handler();
	     mStatusChecker.run(); 
	 } 

	 void stopRepeatingTask() 
	 { 
		 if(mHandler!=null) mHandler.removeCallbacks(mStatusChecker); 
		 mHandler=null;
	 } 

	private boolean DEBUG = false;

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();

		int xpos = getPaddingLeft();
		int ypos = getPaddingTop();

		int childWidth=0;
		int childHeight=0;
	
		// The first pass finds the widest and tallest visible child, and every cell uses those
		// sizes.
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() == GONE) continue;
			if ( childWidth <  child.getMeasuredWidth() )
				childWidth =  child.getMeasuredWidth();
			if ( childHeight <  child.getMeasuredHeight() )
				childHeight =  child.getMeasuredHeight();
		}
		


		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				final LayoutParams lp = (LayoutParams) child.getLayoutParams();
				// Children before the offset go to x 9999, outside the view, so the visible row
				// starts at child x_offset. For example, with offset 2, cell 50, spacing 1 and no
				// padding, child 2 sits at 0 and child 3 at 51.
				if (i < x_offset) {
					child.layout(9999, ypos, 9999+childWidth, ypos + childHeight);
				}

				else {

					child.layout(xpos, ypos, xpos + childWidth,  ypos + childHeight);
					xpos += lp.horizontal_spacing+childWidth;
					// The pitch of one cell, which the touch code uses to turn dragged pixels into
					// a number of children.
					one_element_width=lp.horizontal_spacing+childWidth;

				}

			}
		}
		 
		// Limits scrolling so the last four children stay in the row. With fewer than four
		// children the limit is negative, and the clamp then yields an offset that hides no child.
		x_offset_max=count-4;

	}

	private float one_element_width =1;
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int width = MeasureSpec.getSize(widthMeasureSpec)
				- getPaddingLeft() - getPaddingRight();

		final int height = MeasureSpec.getSize(heightMeasureSpec)
				- getPaddingTop() - getPaddingBottom();

		int maxHeight = 0;

		final int count = getChildCount();
		int xpos = getPaddingLeft();
		int ypos = getPaddingTop();
		
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				final LayoutParams lp = (LayoutParams) child.getLayoutParams();

				// Set the child's width
				child.measure(
						MeasureSpec.makeMeasureSpec(width,
								MeasureSpec.AT_MOST),
						MeasureSpec.makeMeasureSpec(height,
								MeasureSpec.AT_MOST));
				

				// Figure out where to put the child
				int cwidth = child.getMeasuredWidth();
				maxHeight = Math.max(maxHeight, child.getMeasuredHeight() + lp.vertical_spacing);
				if (xpos+cwidth > width) {
					xpos = getPaddingLeft();
				}
				xpos += cwidth+lp.horizontal_spacing;

			}
		}

		// Find out how tall we should be
		setMeasuredDimension(width, maxHeight);
		husk = maxHeight;
	}
	
	private float start_x_down = 9999;
	private int start_offset = 0;
	private int x_offset = 0;
	private int new_x_offset = 0;
	private int x_offset_max=200;
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Every branch returns false, so this only watches touches and the children still receive
		// them.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP: {
			return false;

		}
		case MotionEvent.ACTION_CANCEL: {
			return false;

		}
		case MotionEvent.ACTION_DOWN: {
			start_x_down = ev.getX();
			start_offset = x_offset;
			return false;

		}

		case MotionEvent.ACTION_MOVE: {

			// Dragging above the top edge closes the banner through the current mouse fragment.
			if (myconfig.currentmouseFragment!=null && ev.getY()<0)
				myconfig.currentmouseFragment.close_keybanner();
			
			
			// 9999 means no down event has been recorded, so there is no drag start to measure
			// from.
			if (start_x_down == 9999)
				return false;

			// Speed scales the drag: Low is 1, Normal is 2, High is 4, and any other value is 2.
			float speed = 2;
			if (myconfig.param_banner_speed.equals("Low"))
				speed = 1;
			if (myconfig.param_banner_speed.equals("Normal"))
				speed = 2;
			if (myconfig.param_banner_speed.equals("High"))
				speed = 4;

			float diff = (start_x_down - ev.getX())*speed;
			// A zero pitch gives no offset, so the move is ignored.
			if(one_element_width==0) return false;
			// Dragging left raises the offset. For example, with speed 2, a 60px drag and a pitch
			// of 40, diff is 120, which is 3 cells, so the target becomes start plus 3 before the
			// clamp to 0 through x_offset_max.
			int new_x = start_offset + (int) (diff/  one_element_width);
			if (new_x < 0)
				new_x = 0;
			if (new_x > x_offset_max)
				new_x = x_offset_max;
			new_x_offset = new_x;
		
		}
		}
		return false;
	}
	
	
	 Runnable mStatusChecker = new Runnable() { 
		 @Override 
		 public void run() { 
		     try { 
		       
		    	 	if(x_offset!=new_x_offset) 
		    	 	{
		    	 		// Each tick moves a quarter of the remaining distance. From 0 to 8 it goes
		    	 		// 2, 3, 4, 5, then snaps once the gap is under 4.
		    	 		int step = (new_x_offset-x_offset)/4;
		    			 if (step==0) 
		    				 x_offset=new_x_offset;
		    			 else x_offset+=step;

		    			// Running onLayout again places the row at the new offset.
		    			requestLayout();
		    	 	}
		        
		        
		         
		     } 
		     finally { 
		         // 100% guarantee that this always happens, even if 
		         // your update method throws an exception 
		         mHandler.postDelayed(mStatusChecker, mInterval); 
		     } 
		 } 
		};
		

}
