/*
 * Shows a draggable floating button over other apps while the service runs. onCreate adds an
 * overlay layout to the WindowManager and records the screen size. The button's touch listener
 * moves the overlay while it is dragged and, when it is released after a drag, docks it to the
 * left or right edge. A release close to the press point counts as a tap: it opens
 * PTGetUserInfoActivity and calls PTGameSDK.stopFloatServer. onDestroy removes the overlay, and a
 * configuration change stops and restarts the service.
 */
package com.pt.gamesdk.server;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pt.gamesdk.PTGameSDK;
import com.pt.gamesdk.activity.PTGetUserInfoActivity;
import com.pt.gamesdk.tools.Helper;
import com.pt.gamesdk.tools.LogUtil;

/**
 * 悬浮窗运行时服务类
 */


public class FloatWindowService extends Service {

	private static final String TAG = "FloatWindowService";
	
	//服务自身context
	private Context context = this;
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams wmParams;
	private LinearLayout mFloatLayout;
	private Button pt_float_btn;
	private LinearLayout pt_linearLeft;
	private LinearLayout pt_linearRight;

	/**
	 * Raw screen coordinates of the last ACTION_DOWN. The MOVE and UP branches measure distances
	 * from this point, and it is not updated during a drag.
	 */
	private float startX;
	private float startY;
	/**
	 * Screen size in pixels, read once in onCreate; Max_X decides which edge the button docks to.
	 */
	private int Max_X,Max_Y;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound; it only runs when started.
		return null;
	}

	@Override
	public void onCreate() {
	   //super 消息
		super.onCreate();
		
		//创建悬浮球
		LogUtil.i(TAG,"oncreat创建服务");
        // Has to run before the display lookup below, because it is what assigns mWindowManager.
        createFloatView(); 
                
        //获取手机屏幕大小
        Display My_Display = mWindowManager.getDefaultDisplay();
        Max_X = My_Display.getWidth();
        Max_Y = My_Display.getHeight();
	}

	
	private void createFloatView() {	
		
		wmParams = new WindowManager.LayoutParams();
		mWindowManager = (WindowManager)getApplication().getSystemService(getApplication().WINDOW_SERVICE);
		//设置window type   
		wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;   
		//设置图片格式，效果为背景透明   
		wmParams.format = PixelFormat.RGBA_8888;   
		//设置浮动窗口不可聚焦（实现操作除浮动窗口外的其他可见窗口的操作）   
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;   
		
		//调整悬浮窗显示的停靠位置为左侧置顶
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;       
		
		// 以屏幕左上角为原点，设置x、y初始值，相对于gravity   
		wmParams.x = 0;   
		
		//获取存储Y轴坐标键值
		String y = context.getString(Helper.getResStr(context, "pt_user_floatWin_y"));
		if(y != null){
			// The resource text is parsed as a pixel offset from the top of the screen. The
			// fallback of 80 applies only when getString returns null.
			wmParams.y = Integer.parseInt(y);
		}else{
			//默认为顶部80像素
			wmParams.y = 80;
		}		
		//设置悬浮窗口长宽数据	
		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                         
		LayoutInflater inflater = LayoutInflater.from(getApplication());
		//获取浮动窗口视图所在布局
		mFloatLayout = (LinearLayout)inflater.inflate(Helper.getLayoutId(context , "pt_float_window"), null);
		//添加mFloatLayout   
		mWindowManager.addView(mFloatLayout, wmParams);

		//获取悬浮球按钮
		pt_float_btn = (Button)mFloatLayout.findViewById(Helper.getResId(context, "pt_float_btn"));
		pt_float_btn.setVisibility(View.VISIBLE);		
		pt_linearLeft = (LinearLayout)mFloatLayout.findViewById(Helper.getResId(context, "pt_linearLeft"));
		pt_linearRight = (LinearLayout)mFloatLayout.findViewById(Helper.getResId(context, "pt_linearRight"));
		// Measuring with UNSPECIFIED specs gives the button a measured size before any layout
		// pass, which the drag code needs to center the button under the finger.
		mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0,   
		                 View.MeasureSpec.UNSPECIFIED), View.MeasureSpec   
		                 .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));		
		
		//设置悬浮球监听触摸事件
		pt_float_btn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
		          //按下   
		        case MotionEvent.ACTION_DOWN:   
		        	LogUtil.i(TAG,"按下");
		        	startX = event.getRawX();
		        	startY = event.getRawY();
		        	LogUtil.i(TAG,"按下RawY:"+startY);
		        	LogUtil.i(TAG,"按下RawX："+startX);
		            break;   
		          //移动   
		        case MotionEvent.ACTION_MOVE: 		
		        	LogUtil.i(TAG,"移动");
		        	float toX= event.getRawX();
		        	float toY =  event.getRawY();
		        	
		        	//当浮动球移动超过一定距离时，执行移动
		        	double  move_y_fabs_v = startY - toY;
		        	double  move_x_fabs_v = startX - toX;
		        	// Movements within 8 pixels on both axes are ignored. Example: a press at
		        	// (100,200) followed by a move to (105,203) gives differences of 5 and 3, so
		        	// nothing moves; a move to (110,200) gives 10 and the window moves.
		        	if(Math.abs(move_x_fabs_v)>8||Math.abs(move_y_fabs_v)>8){		        		
		        		 // Centers the button under the finger and raises it by 20 pixels.
		        		 // Example: a touch at (300,500) with a 60x60 button gives x=270 and
		        		 // y=450.
		        		 wmParams.x = (int) (event.getRawX() - pt_float_btn.getMeasuredWidth() / 2);   
		                 wmParams.y =   (int) (event.getRawY() - pt_float_btn.getMeasuredHeight() / 2 - 20.0F); 

		                 mWindowManager.updateViewLayout(mFloatLayout, wmParams);
		        	}
		            break;   
		          //抬起   
		        case MotionEvent.ACTION_UP:
		        	float toX1= event.getRawX();
		        	LogUtil.i(TAG,"起来RawY:"+event.getRawY());
		        	LogUtil.i(TAG,"起来RawX："+event.getRawX());
		        	float toY1 =  event.getRawY();
		        	 double  move_x_fabs =startX - toX1;
		  		    double  move_y_fabs = startY - toY1;
		  		    
		  		    LogUtil.i(TAG,"绝对值Y:"+move_y_fabs);
		  		    LogUtil.i(TAG,"绝对值X："+move_x_fabs);
		  		    /**
		  		     * 处理点击悬浮球事件
		  		     */
		  		  if((Math.abs(move_y_fabs)<=5)&&(Math.abs(move_x_fabs)<=3)){
		  			 Intent intent = new Intent();
		  			 intent.setClass(context, PTGetUserInfoActivity.class);
		  			 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		  			 context.startActivity(intent);
		  			 
		  			 PTGameSDK pTGameSDK = PTGameSDK.getInstance();
		  			 pTGameSDK.stopFloatServer();

		  		  }else{	
		  			  
		  			LogUtil.i(TAG,"超过范围");
		  			//当指针超过悬浮球的范围，抬起停靠到  左侧 / 右侧
		        	if (wmParams.x <= Max_X / 2) { // 如果x轴坐标在屏幕左边  
		                   wmParams.x = 0;   
		              }else {   
		                wmParams.x = Max_X;   
		               }  
		           //根据矩形移动到边缘  
		           mWindowManager.updateViewLayout(mFloatLayout, wmParams);
		  		  }
		         
		            break;   
		        }
				
				// Returning false leaves the event unconsumed, so the view's own handling,
				// including the empty click listener below, still receives it.
				return false;
			}
		});

		pt_float_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				 
			}
		});		
	}
	

	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.e(TAG, "停止服务");
		pt_float_btn.setVisibility(View.GONE);
		// Removing the overlay from the WindowManager is what takes the button off the screen once
		// the service stops.
		if (mFloatLayout != null){         
			mWindowManager.removeView(mFloatLayout);             
		}
	}
	

	public void onConfigurationChanged(Configuration newConfig) {
	 super.onConfigurationChanged(newConfig);
	 LogUtil.i("--Main--", "onConfigurationChanged");
         
	 switch (newConfig.orientation) {
	 case Configuration.ORIENTATION_LANDSCAPE:
		
		break;
	 case Configuration.ORIENTATION_PORTRAIT:
			
		break;
	 }
	 
	 //服务横竖转换
	 Intent intent = new Intent(FloatWindowService.this,FloatWindowService.class); 
	 // Stopping and then starting the service destroys the current overlay and runs onCreate
	 // again, which re-reads the screen size for the new orientation.
	 stopService(intent);
	 startService(intent);
	 
	}
	
	
}
