/*
 * Hosts every screen in one container and keeps the chosen mode and level that the menu and game
 * fragments read back. startMenu and startGame replace the container's fragment, while
 * showGameOver adds a single reused GameOverFragment on top of the game and hideGameOver removes
 * it, so a hide must follow a show. An interstitial ad is loaded at creation and requested again
 * after each game over, and is shown on every third game over if it has loaded.
 */
package pt.evtatia.nback;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends ActionBarActivity {

	/**
	 * Level written by MenuFragment and read by DualNBackFragment when it is created and by the
	 * game-over title.
	 */
	private int N = 1;
	/**
	 * startGame matches only "Simple" or "Dual"; any other value leaves the container unchanged.
	 */
	private String NBackMode = "Simple";
	
	public int getN() {
		return N;
	}

	public void setN(int n) {
		N = n;
	}

	public String getNBackMode() {
		return NBackMode;
	}

	public void setNBackMode(String NBackMode) {
		this.NBackMode = NBackMode;
	}

	/**
	 * Game overs since the last ad attempt; reset to 0 on reaching 3.
	 */
	public int gameOvers = 0;
	/**
	 * Created once in onCreate and reused; each showGameOver gives it fresh arguments.
	 */
	private Fragment gameOverFragment;
	private InterstitialAd mInterstitial;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		log("MainActivity onCreate");
		
		// prevent the screen from turning off while our games are active
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// make layout (which is empty) active
		setContentView(R.layout.activity_main);

		// display menu
		startMenu();
		
		// initiate overlay screen in case we need it
		gameOverFragment = new GameOverFragment();

		//Create the interstitial.
	    mInterstitial = new InterstitialAd(this);
	    mInterstitial.setAdUnitId(getString(R.string.interstitial_ad_id));
	    // Begin loading your interstitial.
	    requestInterstitial();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			case R.id.actionbar_rate: {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=pt.evtatia.memorynback"));
				startActivity(intent);
				break;
			}
			// Returning false lets the framework handle items not matched here.
			default: {
				handled = false;
				break;
			}
		}
		return handled;
	}
	
	public void startGame () {
		if (NBackMode.equals("Simple")) {
			FragmentManager FM;
			FM = getSupportFragmentManager ();
		
			Fragment mNBackFragment = new NBackFragment();
			FM.beginTransaction().replace(R.id.fragmentContainer, mNBackFragment).commit();
		} else 	if (NBackMode.equals("Dual")) {
			FragmentManager FM;
			FM = getSupportFragmentManager ();
		
			Fragment mDualNBackFragment = new DualNBackFragment();
			FM.beginTransaction().replace(R.id.fragmentContainer, mDualNBackFragment).commit();
		}
	}
	
	public void startMenu () {
		FragmentManager FM;
		FM = getSupportFragmentManager ();
		
		Fragment mMenuFragment = new MenuFragment ();	
		FM.beginTransaction().replace(R.id.fragmentContainer, mMenuFragment).commit();
	}
	
	public void showGameOver (int score, int bestScore) {

		gameOvers += 1;
		// every 3rd game over game we'll display an ad
		if (gameOvers >= 3) {
			displayInterstitial();
			gameOvers = 0;
		}

		FragmentManager FM;
		FM = getSupportFragmentManager ();

		// Pass the current scores to the fragment
		Bundle args = new Bundle ();
		args.putInt("score", score);
		args.putInt("bestScore", bestScore);
		gameOverFragment.setArguments(args);

		// Added rather than replaced so the game screen stays beneath; retry then replaces the
		// whole container.
		FM.beginTransaction().add(R.id.fragmentContainer, gameOverFragment).commit();
		
		// request a new interstitial Ad
		requestInterstitial();

	}
	
	public void hideGameOver () {		
		FragmentManager FM;
		FM = getSupportFragmentManager ();
		FM.beginTransaction().remove(gameOverFragment).commit();
	}
	
	public void requestInterstitial () {

		// Create ad request.
	    AdRequest interstitialAdRequest = new AdRequest.Builder().build();

	    // Begin loading your interstitial.
	    mInterstitial.loadAd(interstitialAdRequest);
	}
	
	public void displayInterstitial() {
		// If no ad has loaded yet, nothing is shown.
		if (mInterstitial.isLoaded()) {
			mInterstitial.show();
		}
	}

	public void log (String msg) {
		Log.d("pt.evtatia.nback", msg);
	}
}
