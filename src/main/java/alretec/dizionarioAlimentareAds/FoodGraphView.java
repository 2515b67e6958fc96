/*
 * Sizes itself once, in init, from the screen density and size class held in DAHelper, and paints
 * a bordered bar from four nutrient values of the food given to setFood. Every constructor calls
 * init, so the size is fixed before onMeasure runs, and onMeasure reports that size whatever the
 * parent asks. setFood has to be called before the first draw, because onDraw reads mFood without
 * a null check.
 */
package alretec.dizionarioAlimentareAds;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

/**
 * Draws one horizontal bar split into four coloured segments, each as wide as that nutrient's
 * share of the food's proteins, lipids, carbohydrates and alcohol total.
 */
public class FoodGraphView extends View {
	
	private int mWidth=0;
	private int mHeight=0;
	private Food mFood;
	
	/**
	 * When nonzero, onDraw logs the proteins segment's start position.
	 */
	int testCounter=0;

	public FoodGraphView(Context ctx) {
		super(ctx);
		
		init();
	}
	
	public FoodGraphView(Context ctx, AttributeSet attrs) {
		super(ctx,attrs);
		
		init();
	}
	
	public FoodGraphView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init();
	}
	
	/**
	 * Densities other than low, medium and high leave the size at 0 by 0 unless the screen is at
	 * least the normal size class. In that case 300 by 15 replaces any size chosen by density, so
	 * an extra-high-density small screen still gets 0 by 0.
	 */
	private void init() {
		
		// size according to actual screen resolution
		switch (DAHelper.screenDpi) {
			case DisplayMetrics.DENSITY_LOW:
				mWidth=150;
				mHeight=15;
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				mWidth=150;
				mHeight=15;
				break;
			case DisplayMetrics.DENSITY_HIGH:
				mWidth=300;
				mHeight=15;
				break;
		}
		if (DAHelper.screenSize>=Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			mWidth=300;
			mHeight=15;
		}
	}
	
	public void setFood(Food f) {
		mFood=f;
	}
	
	@Override protected void onDraw(Canvas canvas) {
		
		Paint paint=new Paint();
		
		paint.setColor(Color.BLACK);
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(2);
		
		canvas.drawRect(0, 0, mWidth, mHeight, paint); // border
		
		paint.setColor(Color.WHITE);
		canvas.drawRect(4, 4, mWidth-4, mHeight-4, paint);
		
		float proteins=mFood.mAdditionalData.get("Proteins").floatValue();
		float lipids=mFood.mAdditionalData.get("Lipids").floatValue();
		float carbohydrates=mFood.mAdditionalData.get("Carbohydrates").floatValue();
		float alcohol=mFood.mAdditionalData.get("Alcohol").floatValue();
		float fullSum=proteins+lipids+carbohydrates+alcohol;
		
		float index=4;
		paint.setStyle(Style.FILL);
		paint.setColor(Color.RED);
		// Each value is a percentage of the four-nutrient total, e.g. proteins 10 of a total of 40
		// gives val 25.
		float val=proteins*100/fullSum;
		// Pixels per percent of the inner width: with mWidth 300 this is (300-8)/100 = 2.92, so
		// the 25% proteins segment above is 73 px wide.
		float stdSize=(mWidth-2*4f)/100f;
		canvas.drawRect(index, 4, index+(val*stdSize), mHeight-4, paint);
		if (testCounter!=0) {
			Log.v("ThisApp", "Proteins, index="+Float.toString(index));
			Log.v("ThisApp", "Proteins, val="+Float.toString(index));
		}
		// Each segment starts where the previous one ended, and the four shares add up to 100, so
		// the last segment ends at mWidth-4.
		index+=val*stdSize;		
		
		paint.setColor(Color.GREEN);
		val=lipids*100/fullSum;
		canvas.drawRect(index, 4, index+(val*stdSize), mHeight-4, paint);
		index+=val*stdSize;
		
		paint.setColor(Color.BLUE);
		val=carbohydrates*100/fullSum;
		canvas.drawRect(index, 4, index+(val*stdSize), mHeight-4, paint);
		index+=val*stdSize;
		
		paint.setColor(Color.BLACK);
		val=alcohol*100/fullSum;
		canvas.drawRect(index, 4, index+(val*stdSize), mHeight-4, paint);
		
	}
	
	@Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Replaces whatever super.onMeasure measured with the fixed size from init.
		setMeasuredDimension(mWidth, mHeight);
	}
}
