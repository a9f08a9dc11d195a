/*
 * Runs a timed N-back game on a 3x3 grid of cells. The start button hides the overlay and calls
 * startGame, which clears the state and runs mTick. mTick reposts itself on mHandler every tick
 * and calls gameTick, which ends the game if a match went untapped and then lights a new cell
 * through activateCell. Taps go to tapCellButton, which compares the newest cell with the one N
 * ticks back. The best score for each N is kept in SharedPreferences, and onPause stops the tick
 * loop.
 */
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
 * Runs one N-back game. Each tick lights one cell of a 3x3 grid, and the player taps cellButton
 * when that cell is the same as the one lit N ticks earlier.
 */
public class NBackFragment extends Fragment
{
	/**
	 * One entry per tick, holding the lit cell view itself; matches are found by comparing these
	 * entries with equals.
	 */
	private ArrayList<ImageView> sequence = new ArrayList<ImageView>();
	private ImageButton cellButton;
	private TextView scoreWidget;
	private LinearLayout startGameLayout;
	private Button startGameButton;
	private TextView startGameInfo;
	
	private ImageView[][] grid;
	
	private int N;
	private int score;
	private int cellDefaultColor = 0xff2196f3;
	private int cellActiveColor = 0xff1565c0;
	private int gameOverNumber = 0;
	private int bestscore;
	
	/**
	 * Set by the first correct tap in a tick and cleared by gameTick, so a match scores only once
	 * and gameTick does not end the game for it.
	 */
	private boolean tapped;
	
	/**
	 * Tick period in milliseconds; the lit cell is cleared 1250 ms into each tick.
	 */
	private long MILLIS_BETWEEN_TICKS = 1750;
	private Handler mHandler = new Handler();

	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		log("onCreate");
		// The host must be a MainActivity; N is read here because onViewCreated and the best-score
		// key both need it.
		N = ((MainActivity) getActivity()).getN();
		bestscore = loadBestScore();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState)
	{
		log("onCreateView");
		View v = inflater.inflate(R.layout.fragment_nback, parent, false);
		return v;
	}
	
	@Override
	public void onViewCreated(View v, Bundle savedInstanceState)
	{
		startGameLayout = (LinearLayout) v.findViewById(R.id.fragment_nback_startgame_overlay);
		startGameInfo = (TextView) v.findViewById(R.id.fragment_nback_startgame_gametype);
		startGameInfo.setText("Simple " + N + "-back");
		startGameButton = (Button) v.findViewById(R.id.fragment_nback_startgame_startbutton);
		
		startGameButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				startGameLayout.setVisibility(View.GONE);
				startGame();
			}
		});
		
		scoreWidget = (TextView) v.findViewById(R.id.fragment_nback_score);
		
		cellButton = (ImageButton) v.findViewById(R.id.fragment_nback_colorbutton);
		cellButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				tapCellButton();
			}
		});
		
		// initialize grid by finding all ImageViews in layout.
		// The layout must hold at most 3 rows of at most 3 cells, or the loop below overruns.
		// resetGrid() expects all 9 cells to be filled.
		grid = new ImageView[3][3];
		LinearLayout layoutgrid = (LinearLayout) v.findViewById(R.id.fragment_nback_grid);
		for (int i=0; i < layoutgrid.getChildCount(); i++)
		{
			LinearLayout row = (LinearLayout) layoutgrid.getChildAt(i);
			for (int j=0; j < row.getChildCount(); j++)
			{
				log("Wire Grid: i=" + i +" j=" + j);
				grid[i][j] = (ImageView) row.getChildAt(j);
			}
		}
	}
	
	
	@Override
	public void onPause()
	{
		super.onPause();
		log("onPause");
		stopGame();
	}
	

	@Override
	public void onResume()
	{
		super.onResume();
		log("onResume");
	}
	
	
	@Override
	public void onDestroy()
	{
		log("onDestroy");
		super.onDestroy();
	}
	
	private void resetGrid()
	{
		for (int i=0; i < 3; i++)
		{
        	for (int j=0; j < 3; j++)
        	{
        		grid[i][j].setBackgroundColor(cellDefaultColor);
        	}
        }
	}
	
	private void activateCell()
	{
		// About one tick in five repeats the cell from N ticks back, but only once there is that
		// much history. For example, with N=2 and size 3 it adds entry 1, which becomes index 3
		// and matches index 3-2. A random cell can also match by chance.
		if (Math.random() * 5 <= 1 && sequence.size() >= N)
		{
			sequence.add(sequence.get(sequence.size() - N));
		}
		else
		{
			int row = (int) Math.floor(Math.random() * 3);
	        int column = (int) Math.floor(Math.random() * 3);
	        sequence.add(grid[row][column]);
		}
        sequence.get(sequence.size() - 1).setBackgroundColor(cellActiveColor);
        
	}
	
	private void tapCellButton()
	{
		// An N-back comparison needs more than N entries; with N=2 and size 3, entry 2 is compared
		// with entry 0.
		if (sequence.size() > N)
		{
			if (sequence.get(sequence.size() - 1).equals(sequence.get(sequence.size() - (N+1))))
        	{
				log("right catch!");
				// Repeated taps on the same matching tick add nothing after the first.
				if (!tapped)
				{
					tapped = true;
					score++;
					scoreWidget.setText(String.valueOf(score));
					
					if (score > bestscore)
					{
						bestscore = score;
						saveBestScore(score);
					}
				}
        	}
        	else
        	{
        		log("wrong catch");
        		// A tap when the newest cell does not match its N-back cell ends the game.
        		if (!tapped)
        		{
        			gameOver();
        		}
        	}
		}
	}
	
	public void startGame()
	{
		log("startGame");
		scoreWidget.setText("0");
		resetGrid();
		sequence.clear();
		score = 0;
		// The first tick runs at once rather than after one period.
		mTick.run();
	}
	
	private Runnable mTick = new Runnable()
	{
		@Override
		public void run()
		{
			log("running mtick");
			
			// show the active cell for 1250ms, then clear the grid.
			Handler handler = new Handler();
			// This delayed clear is posted on a separate Handler, so the removeCallbacks call in
			// stopGame does not cancel it.
			handler.postDelayed(new Runnable()
			{
				public void run()
				{
					resetGrid();
				}
			}, 1250);
			
			
			// The next tick is posted before gameTick runs, so that a gameOver inside gameTick,
			// via stopGame, removes this pending post.
			mHandler.postDelayed(this, MILLIS_BETWEEN_TICKS);
			
			log("starting gametick");
			gameTick();
			
		}
	};
	
	public void stopGame()
	{
		log("stopGame");
		mHandler.removeCallbacks(mTick);
	}
	

	
	public void gameTick()
	{
		log("gameTick");
		// A match is still pending from the previous tick; if nobody tapped it before this tick,
		// the player missed it.
		if (sequence.size() > N && sequence.get(sequence.size() -1).equals(sequence.get(sequence.size() - N - 1)))
		{
			if (!tapped)
			{
				// doesn't look like the user tapped, so it's a fail.
				gameOver();
			}
		}
		// The flag is cleared before the new cell is lit, so it always refers to the current tick.
		tapped = false;
		resetGrid();
		activateCell();
	}
	
	public void gameOver()
	{
		stopGame();
		// With the sequence emptied, later taps fail the size check in tapCellButton and are
		// ignored.
		sequence.clear();
		
		((MainActivity) getActivity()).showGameOver(score, bestscore);
	}
	
	
	public void throwNew()
	{
		// stub
	}
	
	public void tapSplash()
	{
        // stub
	}
	
	String[] mAlphabet = {"A","B","C"};
	
	public String getSequence(int n)
	{
		return "";
		
	}
	
	/**
	 * Stored under a key that includes N, so each N-back level keeps its own best score; commit
	 * writes synchronously.
	 */
	public void saveBestScore(int score)
    {
		log("load best scoreWidget.");
        SharedPreferences prefs = getActivity().getSharedPreferences("BestScores", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("bestscore_single_" + Integer.toString(N), score);
        editor.commit();
    }
    
    /**
     * Returns 0 when no score has been saved yet for this N.
     */
    public int loadBestScore()
    {
    	log("save best scoreWidget");
    	SharedPreferences prefs = getActivity().getSharedPreferences("BestScores", Context.MODE_PRIVATE);
    	return prefs.getInt("bestscore_single_" + Integer.toString(N), 0);
    }
	
	public void log(String msg)
	{
		// getString needs the fragment to be attached to an activity.
		Log.d(getString(R.string.app_name), msg); 
	}
	
	public void testMsg(String msg)
	{
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}
	
}
