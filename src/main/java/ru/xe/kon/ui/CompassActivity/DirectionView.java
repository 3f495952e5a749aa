/*
 * Shows a compass rose bitmap that can carry an arrow drawn at a fixed angle, and turns the whole
 * picture by a separately set direction when drawing. updatePicture builds the rose-plus-arrow
 * bitmap once per arrow angle and hands it to the ImageView. setDirection only stores the turn
 * angle and asks for a redraw, so the bitmap is not rebuilt when the direction changes.
 */
package ru.xe.kon.ui.CompassActivity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

import ru.xe.kon.R;

public class DirectionView extends ImageView {

	private Paint paint;
	private int direction = 0;
	/**
	 * Last arrow angle baked into the bitmap; a call with the same non-null angle skips the
	 * rebuild.
	 */
	private int arrowDirection = -500;

	public DirectionView(Context context, Integer arrowDirection) {
		super(context);
		updatePicture(arrowDirection);
	}

    @Override
    public void onDraw(Canvas canvas) {

        final int height = getHeight();
        final int width = getWidth();
        
    	// Rotates the canvas by minus direction around the view centre before the ImageView draws,
    	// e.g. direction 90 turns the picture a quarter turn counterclockwise.
    	canvas.rotate(-direction, width / 2, height / 2);
    	
        super.onDraw(canvas);
    }

	public void setDirection(int direction) {
		this.direction = direction;
		invalidate();
	}

	public final void updatePicture(Integer arrowDirection) {
		
		// восстанавливаем в начальное состояние
		if (arrowDirection == null || arrowDirection != this.arrowDirection) {
			paint = new Paint();
			paint.setColor(Color.WHITE);
			paint.setStrokeWidth(2);
			paint.setStyle(Paint.Style.STROKE);

			Bitmap rose = BitmapFactory.decodeResource(getContext()
					.getResources(), R.drawable.rose);
			
			int h = rose.getHeight();
			int w = rose.getWidth();
			Bitmap image = Bitmap.createBitmap(w, h,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(image);
			canvas.drawBitmap(rose, 0, 0, null);

			if (arrowDirection != null) {
				this.arrowDirection = arrowDirection;
				
				Bitmap arrow = BitmapFactory.decodeResource(
						getContext().getResources(), R.drawable.arrow);
				
				// The arrow is turned around the rose's centre, so an angle of 90 draws it a
				// quarter turn clockwise.
				canvas.rotate(arrowDirection, w / 2, h / 2);
				canvas.drawBitmap(arrow, 0, 0, null);
				canvas.rotate(-arrowDirection, w / 2, h / 2);
			}
		
			setImageBitmap(image);

			
		}
	}
}
