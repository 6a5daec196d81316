/*
 * Base home-screen music widget provider whose static bitmaps, colors and track text are shared by
 * all subclasses. setupStyle derives a text color from the NotificationText style, picks an icon
 * tint from the wallpaper's brightness, then paints the four control icons with that tint. Album
 * art comes either from the media store through updateAlbumArt or from an HTTP URL through
 * loadArt; both crop it to a ringed circle with circleCrop and replace the cached art, recycling
 * the old one unless it is the placeholder. onDisabled recycles and clears the shared bitmaps and
 * text when the last widget goes away.
 */
package app.widget;

import android.app.WallpaperManager;
import android.appwidget.AppWidgetProvider;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.core.content.ContextCompat;

import com.melnotec.R;
import com.melnotec.utils.ColorSampler;
import com.melnotec.utils.MediaUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.io.BinaryDataOutput;
import app.io.ByteAccumulatorFactory;

import app.icons.ChevronCircleIcon;
import app.icons.CircleIcon;
import app.icons.IconPainter2;
import app.icons.LargeShapeIcon;
import app.icons.VectorIconBase;

import app.util.LiquidApplication;

public abstract class MusicWidget extends AppWidgetProvider 
{	
	protected static int iconSize;
	protected static int textSize;	
	protected static int textColor;
	protected static int iconColor;
	/**
	 * Opaque white; iconColor keeps this value unless the wallpaper is judged light, and
	 * circleCrop compares against it to choose the ring color.
	 */
	protected static int noColor = 0xFFFFFFFF;
	
	/**
	 * Fallback returned by both art loaders on any failure; circleCrop never recycles it.
	 */
	protected static Bitmap defaultCover;
	
	protected static Bitmap prevIcon;
	protected static Bitmap nextIcon;
	protected static Bitmap playIcon;
	protected static Bitmap pauseIcon;
	/**
	 * Last art handed out by loadArt or updateAlbumArt; recycled when replaced unless it is
	 * placeholderArt.
	 */
	private static Bitmap cachedArt;
	
	protected static Bitmap placeholderArt;
	/**
	 * Non-null selects the download path in loadArt; null makes loadArt return placeholderArt.
	 */
	protected static String artSource;
	protected static String lastAlbumId;

	protected static boolean hasArt;
	
	protected static String currentTitle;
	protected static String currentArtist;	
	
	protected static String artUrl;

	protected static Bitmap blankArt;
	
	@Override
	public void onEnabled(Context context) 
	{
		super.onEnabled(context);
	}
	
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) 
	{
		super.onDeleted(context, appWidgetIds);
	}
	
	@Override
    public void onDisabled(Context context) 
	{
		super.onDisabled(context);
		
		// Each shared bitmap is recycled and then nulled, so no later draw can reach a recycled
		// bitmap through these fields.
		if(defaultCover != null) defaultCover.recycle();
		defaultCover = null;
		if(playIcon != null) playIcon.recycle();
		playIcon = null;
		if(pauseIcon != null) pauseIcon.recycle();
		pauseIcon = null;
		if(nextIcon != null) nextIcon.recycle();
		nextIcon = null;
		if(prevIcon != null) prevIcon.recycle();
		prevIcon = null;
		if(placeholderArt != null) placeholderArt.recycle();
		placeholderArt = null;
		artSource = null;
		currentTitle = null;
		currentArtist = null;
	}

	protected static Bitmap circleCrop(float density, Bitmap original)
	{
		// The shared default cover is swapped for the prepared placeholder instead of being
		// cropped.
		if(original == defaultCover && placeholderArt != null) return placeholderArt;
		
		// Square canvas sized by the longer side, so a 200x160 cover gives a 200x200 output.
		int size = Math.max(original.getWidth(), original.getHeight());
	    Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(output);
	    
	    float stroke = density; 
	    int inset = (int)(stroke);
	    
	    // With density 2 and size 200 the destination is Rect(2, 2, 189, 189), since 5.5 times 2
	    // truncates to 11; the source for a 200x160 cover trims 8 pixels to Rect(0, 0, 192, 152).
	    final Rect destRect = new Rect(inset, inset, size-(int)(stroke*5.5f), size-(int)(stroke*5.5f));
	    final Rect srcRect = new Rect(0, 0, original.getWidth() - (int)(stroke*4.0f), original.getHeight() - (int)(stroke*4.0f));
	    final RectF rectF = new RectF(destRect);
	    
	    final Paint paint = new Paint();
	    Paint ringPaint = new Paint();
	    ringPaint.setStyle(Paint.Style.STROKE);	    
	    // Ring uses textColor when a wallpaper tint was chosen, otherwise plain white.
	    ringPaint.setColor(iconColor != noColor ? textColor : noColor);
	    ringPaint.setStrokeWidth(stroke);	    
	    ringPaint.setAntiAlias(true);
		ringPaint.setStrokeCap(Paint.Cap.ROUND);	    
	    		    
	    paint.setAntiAlias(true);
	    paint.setStyle(Paint.Style.FILL);	    
	    paint.setAntiAlias(true);	    
	    // The oval is drawn first as an opaque mask; SRC_IN then keeps bitmap pixels only inside
	    // it, and the ring is stroked last over the edge.
	    canvas.drawOval(rectF, paint);
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));	    	    
	    canvas.drawBitmap(original, srcRect, destRect, paint);
	    canvas.drawOval(rectF, ringPaint);
	    
	    // The decoded input is no longer needed once copied into output, but the shared default
	    // cover must survive.
	    if(original != defaultCover) original.recycle();	    
	    return output;
	}
	
	/**
	 * Averages each channel including alpha; blending opaque black with 0x44000000 gives alpha
	 * (255 + 68) / 2, truncated to 161, so 0xA1000000.
	 */
	private int blendColors(int color1, int color2) 
	{
		float r1 = Color.red(color1) / 255f;
		float g1 = Color.green(color1) / 255f;
		float b1 = Color.blue(color1) / 255f;
		float a1 = Color.alpha(color1) / 255f;
		float r2 = Color.red(color2) / 255f;
		float g2 = Color.green(color2) / 255f;		
		float b2 = Color.blue(color2) / 255f;
		float a2 = Color.alpha(color2) / 255f;
		float a0 = (a1 + a2) / 2;		
		return Color.argb((int) (a0 * 255), (int) ((r1 + r2) / 2.0 * 255.0), (int) ((g1 + g2) / 2.0 * 255.0), (int) ((b1 + b2) / 2.0 * 255.0));
	}
	
	private static Bitmap downloadArt(float density, String url)
	{
		// No URL means no request; the default cover is returned directly.
		if(url == null) return defaultCover;
		
		InputStream stream = null;
		HttpURLConnection con = null;
		// Starts as the fallback so any exception or empty body still returns a usable bitmap.
		Bitmap image = defaultCover;
		
		try {
		    con = (HttpURLConnection) new URL(url).openConnection();
		    con.setConnectTimeout(15000);
		    con.setReadTimeout(15000);
		    con.setDoInput(true);		    
		    con.connect();
		    stream = con.getInputStream();
		 
		    byte[] buffer = new byte[4096];		       
			BinaryDataOutput data = ByteAccumulatorFactory.create();
		    int size = 0;
		       
		    long total = 0;
		    // Reads in 4 KB chunks into the accumulator until end of stream.
		    while ((size = stream.read(buffer)) != -1) 
		    {
		        total += size;
		        if(size > 0) data.write(buffer, 0, size);
		    }
		       
		    if(total > 0)
		    {
		    	byte[] result = data.toByteArray();
		    	// Decodes scaled to fit an 80 dp square, in pixels by density.
		    	image = MediaUtils.decodeSampledBitmap(result, (int)(density*80), (int)(density*80));	    		    
		    }
	    
		} 
		catch (Exception e) 
		{ 
			e.printStackTrace(); 
		}	
		finally
		{
			// Stream and connection are released on every path, including after an exception.
			try {
				if(stream != null) stream.close();
			} catch (IOException e) {}
			
			if(con != null)
				con.disconnect();
		}
		
		return image;
	}	
	
	/**
	 * Returns the new circular art and recycles the previous cached one; callers must stop using
	 * any bitmap this returned earlier. On an exception it returns null and leaves the cache as it
	 * was.
	 */
	protected static Bitmap loadArt(String u)
	{
		try {
			Bitmap cropped = artSource != null ? circleCrop(LiquidApplication.density, downloadArt(LiquidApplication.density, u)) : placeholderArt;
			// The placeholder is shared and must stay alive, so only other cached bitmaps are
			// recycled.
			if(cachedArt != null && cachedArt != placeholderArt) {
				cachedArt.recycle();
				cachedArt = null;
			}
			cachedArt = cropped;
			return cropped;
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}	

	/**
	 * Uses weighted luma with the 0.299, 0.587 and 0.114 factors; #808080 gives 128, which is not
	 * above 130, so it counts as dark.
	 */
	private boolean isLightColor(String hexColor) 
	{
		int color = Color.parseColor(hexColor);
	    int r = Color.red(color);
	    int g = Color.green(color);
	    int b = Color.blue(color);
		double luminance = Math.round(0.299f * r + 0.587f * g + 0.114f * b);
		return luminance > 130;
	}
		
	protected void setupStyle(Context context)
	{
		TypedArray attributes = context.obtainStyledAttributes(R.style.NotificationText, new int[] { android.R.attr.textColor });
		// Falls back to opaque black when the style has no text color; blending then gives
		// 0xA1000000.
		textColor = attributes.getColor(0, 0xff000000);
		textColor = blendColors(textColor, 0x44000000);
		attributes.recycle();
				
		// detect theme type
		iconColor = noColor;
		try 
		{
			WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
	    	
			// Without storage read permission the wallpaper is not sampled and iconColor stays
			// noColor.
			if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) 
			{   	        		
				Drawable wallpaperDrawable = wallpaperManager.getFastDrawable();
				
				if(wallpaperDrawable instanceof BitmapDrawable)
				{
					Bitmap wallpaperBitmap = ((BitmapDrawable)wallpaperDrawable).getBitmap();		    
					int color = new ColorSampler(wallpaperBitmap).averageColor();	    	
					// Averages the wallpaper color with translucent black, drops alpha with the
					// mask, and formats the RGB as #RRGGBB text for isLightColor.
					color = 0xFFFFFF & blendColors(color, 0x44000000);
					String hexColorString = String.format("#%06X", color);
					if(isLightColor(hexColorString))
						iconColor = textColor;				        	
					
					// The manager caches this bitmap, so it is told to forget it before the recycle.
					if(wallpaperBitmap != null) {
						wallpaperManager.forgetLoadedWallpaper();
						wallpaperBitmap.recycle();
					}
				}		        	
			}					    							    							
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		// Play and pause icons are 28 dp, next and previous 22 dp, all tinted with the iconColor
		// chosen above.
		playIcon = drawIcon(new ChevronCircleIcon(null), 28, iconColor);
		pauseIcon = drawIcon(new CircleIcon(null), 28, iconColor);
		nextIcon = drawIcon(new IconPainter2(null), 22, iconColor);
		prevIcon = drawIcon(new LargeShapeIcon(null), 22, iconColor);
	}
	
	/**
	 * Converts size from dp to pixels, e.g. 28 at density 3 gives an 84-pixel square, then
	 * releases the icon, so each icon instance serves one drawing.
	 */
	private Bitmap drawIcon(VectorIconBase icon, int size, int color)
	{
		Bitmap.Config conf = Bitmap.Config.ARGB_8888;
		int pixelSize = (int) (size * LiquidApplication.density);
		Bitmap bmp = Bitmap.createBitmap(pixelSize, pixelSize, conf);
		Canvas canvas = new Canvas(bmp);		
		icon.drawContent(canvas, pixelSize, pixelSize, color, LiquidApplication.density);
		icon.release();
		return bmp;
	}	
	
	protected Bitmap loadAlbumArt(Context context, String albumId)
	{
		Bitmap bitmap = null;
		ContentResolver cr = context.getContentResolver();
 		float density = LiquidApplication.density;
 		
 		try
 		{
 			// Long.valueOf throws for a non-numeric id, which the catch below turns into the
 			// default cover.
 			Uri artworkUri = Uri.parse("content://media/external/audio/media/"+ Long.valueOf(albumId) +"/albumart");
 			// The descriptor is opened only to confirm art exists; it is closed in finally once
 			// decoding finishes or fails.
 			ParcelFileDescriptor pfd = cr.openFileDescriptor(artworkUri, "r");
 			if (pfd != null) 
 			{	
 				try {
 					// Decodes scaled to fit a 120 dp square in pixels.
 					bitmap = MediaUtils.decodeSampledUri(context, artworkUri, (int)(density*120), (int)(density*120));
 				} finally {
 					pfd.close();
 				}
 				// Every failure path, including a null decode or missing art, yields defaultCover,
 				// so this method never returns null.
 				if(bitmap == null) bitmap = defaultCover;
 			}
 			else bitmap = defaultCover;
 		}            					
 		catch (Exception e) {            						
 			bitmap = defaultCover;
 		}  
 		
 		return bitmap;
	}
	
	protected Bitmap updateAlbumArt(Context context, String albumId) 
	{
		// A null id skips loading and returns the placeholder; otherwise the media-store art is
		// cropped, and the cache is replaced as in loadArt.
		Bitmap cropped = albumId != null ? circleCrop(LiquidApplication.density, loadAlbumArt(context, albumId)) : placeholderArt;
		if(cachedArt != null && cachedArt != placeholderArt) 
		{
			cachedArt.recycle();
			cachedArt = null;
		}
		cachedArt = cropped;
		return cropped;
	}
}
