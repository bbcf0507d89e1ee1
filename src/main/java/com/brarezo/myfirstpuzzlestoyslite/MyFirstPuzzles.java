/*
 * Runs the game as an activity. It builds the intro, menu and puzzle screens into the screen
 * switcher and wires their listeners so that taps move between screens. Menu index -1 opens the
 * website, -2 opens the full version in the market, and any other index selects a puzzle. A shake
 * resets the puzzle or the menu, depending on which one is showing. Puzzle completion is kept in
 * the activity's private preferences: it is restored at creation and saved on each completion and
 * in onStop.
 */
package com.brarezo.myfirstpuzzlestoyslite;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.List;

/**
 * The main Activity class for the game
 * 
 */
public class MyFirstPuzzles extends Activity {
	private static final boolean INTERNAL_MORE_GAMES=false;
	
	/** Fuhu build? */
    private static final boolean FUHU = false;

	/**
	 * Screen indexes into the switcher's array. They must match the order in which onCreate builds
	 * that array: intro 0, menu 1, puzzle 2.
	 */
	private static final int PUZZLE_IDX = 2;

	private static final int MENU_IDX = 1;

	/** The Intro screen */
	private IntroScreen m_intro;
	/** The reference to the menu screen, if already made */
	private MenuScreen m_menu;
	/** The reference to the puzzle screen, if already made */
	private PuzzleScreen m_puzzle;
	/** The tool manager for the shake gesture */
	private ShakeHandler m_shakeHandler;
	
	/**
	 * Sound id from SoundManager.load. It is played on every button or key press and unloaded in
	 * onDestroy.
	 */
	private int m_buttonClickedSnd;

	/** The more games WebView */
	private WebView mMore;
	/** The handler that changes the visibility of the more games WebView */
	private Handler mMoreHandler;
	/** The progress bar shown when laoding the more-games screen */
	private ProgressBar mLoading;

	/**
	 * The layout view that holds the screens and draws whichever one is current.
	 */
	private ScreenSwitcher m_switcher;
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main);
		
		m_buttonClickedSnd = SoundManager.load(
				getApplicationContext(), R.raw.button);
		
		m_switcher = findViewById(R.id.switcher);
		
		// The "more free games" web view
		mMore = findViewById(R.id.more);
	    mLoading = findViewById(R.id.loading);
        final WebViewClient cl = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				
				// Market website links are rewritten to a market: URI and handed to an installed
				// app. Returning true stops the web view from loading the page itself.
				if (uri.getHost().equals("market.android.com")) {
					final String app = uri.getQueryParameter("id");
					Intent i = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + app));
					List<ResolveInfo> l = getPackageManager().queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
					// The activity starts only if some app resolves the intent. Otherwise a toast
					// is shown.
					if (l.size() > 0) {
						startActivity(i);
					} else {
						Toast.makeText(MyFirstPuzzles.this, R.string.marketNotFound, 1000).show();
					}
					return true;
				}
				
				// Every other link loads inside the web view.
				return false;
			}

			/* (non-Javadoc)
	 * @see android.webkit.WebViewClient#onPageStarted(android.webkit.WebView, java.lang.String, android.graphics.Bitmap)
	 */
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		mLoading.setVisibility(View.VISIBLE);
	}

	/* (non-Javadoc)
	 * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView, java.lang.String)
	 */
	@Override
	public void onPageFinished(WebView view, String url) {
		mLoading.setVisibility(View.INVISIBLE);
	}
		};
		
		mMore.setInitialScale(1);
		mMore.setWebViewClient(cl);
		// Visibility changes go through this handler, which runs on the thread that created it. A
		// "viz" of VISIBLE also reloads the site before the view is shown.
		mMoreHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int viz = msg.getData().getInt("viz");
				
				if (viz == View.VISIBLE) {
					mMore.loadUrl(getString(R.string.website_uri));
				}
				mMore.setVisibility(viz);
			}
		};
		
		try {
			// The array initializer also stores each screen in its own field, in the order
			// MENU_IDX and PUZZLE_IDX expect. A constructor failure is only logged.
			m_switcher.mScreens = new Screen[] {
					m_intro = new IntroScreen(m_switcher),
					m_menu = new MenuScreen(m_switcher),
					m_puzzle = new PuzzleScreen(m_switcher)
			};
		} catch (Exception e) {
			Log.e(getClass().getName(), "Could not load screen", e);
		} 
		
		m_shakeHandler = new ShakeHandler() {
			@Override
			protected void onShake() {
				Screen view = m_switcher.getCurrentScreen();
				if (view == m_puzzle) {
					m_puzzle.reset();
				}
				
				if (view == m_menu) {
					m_menu.reset();
				}
			}
		};
		
		// To be displayed at init time
		m_intro.setListener(new IntroScreen.ButtonClickedListener() {
			@Override
			public void onButtonClicked() {
				SoundManager.play(m_buttonClickedSnd);
				changeScreen(MENU_IDX);				
			}
		});
		
		m_puzzle.setListener(new PuzzleScreen.PuzzleStatusListener() {
			@Override
			public void onPuzzleCompleted() {
				// The puzzle id doubles as the menu item index. State is saved right away rather
				// than only in onStop.
				m_menu.setCompleted(m_puzzle.getPuzzleId());
				m_menu.saveState(getPreferences(MODE_PRIVATE));
			}
			
			@Override
			public void onPieceLocked(int idx) {
			};
			
			@Override
			public void onBackPressed() {
				SoundManager.play(m_buttonClickedSnd);
				changeScreen(MENU_IDX);
			}
		});
		
		m_menu.setListener(new MenuScreen.MenuListener() {
			@Override
			public void onMenuItemActivated(int itemIdx) {
				SoundManager.play(m_buttonClickedSnd);
				
				if(itemIdx == -1) {
					showMoreGames();
				} else if(itemIdx == -2) {
					//open market
					Intent i = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + getString(R.string.full_app)));
					List<ResolveInfo> l = getPackageManager().queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
					if (l.size() > 0) {
						startActivity(i);
					} else {
						Toast.makeText(MyFirstPuzzles.this, R.string.marketNotFound, 1000).show();
					}
				} else {
					selectPuzzle(itemIdx);
				}
			}
		});		
		// The menu is marked for redraw, so restored completions show on its next draw.
		m_menu.restoreState(getPreferences(MODE_PRIVATE));		
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		try {
			// Devices without shake support throw here. The exception is logged, and the game runs
			// without shake reset.
			m_shakeHandler.resume(this);
		} catch (UnsupportedOperationException ex) {
			Log.w(getClass().getName(), "Shake not supported", ex);
		}
		super.onResume();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		m_shakeHandler.pause(this);
		super.onPause();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		m_menu.saveState(getPreferences(MODE_PRIVATE));
		super.onStop();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		SoundManager.unload(m_buttonClickedSnd);
		super.onDestroy();
		try {
			// Any failure while releasing screen bitmaps is only printed, so teardown still
			// completes.
			m_switcher.release();
		} catch (Throwable t) {
			t.printStackTrace();		
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the switcher animates, keys are reported unhandled and skip both the sound and
		// super.onKeyDown.
		if (m_switcher.isAnimating()) {
			return false;
		}
		
		// The click sound plays for every key that gets here, including keys passed on to super.
		SoundManager.play(m_buttonClickedSnd);
		
		// A repeat count of 0 makes a held back key act only once. The open web view is closed
		// first, then a puzzle returns to the menu.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (mMore.getVisibility() == View.VISIBLE) {
				hideMoreGames();
				return true;
			}
			if (m_switcher.getCurrentScreen() == m_puzzle) {
				changeScreen(MENU_IDX);
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	private void changeScreen(int screenIdx) {
		m_switcher.switchScreen(screenIdx);
	}

	private void selectPuzzle(int puzzleID) {
		try {
			// The intro is released the first time a puzzle is selected. Nulling the field keeps
			// it from being released twice.
			if (m_intro != null) {
				// Get rid of the intro here
				m_intro.release();
				m_intro = null;
			}
			m_puzzle.setPuzzle(puzzleID);
			changeScreen(PUZZLE_IDX);
		} catch (final Exception ex) {
			Log.e(getClass().getName(), "Could not select puzzle", ex);
			// If setPuzzle throws, the player is sent back to the menu.
			changeScreen(MENU_IDX);
		}
	}
	
	
	/**
	 * This uses the same handler as showing, with GONE, so the view change runs on the handler's
	 * thread.
	 */
	private void hideMoreGames() {
		Message msg = mMoreHandler.obtainMessage();
		msg.getData().putInt("viz", View.GONE);
		mMoreHandler.sendMessage(msg);
	}

	/**
	 * The website opens through a view intent in another app, not in the web view.
	 */
	private void showMoreGames() {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.website_uri))));
	}	
}
