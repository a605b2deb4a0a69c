/*
 * Applies one of three icon styles to a widget's icon view. The shape style tints the icon white
 * at alpha 204. colorBright and the default color style clear the tint and use full alpha.
 * colorBright also remaps some drawable ids to bright variants before the image is set.
 */
package yo.widget;

import android.graphics.Color;
import android.widget.RemoteViews;

import yo.app.R;
import yo.widget.remote.WidgetViewUtils;

public class WidgetIconHelper {

	public static int getIconForStyle(String iconSetName /*shape|color|colorBright*/) {
		// Returns the same drawable whatever icon-set name is passed.
		return R.drawable.weather_icons_color_large_00;
	}
	
	public static void applyIconStyle(RemoteViews widgetView, int iconViewId, String iconSetName /*shape|color|colorBright*/, int iconDrawableId /*R.drawable.weather_icons_color_large_05*/) {
		
		if("shape".equals(iconSetName)) {
			
			WidgetViewUtils.setColorFilter(widgetView, iconViewId, Color.WHITE);
			// In the shape style, color drawable 15 is swapped for its plain large version.
			if(iconDrawableId == R.drawable.weather_icons_color_large_15)
				iconDrawableId = R.drawable.weather_icons_large_15;
			WidgetViewUtils.setAlpha(widgetView, iconViewId, 204); // 80% alpha
						
		} else if("colorBright".equals(iconSetName)) {
			
			WidgetViewUtils.setColorFilter(widgetView, iconViewId, 0x00FFFFFF); // make colors original	
			// Ids from color_large_20 through color_large_25 are moved by the distance between
			// bright_large_20 and color_large_20.
			if(iconDrawableId>=R.drawable.weather_icons_color_large_20 && iconDrawableId<=R.drawable.weather_icons_color_large_25)
				iconDrawableId += R.drawable.weather_icons_color_bright_large_20 - R.drawable.weather_icons_color_large_20;
			// Ids from color_large_29 through color_large_32 all become bright_large_20.
			if(iconDrawableId>=R.drawable.weather_icons_color_large_29 && iconDrawableId<=R.drawable.weather_icons_color_large_32)
				iconDrawableId = R.drawable.weather_icons_color_bright_large_20;
			if(iconDrawableId==R.drawable.weather_icons_color_large_21)
				iconDrawableId = R.drawable.weather_icons_color_bright_large_21;
			WidgetViewUtils.setAlpha(widgetView, iconViewId, 255); // 100% alpha
	
		} else { // color by default
			
			WidgetViewUtils.setColorFilter(widgetView, iconViewId, 0x00FFFFFF); // make colors original	
			WidgetViewUtils.setAlpha(widgetView, iconViewId, 255); // 100% alpha
	
		}			
		
		// The possibly remapped id is set last, after the tint and alpha.
		widgetView.setImageViewResource(iconViewId, iconDrawableId);
		
	}
	
}
