package com.zalmetra.sketch.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zalmetra.sketch.interfaces.PaintViewCallBack;
import com.zalmetra.sketch.interfaces.Shapable;
import com.zalmetra.sketch.interfaces.ShapesInterface;
import com.zalmetra.sketch.interfaces.ToolInterface;
import com.zalmetra.sketch.interfaces.UndoCommand;
import com.zalmetra.sketch.tools.FirstCurrentPosition;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawing pad over a picture. Strokes of the pen (painter type 1) or the eraser (type 2) are kept
 * in order on a transparent layer above the picture, so the eraser removes strokes only and undo
 * and redo replay the list. getSnapShoot() renders the picture with the strokes at the picture's
 * own size.
 */
public class SketchView extends View implements UndoCommand {

	public static final int PAINTER_PEN = 1;
	public static final int PAINTER_ERASER = 2;

	private Paint.Style penStyle = Paint.Style.STROKE;
	private int painterType = PAINTER_PEN;
	private int penSize = 5;
	private int penColor = Color.BLACK;
	private int eraserSize = 5;
	private PaintViewCallBack callBack;

	/** The picture, and the matrix fitting it centred into the view. */
	private Bitmap image;
	private final Matrix imageMatrix = new Matrix();
	private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	/** Stroke layer the size of the view. */
	private Bitmap layer;
	private Canvas layerCanvas;

	private final List<ToolInterface> strokes = new ArrayList<ToolInterface>();
	private final List<ToolInterface> undone = new ArrayList<ToolInterface>();
	private ToolInterface current;

	public SketchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPenStyle(Paint.Style style) {
		penStyle = style;
	}

	/** 1 pen, 2 eraser. */
	public void setCurrentPainterType(int type) {
		painterType = type;
	}

	public void setPenSize(int size) {
		penSize = size;
	}

	public void setPenColor(int color) {
		penColor = color;
	}

	public void setEraserSize(int size) {
		eraserSize = size;
	}

	public void setCallBack(PaintViewCallBack callBack) {
		this.callBack = callBack;
	}

	/** Shows the picture under the strokes drawn so far. */
	public void setImage(Bitmap bitmap) {
		image = bitmap;
		updateImageMatrix();
		invalidate();
	}

	@Override
	public void undo() {
		if (canUndo()) {
			undone.add(strokes.remove(strokes.size() - 1));
			redrawLayer();
		}
	}

	@Override
	public void redo() {
		if (canRedo()) {
			strokes.add(undone.remove(undone.size() - 1));
			redrawLayer();
		}
	}

	@Override
	public boolean canUndo() {
		return !strokes.isEmpty();
	}

	@Override
	public boolean canRedo() {
		return !undone.isEmpty();
	}

	/**
	 * The picture with the strokes at the picture's size; without a picture, the strokes on white
	 * at the view's size. Null before the view has a size.
	 */
	public Bitmap getSnapShoot() {
		if (image != null) {
			int w = image.getWidth();
			int h = image.getHeight();
			Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(out);
			canvas.drawBitmap(image, 0, 0, bitmapPaint);
			Bitmap strokeBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas strokeCanvas = new Canvas(strokeBitmap);
			Matrix viewToImage = new Matrix();
			imageMatrix.invert(viewToImage);
			strokeCanvas.concat(viewToImage);
			for (ToolInterface tool : strokes) {
				tool.draw(strokeCanvas);
			}
			canvas.drawBitmap(strokeBitmap, 0, 0, null);
			strokeBitmap.recycle();
			return out;
		}
		if (layer == null) {
			return null;
		}
		Bitmap out = Bitmap.createBitmap(layer.getWidth(), layer.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(layer, 0, 0, null);
		return out;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w > 0 && h > 0) {
			layer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			layerCanvas = new Canvas(layer);
			updateImageMatrix();
			redrawLayer();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.WHITE);
		if (image != null) {
			canvas.drawBitmap(image, imageMatrix, bitmapPaint);
		}
		if (layer != null) {
			canvas.drawBitmap(layer, 0, 0, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (callBack != null) {
				callBack.onTouchDown();
			}
			current = new PenTool(newPaint());
			current.touchDown(x, y);
			redrawLayer();
			break;
		case MotionEvent.ACTION_MOVE:
			if (current != null) {
				current.touchMove(x, y);
				redrawLayer();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (current != null) {
				current.touchUp(x, y);
				boolean drawn = current.hasDraw();
				if (drawn) {
					// A new stroke ends the redo history.
					strokes.add(current);
					undone.clear();
				}
				current = null;
				redrawLayer();
				if (drawn && callBack != null) {
					callBack.onHasDraw();
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			current = null;
			redrawLayer();
			break;
		}
		return true;
	}

	private Paint newPaint() {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		paint.setStyle(penStyle);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		if (painterType == PAINTER_ERASER) {
			paint.setStrokeWidth(eraserSize);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		} else {
			paint.setStrokeWidth(penSize);
			paint.setColor(penColor);
		}
		return paint;
	}

	private void updateImageMatrix() {
		imageMatrix.reset();
		if (image != null && getWidth() > 0 && getHeight() > 0) {
			imageMatrix.setRectToRect(new RectF(0, 0, image.getWidth(), image.getHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		}
	}

	/** Clears the layer and replays every kept stroke, then the one being drawn. */
	private void redrawLayer() {
		if (layer != null) {
			layer.eraseColor(Color.TRANSPARENT);
			for (ToolInterface tool : strokes) {
				tool.draw(layerCanvas);
			}
			if (current != null) {
				current.draw(layerCanvas);
			}
		}
		invalidate();
	}

	/** One freehand stroke: a smoothed path drawn with its own paint. */
	private static class PenTool implements ToolInterface, Shapable {
		private final Paint paint;
		private final Path path = new Path();
		private final FirstCurrentPosition position = new FirstCurrentPosition();
		private ShapesInterface shape;
		private boolean moved;

		PenTool(Paint paint) {
			this.paint = paint;
			setShap(new Curve(this));
		}

		@Override
		public boolean hasDraw() {
			return !path.isEmpty();
		}

		@Override
		public void touchDown(float x, float y) {
			position.firstX = position.currentX = x;
			position.firstY = position.currentY = y;
			path.moveTo(x, y);
		}

		@Override
		public void touchMove(float x, float y) {
			if (Math.abs(x - position.currentX) >= 1 || Math.abs(y - position.currentY) >= 1) {
				// Quadratic segments through the midpoints keep the line smooth.
				path.quadTo(position.currentX, position.currentY,
						(x + position.currentX) / 2, (y + position.currentY) / 2);
				position.currentX = x;
				position.currentY = y;
				moved = true;
			}
		}

		@Override
		public void touchUp(float x, float y) {
			// A tap without moving leaves a dot.
			path.lineTo(moved ? x : x + 0.5f, y);
			position.currentX = x;
			position.currentY = y;
		}

		@Override
		public void draw(Canvas canvas) {
			shape.draw(canvas, paint);
		}

		@Override
		public void setShap(ShapesInterface shapes) {
			shape = shapes;
		}

		@Override
		public FirstCurrentPosition getFirstLastPoint() {
			return position;
		}

		@Override
		public Path getPath() {
			return path;
		}
	}

	/** Draws the path of its tool. */
	private static class Curve implements ShapesInterface {
		private final Shapable tool;

		Curve(Shapable tool) {
			this.tool = tool;
		}

		@Override
		public void draw(Canvas canvas, Paint paint) {
			canvas.drawPath(tool.getPath(), paint);
		}
	}
}
