/*
 * Defines plain int constants: two request codes and one code for each achievement, plus a few
 * fixed strings. Each group takes its values from its own private counter by post-increment, so a
 * constant's value depends only on its place in the list. Nothing here checks or awards an
 * achievement. All values are set once, when the class initializes.
 */
package com.pririvan.ipl2012.KKR;

public class Achievements
{
	// Unique ID request
	private static int reqID = 1;
	/**
	 * Static initializers run in textual order, so ID_REQUEST gets the counter's start value 1 and
	 * POST_ON_WALL_REQUEST gets 2. The counter is left at 3.
	 */
	public static final int ID_REQUEST = reqID++ ;
	public static final int POST_ON_WALL_REQUEST = reqID++;
	
	// Volkswagen information view info
	public static final String VolkswagenInfo = "Start " +
			"playing IPL Cricket Fever on Android phone and get a chance to win " +
			"Volkswagen "+
			"Vento " +
			"Car.";
	
	public static final String igpostURL = "http://scores.game.example/android/post_achivement.php";
	
	public static final String redirectURL = "http://goo.gl/corys";
	
	// Achievements ID's
	private static int ACHIEVEMENTID = 0;
	
	/**
	 * ACHIEVEMENTID starts at 0, so ACHV_NONE is 0 and each later constant is one more than the
	 * line above it: ACHV_5_FOURS_MATCH is 1, ACHV_100_FOURS_MATCH is 7 and ACHV_4_FOURS_ROW is 8.
	 */
	public static final int ACHV_NONE = ACHIEVEMENTID++;
	public static final int ACHV_5_FOURS_MATCH = ACHIEVEMENTID++;
	public static final int ACHV_10_FOURS_MATCH = ACHIEVEMENTID++;
	public static final int ACHV_15_FOURS_MATCH = ACHIEVEMENTID++;
	public static final int ACHV_20_FOURS_MATCH = ACHIEVEMENTID++;
	public static final int ACHV_25_FOURS_MATCH = ACHIEVEMENTID++;
	public static final int ACHV_50_FOURS_MATCH = ACHIEVEMENTID++;
	public static final int ACHV_100_FOURS_MATCH = ACHIEVEMENTID++;
	public static final int ACHV_4_FOURS_ROW = ACHIEVEMENTID++;
	public static final int ACHV_ALL_FOURS_OVER = ACHIEVEMENTID++;
	public static final int ACHV_5_SIXES_MATCH = ACHIEVEMENTID++;
	public static final int ACHV_10_SIXES_MATCH = ACHIEVEMENTID++;
	public static final int ACHV_15_SIXES_MATCH = ACHIEVEMENTID++;
	public static final int ACHV_20_SIXES_MATCH = ACHIEVEMENTID++;
	public static final int ACHV_25_SIXES_MATCH = ACHIEVEMENTID++;
	public static final int ACHV_50_SIXES_MATCH = ACHIEVEMENTID++;
	public static final int ACHV_100_SIXES_MATCH = ACHIEVEMENTID++;
	public static final int ACHV_6_SIXES_ROW = ACHIEVEMENTID++;
	public static final int ACHV_ALL_SIXES_OVER = ACHIEVEMENTID++;
	/**
	 * Continuing the count, ACHV_ALL_SIXES_OVER is 18 and ACHV_6_FIRST_BALL is 19.
	 */
	public static final int ACHV_6_FIRST_BALL = ACHIEVEMENTID++;
	
	/**
	 * The run totals start here: ACHV_50_RUNS_MATCH is 20 and ACHV_1000_RUNS_MATCH is 30.
	 */
	public static final int ACHV_50_RUNS_MATCH = ACHIEVEMENTID++;
	public static final int ACHV_100_RUNS_MATCH = ACHIEVEMENTID++;
	public static final int ACHV_150_RUNS_MATCH = ACHIEVEMENTID++;
	public static final int ACHV_200_RUNS_MATCH = ACHIEVEMENTID++;
	public static final int ACHV_250_RUNS_MATCH = ACHIEVEMENTID++;
	public static final int ACHV_300_RUNS_MATCH = ACHIEVEMENTID++;
	public static final int ACHV_350_RUNS_MATCH = ACHIEVEMENTID++;
	public static final int ACHV_400_RUNS_MATCH = ACHIEVEMENTID++;
	public static final int ACHV_450_RUNS_MATCH = ACHIEVEMENTID++;
	public static final int ACHV_500_RUNS_MATCH = ACHIEVEMENTID++;
	public static final int ACHV_1000_RUNS_MATCH = ACHIEVEMENTID++;
	
	/**
	 * ACHV_RUNS_EVERY_BALL is 31, and the two fastest codes after it are 32 and 33.
	 */
	public static final int ACHV_RUNS_EVERY_BALL = ACHIEVEMENTID++;
	
	public static final int ACHV_FASTEST_50 = ACHIEVEMENTID++;
	public static final int ACHV_FASTEST_100 = ACHIEVEMENTID++;
	
	public static final int ACHV_HATTRICK = ACHIEVEMENTID++;
	
	public static final int ACHV_WICKETS_ROW = ACHIEVEMENTID++;
	public static final int ACHV_ALL_WICKETS_ROW = ACHIEVEMENTID++;

	public static final int ACHV_5_WICKETS_BOWLER = ACHIEVEMENTID++;
	public static final int ACHV_ALL_WICKETS_BOWLER = ACHIEVEMENTID++;
	
	public static final int ACHV_FIRST_BALL_WICKET = ACHIEVEMENTID++;
	
	public static final int ACHV_1_BATSMAN_DUCK = ACHIEVEMENTID++;
	public static final int ACHV_BATSMEN_DUCK = ACHIEVEMENTID++;
	public static final int ACHV_ALL_BATSMEN_DUCK = ACHIEVEMENTID++;
	
	public static final int ACHV_1_BATSMAN_RUNOUT = ACHIEVEMENTID++;
	public static final int ACHV_5_BATSMEN_RUNOUT = ACHIEVEMENTID++;
	
	public static final int ACHV_1_BATSMAN_LBW = ACHIEVEMENTID++;
	public static final int ACHV_5_BATSMEN_LBW = ACHIEVEMENTID++;
	
	public static final int ACHV_1_BATSMAN_BOWLED = ACHIEVEMENTID++;
	public static final int ACHV_5_BATSMEN_BOWLED = ACHIEVEMENTID++;
	
	public static final int ACHV_OVER_NO_EXTRAS = ACHIEVEMENTID++;
	
	public static final int ACHV_MATCH_NO_EXTRAS = ACHIEVEMENTID++;
	
	public static final int ACHV_MATCH_WIN_LOSE_NO_WICKETS = ACHIEVEMENTID++;
	
	public static final int ACHV_MATCH_WIN_TAKE_ALL_WICKETS = ACHIEVEMENTID++;
	
	public static final int ACHV_OVER_MAIDEN = ACHIEVEMENTID++;
	
	/**
	 * The last two codes are 54 and 55, so the 56 achievement codes fill 0 to 55 with no gaps.
	 * Inserting, removing or reordering any line above changes the value of every constant after
	 * it.
	 */
	public static final int ACHV_MATCH_FIRST_FOUR = ACHIEVEMENTID++;
	public static final int ACHV_MATCH_FIRST_SIX = ACHIEVEMENTID++;
	
}
