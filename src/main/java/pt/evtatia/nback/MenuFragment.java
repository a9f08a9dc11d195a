package pt.evtatia.nback;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Menu for choosing the mode and the level, showing the saved best score for the current choice.
 */
public class MenuFragment extends Fragment {

	TextView mNBackNumberPrevious;
	TextView mNBackNumberTextView;
	TextView mNBackNumberNext;
	
	ImageView NBackModeNext;
	TextView NBackModeTextView;
	ImageView NBackModePrevious;

	int N = 1;
	String NBackMode = "Simple";
	
	ImageView mPlay;
	TextView mBestScore;
	
	// array of integers that will keep track of
	// the best scores on the different levels
	private int[] bestscore_Simple;
	private int[] bestscore_Dual;
	
	public MenuFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		log("onCreate");

		// start from the mode and level last chosen, the ones that Play starts
		N = ((MainActivity) getActivity()).getN();
		NBackMode = ((MainActivity) getActivity()).getNBackMode();

		// load our previously saved scores, for levels 1 through 10
		SharedPreferences prefs = getActivity().getSharedPreferences("BestScores", Context.MODE_PRIVATE);

		// for every game type and level (values >0 , since there is no 0-back)
		bestscore_Simple = new int[11];
		// Size 11 lets N from 1 to 10 index the arrays directly. Slot 0 is read but never shown.
		bestscore_Dual = new int[11];
		
		for (int i=0; i<11; i++) {
			// Simple scores use the "bestscore_single_" prefix and dual scores use
			// "bestscore_dual_", both in the "BestScores" file that DualNBackFragment writes.
			bestscore_Simple[i]= prefs.getInt("bestscore_single_"+Integer.toString(i), 0);
		}
		for (int i=0; i<11; i++) {
			bestscore_Dual[i]= prefs.getInt("bestscore_dual_"+Integer.toString(i), 0);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		
		log("MenuFragment onCreateView");
		View v = inflater.inflate(R.layout.fragment_menu, parent, false);

		// select game mode
		NBackModeTextView = (TextView) v.findViewById(R.id.menu_nbackmode);
		NBackModeTextView.setText(NBackMode);
		NBackModePrevious= (ImageView) v.findViewById(R.id.menu_nbackmode_previous);
		// With two playable modes, previous and next both toggle between Simple and Dual.
		NBackModePrevious.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				switch (NBackMode) {
					case "Simple":
						setMode ("Dual");
						NBackModeTextView.setText(NBackMode);
						mBestScore.setText("BEST SCORE: " + bestscore_Dual[N]);
						break;
					case "Dual":
						setMode ("Simple");
						NBackModeTextView.setText(NBackMode);
						mBestScore.setText("BEST SCORE: " + bestscore_Simple[N]);
						break;
					case "Triple":
						NBackMode = "Dual";
						NBackModeTextView.setText(NBackMode);
				}
			}
		});
		NBackModeNext = (ImageView) v.findViewById(R.id.menu_nbackmode_next);
		NBackModeNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				switch (NBackMode) {
					case "Simple":
						setMode ("Dual");
						NBackModeTextView.setText(NBackMode);
						mBestScore.setText("BEST SCORE: " + bestscore_Dual[N]);
						break;
					case "Dual":
						setMode ("Simple");
						NBackModeTextView.setText(NBackMode);
						mBestScore.setText("BEST SCORE: " + bestscore_Simple[N]);
						break;
					case "Triple":
						NBackMode = "Simple";
						NBackModeTextView.setText(NBackMode);
				}

			}
		});

		// select the level to be played
		mNBackNumberPrevious = (TextView) v.findViewById(R.id.menu_nbacknumber_previous);
		mNBackNumberPrevious.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// set the level using 'setN()', maintaining values
				// within the correct boundaries 1 and 10
				if (N == 1) {
					N = 10;
				} else {
					N--;
				}
				mNBackNumberTextView.setText("N = "+N);
				// N is already updated here, so setN forwards the new value.
				setN (N);
				
				// finally, update the best score for the newly selected level
				int bestscore;
				// == works because NBackMode only ever holds string literals, and Java interns
				// those.
				if (NBackMode == "Simple") {
					bestscore = bestscore_Simple[N]; 
				} else {
					bestscore = bestscore_Dual[N];
				}
				mBestScore.setText("BEST SCORE: " + bestscore);
			}
		});

		// select the level to be played
		mNBackNumberNext = (TextView) v.findViewById(R.id.menu_nbacknumber_next);
		mNBackNumberNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// set the level using 'setN()', , maintaining values
				// within the correct boundaries 1 and 10
				if (N == 10) {
					N = 1;
				} else {
					N++;
				}
				mNBackNumberTextView.setText("N = "+N);
				setN (N);
				
				// finally, update the best score for the newly selected level
				int bestscore;
				if (NBackMode == "Simple") {
					bestscore = bestscore_Simple[N]; 
				} else {
					bestscore = bestscore_Dual[N];
				}
				mBestScore.setText("BEST SCORE: " + bestscore);
			}
		});
		
		// display widget the shows our currently selected level
		mNBackNumberTextView = (TextView) v.findViewById(R.id.menu_nbacknumber);
		mNBackNumberTextView.setText("N = "+N);

		// where we display our current best score for the selected level
		mBestScore = (TextView) v.findViewById(R.id.best_score);
		if (NBackMode == "Simple") {
			mBestScore.setText("BEST SCORE: "+Integer.toString(bestscore_Simple[N]));
		} else {
			mBestScore.setText("BEST SCORE: "+Integer.toString(bestscore_Dual[N]));
		}

		// the 'play button' and the action that is executed onClick
		mPlay = (ImageView) v.findViewById(R.id.menu_play);
		mPlay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((MainActivity) getActivity()).startGame ();
			}
		});
		
		return v;
	}
	
	/**
	 * Forwards the field before assigning n, so callers must set N first for the activity to get
	 * the new level.
	 */
	public void setN (int n) {

		// setter method that will update the value of N here in MenuFragment
		// and update it in MainActivity so it can be passed
		// on to the active framents of different game modes
		((MainActivity) getActivity()).setN(N);
		N = n;
	}

	/**
	 * Keeps this fragment and MainActivity in agreement, since the game fragments read the mode
	 * from the activity.
	 */
	public void setMode (String mode) {

		// setter method that will update the value of mode here in MenuFragment
		// and update it in MainActivity so it can be passed
		// on to the active framents to display the right game mode
		((MainActivity) getActivity()).setNBackMode(mode);
		NBackMode = mode;
	}
	
	public void log (String msg) {
		Log.d(getString(R.string.app_name), msg);
	}
}
