package pt.evtatia.nback;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Dual N-back game. Each tick lights one of nine cells in one of four colors, and the player taps
 * the cell or color button when the current one matches the one N ticks back. Tapping on a
 * non-match ends the game, and so does leaving a match untapped until the next tick.
 */
public class DualNBackFragment extends Fragment {

	// attributes from the previous screen
	private int N; // level of difficulty: 1 through 10
							
	// control variables
	private boolean tappedCell;
	/**
	 * Both flags are cleared at every tick, so each match can score only once per tick.
	 */
	private boolean tappedColor;

	// attributes of the game's score
	private int score;
	private int bestscore;

	// where we'll save the squares and their colors in order
	private ArrayList<ImageView> cellSequence; 
	private ArrayList<Integer> colorSequence; 
	String[] mAlphabet = { "A", "B", "C" }; 
	
	// attributes of the game itself
	private int[] colors;
	private int gameOverNumber = 0;
	private ImageButton cellButton;
	private ImageButton colorButton;
	
	// widgets for the "Start Game" overlay
	private LinearLayout startGameLayout;
	private TextView startGameInfo;
	private Button startGameButton;

	// widgets from the actual game
	private TextView scoreWidget;
	private ImageView[][] grid;
	
	// attributes that control the speed of the game
	private long MILLIS_BETWEEN_TICKS = 2000;
	private int cellDefaultColor;
	private int cellActiveColor;
	
	// initialize some attributes
	public DualNBackFragment() {
		super();
		cellSequence = new ArrayList<ImageView>();
		colorSequence = new ArrayList<Integer>();
		tappedCell = false;
		MILLIS_BETWEEN_TICKS = 2000;
		gameOverNumber = 0;
		cellDefaultColor = 0xFF2196F3;
		cellActiveColor = 0xFF1565C0;
	}

	// handler and callback we will use for
	// updating the UI
	private Handler mHandler = new Handler(); 
	/**
	 * Posted 1500 ms after each tick, so a lit cell stays visible for 1.5 s of the 2 s tick.
	 * stopGame removes only mTick, so one pending reset can still run after the game ends.
	 */
	private Runnable resetUI = new Runnable() {
		// reset the UI to the default cell color
		public void run () {
			resetGrid();
		}
	};
	
	// handler and callback we will use for
	// selecting and highlighting tiles
	private Runnable mTick = new Runnable() {
		// The reset and the next tick are posted before gameTick runs. A gameOver inside gameTick
		// calls stopGame, and its removeCallbacks can only cancel a tick that is already queued.
		public void run () {

			log ("running mtick");

			// turn off cells that are on
			mHandler.postDelayed(resetUI, 1500);

			// schedule the next event
			mHandler.postDelayed(this, MILLIS_BETWEEN_TICKS);
			log ("starting gametick");
			gameTick();
		}
	};

	
	/**
	 * N must be read before loadBestScore, because the preference key includes N. The host
	 * activity must be a MainActivity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		log("onCreate");

		// get some data from the currently active MainActivity
		N = ((MainActivity) getActivity()).getN();

		// load our previously saved bestscore
		bestscore = loadBestScore ();
		
		// initialize the colors we will use for our squares
		colors = new int[4];
		// Opaque ARGB values. activateCell picks one with floor(random*4), which gives an index
		// from 0 to 3.
		colors[0] = 0xFFF44336; // red
		colors[1] = 0xFF9C27B0; // purple
		colors[2] = 0xFF1565C0; // blue
		colors[3]= 0xFFFFC107; // amber
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		
		log("onCreateView");
		
		// inflate the layout of this screen
		View v = inflater.inflate(R.layout.fragment_dualnback, parent, false);
		return v;
	}
	
	@Override
	public void onViewCreated(final View v, Bundle savedInstanceState) {
		
		// the overlay's layout, the "Game Start X-Back" text, and its button
		startGameLayout = (LinearLayout) v.findViewById(R.id.fragment_dualnback_startgame_overlay);
		startGameInfo = (TextView) v.findViewById(R.id.fragment_dualnback_startgame_gametype);
		startGameInfo.setText("Dual "+N+"-back");
		startGameButton = (Button) v.findViewById(R.id.fragment_dualnback_startgame_startbutton);

		// set the button click action
		startGameButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// on click, remove the overlay
				startGameLayout.setVisibility(View.GONE);

				// then start the game
				startGame ();
							
			}
		});

		// initialize our score Widget
		scoreWidget = (TextView) v.findViewById(R.id.fragment_dualnback_score);
		
		// the two buttons "Tap" and "Color", and their "onClick" methods
		colorButton = (ImageButton) v.findViewById(R.id.fragment_dualnback_colorbutton);
		colorButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tapColorButton ();
			}
		});
		cellButton = (ImageButton) v.findViewById(R.id.fragment_dualnback_cellbutton);
		cellButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				tapCellButton ();
			}
		});

		//initialize the grid[][] array of ImageViews
		grid = new ImageView [3][3];
			
		// wire all the ImageViews to our grid elements
    	LinearLayout layoutgrid = (LinearLayout)v.findViewById(R.id.fragment_dualnback_grid);
    	// Each child of the grid layout must be a LinearLayout row of ImageViews. More than three
    	// rows or columns overflows the array, and fewer leaves null cells that resetGrid would
    	// dereference.
    	for (int i=0; i<layoutgrid.getChildCount(); i++) {
    		LinearLayout row = (LinearLayout)layoutgrid.getChildAt(i);
    		for (int j=0; j<row.getChildCount(); j++) {
    			log ("Wire Grid: i="+i+" j="+j);
    			grid[i][j] = (ImageView)row.getChildAt(j);
    		}
    	}
	}

	/**
	 * Ticks stop when the fragment leaves the screen; onResume does not start them again.
	 */
	@Override
	public void onPause() {
		super.onPause();
		log("onPause");
		stopGame ();
	}

	@Override
	public void onResume() {
		super.onResume();
		log("onResume");
	}
	
	@Override
	public void onDestroy () {
		log("onDestroy");
		super.onDestroy ();
	}
	
	/**
	 * Assumes all nine cells were wired in onViewCreated.
	 */
	private void resetGrid () {

		for (int i=0; i<3; i++) {
			for (int j=0; j<3; j++) {
				grid[i][j].setBackgroundColor(cellDefaultColor);
			}
		}
	}
 	
	/**
	 * random*4 <= 1 holds about 25% of the time. A forced repeat needs at least N earlier cells.
	 * Colors are always drawn independently, so a color match comes up about one time in four.
	 */
	private void activateCell () {

		// about one chance in four (once there are enough cells)
		// of repeating the cell from N ticks back
		if (Math.random()*4 <= 1 && cellSequence.size() >= N) {
			
			// The new entry lands at index size, so copying index size-N makes it exactly N back.
			// For example, with N=2 and five entries, index 3 is copied to index 5.
			cellSequence.add(cellSequence.get(cellSequence.size()-N));
			
		// if not, activate a new cell randomly
		} else {
			int row = (int) Math.floor(Math.random()*3);
			int column = (int) Math.floor(Math.random()*3);
			cellSequence.add(grid[row][column]);
		}
		
		// randomly select a color (from our pre-defined ones)
		// and save it to our sequence of colors
		int randomColor = (int) Math.floor(Math.random()*4);
		colorSequence.add(colors[randomColor]);

		// activate the selected cell
		cellSequence.get(cellSequence.size()-1).setBackgroundColor(colors[randomColor]);
	}
	
	/**
	 * Compares the newest cell with index size-(N+1), which is exactly N positions earlier, so it
	 * needs more than N entries. Cells are the same ImageView objects, so equals matches identity.
	 * A new record is saved at once.
	 */
	private void tapCellButton () {
		if (cellSequence.size() > N) {
			if (cellSequence.get(cellSequence.size()-1).equals(cellSequence.get(cellSequence.size()-(N+1)))) {
				log("right catch!");
				if (!tappedCell) {
					tappedCell = true;
					score++;
					scoreWidget.setText(String.valueOf(score));
					if (score > bestscore) {
						bestscore = score;
						saveBestScore (score);
					}
				}
			} else {
				log ("wrong catch");
				if (!tappedCell) {
					// tapping on a non-match ends the game
					gameOver ();
				}
			}
		}
	}

	/**
	 * The colors are boxed Integers, so equals compares their values, where == could compare
	 * references.
	 */
	private void tapColorButton () {
		if (colorSequence.size() > N) {
			if (colorSequence.get(colorSequence.size()-1).equals(colorSequence.get(colorSequence.size()-(N+1)))) {
				log("right catch!");
				if (!tappedColor) {
					tappedColor = true;
					score++;
					scoreWidget.setText(String.valueOf(score));
					if (score > bestscore) {
						bestscore = score;
						saveBestScore (score);
					}
				}
			} else {
				log ("wrong catch");
				if (!tappedColor) {
					// tapping on a non-match ends the game
					gameOver ();
				}
			}
		} 
	}

	/**
	 * mTick.run() plays the first tick immediately instead of after a delay.
	 */
	public void startGame () {
		log("startGame");

		// reset the displayed score
		scoreWidget.setText("0");

		// reset the grid of squares and clear all sequences
		resetGrid () ;
		cellSequence.clear();
		colorSequence.clear();
		score = 0;

		// clear the tap flags
		tappedCell = false;
		tappedColor = false;
		
		// starts the game loop of highlighting squares
		// until the tick is cancelled
		mTick.run();
	}

	public void stopGame () {
		log("stopGame");
		mHandler.removeCallbacks(mTick);
	}

	
	
	
	
	/**
	 * Runs before the new cell is added, so the last entry is the one shown during the tick that
	 * is ending. If that entry was a match nobody tapped, the game ends.
	 */
	public void gameTick () {
		log ("gameTick");
		
		if (cellSequence.size() > N) {
			if (cellSequence.get(cellSequence.size()-1).equals(cellSequence.get(cellSequence.size()-N-1))) {
				if (!tappedCell) {
					gameOver ();
				}
			}
		}

		if (colorSequence.size() > N) {
			if (colorSequence.get(colorSequence.size()-1).equals(colorSequence.get(colorSequence.size()-N-1))) {
				if (!tappedColor) {
					gameOver ();
				}
			}
		}


		// Cleared before the new cell appears, so taps count against the new one.
		tappedCell = false;
		tappedColor = false;
		resetGrid();
		activateCell ();
	}

	/**
	 * With the sequences cleared, later taps fail the size > N checks and do nothing.
	 */
	public void gameOver () {
		// stop the game, clear the sequences and call the
		// "showGameOver ()" method implemented in MainActivity
		stopGame ();
		cellSequence.clear();
		colorSequence.clear();
		((MainActivity) getActivity()).showGameOver (score, bestscore);
	}

	/**
	 * The key "bestscore_dual_"+N is the one MenuFragment reads from the same "BestScores" file.
	 */
	public void saveBestScore (int score) {
		log("load best scoreWidget.");

		SharedPreferences prefs = getActivity().getSharedPreferences("BestScores", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("bestscore_dual_"+Integer.toString(N), score);
		editor.commit();

	}
	
	/**
	 * Returns 0 when no score has been saved for this level.
	 */
	public int loadBestScore () {
		log ("save best scoreWidget");

		SharedPreferences prefs = getActivity().getSharedPreferences("BestScores", Context.MODE_PRIVATE);
		return prefs.getInt("bestscore_dual_"+Integer.toString(N), 0);
	}
	
	public void log (String msg) {
		Log.d(getString(R.string.app_name), msg);
	}

	public void testMsg (String msg) {
		
		// auxiliary function for toast messages (on screen)
		Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
	}
}
