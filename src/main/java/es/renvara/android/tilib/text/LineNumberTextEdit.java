/*
 * Shows line numbers in a gutter to the left of an editable text field, drawn by a Drawable set as
 * the field's left compound drawable. Before each draw, the field's layout is scanned for every
 * visual line's baseline and end offset. The drawable then shifts these by the current vertical
 * scroll and draws a number only for lines that begin a new hard line. Size and scroll callbacks
 * keep the gutter's height and offset in step with the field.
 */
package es.renvara.android.tilib.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayList;

public class LineNumberTextEdit extends EditText {
    
    private LineNumberDrawable lineNumberDrawable;

    public LineNumberTextEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LineNumberTextEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public LineNumberTextEdit(Context context) {
        super(context);
        init();
    }

    private void init() {
        lineNumberDrawable = new LineNumberDrawable();
        // The gutter text copies the field's paint so the typeface matches, at 70% of its size and
        // in black.
        Paint p = new Paint(getPaint());
        p.setColor(Color.BLACK);
        p.setTextSize(getPaint().getTextSize() * 0.7f);
        lineNumberDrawable.setTextPaint(p);
        lineNumberDrawable.setBackgroundColor(0xffffe3a0);
        setCompoundDrawablesWithIntrinsicBounds(lineNumberDrawable, null, null, null);
    }

    protected void onLayout (boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        lineNumberDrawable.setHeight(getHeight());
        
    }
    
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        lineNumberDrawable.setHeight(getHeight());
    }
    
    protected void onSizeChanged (int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        lineNumberDrawable.setHeight(h);
        // Setting the drawable again makes the field read the new intrinsic height and resize the
        // gutter bounds.
        setCompoundDrawablesWithIntrinsicBounds(lineNumberDrawable, null, null, null);
    }
    
    protected void onScrollChanged (int horiz, int vert, int oldHoriz, int oldVert) {
        super.onScrollChanged(horiz, vert, oldHoriz, oldVert);
        lineNumberDrawable.setVerticalScroll(vert);
    }
    
    protected void onDraw (Canvas canvas) {
        // The layout is rescanned on every draw so the line positions match the current text and
        // wrapping.
        lineNumberDrawable.scanLayout(getLayout());
        super.onDraw(canvas);
    }
    
    /**
     * Non-static inner class: invalidate, requestLayout, getHeight, getResources, getText and
     * getLineBounds called inside it all run on the enclosing EditText.
     */
    class LineNumberDrawable extends Drawable {

        private int          height;
        private int          width           = 1;
        private int          marginRight     = 10;
        private int          totalLines;
        
        /**
         * Baseline y of each visual line, indexed the same as lineEnds.
         */
        private ArrayList<Integer> positions;
        /**
         * Character offset just past the end of each visual line, taken from the text layout.
         */
        private ArrayList<Integer> lineEnds;
        
        private Paint        textPaint       = new Paint();
        private Paint        paintBackground;
        
        private int          verticalScroll;


        public LineNumberDrawable() {
            textPaint.setColor(Color.BLACK);
            
            positions = new ArrayList<Integer>();
            lineEnds  = new ArrayList<Integer>();
            
            // measureText with range 0 to 3 measures only "999", so the gutter width fits three
            // digits plus marginRight.
            int w = (int) textPaint.measureText("9999", 0, 3);
            width = marginRight + w;
        }

        public void setMargin(int m) {
            marginRight = m;
        }

        public void setTextPaint(Paint p) {
            textPaint = p;
            int w = (int) textPaint.measureText("9999", 0, 3);
            width = marginRight + w;
            
        }

        public void setBackgroundColor(int c) {
            paintBackground = new Paint();
            paintBackground.setColor(c);
        }

        protected void setHeight(int h) {
            height = h;
            invalidate();
            requestLayout();
        }
 
        public void setVerticalScroll(int v) {
            verticalScroll = v;
            invalidate();
        }
        
        @Override
        public void draw(Canvas canvas) {
            // One density-independent pixel, rounded to whole pixels: at density 2.0 this is
            // (int)(2.5) = 2.
            int border = (int) (1.0f * getResources().getDisplayMetrics().density + 0.5);

            if (paintBackground != null) {
                canvas.drawRect(border + 1, border + 1, width - marginRight, getHeight() - border, paintBackground);
            }

            // The vertical rule sits at the gutter's inner edge, leaving marginRight pixels
            // between it and the field's text.
            canvas.drawLine(width - marginRight, 0, width - marginRight, getHeight(), textPaint);
            
            // Only number lines that start after a hard line break, not wrapped continuations
            boolean numberLine = true;
            int line = 1;
            for (int ctr = 0; ctr < positions.size(); ctr++) {
                
                // Baselines are in unscrolled content coordinates, so the scroll is subtracted to
                // keep the numbers aligned with the visible text.
                int pos = positions.get(ctr) - verticalScroll;
                Integer lineEnd = lineEnds.get(ctr);
                
                if (numberLine) {
                    canvas.drawText("" + line, 5, pos , textPaint);
                    line++;
                }
                
                // The lineEnd > 0 check keeps charAt from being called with -1. If a hard line
                // wraps onto two visual lines, the first gets 1, the second gets none, and the
                // line after a '\n' gets 2.
                if (lineEnd > 0) {
                    if (getText().charAt(lineEnd-1) == '\n') numberLine = true;
                    else                                     numberLine = false;
                }
            }
        }

        @Override
        public int getIntrinsicHeight() {
            // The intrinsic size is what setCompoundDrawablesWithIntrinsicBounds uses to size the
            // gutter, so the height follows the field's height.
            return height;
        }

        @Override
        public int getMinimumHeight() {
            return height;
        }

        @Override
        public int getIntrinsicWidth() {
            return width;
        }

        @Override
        public int getMinimumWidth() {
            return width;
        }

        public void scanLayout(Layout l) {
            positions.clear();
            lineEnds.clear();
            
            for (int ctr = 0; ctr < l.getLineCount(); ctr++) {
                // The enclosing TextView's getLineBounds returns the baseline of visual line ctr.
                // A null rect skips filling the bounds.
                int pos = getLineBounds(ctr, null);
                positions.add(pos);
                lineEnds.add (l.getLineEnd(ctr));
            }
        }
        
        public int getOpacity() {
            return PixelFormat.UNKNOWN;
        }

        public void setAlpha(int alpha) {
        }

        public void setColorFilter(ColorFilter cf) {
        }
    };
}
