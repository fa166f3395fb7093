/*
 * A dialog whose style comes from Helper.getResStyle with an empty name. Its constructor calls
 * init, which removes the title and sizes the window to 200 by 200 density-scaled units, centred
 * vertically.
 */
package com.pt.gamesdk.tools;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

public class MyDialog extends Dialog {
	   
	   private Context context;
	   
	   private Window window = null;
	   
	   public MyDialog(Context context) {
	       super(context,Helper.getResStyle(context, ""));

	       this.context = context;
	       init();
	       
	   }
	   
	   
	    /**
	     * 初始化窗口，设置窗口的大小、透明度与位置。
	     */
	   
	    private void init() {
	            // requestWindowFeature has to run before any content is set. Calling init from the
	            // constructor makes sure of that.
	            requestWindowFeature(Window.FEATURE_NO_TITLE);
	    
	       float density = getDensity(context);
	       window = this.getWindow();
	       WindowManager.LayoutParams wl = window.getAttributes();
	       // Size scales with screen density. At density 2.0 each side is 200 × 2.0 = 400 pixels.
	       // At 0.75 it is 150. The int cast drops any fraction.
	       wl.width = (int) (200 * density);
	       wl.height = (int) (200 * density);
	       wl.alpha = 1.0f;
	       wl.gravity = Gravity.CENTER_VERTICAL;
	       window.setAttributes(wl);
	   }
	   
	   private float getDensity(Context context) {
	       Resources resources = context.getResources();
	       DisplayMetrics dm = resources.getDisplayMetrics();

	       return dm.density;
	   }
	   
	}
