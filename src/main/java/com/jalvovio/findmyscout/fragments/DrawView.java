/*
 * Draws an editable rectangular zone with four corner handles and lets the user drag either one
 * handle or the whole zone. The points array holds the corners, and each ColorBall wraps the very
 * same Point object, so moving a ball or shifting the zone in moveZone changes what onDraw reads
 * from points. onTouchEvent chooses the gesture on ACTION_DOWN, applies it on ACTION_MOVE and
 * clears it on ACTION_UP. It calls invalidate on every event, so onDraw repaints the zone from the
 * corners' minimum and maximum coordinates.
 */
package com.jalvovio.findmyscout.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.jalvovio.findmyscout.R;

import java.util.ArrayList;

public class DrawView extends View {
    /**
     * For the initial layout the corners run top-left, top-right, bottom-right, bottom-left. Ball
     * i holds points[i], and handle drags can change which index sits at which corner.
     */
    public Point[] points = {
            new Point(350, 500),
            new Point(700, 500),
            new Point(700, 1100),
            new Point(350, 1100),
    };


    private String TAG = "DrawView";

    Paint   paint;
    Canvas  canvas;

    /**
     * Set on ACTION_DOWN: 1 when ball 0 or 2 was hit, 2 when ball 1 or 3 was hit, and -1 when none
     * was hit. It selects which pair of balls is rebuilt on ACTION_MOVE.
     */
    int groupId = -1;
    private ArrayList<ColorBall> colorballs = new ArrayList<ColorBall>();
    private int balID = 0;

    /**
     * True while the whole zone is being dragged; grabbedX and grabbedY hold the last touch
     * position, and moveZone takes each step's offset from it.
     */
    private boolean grabbed = false;
    private int grabbedX = 0;
    private int grabbedY = 0;

    private boolean ballGrabbed = false;

    public DrawView(Context context) {
        super(context);
        // The list was just created by its field initializer, so this always loads the four balls;
        // the same holds in the other two constructors.
        if(colorballs.size() ==0)
            addColorballs();
        Log.d(TAG, "DrawViewInit");
        paint = new Paint();
        setFocusable(true);

        canvas = new Canvas();

    }
    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(colorballs.size() ==0)
            addColorballs();
        paint = new Paint();
        setFocusable(true);
        canvas = new Canvas();
    }

    public DrawView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if(colorballs.size() ==0)
            addColorballs();
        paint = new Paint();
        setFocusable(true);
        canvas = new Canvas();
    }

    // Create color balls
    private void addColorballs() {
        Log.d(TAG, "addColorBalls");
        // One bitmap is shared by all four balls, so every ball has the same width and height.
        Bitmap circle = drawableToBitmap(ContextCompat.getDrawable(this.getContext(),R.drawable.circle));
        int id = 0;
        for (Point p: points) {
            colorballs.add(new ColorBall(this.getContext(), circle, p, id));
            id = id + 1;
        }
    }

    @Override
    protected void onDraw(Canvas c) {
        Log.d(TAG, "onDraw: " + colorballs.size());

        if (points[3] == null) {
            return;
        }

        // Bounding box of the four corners, whatever their order; for the initial points this
        // gives minX 350, minY 500, maxX 700 and maxY 1100.
        int minX = points[0].x;
        int minY = points[0].y;
        int maxX = points[0].x;
        int maxY = points[0].y;

        for (int i = 1; i < points.length; i++) {
            if (minX > points[i].x) {
                minX = points[i].x;
            }
            if (minY > points[i].y) {
                minY = points[i].y;
            }
            if (maxX < points[i].x) {
                maxX = points[i].x;
            }
            if (maxY < points[i].y) {
                maxY = points[i].y;
            }

        }

        paint.setAntiAlias(true);
        paint.setDither(true);

        int stroke = 5;
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#000000"));
        // This replaces the width 5 set above, so the outline is 2 pixels wide.
        paint.setStrokeWidth(2);
        // занчения по макс миг иксу и игреку определяют размер прямоугольника, так точно будет.
        c.drawRect(minX + colorballs.get(0).getWidthOfBall()/2,
                minY + colorballs.get(0).getWidthOfBall()/2,
                maxX + colorballs.get(2).getWidthOfBall()/2,
                maxY + colorballs.get(2).getWidthOfBall()/2,
                paint);
        // The same rectangle is filled in translucent blue (alpha 102 of 255) over the outline.
        // Both rectangles are shifted by half a ball width because balls are drawn from their
        // top-left at each point, which puts the edges on the ball centres; with 40-pixel balls
        // the initial box becomes 370,520 to 720,1120.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor( Color.argb(102, 50, 50, 150));
        paint.setStrokeWidth(0);
        c.drawRect(minX + colorballs.get(0).getWidthOfBall()/2,
                minY + colorballs.get(0).getWidthOfBall()/2,
                maxX + colorballs.get(2).getWidthOfBall()/2,
                maxY + colorballs.get(2).getWidthOfBall()/2,
                paint);



        paint.setColor(Color.BLUE);
        paint.setTextSize(18);
        paint.setStrokeWidth(0);
        for(int ID=0; ID < colorballs.size(); ID++) {
            ColorBall ball = colorballs.get(ID);
            c.drawBitmap(ball.getBitmap(), ball.getX(), ball.getY(), paint);
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int eventAction = event.getAction();

        int X = (int)event.getX();
        int Y = (int)event.getY();
        Log.d(TAG, "EVENT AT: " + X + ", " + Y);
        switch (eventAction) {

            case MotionEvent.ACTION_DOWN:
                balID = -1;
                groupId = -1;
                // A gesture that ended in a cancel never reached ACTION_UP, so its grab is cleared
                // here.
                grabbed = false;
                ballGrabbed = false;
                // check if we've touched inside some ball
                for(int ID=(colorballs.size()-1); ID>=0; ID--){
                    ColorBall ball = colorballs.get(ID);
                    // check if inside the bounds of the ball (circle)
                    // get the center for the ball
                    int centerX = ball.getX() + ball.getWidthOfBall()/2;
                    int centerY = ball.getY() + ball.getHeightOfBall()/2;
                    paint.setColor(Color.CYAN);
                    // calculate the radius from the touch to the center of the ball
                    double radCircle  = Math.sqrt( (double) (((centerX-X)*(centerX-X)) + (centerY-Y)*(centerY-Y)));

                    // A touch counts as on a ball when its distance from the centre is under the
                    // full bitmap width, twice the drawn radius. The loop walks from the last ball
                    // to the first and stops at the first hit. With 40-pixel balls, ball 0 is
                    // centred at 370,520, so a touch at 400,520 is 30 away and grabs it.
                    if(radCircle < ball.getWidthOfBall()){

                        balID = ball.getID();
                        // Ids run 0 to 3 from addColorballs; this range keeps
                        // colorballs.get(balID) on ACTION_MOVE inside the list.
                        if(balID >= 0 && balID < 4)
                            ballGrabbed = true;

                        Log.d(TAG, "NEW BALL ID: " + balID);
                        if(balID==1 || balID == 3){
                            groupId=2;
                        }else{
                            groupId=1;
                        }
                        invalidate();
                        // This break leaves only the for loop; the switch ends at the break after
                        // the loop.
                        break;
                    }
                    // touch was not in this ball. See if we:
                    // touched inside the square
                    Point topLeft = getTopLeftPoint();
                    Point bottomRight = getBottomRightPoint();
                    if (X >= topLeft.x && X <= bottomRight.x && Y >=topLeft.y && Y <= bottomRight.y){
                        Log.d(TAG, "TOUCH INSIDE SQUARE");
                        grabbedX = X;
                        grabbedY = Y;
                        grabbed = true;

                    }

                    invalidate();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                Log.d(TAG, "ACTION MOVE: " + balID);
                if (ballGrabbed){
                    // move the balls the same as the finger
                    colorballs.get(balID).setX(X);
                    colorballs.get(balID).setY(Y);


                    paint.setColor(Color.CYAN);

                    // Balls 0 and 2 are kept, and 1 and 3 are rebuilt from them so the four stay a
                    // rectangle. Dragging ball 0 of the initial layout to 300,450 makes ball 1
                    // 300,1100 and ball 3 700,450, swapping which corners those two occupy.
                    if (groupId == 1) {


                        colorballs.get(1).setX(colorballs.get(0).getX());
                        colorballs.get(1).setY(colorballs.get(2).getY());
                        colorballs.get(3).setX(colorballs.get(2).getX());
                        colorballs.get(3).setY(colorballs.get(0).getY());


                    } else {

                        colorballs.get(0).setX(colorballs.get(1).getX());
                        colorballs.get(0).setY(colorballs.get(3).getY());
                        colorballs.get(2).setX(colorballs.get(3).getX());
                        colorballs.get(2).setY(colorballs.get(1).getY());

                    }
                    invalidate();
                }else if(grabbed)
                    moveZone(X, Y);


                break;

            case MotionEvent.ACTION_UP:
                Log.d(TAG, "action Up");
                // Ending the gesture clears both modes, so this event returns false.
                grabbed = false;
                ballGrabbed = false;
                break;
        }
        invalidate();
        // Returning true keeps the rest of the gesture coming to this view. When ACTION_DOWN hits
        // neither a ball nor the zone, false means Android sends no further events of that gesture
        // here.
        if(grabbed || ballGrabbed) {
            return true;
        }
        Log.d(TAG, "RETURNING FALSE");
        return false;
    }

    // move the points to the new location
    private void moveZone(int X, int Y){
        // These getters return the Point objects inside points, so the += and -= below move the
        // corners and their balls in place.
        Point topLeft = getTopLeftPoint();
        Point topRight = getTopRightPoint();
        Point bottomRight = getBottomRightPoint();
        Point bottomLeft = getBottomLeftPoint();

        // At most one branch per axis runs, since each sets grabbedX or grabbedY to the touch
        // value. For example, grabbedX 400 and X 410 shift every corner 10 right and leave
        // grabbedX at 410.
        if(X > grabbedX) {
            topLeft.x   += (X-grabbedX);
            topRight.x  += (X-grabbedX);

            bottomRight.x+= (X-grabbedX);
            bottomLeft.x+= (X-grabbedX);
            grabbedX   += (X-grabbedX);
        }
        if(X < grabbedX) {
            topLeft.x   -= (grabbedX-X);
            topRight.x  -= (grabbedX-X);

            bottomRight.x-= (grabbedX-X);
            bottomLeft.x-= (grabbedX-X);
            grabbedX   -= (grabbedX-X);
        }
        if(Y > grabbedY) {
            topLeft.y   += (Y-grabbedY);
            topRight.y  += (Y-grabbedY);
            bottomRight.y+= (Y-grabbedY);
            bottomLeft.y+= (Y-grabbedY);
            grabbedY   += (Y-grabbedY);
        }
        if(Y < grabbedY) {
            topLeft.y   -= (grabbedY-Y);
            topRight.y  -= (grabbedY-Y);
            bottomRight.y-= (grabbedY-Y);
            bottomLeft.y-= (grabbedY-Y);
            grabbedY   -= (grabbedY-Y);
        }


    }

    // return the top left point
    public Point getTopLeftPoint(){
        // Walks the array in order and switches to any point lying further left or higher than the
        // current pick, so the result depends on the order of points; the initial layout gives
        // 350,500. The other three corner getters follow the same rule in their own directions.
        Point topLeft = points[0];
        for(Point p: points){
            if(p.x < topLeft.x || p.y< topLeft.y){
                topLeft = p;
            }
        }
        return topLeft;
    }

    // returns the bottom right point
    public Point getBottomRightPoint(){
        Point bottomRight = points[0];
        for(Point p: points){
            if(p.x > bottomRight.x || p.y > bottomRight.y){
                bottomRight = p;
            }
        }
        return bottomRight;
    }

    public Point getBottomLeftPoint(){
        Point bottomLeft = points[0];
        for(Point p: points){
            if(p.x < bottomLeft.x || p.y > bottomLeft.y){
                bottomLeft = p;
            }
        }
        return bottomLeft;
    }

    public Point getTopRightPoint(){
        Point topRight = points[0];
        for(Point p: points){
            if(p.x > topRight.x || p.y < topRight.y){
                topRight = p;
            }
        }
        return topRight;
    }


    // class for the color-balls
    private static class ColorBall {

        private String TAG = "ColorBall";

        Context mContext;
        Bitmap bitmap;
        Point point;
        int id;

        private ColorBall(Context context, Bitmap bitmap, Point point, int _id) {
            id = _id;
            Log.d(TAG, "creating bitmap");
            this.bitmap = bitmap;
            mContext = context;
            this.point = point;
        }

        private int getWidthOfBall() {
            return bitmap.getWidth();
        }

        private int getHeightOfBall() {
            return bitmap.getHeight();
        }

        private Bitmap getBitmap() {
            return bitmap;
        }

        private int getX() {
            return point.x;
        }

        private int getY() {
            return point.y;
        }

        private int getID(){
            return id;
        }

        /**
         * Writes into the shared Point, so the matching entry of points moves as well.
         */
        private void setX(int X){
            point.x = X;
        }

        private void setY(int Y){
            point.y = Y;
        }
    }

    private Bitmap drawableToBitmap (Drawable drawable) {

        // A BitmapDrawable's own bitmap is returned as is. Any other drawable is rendered into a
        // new ARGB_8888 bitmap of its intrinsic size, which createBitmap rejects unless both sizes
        // are positive.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable)drawable).getBitmap();
        } else {
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }
    }
}
