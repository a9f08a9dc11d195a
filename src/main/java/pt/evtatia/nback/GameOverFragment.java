/*
 * Shows the final and best score once a game ends and offers two ways out. onCreate reads "score"
 * and "bestScore" from the arguments that MainActivity.showGameOver sets, with 0 for a missing
 * key. onCreateView builds the title from the activity's current mode and N. Both buttons first
 * ask the activity to remove this overlay, then either load the menu or start a new game with the
 * same mode and level.
 */
package pt.evtatia.nback;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class GameOverFragment extends Fragment {

	// Attributes of a score
	int score;
	int bestscore;
	
	// widgets that will hold the scores
	TextView scoreWidget;
	TextView bestScoreWidget;
	TextView titleWidget;

	// buttons
	Button menuButton;
	Button retryButton;

	public GameOverFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		log("onCreate");

		// fetch the scores that were passed to this fragment
		score = getArguments().getInt("score",0);
		// The key is "bestScore" in camel case, matching what showGameOver puts; any other
		// spelling silently reads 0.
		bestscore = getArguments().getInt("bestScore",0);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		log("MenuFragment onCreateView");
		View v = inflater.inflate(R.layout.fragment_gameover, parent, false);

		// text
		titleWidget = (TextView) v.findViewById(R.id.fragment_gameover_gametype);
		scoreWidget = (TextView) v.findViewById(R.id.fragment_gameover_score);
		bestScoreWidget = (TextView) v.findViewById(R.id.fragment_gameover_bestscore);
		scoreWidget.setText("Score: "+score);		
		bestScoreWidget.setText("Best Score: "+bestscore);
		// For example, mode "Dual" with N = 3 gives "Dual 3-Back", read when the view is built.
		titleWidget.setText(((MainActivity) getActivity()).getNBackMode() + " "+((MainActivity) getActivity()).getN()+"-Back");		

		// menu button
		menuButton = (Button) v.findViewById(R.id.fragment_gameover_menubutton);
		menuButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((MainActivity) getActivity()).hideGameOver ();
				((MainActivity) getActivity()).startMenu ();
			}
		});

		// retry button
		retryButton = (Button) v.findViewById(R.id.fragment_gameover_retrybutton);
		retryButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((MainActivity) getActivity()).hideGameOver ();
				((MainActivity) getActivity()).startGame ();
			}
		});
		
		return v;
	}

	public void log (String msg) {
		Log.d(getString(R.string.app_name), msg);
	}
}
