package com.zalrotor.view.customView;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingViewTest {

    private DrawingView view;

    @Before
    public void showWhitePicture() {
        view = new DrawingView(RuntimeEnvironment.getApplication(), null);
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        view.setImageBitmap(picture);
        // Gives the view its 200x200 size before touch and drawing.
        view.layout(0, 0, 200, 200);
    }

    // A finger moving from left to right along y, as DrawActivity's view receives it.
    private void stroke(int y) {
        long time = SystemClock.uptimeMillis();
        // All events of one gesture share the down time.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 20, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, 180, y, 0));
    }

    private Bitmap render() {
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void strokePaintsItsColourAlongThePathOverThePicture() {
        view.setLineColor(Color.RED);
        stroke(60);
        view.setLineColor(Color.BLUE);
        stroke(140);

        Bitmap drawn = render();

        // Points between the touch points show the whole 20 to 180 segment is drawn, not just the
        // touched points.
        assertEquals(Color.RED, drawn.getPixel(40, 60));
        assertEquals(Color.RED, drawn.getPixel(160, 60));
        assertEquals(Color.BLUE, drawn.getPixel(100, 140));
        // Between the strokes the picture stays white, so each stroke is its own path.
        assertEquals(Color.WHITE, drawn.getPixel(100, 100));
    }

    @Test
    public void lineSizeSetsStrokeWidth() {
        view.setLineColor(Color.RED);
        view.setLineSize(10);
        stroke(60);
        view.setLineSize(30);
        stroke(140);

        Bitmap drawn = render();

        // Width 10 reaches only 5 px from y 60, so y 70 stays white. Width 30 reaches 15 px from y
        // 140, so y 150 is red. Each stroke keeps the size set before it.
        assertEquals(Color.WHITE, drawn.getPixel(100, 70));
        assertEquals(Color.RED, drawn.getPixel(100, 150));
    }
}
