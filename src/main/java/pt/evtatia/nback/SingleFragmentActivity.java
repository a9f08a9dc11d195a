/*
 * Full-screen activity that hosts a new NBackFragment in its fragment container. onCreate asks for
 * no title bar and keeps the screen on while the activity is shown.
 */
package pt.evtatia.nback;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

public class SingleFragmentActivity extends FragmentActivity
{
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		log("MainActivity onCreate");
		// requestWindowFeature must be called before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_main);
		
		startNBack();
	}
	
	
	public void startNBack()
	{
		FragmentManager FM = getSupportFragmentManager();
		Fragment fragment= new NBackFragment();
		// replace swaps out any fragment already in the container, so each onCreate leaves exactly
		// one NBackFragment there.
		FM.beginTransaction().replace(R.id.fragmentContainer, fragment).commit();
	}
	
	
	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
		public void onResume()
		{
			super.onResume();
		}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	
	public void log(String msg)
	{
		Log.d("pt.evtatia.memorious", msg); 
	}

}
