/*
 * Draws a two-state slide switch from three bitmaps: an on background, an off background and a
 * sliding bar. The view is its own touch listener: a touch that starts inside the off bitmap's
 * bounds drags the bar, and release picks the state by which half of the on bitmap the finger ends
 * in, then notifies the listener. onDraw derives the background and bar position from _pos_x,
 * _slipping and _state.
 */
package com.solvalor.widget;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.jallafen.tianxiameishi.android.R;

public class WiperSwitch extends ImageView implements View.OnTouchListener {
	
	private Bitmap _bitmap_on 						= null;
	private Bitmap _bitmap_off 						= null;
	private Bitmap _bitmap_bar 						= null;

	private boolean _state 							= false;
	/**
	 * True only between an accepted ACTION_DOWN and the following ACTION_UP or ACTION_CANCEL, and
	 * it selects whether onDraw follows the finger.
	 */
	private boolean _slipping						= false;
	
	private float _start_x 							= 0;
	/**
	 * Finger x while dragging; otherwise the bar's resting position.
	 */
	private float _pos_x 							= 0;
	
	/**
	 * Called on every ACTION_UP, whether or not the state changed.
	 */
	private WiperSwitchNotifyListener _listener 	= null;
	
	public interface WiperSwitchNotifyListener {
		public void on_wiper_switch_changed(WiperSwitch sender, boolean is_on);
	}
	
	public WiperSwitch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
			
		initialize_custom();
	}
	
	public WiperSwitch(Context context) {
		this(context, null);
	}

	public WiperSwitch(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	protected void onLayout(boolean changed, int left, int top, 
			int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}
	
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * Returns true for every event except an ACTION_DOWN outside the bitmap, so that the rest of
	 * an accepted gesture keeps arriving here.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch ( event.getAction() ) {
		case MotionEvent.ACTION_MOVE:
			_pos_x = event.getX();
			break;
			
		case MotionEvent.ACTION_DOWN:
			if ( event.getX() > _bitmap_off.getWidth() 
					|| event.getY() > _bitmap_off.getHeight() ) {
				return false;
			}
			
			_slipping = true;
			_start_x = event.getX();
			_pos_x = _start_x;
			break;
			
		case MotionEvent.ACTION_CANCEL:
			// A gesture taken over by the parent settles back to the state it had.
			_slipping = false;
			_pos_x = _state ? (_bitmap_on.getWidth() - _bitmap_bar.getWidth()) : 0;
			break;
			
		case MotionEvent.ACTION_UP:
			_slipping = false;
			// With a 100 px wide on bitmap, release at x = 50 turns the switch on and x = 49 turns
			// it off.
			if (event.getX() >= (_bitmap_on.getWidth() / 2)) {
				_state = true;
				_pos_x = (_bitmap_on.getWidth() - _bitmap_bar.getWidth());
			} else {
				_state = false;
				_pos_x = 0;
			}
			
			if (_listener != null) {
				this._listener.on_wiper_switch_changed(this, _state);
			}
			break;
		}
		invalidate();
		return true;
	}
	
    @Override
	protected void onDraw(Canvas canvas)	{
		super.onDraw(canvas);
		Matrix matrix = new Matrix();
		Paint paint = new Paint();
		float pos_x = 0;
		
		// While dragging, the bar is centred under the finger, e.g. with a 100 px background and a
		// 40 px bar, x = 30 puts it at 10, and x = 90 gives 70, which is then clamped to 60.
		if (_pos_x < _bitmap_on.getWidth() / 2) {
			canvas.drawBitmap(_bitmap_off, matrix, paint);
		} else {
			canvas.drawBitmap(_bitmap_on, matrix, paint);
		}
		
		if (_slipping) {
			if (_pos_x >= _bitmap_on.getWidth()) {
				pos_x = _bitmap_on.getWidth() - (_bitmap_bar.getWidth() / 2);
			} else {
				pos_x = _pos_x - (_bitmap_bar.getWidth() / 2);
			}
		} else {
			if (_state) {
				pos_x = _bitmap_on.getWidth() - _bitmap_bar.getWidth();
			} else {
				pos_x = 0;
			}
		}
				
		// Keeps the bar inside the background, from 0 to background width minus bar width.
		if ( pos_x < 0 ) {
			pos_x = 0;
		} else if (pos_x > _bitmap_on.getWidth() - _bitmap_bar.getWidth()) {
			pos_x = _bitmap_on.getWidth() - _bitmap_bar.getWidth();
		}
		
		canvas.drawBitmap(_bitmap_bar, pos_x, 0, paint);
	}
    
    private void draw_background(Canvas canvas) {
    	int width = this.getWidth();
    	int height = this.getHeight();
    }
    
	/**
	 * Loads the default switch bitmaps and gives the view wrap-content layout params.
	 */
	@SuppressLint("NewApi")
	public void initialize_custom() {
		initialize(R.drawable.wiper_switch_on, R.drawable.wiper_switch_off, 
				R.drawable.wiper_switch_bar);
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
		
		setLayoutParams(params);
	}
	
	/**
	 * Must run before any touch or draw, because onTouch and onDraw read all three bitmaps.
	 */
	public void initialize(int res_key_on, int res_key_off, int res_key_bar) {
		this._bitmap_on = BitmapFactory.decodeResource(getResources(), res_key_on);
		this._bitmap_off = BitmapFactory.decodeResource(getResources(), res_key_off);
		this._bitmap_bar = BitmapFactory.decodeResource(getResources(), res_key_bar);
	
		setOnTouchListener(this);
	}
	
	public void set_listener(WiperSwitchNotifyListener listener) {
		this._listener = listener;
	}
	
	/**
	 * Sets the state without notifying the listener or requesting a redraw; when not dragging,
	 * onDraw places the bar from _state, so the change shows at the next draw.
	 */
	public void set_state(boolean state) {
		if (state) {
			this._pos_x = this._bitmap_off.getWidth();
		} else {
			this._pos_x = 0;
		}
		this._state = state;
	}
	
	public boolean get_state() {
		return this._state;
	}
	
}
