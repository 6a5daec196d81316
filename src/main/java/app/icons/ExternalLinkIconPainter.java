/*
 * Paints a 16-unit icon made of filled paths drawn in a 511-unit space: a rounded square frame
 * with a 15-unit border and two diagonal arrows whose L-shaped heads face each other near the
 * centre. drawContent builds its Paint, Paths and Matrices through initObjects when needed and
 * scales the canvas to the requested size. It then runs fifteen save/concat/restore layer groups,
 * shrinks the artwork with colorMatrix and fills the three paths in the caller's colour. release
 * drops the cached objects and clears the initialized flag, so the next drawContent rebuilds them
 * before use.
 */
package app.icons;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.view.View;

public class ExternalLinkIconPainter extends VectorIconBase {
	/**
	 * Row-major 3x3 values loaded into colorTransform: an x and y scale of 0.03131115, a small y
	 * translation of 0.00044835 and an identity perspective row. The scale maps the 511-unit
	 * artwork into the 16-unit canvas space, since 511 × 0.03131115 ≈ 16.0; at width 48 the
	 * frame's right edge x = 511 lands at 48 pixels.
	 */
	private static final float[] COLOR_VALUES = new float[] {
			0.03131115f, 0f, 0f, 0f, 0.03131115f, 0.00044835f, 0f, 0f, 1f
	};
	/**
	 * Scratch buffer of four x, y pairs that each mapPoints call in drawContent overwrites in
	 * place; being static, it is shared by every instance of this class.
	 */
	private static final float[] TMP_POINTS = new float[2 * 4];

	/**
	 * View whose own transform is read on each draw; may be null, in which case the canvas matrix
	 * is used instead.
	 */
	private final View view;

	/**
	 * Guards initObjects so the objects are built once; release clears it to force a rebuild on
	 * the next draw.
	 */
	private boolean initialized;
	/**
	 * Layer matrices, each reset to a (0, -495) translation on every draw and concatenated inside
	 * its own group between a save and a restore.
	 */
	private Matrix layer1Matrix;
	private Matrix layer2Matrix;
	private Matrix layer3Matrix;
	private Matrix layer4Matrix;
	private Matrix layer5Matrix;
	private Matrix layer6Matrix;
	private Matrix layer7Matrix;
	private Matrix layer8Matrix;
	private Matrix layer9Matrix;
	private Matrix layer10Matrix;
	private Matrix layer11Matrix;
	private Matrix layer12Matrix;
	private Matrix layer13Matrix;
	private Matrix layer14Matrix;
	private Matrix layer15Matrix;
	/**
	 * Composed from colorTransform on each draw and concatenated before the three paths are
	 * filled, so it carries the geometric scale of the artwork.
	 */
	private Matrix colorMatrix;
	/**
	 * Scratch matrix that receives COLOR_VALUES before being pre-concatenated into colorMatrix.
	 */
	private Matrix colorTransform;

	private Paint paint;
	private Typeface typeface;
	/**
	 * Reset to identity each draw before being concatenated, so it leaves the canvas matrix as it
	 * was.
	 */
	private Matrix baseMatrix;
	/**
	 * Receives the inverse of viewMatrix combined with g2ViewMatrix at the end of the g2 group.
	 */
	private Matrix viewInverse;

	/**
	 * Frame path and its matrix; the path is rebuilt from scratch on every draw.
	 */
	private Path g2Path;
	private Matrix g2fMatrix;

	private Path g4Path;
	private Matrix g4fMatrix;

	private Path g6Path;
	private Matrix g6fMatrix;


	/**
	 * Stores the view and builds every drawing object at once, so drawContent can be called
	 * straight after construction.
	 */
	public ExternalLinkIconPainter(final View view) {
		this.view = view;
		initObjects();
	}


	/**
	 * Nulls the cached paint, the frame path and the layer matrices apart from layer14Matrix, and
	 * clears initialized. drawContent calls initObjects first, which then allocates every field
	 * again, so a draw after release still paints.
	 */
	@Override
	public void release() {
		initialized = false;
		paint = null;
		g2Path = null;
		layer1Matrix = null;
		layer2Matrix = null;
		layer3Matrix = null;
		layer4Matrix = null;
		layer5Matrix = null;
		layer6Matrix = null;
		layer7Matrix = null;
		layer8Matrix = null;
		layer9Matrix = null;
		layer10Matrix = null;
		layer11Matrix = null;
		layer12Matrix = null;
		layer13Matrix = null;
		layer15Matrix = null;
	}


	/**
	 * Draws the icon into a width × height box at the canvas's current origin. Its saves and
	 * restores balance: the frame block's restore pops the save opened for the g2 group. The
	 * caller's canvas state is therefore unchanged on return.
	 */
	@Override
	public void drawContent(final Canvas canvas, final int width, final int height, final int color, final float alpha) {
		// Rebuilds the drawing objects if release ran since the last draw; without this the resets
		// below would hit null fields.
		initObjects();
		canvas.save();
		// Maps the 16-unit icon space onto the requested size. For example, width 32 and height 48
		// give scales of 2 and 3, and a zero size collapses the drawing to nothing.
		canvas.scale(width / 16f, height / 16f);
		// Each layer matrix is reset before its translation is applied, so repeated draws never
		// accumulate translations.
		layer1Matrix.reset();
		layer1Matrix.preTranslate(0.0f, -495.0f);
		layer2Matrix.reset();
		layer2Matrix.preTranslate(0.0f, -495.0f);
		layer3Matrix.reset();
		layer3Matrix.preTranslate(0.0f, -495.0f);
		layer4Matrix.reset();
		layer4Matrix.preTranslate(0.0f, -495.0f);
		layer5Matrix.reset();
		layer5Matrix.preTranslate(0.0f, -495.0f);
		layer6Matrix.reset();
		layer6Matrix.preTranslate(0.0f, -495.0f);
		layer7Matrix.reset();
		layer7Matrix.preTranslate(0.0f, -495.0f);
		layer8Matrix.reset();
		layer8Matrix.preTranslate(0.0f, -495.0f);
		layer9Matrix.reset();
		layer9Matrix.preTranslate(0.0f, -495.0f);
		layer10Matrix.reset();
		layer10Matrix.preTranslate(0.0f, -495.0f);
		layer11Matrix.reset();
		layer11Matrix.preTranslate(0.0f, -495.0f);
		layer12Matrix.reset();
		layer12Matrix.preTranslate(0.0f, -495.0f);
		layer13Matrix.reset();
		layer13Matrix.preTranslate(0.0f, -495.0f);
		layer14Matrix.reset();
		layer14Matrix.preTranslate(0.0f, -495.0f);
		layer15Matrix.reset();
		layer15Matrix.preTranslate(0.0f, -495.0f);

		// Rebuilt from identity each draw, so preConcat leaves colorMatrix equal to COLOR_VALUES
		// instead of compounding the scale frame after frame.
		colorMatrix.reset();
		colorTransform.reset();
		colorTransform.setValues(COLOR_VALUES);
		colorMatrix.preConcat(colorTransform);
		// Resetting the paint drops state from earlier draws. The anti-alias flag, fill style and
		// colour govern the path fills below. The text settings do not affect them; of these, the
		// second setTypeface replaces Typeface.DEFAULT with the cached sans-serif face.
		paint.reset();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setTypeface(Typeface.DEFAULT);
		paint.setColor(color);
		paint.setTextSize(16f);
		paint.setTypeface(typeface);
		paint.setStrikeThruText(false);
		paint.setUnderlineText(false);

		baseMatrix.reset();
		canvas.concat(baseMatrix);
		//傾きを考慮するため、ここで取得
		final Matrix viewMatrix;
		// Copies the view's transform into a new Matrix. Without a view, canvas.getMatrix returns
		// a copy of the canvas's current matrix, which here already includes the scale above.
		if (view != null) {
			viewMatrix = new Matrix();
			viewMatrix.set(view.getMatrix());
		} else {
			viewMatrix = canvas.getMatrix();
		}

		/*GRP 1*/{
			// Each of the fifteen groups saves the canvas, concatenates its layer matrix and
			// restores straight away, so the (0, -495) translation does not carry into the next
			// group or into the paths below.
			canvas.save();
			canvas.concat(layer1Matrix);

			canvas.restore();
		}

		/*GRP 2*/{
			canvas.save();
			canvas.concat(layer2Matrix);

			canvas.restore();
		}

		/*GRP 3*/{
			canvas.save();
			canvas.concat(layer3Matrix);

			canvas.restore();
		}

		/*GRP 4*/{
			canvas.save();
			canvas.concat(layer4Matrix);

			canvas.restore();
		}

		/*GRP 5*/{
			canvas.save();
			canvas.concat(layer5Matrix);

			canvas.restore();
		}

		/*GRP 6*/{
			canvas.save();
			canvas.concat(layer6Matrix);

			canvas.restore();
		}

		/*GRP 7*/{
			canvas.save();
			canvas.concat(layer7Matrix);

			canvas.restore();
		}

		/*GRP 8*/{
			canvas.save();
			canvas.concat(layer8Matrix);

			canvas.restore();
		}

		/*GRP 9*/{
			canvas.save();
			canvas.concat(layer9Matrix);

			canvas.restore();
		}

		/*GRP 10*/{
			canvas.save();
			canvas.concat(layer10Matrix);

			canvas.restore();
		}

		/*GRP 11*/{
			canvas.save();
			canvas.concat(layer11Matrix);

			canvas.restore();
		}

		/*GRP 12*/{
			canvas.save();
			canvas.concat(layer12Matrix);

			canvas.restore();
		}

		/*GRP 13*/{
			canvas.save();
			canvas.concat(layer13Matrix);

			canvas.restore();
		}

		/*GRP 14*/{
			canvas.save();
			canvas.concat(layer14Matrix);

			canvas.restore();
		}

		/*GRP 15*/{
			canvas.save();
			canvas.concat(layer15Matrix);

			canvas.restore();
		}

		/*MAIN2*/{
			// Shrinks the 511-unit path coordinates into the 16-unit space; this save is popped by
			// the restore that closes the MAIN2 block.
			canvas.save();
			canvas.concat(colorMatrix);

			final Matrix g2ViewMatrix;
			// Taken after the colour matrix is applied, so without a view this copy also holds the
			// 0.0313 scale, unlike viewMatrix.
			if (view != null) {
				g2ViewMatrix = new Matrix();
				g2ViewMatrix.set(view.getMatrix());
			} else {
				g2ViewMatrix = canvas.getMatrix();
			}


			/*g2*/{
				// Opened for the g2 group but closed by the restore at the end of the frame block,
				// not at the end of g2.
				canvas.save();

				/*FRAME*/{
					// Two rounded-rectangle contours: the outer spans x 0–511, y 40–471 with
					// 55.5-unit corners, and the inner spans x 15–496, y 55–456. They run in
					// opposite directions, so under the winding rule a point inside the inner one
					// scores +1 and −1 and stays empty, leaving a 15-unit border.
					g2Path.reset();
					g2Path.moveTo(455.5f, 40.0f);
					g2Path.lineTo(55.5f, 40.0f);
					g2Path.cubicTo(24.897001f, 40.0f, 0.0f, 64.897f, 0.0f, 95.5f);
					g2Path.lineTo(0.0f, 415.5f);
					g2Path.cubicTo(0.0f, 446.10303f, 24.897001f, 471.0f, 55.5f, 471.0f);
					g2Path.lineTo(455.5f, 471.0f);
					g2Path.cubicTo(486.103f, 471.0f, 511.0f, 446.103f, 511.0f, 415.5f);
					g2Path.lineTo(511.0f, 95.5f);
					g2Path.cubicTo(511.0f, 64.897f, 486.10303f, 40.0f, 455.5f, 40.0f);
					g2Path.close();
					g2Path.moveTo(496.0f, 415.5f);
					g2Path.cubicTo(496.0f, 437.832f, 477.832f, 456.0f, 455.5f, 456.0f);
					g2Path.lineTo(55.5f, 456.0f);
					g2Path.cubicTo(33.168003f, 456.0f, 15.0f, 437.83203f, 15.0f, 415.5f);
					g2Path.lineTo(15.0f, 95.5f);
					g2Path.cubicTo(15.0f, 73.16801f, 33.168003f, 55.0f, 55.5f, 55.0f);
					g2Path.lineTo(455.5f, 55.0f);
					g2Path.cubicTo(477.832f, 55.0f, 496.0f, 73.168f, 496.0f, 95.5f);
					g2Path.close();

					//傾きを考慮する分の行列を作成
					g2fMatrix.reset();
					// Inverts g2ViewMatrix into g2fMatrix, pre-concatenates g2ViewMatrix and maps
					// TMP_POINTS through the product. For an invertible matrix the product is the
					// identity, so the points keep their values; invert returns false for a
					// non-invertible matrix such as a zero scale.
					g2ViewMatrix.invert(g2fMatrix);
					g2fMatrix.preConcat(g2ViewMatrix);
					g2fMatrix.mapPoints(TMP_POINTS);

					g2Path.setFillType(Path.FillType.WINDING);
					canvas.drawPath(g2Path, paint);

					// Pops the save made when the g2 group opened, returning the canvas to the
					// MAIN2 state with the colour matrix still applied.
					canvas.restore();
				}

				/*ARROW*/{
					canvas.save();

					// Top-right arrow: a 15-unit-wide shaft runs from about (407.5, 103.5)
					// down-left to about (284, 227). It ends in an L-shaped head cornered near
					// (271.5, 239.5), with arms up to y 151.5 and right to x 359.5. The many short
					// cubics round the inside of that corner.
					g4Path.reset();
					g4Path.moveTo(402.19702f, 98.19601f);
					g4Path.lineTo(279.0f, 221.393f);
					g4Path.lineTo(279.0f, 151.5f);
					g4Path.cubicTo(279.0f, 147.357f, 275.642f, 144.0f, 271.5f, 144.0f);
					g4Path.cubicTo(267.358f, 144.0f, 264.0f, 147.357f, 264.0f, 151.5f);
					g4Path.lineTo(264.0f, 239.498f);
					g4Path.cubicTo(264.0f, 239.746f, 264.013f, 239.994f, 264.037f, 240.242f);
					g4Path.cubicTo(264.047f, 240.349f, 264.068f, 240.453f, 264.08298f, 240.559f);
					g4Path.cubicTo(264.10297f, 240.695f, 264.119f, 240.832f, 264.14597f, 240.96701f);
					g4Path.cubicTo(264.16995f, 241.091f, 264.20496f, 241.21f, 264.23495f, 241.33101f);
					g4Path.cubicTo(264.26395f, 241.447f, 264.28995f, 241.56401f, 264.32394f, 241.67801f);
					g4Path.cubicTo(264.35995f, 241.798f, 264.40494f, 241.914f, 264.44794f, 242.031f);
					g4Path.cubicTo(264.48892f, 242.145f, 264.52594f, 242.259f, 264.57193f, 242.371f);
					g4Path.cubicTo(264.61694f, 242.481f, 264.67093f, 242.586f, 264.72092f, 242.69301f);
					g4Path.cubicTo(264.7749f, 242.80801f, 264.82593f, 242.923f, 264.88593f, 243.03601f);
					g4Path.cubicTo(264.94092f, 243.139f, 265.00394f, 243.238f, 265.06393f, 243.33801f);
					g4Path.cubicTo(265.12894f, 243.447f, 265.19095f, 243.55801f, 265.26294f, 243.66501f);
					g4Path.cubicTo(265.33694f, 243.776f, 265.41995f, 243.88f, 265.49994f, 243.98701f);
					g4Path.cubicTo(265.56693f, 244.07602f, 265.62894f, 244.16801f, 265.69995f, 244.25502f);
					g4Path.cubicTo(265.84796f, 244.43602f, 266.00494f, 244.60802f, 266.16895f, 244.77402f);
					g4Path.cubicTo(266.17896f, 244.78401f, 266.18695f, 244.79501f, 266.19696f, 244.80502f);
					g4Path.cubicTo(266.20795f, 244.81602f, 266.22095f, 244.82602f, 266.23196f, 244.83702f);
					g4Path.cubicTo(266.39597f, 245.00002f, 266.56696f, 245.15501f, 266.74597f, 245.30202f);
					g4Path.cubicTo(266.83298f, 245.37302f, 266.92398f, 245.43501f, 267.01297f, 245.50102f);
					g4Path.cubicTo(267.11996f, 245.58102f, 267.22397f, 245.66402f, 267.33597f, 245.73802f);
					g4Path.cubicTo(267.44098f, 245.80902f, 267.55096f, 245.86902f, 267.65897f, 245.93402f);
					g4Path.cubicTo(267.76096f, 245.99503f, 267.86096f, 246.05902f, 267.96597f, 246.11603f);
					g4Path.cubicTo(268.07596f, 246.17503f, 268.18896f, 246.22403f, 268.30197f, 246.27803f);
					g4Path.cubicTo(268.41098f, 246.33003f, 268.51898f, 246.38403f, 268.63098f, 246.43002f);
					g4Path.cubicTo(268.74097f, 246.47502f, 268.85297f, 246.51202f, 268.964f, 246.55202f);
					g4Path.cubicTo(269.08298f, 246.59502f, 269.202f, 246.64102f, 269.32397f, 246.67802f);
					g4Path.cubicTo(269.43497f, 246.71103f, 269.54697f, 246.73602f, 269.65897f, 246.76402f);
					g4Path.cubicTo(269.78397f, 246.79602f, 269.90796f, 246.83102f, 270.03598f, 246.85602f);
					g4Path.cubicTo(270.16498f, 246.88101f, 270.296f, 246.89702f, 270.426f, 246.91602f);
					g4Path.cubicTo(270.538f, 246.93202f, 270.647f, 246.95302f, 270.76f, 246.96402f);
					g4Path.cubicTo(271.006f, 246.98802f, 271.25302f, 247.00102f, 271.5f, 247.00102f);
					g4Path.lineTo(359.5f, 247.00102f);
					g4Path.cubicTo(363.642f, 247.00102f, 367.0f, 243.64403f, 367.0f, 239.50102f);
					g4Path.cubicTo(367.0f, 235.35802f, 363.642f, 232.00102f, 359.5f, 232.00102f);
					g4Path.lineTo(289.60703f, 232.00102f);
					g4Path.lineTo(412.803f, 108.80501f);
					g4Path.cubicTo(415.732f, 105.87501f, 415.732f, 101.12701f, 412.803f, 98.198006f);
					g4Path.cubicTo(409.875f, 95.269005f, 405.125f, 95.269005f, 402.19702f, 98.19601f);
					g4Path.close();

					//傾きを考慮する分の行列を作成
					g4fMatrix.reset();
					// Same inverse-then-preConcat sequence as the frame block, applied to
					// g4fMatrix and again writing into the shared TMP_POINTS.
					g2ViewMatrix.invert(g4fMatrix);
					g4fMatrix.preConcat(g2ViewMatrix);
					g4fMatrix.mapPoints(TMP_POINTS);

					g4Path.setFillType(Path.FillType.WINDING);
					canvas.drawPath(g4Path, paint);

					canvas.restore();
				}

				/*CORNER*/{
					canvas.save();

					// Bottom-left arrow, mirroring the top-right one: a shaft runs from about
					// (103.5, 407.5) up-right to about (227, 284). Its L-shaped head is cornered
					// near (239.5, 271.5), with arms left to x 151.5 and down to y 359.5, so both
					// heads point toward the centre of the frame.
					g6Path.reset();
					g6Path.moveTo(246.96301f, 270.759f);
					g6Path.cubicTo(246.95302f, 270.652f, 246.932f, 270.548f, 246.917f, 270.44202f);
					g6Path.cubicTo(246.897f, 270.30603f, 246.88101f, 270.169f, 246.854f, 270.03403f);
					g6Path.cubicTo(246.83f, 269.91003f, 246.795f, 269.79102f, 246.765f, 269.67f);
					g6Path.cubicTo(246.736f, 269.55402f, 246.71f, 269.437f, 246.676f, 269.32303f);
					g6Path.cubicTo(246.64f, 269.20303f, 246.595f, 269.08804f, 246.553f, 268.97104f);
					g6Path.cubicTo(246.512f, 268.85703f, 246.47499f, 268.74203f, 246.428f, 268.62903f);
					g6Path.cubicTo(246.383f, 268.52002f, 246.329f, 268.41504f, 246.27899f, 268.308f);
					g6Path.cubicTo(246.22499f, 268.19302f, 246.174f, 268.07703f, 246.11299f, 267.96402f);
					g6Path.cubicTo(246.058f, 267.86102f, 245.995f, 267.76202f, 245.935f, 267.66202f);
					g6Path.cubicTo(245.87f, 267.553f, 245.808f, 267.44202f, 245.736f, 267.33502f);
					g6Path.cubicTo(245.66199f, 267.22403f, 245.579f, 267.12003f, 245.499f, 267.01303f);
					g6Path.cubicTo(245.43199f, 266.92404f, 245.37f, 266.83203f, 245.299f, 266.74503f);
					g6Path.cubicTo(245.151f, 266.56403f, 244.994f, 266.39203f, 244.83f, 266.226f);
					g6Path.cubicTo(244.82f, 266.216f, 244.812f, 266.20502f, 244.802f, 266.195f);
					g6Path.cubicTo(244.791f, 266.18402f, 244.778f, 266.174f, 244.767f, 266.163f);
					g6Path.cubicTo(244.603f, 266.0f, 244.43199f, 265.845f, 244.25299f, 265.698f);
					g6Path.cubicTo(244.16699f, 265.62698f, 244.07599f, 265.566f, 243.98698f, 265.499f);
					g6Path.cubicTo(243.87999f, 265.418f, 243.77498f, 265.335f, 243.66399f, 265.261f);
					g6Path.cubicTo(243.55998f, 265.19098f, 243.45198f, 265.13098f, 243.346f, 265.067f);
					g6Path.cubicTo(243.24199f, 265.00497f, 243.14f, 264.93997f, 243.03299f, 264.882f);
					g6Path.cubicTo(242.92699f, 264.82498f, 242.818f, 264.77798f, 242.70999f, 264.727f);
					g6Path.cubicTo(242.596f, 264.673f, 242.48299f, 264.616f, 242.366f, 264.567f);
					g6Path.cubicTo(242.263f, 264.525f, 242.158f, 264.491f, 242.054f, 264.45297f);
					g6Path.cubicTo(241.928f, 264.40698f, 241.802f, 264.35898f, 241.673f, 264.31897f);
					g6Path.cubicTo(241.571f, 264.28897f, 241.468f, 264.26697f, 241.366f, 264.23996f);
					g6Path.cubicTo(241.231f, 264.20496f, 241.09799f, 264.16797f, 240.95999f, 264.14096f);
					g6Path.cubicTo(240.84799f, 264.11896f, 240.736f, 264.10696f, 240.624f, 264.08997f);
					g6Path.cubicTo(240.49399f, 264.06998f, 240.366f, 264.04697f, 240.234f, 264.03397f);
					g6Path.cubicTo(240.049f, 264.01596f, 239.86299f, 264.00998f, 239.67699f, 264.00595f);
					g6Path.cubicTo(239.61699f, 264.00494f, 239.55899f, 263.99695f, 239.499f, 263.99695f);
					g6Path.lineTo(151.499f, 263.99695f);
					g6Path.cubicTo(147.357f, 263.99695f, 143.999f, 267.35394f, 143.999f, 271.49695f);
					g6Path.cubicTo(143.999f, 275.63995f, 147.357f, 278.99695f, 151.499f, 278.99695f);
					g6Path.lineTo(221.392f, 278.99695f);
					g6Path.lineTo(98.19701f, 402.196f);
					g6Path.cubicTo(95.268005f, 405.126f, 95.268005f, 409.87402f, 98.19701f, 412.803f);
					g6Path.cubicTo(99.661f, 414.267f, 101.58101f, 414.99902f, 103.50001f, 414.99902f);
					g6Path.cubicTo(105.41901f, 414.99902f, 107.339005f, 414.26703f, 108.80301f, 412.803f);
					g6Path.lineTo(232.0f, 289.60703f);
					g6Path.lineTo(232.0f, 359.5f);
					g6Path.cubicTo(232.0f, 363.643f, 235.358f, 367.0f, 239.5f, 367.0f);
					g6Path.cubicTo(243.642f, 367.0f, 247.0f, 363.643f, 247.0f, 359.5f);
					g6Path.lineTo(247.0f, 271.502f);
					g6Path.cubicTo(247.0f, 271.25403f, 246.987f, 271.006f, 246.963f, 270.759f);
					g6Path.close();

					//傾きを考慮する分の行列を作成
					g6fMatrix.reset();
					g2ViewMatrix.invert(g6fMatrix);
					g6fMatrix.preConcat(g2ViewMatrix);
					g6fMatrix.mapPoints(TMP_POINTS);

					g6Path.setFillType(Path.FillType.WINDING);
					canvas.drawPath(g6Path, paint);

					canvas.restore();
				}

				//偏った分の行列を作成
				viewInverse.reset();
				// The product is inv(viewMatrix) × g2ViewMatrix. Without a view, g2ViewMatrix
				// equals viewMatrix followed by the colour matrix, so the product reduces to
				// colorMatrix. With a view, both come from the same view transform and, if it is
				// invertible, the product is the identity.
				viewMatrix.invert(viewInverse);
				viewInverse.preConcat(g2ViewMatrix);
				viewInverse.mapPoints(TMP_POINTS);
			}

			// Pops the MAIN2 save, removing the colour matrix.
			canvas.restore();
		}

		// Pops the save taken at the top, undoing the 16-unit scale for the caller.
		canvas.restore();
	}


	/**
	 * Allocates every Paint, Path and Matrix the draw uses, including a normal-style sans-serif
	 * typeface. The early return keeps repeated draws from reallocating until release clears the
	 * flag.
	 */
	@SuppressLint("WrongConstant")
	protected void initObjects() {
		if (initialized) {
			return;
		}
		initialized = true;

		layer1Matrix = new Matrix();
		layer2Matrix = new Matrix();
		layer3Matrix = new Matrix();
		layer4Matrix = new Matrix();
		layer5Matrix = new Matrix();
		layer6Matrix = new Matrix();
		layer7Matrix = new Matrix();
		layer8Matrix = new Matrix();
		layer9Matrix = new Matrix();
		layer10Matrix = new Matrix();
		layer11Matrix = new Matrix();
		layer12Matrix = new Matrix();
		layer13Matrix = new Matrix();
		layer14Matrix = new Matrix();
		layer15Matrix = new Matrix();
		colorMatrix = new Matrix();
		colorTransform = new Matrix();

		paint = new Paint();
		typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
		baseMatrix = new Matrix();

		g2Path = new Path();
		g2fMatrix = new Matrix();

		g4Path = new Path();
		g4fMatrix = new Matrix();

		g6Path = new Path();
		g6fMatrix = new Matrix();
		viewInverse = new Matrix();
	}
}
