/*
 * Bridges a native game engine to Google Play Games Services: static JNI_ methods called from
 * native code start sign-in, leaderboard, achievement, snapshot cloud-save and auth-token work,
 * and results go back through the native* callbacks. All state lives in static fields shared by
 * every call: the constructor and onCreate set m_parent, m_instance and mHelper, so they must run
 * before any JNI_ method. Leaderboard loads are queued in mLBList and issued one at a time, each
 * onResult removing the finished head and issuing the next. Cloud load and save run on background
 * threads guarded by flags, and a save is refused until a load attempt has ended. JNI_getSignToken
 * blocks on a latch that the token task, the permission callback or a failure path counts down.
 */
package org.cocos2dx.lib.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.evromex.badland2.PermissionChecker;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class Cocos2dxSocialGooglePlay implements Cocos2dxSocial, GooglePlayGameHelper.GameHelperListener, 
		  ResultCallback<Leaderboards.LoadScoresResult>
{	

	/**
	 * Bit flags for the helper's client mask; CLIENT_ALL is 1 | 2 = 3.
	 */
	public static final int CLIENT_GAMES = 1;
	public static final int CLIENT_PLUS = 2;
	public static final int CLIENT_ALL = CLIENT_GAMES | CLIENT_PLUS;

	/**
	 * Request codes for startActivityForResult; REQUEST_LEADERBOARD is also reused for the
	 * auth-recovery intent in doSetToken.
	 */
	static final int REQUEST_LEADERBOARD = 1;
	static final int REQUEST_ACHIEVEMENTS = 2;
	private static final int RC_SAVED_GAMES = 9009;
	

	/**
	 * Set by onCreate and used directly by nearly every method below, so JNI_ calls made before
	 * onCreate fail on a null helper.
	 */
	protected static GooglePlayGameHelper mHelper = null;
	/**
	 * Both set by the constructor; a later construction replaces them for all static callers.
	 */
	protected static Cocos2dxSocialGooglePlay m_instance = null;
	protected static Activity m_parent = null;
	
	/** Pending leaderboard requests, sent one at a time */
	static   List<LbRequest> mLBList = new ArrayList<LbRequest>();
	protected static String mDebugTag = "Cocos2dxSocialGooglePlay";
	protected int mRequestedClients = CLIENT_GAMES;
	protected boolean mDebugLog = true;
	/**
	 * True only while a load thread runs, so a second JNI_requestCloudLoad is refused with -1.
	 */
	static boolean mIsLoadingFromCloud = false;
	/**
	 * Set when a load attempt ends, whether it got data, got nothing or threw; it gates saving and
	 * JNI_isCloudSaveReady and is never reset here.
	 */
	static boolean mHasLoadedFromCloud = false;
	
	/**
	 * Null means no token fetched yet; an empty string means the fetch ended without one.
	 */
	static String m_signToken = null;
	/**
	 * Recreated on each JNI_getSignToken call; every path of the token fetch must count it down or
	 * that caller waits forever.
	 */
	static CountDownLatch m_signTokenLatch = null;
	/**
	 * Bounds the conflict-resolution recursion in processSnapshotOpenResult.
	 */
	public static final int MAX_SNAPSHOT_RESOLVE_RETRIES = 5;
	static final String mCloudSaveFileName = "Badland2Save";
	/**
	 * 1 while a save thread runs, 0 otherwise; set and cleared only in JNI_reportCloudSave.
	 */
	static int g_isSaving = 0;
	
	/**
	 * Held across saves so the previous cover bitmap can be recycled before the next one is
	 * decoded.
	 */
	static Bitmap gs_coverBitmap = null;
	
	/**
	 * Counts sign-in attempts started through JNI_signIn, including those with allow == 1.
	 */
	static int g_signInCounter = 0;
	
	static final int CLOUD_SAVE_VERSION = 1;

	
	/**
	 * Stores the parent and this instance in static fields for the JNI_ methods; the client mask
	 * is only read later when onCreate builds the helper.
	 */
	public Cocos2dxSocialGooglePlay(Activity parent, int requestedClients) {
		m_parent = parent;
		m_instance = this;
        setRequestedClients(requestedClients);
    }

	/* Got cloud data
	 */
	public static void cloudDataReceived(final byte[] data)
	{
		// Null or empty data is dropped, so native code gets no callback and only learns of the
		// outcome through JNI_isCloudSaveReady.
		if(data == null || data.length == 0)
		{
			Log.i(mDebugTag, "Cloud invalid data");
			return;
		}		
		
		m_parent.runOnUiThread(new Runnable() {
			@Override
			public void run() {				
					nativeGooglePlayGotCloudData(data);
					
			}
		});
					
					
	}
	
	/* Show saved games UI
	 */
	static void JNI_showSavedGameUI()
	{
		// The two booleans let the picker add and delete snapshots; the result comes back to the
		// activity with RC_SAVED_GAMES.
		final int maxNumberOfSaveGamesToShow = 5;  
		Intent savedGameIntent = Games.Snapshots.getSelectSnapshotIntent(getGamesClient(),
				"BadLand 2", true, true, maxNumberOfSaveGamesToShow);
		if(m_parent != null)
			m_parent.startActivityForResult(savedGameIntent, RC_SAVED_GAMES);
	}

	/* Load cloud data
	 */
	static int JNI_requestCloudLoad()
	{
		// Returns 0 once a load thread is started and -1 if one is already running; native code
		// then polls JNI_isCloudSaveReady.
		Log.i(mDebugTag, "JNI_requestCloudLoad");
		int ret = 0;
		if(mIsLoadingFromCloud)		
		{
			ret = -1;
		}
		else
		{
			mIsLoadingFromCloud = true;

			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try
					{
						Log.i(mDebugTag, "Start load from cloud");
						// createIfNotFound is true, so a first load creates the snapshot; await
						// blocks, which is why this runs on its own thread.
						Snapshots.OpenSnapshotResult openResult = Games.Snapshots.open(getGamesClient(),
								mCloudSaveFileName, true).await();
						// Starts conflict resolution with a fresh count of 0.
						Snapshot snapshot = processSnapshotOpenResult(openResult, 0);
						Log.i(mDebugTag, "Got from cloud");
						if(snapshot == null)
	                    {
							Log.e(mDebugTag, "!!!!!!!!!! SNAPSHOTS DATA RETURNED WAS NULL !!!!!!!!!!!!!!!");
					        mHasLoadedFromCloud = true;
					        mIsLoadingFromCloud = false;
							return;
						} else {				
							
							byte[] data = snapshot.getSnapshotContents().readFully();
							// The load only reads, so the snapshot is closed without committing
							// anything.
							Games.Snapshots.discardAndClose(getGamesClient(), snapshot);
							// An empty snapshot returns here without calling native code, but the
							// flags still mark the load as ended.
							if(data == null || data.length <= 0) {
								Log.i(mDebugTag, "Null DATA!!");
						        mHasLoadedFromCloud = true;
						        mIsLoadingFromCloud = false;
								return;
							}
								
							Log.i(mDebugTag, "Size: " + data.length);							
								
							// hand the data over on the UI thread
							cloudDataReceived(data);
						}						
					} catch (Exception ex) {
						// Renders the full stack trace into a string so it fits in one log line.
						StringWriter errors = new StringWriter();
						PrintWriter pw = new PrintWriter(errors);
						ex.printStackTrace(pw);
						pw.flush();
						Log.e(mDebugTag, "!!!!!!!!!! EXCEPTION: " + errors.toString() + " !!!!!!!!!!!!!!!");
					}

			        // Reached after a successful handoff or an exception; the handoff only posts
			        // to the UI thread, so native code may receive the data just before or after
			        // this flag flips.
			        mHasLoadedFromCloud = true;
			        mIsLoadingFromCloud = false;
										
				}
			}).start();
			
		}
		return ret;
	}
	
	/* Check if cloud data is ready
	 */
	static int JNI_isCloudSaveReady()
	{
		// Returns 1 once any load attempt has ended, successful or not.
		int ret = 0;
		if(mHasLoadedFromCloud)
		{
			ret = 1;
		}
		return ret;
	}	
	
	/**
	 * Returns null when the asset cannot be opened or decoded; the IOException is swallowed.
	 */
	public static Bitmap getBitmapFromAsset(Context context, String filePath) {
        AssetManager am = context.getAssets();
        Bitmap bitmap = null;
        try {
            InputStream is = am.open(filePath);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
        }

	    return bitmap;
	}
	
	 /* save cloud data
	 */	
	private static native String getSnapshotCoverImagePath();
	/**
	 * These native getters are called on the save thread to fill in the snapshot's metadata.
	 */
	private static native String getDescriptionForSnapshot();
	private static native int getTotalGameplayDurationInMillis();
	
	/**
	 * Returns -1 if a save is running or no cloud load has ended yet, so a save can never
	 * overwrite cloud data before it was read; otherwise returns 0 once the save thread has been
	 * started.
	 */
	static int JNI_reportCloudSave(final byte[] buffer)
	{
		int ret = -1;
		if(g_isSaving == 1)
		{
			Log.i(mDebugTag, "Already Saving");
			ret = -1;
		}
		else
		{
			Log.i(mDebugTag, "JNI_reportCloudSave");
			if (mHasLoadedFromCloud)
			{
				g_isSaving = 1;
				
				try {
					new Thread(new Runnable() {
						@Override
						public void run()
						{
							try
							{ 
								// Nothing is written when the client is missing, disconnected or
								// signed out; g_isSaving is still cleared below.
								if (getGamesClient() == null || !getGamesClient().isConnected() || !isSignedIn()) {
									Log.i(mDebugTag, "commitAndClose done");
								} else {
															
									Snapshots.OpenSnapshotResult openResult = Games.Snapshots.open(getGamesClient(),
											mCloudSaveFileName, true).await();
									if(openResult != null)
									{
										Log.i(mDebugTag, "Save snapshot result status code: " + openResult.getStatus().getStatusCode());
									}
									// Same conflict handling as the load, so the write goes to the
									// newest resolved snapshot.
									Snapshot snapshot = processSnapshotOpenResult(openResult, 0);
									if(snapshot != null)
									{
										// writeBytes replaces the snapshot's contents with the
										// whole buffer.
										snapshot.getSnapshotContents().writeBytes(buffer);
										Log.i(mDebugTag, "JNI_reportCloudSave writeBytes done");
										
										String coverBitmapFilename = getSnapshotCoverImagePath();				
										Log.i(mDebugTag, "JNI_reportCloudSave getSnapshotCoverImagePath: " + coverBitmapFilename);
										
										// cleanup
										if(gs_coverBitmap != null) {
											gs_coverBitmap.recycle();
											gs_coverBitmap = null;
										}
										
										
										// The path is resolved against the app's assets through
										// AssetManager; if that fails, the metadata gets a null
										// cover.
										gs_coverBitmap = getBitmapFromAsset(m_parent, coverBitmapFilename);					
										if(gs_coverBitmap != null)
										{
											Log.i(mDebugTag, "JNI_reportCloudSave BitmapFactory.decodeFile ok");
										}
										else
										{
											Log.i(mDebugTag, "JNI_reportCloudSave BitmapFactory.decodeFile failed");
										}
										
										String description = getDescriptionForSnapshot();
										int playedTimeMillis = getTotalGameplayDurationInMillis();
										SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
			                        	.setCoverImage(gs_coverBitmap)
				                        .setDescription(description)
				                        .setPlayedTimeMillis(playedTimeMillis)
				                        .build();
		 
										// The commit's PendingResult is not awaited, so g_isSaving
										// is cleared as soon as the commit is issued.
										Games.Snapshots.commitAndClose(getGamesClient(), snapshot, metadataChange);
										Log.i(mDebugTag, "commitAndClose done");
										
									}
								}
							} catch (Exception e)
							{
								StringWriter errors = new StringWriter();
								PrintWriter pw = new PrintWriter(errors);
								e.printStackTrace(pw);
								pw.flush();
								Log.e(mDebugTag, "!!!!!!!!!! EXCEPTION: " + errors.toString() + " !!!!!!!!!!!!!!!");
							}
							// Cleared after a commit, a skip or an exception, so the next save can
							// always start.
							g_isSaving = 0;							
						}
					}).start();			
				} catch (Exception e)
				{
					// Only reached if creating or starting the thread throws; the method still
					// returns 0.
					Log.i(mDebugTag, "getGamesClient(): " + getGamesClient().toString());
					Log.i(mDebugTag, "getGamesClient().isConnected(): " + getGamesClient().isConnected());
					Log.i(mDebugTag, "isSignedIn(): " + isSignedIn());
				}
				ret = 0;
			}
		}
		return ret;
	}

    static void testJNI(String name, String email, int numb){
    }
	
	/**
     * Conflict resolution for when Snapshots are opened.
     *
     * @param result The open snapshot result to resolve on open.
     * @return The opened Snapshot on success; otherwise, returns null.
     */
    public static Snapshot processSnapshotOpenResult(Snapshots.OpenSnapshotResult result,
                                                     int retryCount) {

        // Returns the snapshot for STATUS_OK or a resolved conflict; a null result, unavailable
        // contents, exhausted retries or any other status all return null.
        Snapshot mResolvedSnapshot = null;
        // Incremented on entry, so it counts this call.
        retryCount++;

        if(result == null) {
        	Log.i(mDebugTag, "processSnapshotOpenResult() - result was null");
        } else {
	        int status = result.getStatus().getStatusCode();
	        
	        Log.i(mDebugTag, "processSnapshotOpenResult(): " + status + ",for " + retryCount
	            		+ " times");
	        
	
	        switch (status) {
	            case GamesStatusCodes.STATUS_OK:
	                return result.getSnapshot();
	            case GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE:
	                break;
	            case GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT:
	                Snapshot snapshot = result.getSnapshot();
	                Snapshot conflictSnapshot = result.getConflictingSnapshot();
	
	                // Resolve between conflicts by selecting the newest of the conflicting snapshots.
	                mResolvedSnapshot = snapshot;
	
	                // Keeps the snapshot with the later last-modified time; for example 1000
	                // against 2000 picks the conflicting one, and a tie keeps the server's
	                // snapshot.
	                if (snapshot.getMetadata().getLastModifiedTimestamp() <
	                        conflictSnapshot.getMetadata().getLastModifiedTimestamp()) {
	                    	mResolvedSnapshot = conflictSnapshot;
	                }
	
	                // await blocks, so callers must be off the UI thread; both callers run on
	                // their own threads.
	                Snapshots.OpenSnapshotResult resolveResult = Games.Snapshots.resolveConflict(
	                        getGamesClient() ,result.getConflictId(), mResolvedSnapshot).await();
	
	                // Calls 1 to 4 recurse on the resolve result; the fifth call resolves once
	                // more but stops here, giving at most five resolveConflict calls per open.
	                if (retryCount < MAX_SNAPSHOT_RESOLVE_RETRIES) {
	                    // Recursively attempt again
	                    return processSnapshotOpenResult(resolveResult, retryCount);
	                } else {
	                	Log.i(mDebugTag, "processSnapshotOpenResult() - Could not resolve snapshot conflicts");
	                }
	            // After giving up, the conflict case falls through to here and the method returns
	            // null.
	            default:
	            	Log.i(mDebugTag, "processSnapshotOpenResult() - failed, returning null");
	            	break;
	        }
        }

        return null;
    }
	
	/**
	 * Returns 1 once the submit was issued and 0 if issuing threw; the outcome arrives later
	 * through nativeGooglePlayScoreUpdated.
	 */
	static int JNI_reportScore(String strLBID, int value)
	{
		int 	ret = 0;
		try
		{
			Games.Leaderboards.submitScoreImmediate(mHelper.getApiClient(), strLBID, value).setResultCallback(new ResultCallback<Leaderboards.SubmitScoreResult>() {
				@Override
				public void onResult(Leaderboards.SubmitScoreResult result) {
	    			int highScore = 0;
					if(result.getStatus().getStatusCode()==GamesStatusCodes.STATUS_OK) {
						// On success this reports the all-time raw score held by the service, cast
						// from long to int; on failure it reports 0.
						highScore = (int)result.getScoreData().getScoreResult(LeaderboardVariant.TIME_SPAN_ALL_TIME).rawScore;
					}
					nativeGooglePlayScoreUpdated(result.getStatus().getStatusCode(),
	    										 result.getScoreData().getLeaderboardId(),
	    										 highScore);						
				}});
			ret = 1;
		}
		catch(Exception ex) {
			Log.e(mDebugTag, ex.toString());			
		}				
		
		return ret;
	}
	
	/**
	 * Precondition: mLBList is not empty. The head stays in the list while its load is in flight
	 * and is removed by onResult.
	 */
	static void sendNextLBRequest() {
		LbRequest lbr= mLBList.get(0);
		try
		{
	    	
			// 0 is top public scores, 1 is player-centered public, 2 is top social, 3 is
			// player-centered social.
			switch(lbr.type) {
			
				case 0:
					Games.Leaderboards.loadTopScores(mHelper.getApiClient(),
							   lbr.idGoogle,
							   LeaderboardVariant.TIME_SPAN_ALL_TIME,
							   LeaderboardVariant.COLLECTION_PUBLIC,
							   lbr.count)
							   .setResultCallback( m_instance );
					break;
				
				case 1:
					Games.Leaderboards.loadPlayerCenteredScores(mHelper.getApiClient(),
							   lbr.idGoogle,
							   LeaderboardVariant.TIME_SPAN_ALL_TIME,
							   LeaderboardVariant.COLLECTION_PUBLIC,
							   lbr.count)
							   .setResultCallback( m_instance );
					break;
					
				case 2:
					Games.Leaderboards.loadTopScores(mHelper.getApiClient(),
							   lbr.idGoogle,
							   LeaderboardVariant.TIME_SPAN_ALL_TIME,
							   LeaderboardVariant.COLLECTION_SOCIAL,
							   lbr.count)
							   .setResultCallback( m_instance );
					break;
					
				case 3:
					Games.Leaderboards.loadPlayerCenteredScores(mHelper.getApiClient(),
							   lbr.idGoogle,
							   LeaderboardVariant.TIME_SPAN_ALL_TIME,
							   LeaderboardVariant.COLLECTION_SOCIAL,
							   lbr.count)
							   .setResultCallback( m_instance );						
					break;
					
				default:
					break;
			}
		}
		catch(Exception ex) {
			Log.e(mDebugTag, ex.toString());
			// The head could not be sent, so it is dropped, reported as an error, and the next
			// request is tried recursively.
			lbr = mLBList.remove(0);
			if(lbr!=null)
		    	  nativeGooglePlayLBDataError(lbr.id,lbr.type,lbr.count);
			if(mLBList.size()>0)
				sendNextLBRequest();
		}
	}
	
	/**
	 * Returns 0 without queuing when signed out, otherwise queues the request and returns 1.
	 */
	static int JNI_loadLeaderboardData(String strLBID, int id, int type, int count)
	{
		int ret = 0;
		
		
		if(isSignedIn())
		{
	    	LbRequest lbr = new LbRequest( strLBID, id, type, count);
	    	
	    	mLBList.add( lbr );
	    	
			// Sends only when the new request is the sole entry; for example with three quick
			// calls the first is sent at once and the other two are sent in turn from onResult.
			if(mLBList.size()==1)
				sendNextLBRequest();

			ret=1;
		}
		else
		{
			ret = 0;
		}
		
		return ret;
	}
	
	/**
	 * Returns 1 if the achievements screen was started and 0 if anything threw, such as a
	 * disconnected client.
	 */
	static int JNI_showAchievements()
	{
		int ret = 0;
		try
		{
			m_parent.startActivityForResult(
					Games.Achievements.getAchievementsIntent(mHelper.getApiClient()), REQUEST_ACHIEVEMENTS);
			ret = 1;
		} catch (Exception ex) {
			
		}
		return ret;
	}
	public void showSavedGamesUI() {
		   int maxNumberOfSavedGamesToShow = 5;
		   try {
		      Intent savedGamesIntent = Games.Snapshots.getSelectSnapshotIntent(mHelper.getApiClient(), "See My Saves", true, true, maxNumberOfSavedGamesToShow);
		      // Uses request code 0, not RC_SAVED_GAMES as JNI_showSavedGameUI does.
		      m_parent.startActivityForResult(savedGamesIntent, 0);
		   } catch (Exception ex) {
		     Log.e(mDebugTag, ex.toString());
		   }
		}
	static int JNI_showLeaderboard(String strLBID)
	{
		int ret = 1;
		try
		{
			// An empty id opens the list of all leaderboards; a null id throws, is caught, and
			// returns 0.
			if (strLBID.equals("")) {
				m_parent.startActivityForResult(
						Games.Leaderboards.getAllLeaderboardsIntent(
								mHelper.getApiClient()), REQUEST_LEADERBOARD);
				ret = 1;
		        
			} else {
				m_parent.startActivityForResult(
						Games.Leaderboards.getLeaderboardIntent(
								mHelper.getApiClient(), strLBID), REQUEST_LEADERBOARD);
				ret = 1;
			}	
		} catch (Exception ex) {
			Log.e(mDebugTag, ex.toString());
			ret = 0;
		}

		return ret;
	}
	
	static int JNI_reportAchievement(String strAchievementID, int percent)
	{
		int ret = 0;
		Log.i(mDebugTag, "JAVA: Reporting achievement " + strAchievementID + " = " + percent); 
		// Only an exact 100 unlocks; partial progress and empty ids return 0 without calling the
		// service.
		if (!strAchievementID.equals("") && percent == 100)
		{
			try
			{		
				Games.Achievements.unlockImmediate(mHelper.getApiClient(), strAchievementID)
						.setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {
		    				@Override
		    				public void onResult(Achievements.UpdateAchievementResult result) {
		    					nativeGooglePlayAchievementUpdated(result.getStatus().getStatusCode(), 
		    													   result.getAchievementId());
								
								
		    				}});
			} catch (Exception ex) {
				Log.e(mDebugTag, ex.toString());
			}
			// Set even when issuing the unlock threw; the real status arrives through
			// nativeGooglePlayAchievementUpdated.
			ret = 1;
		}		
		return ret;
	}

	static void JNI_signIn(int allow)
	{
		// With allow 0 only the first two attempts pass, and a third call is ignored; with allow 1
		// an attempt starts on every call while signed out.
		if (!isSignedIn() && (allow == 1 || g_signInCounter < 2))
		{
			++g_signInCounter;
			m_instance.beginUserInitiatedSignIn();
		}
	}
	
	static void JNI_signOut()
	{
		if(isSignedIn())
		{
			// Clears the cached token so the next JNI_getSignToken fetches a fresh one, then tells
			// native code.
			mHelper.signOut();
			m_signToken = null;
			nativeGooglePlaySignStateChanged();
		}
	}
	
	/**
	 * Maps the helper's sign-in state to 1 or 0 for native code.
	 */
	static int JNI_isSignedIn()
	{
		int ret = 0;
		if (!isSignedIn())
			ret = 0;
		else 
			ret = 1;
		
		return ret;
	}
	
	static void JNI_syncAchievements()
	{
		if (!isSignedIn())
			return;
		
		Log.i(mDebugTag, "Loading achievements");
		try
		{
			// forceReload false lets the service answer from its cache.
			Games.Achievements.load(mHelper.getApiClient(), false).setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {
    			@Override
    			public void onResult(Achievements.LoadAchievementsResult result) 
    			{
    				
    				// Begin and End bracket the sync on failed statuses too; only unlocked
    				// achievements are sent in between.
    				nativeGooglePlayAchievementSyncBegin();
    				if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK)
    				{
    					int count = result.getAchievements().getCount();
    					Log.d(mDebugTag, "Got "+count+" achievements");

    					for (int i = 0; i < count; ++i)
    					{
    					 Achievement ach = result.getAchievements().get(i);
    					 if (ach.getState() == Achievement.STATE_UNLOCKED)
    					 {
							nativeGooglePlayAchievementSynced(ach.getAchievementId());
    					 }
    					}
    				} 
    				// Releases the achievement buffer before the sync is closed.
    				result.getAchievements().close();
    				nativeGooglePlayAchievementSyncEnd();
    			}});	
		} catch(Exception e) {
			Log.e(mDebugTag, e.toString());
		}
	}
	
	/**
	 * Blocks the calling thread until the latch opens, and onPostExecute and the permission
	 * callback run on the UI thread, so this must not be called from the UI thread. A cached token
	 * returns at once, a signed-out user gets an empty string, and a failed fetch that leaves the
	 * token null also returns an empty string.
	 */
	static String JNI_getSignToken() {
		m_signTokenLatch = new CountDownLatch(1);
		if(m_signToken == null)
		{
			if(isSignedIn())
				m_instance.SetToken(false); // Test for getting required permissions
			else
			{
				m_signToken = "";
				m_signTokenLatch.countDown();
			}
		} else
			m_signTokenLatch.countDown();
		
		try
		{
			m_signTokenLatch.await();
		} catch (Exception ex)
		{
		}

		if(m_signToken == null) return "";
		return m_signToken;
	}

	
    /////////////////////////////////////////
    // Cocos2dxSocial overriden
    //////////////////////////////////////////
    @Override
    public void onCreate(Activity activity) {
		// The helper is built from the mask stored by setRequestedClients, and this object
		// receives its sign-in callbacks.
		mHelper = new GooglePlayGameHelper(activity, mRequestedClients);
    	mHelper.setup(this);
		nativeGooglePlayInited(1);
    	beginUserInitiatedSignIn();
    }
    
    @Override
    public void onStart(Activity activity) {
    	// Lifecycle events and activity results are forwarded unchanged to the helper.
    	mHelper.onStart(activity);   
    }

    @Override
    public void onStop() {
    	mHelper.onStop();    	
    }
    
    @Override
    public void onPause() {
    }

    @Override
    public void onActivityResult(int request, int response, Intent data) {
    	mHelper.onActivityResult(request, response, data);    	
    }
    
    @Override
    public void onResume(Activity activity) {
    }
    
    
    //////////////////////////////////////////
    // Cocos2dxSocialGooglePlay custom impl
    //////////////////////////////////////////
    protected void setRequestedClients(int requestedClients, String... additionalScopes) {
		// Only the mask is stored, and it takes effect only if set before onCreate.
		mRequestedClients = requestedClients;
    }
        
    /**
     * Both accessors dereference mHelper, so they throw before onCreate.
     */
    public static GoogleApiClient getGamesClient() {
    	return mHelper.getApiClient();
    }

    public static boolean isSignedIn() {
    	return mHelper.isSignedIn();
    }

    /**
     * Checks the state on the calling thread, then runs the helper's sign-in on the UI thread.
     */
    public void beginUserInitiatedSignIn() {
    	if(!isSignedIn())
    		m_parent.runOnUiThread(new Runnable() {
    			@Override
    			public void run() {
    				mHelper.beginUserInitiatedSignIn();
    			}
    		});
    }

    /**
     * Like JNI_signOut but without the signed-in check.
     */
    public void signOut() {
    	mHelper.signOut();
		m_signToken = null;
    	nativeGooglePlaySignStateChanged();
    }

    /**
     * The new tag applies to all later logging in this class and is passed on to the helper if it
     * exists.
     */
    public void enableDebugLog(boolean enabled, String tag) {
    	mDebugLog = true;
    	mDebugTag = tag;
    	if (mHelper != null)
    		mHelper.enableDebugLog(enabled, tag);
    }

    public boolean hasSignInError() {
    	return mHelper.hasSignInError();
    }

    public GooglePlayGameHelper.SignInFailureReason getSignInError() {
    	return mHelper.getSignInError();
    }
    
    /////////////////////////////////////////
    // Sign in/Sign out callbacks
    //////////////////////////////////////////
    @Override
	public void onSignInFailed()
	{
		// Sign-in failures are only logged; native code gets no callback.
		Log.d(mDebugTag, "Sign in failed");
	}

	@Override
	public void onSignInSucceeded()
	{
		// All work below is skipped unless the client is connected.
		Log.d(mDebugTag, "Sign in succeeded");
		
		if (getGamesClient().isConnected())
		{
        String name = Games.Players.getCurrentPlayer(mHelper.getApiClient()).getDisplayName();
        Log.d(mDebugTag, "Name: "+name);
        nativeGooglePlaySetPlayerName(name);

		String playerID =Games.Players.getCurrentPlayerId(mHelper.getApiClient());
			if(playerID != null)
			{
				nativeGooglePlaySetPlayerId(playerID);		
				Log.d(mDebugTag, "id: " + playerID);				
			}
			
			// Drops any cached token so the next JNI_getSignToken fetches one for this session,
			// then starts the cloud load and purchase check through native code.
			m_signToken = null;
    		nativeGooglePlaySignStateChanged();

    		nativeGooglePlayRequestCloudLoad();
    		nativeCheckIAPpurchases();
    		
		}
	}
	
	/**
	 * Fetches an ID token on a worker thread because getToken blocks on the network; onPostExecute
	 * then resolves the waiting JNI_getSignToken call.
	 */
	void doSetToken(final boolean isRetry) {
	    AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
		    @Override
		    protected String doInBackground(Void... params) {
		        String token = null;
		        try {
		            String accountName = Games.getCurrentAccountName(mHelper.getApiClient());
		            if(accountName != null && accountName.length() > 0)
		            {
			            String scope = "audience:server:client_id:YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";
			            token = GoogleAuthUtil.getToken(m_parent.getApplicationContext(), accountName, scope);
		            }
		            else
		            {
						// Releases the waiter early with an empty token; the task returns null,
						// and the second countDown in onPostExecute does nothing because the count
						// is already zero.
						m_signToken = "";
						m_signTokenLatch.countDown();
		            }
		        } catch(GooglePlayServicesAvailabilityException playEx) {
		        	// Error cases log and return null. onPostExecute then releases the waiter and
		        	// leaves the token unset, so the next JNI_getSignToken fetches again.
		        	Log.e(mDebugTag, "GooglePlayServicesAvailabilityException");
		        	// The Google Play services APK is old, disabled, or not present.
		        } catch (UserRecoverableAuthException userAuthEx) {
		            // Start the user recoverable action using the intent returned by
		            // getIntent()
		            m_parent.startActivityForResult(userAuthEx.getIntent(), Cocos2dxSocialGooglePlay.REQUEST_LEADERBOARD);
		        	// Marker for onPostExecute that the user was sent to grant access.
		        	token = "needPermission";
		            
		        } catch (IOException transientEx) {
		            // Network or server error, try later
		        	Log.e(mDebugTag, "IOException "+transientEx);
		        } catch (GoogleAuthException authEx) {
		            // Failure. The call is not expected to ever succeed so it should not be
		            // retried.
		        	Log.e(mDebugTag, "GoogleAuthException "+authEx);
		        } catch (Exception ex) {
					Log.e(mDebugTag, "SetToken() : " + ex.toString());
				}

		        return token;
		    }

		    @Override
		    protected void onPostExecute(String token) {
		    	// The first permission prompt triggers one retry with isRetry true; if the retry
		    	// also needs permission, the fetch gives up with an empty token.
		    	if(token == "needPermission")
		    	{
		    		if (isRetry)
		    		{
		    			m_signToken = "";
						m_signTokenLatch.countDown();
		    		} else {
		    			SetToken(true);
		    		}
		    		   
		    	}
		    	else
		    		if ((token == null) || token.isEmpty())
		    		{
						// The token stays unset, so the waiter gets an empty string and a later
						// call tries again.
						m_signTokenLatch.countDown();
		    		}
		    		else
		    		{
		    			// A successful token is cached, passed to native code, and then the waiter
		    			// is released.
		    			m_signToken = token;
		    			nativeGooglePlaySetAuthToken(m_signToken);		    			 
		    			m_signTokenLatch.countDown();
		    		}
		    }
		};
		task.execute();

	}
	
	/**
	 * If the permission check returns false, the fetch resumes in onRequestPermissionsResult under
	 * request code 1; with no parent, the waiter is released and the token is left unchanged.
	 */
	public void SetToken(boolean isRetry) {
		if(m_parent != null) {
			if (PermissionChecker.checkAndRequestIfNecessary(1, m_parent))
				doSetToken(isRetry);
		} else {
			m_signTokenLatch.countDown();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
		case 1: {
			// Empty grantResults, as after a cancelled prompt, counts as a denial and ends with an
			// empty token.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				doSetToken(false);
			} else {
				m_signToken = "";
				m_signTokenLatch.countDown();
			}
		} break;
		}
	}
	
	/////////////////////////////////////////
	// Load leaderboards callback
	//////////////////////////////////////////
	@Override
	public void onResult(final Leaderboards.LoadScoresResult result )
	{
		// Removes the head first, since it is the request this result answers, so the queue moves
		// on even on errors.
		LbRequest lbr = null;
		try
		{
			lbr = mLBList.remove(0);
			Leaderboard currLB = result.getLeaderboard();
			currLB.getLeaderboardId();
			
			final LeaderboardScoreBuffer scoreBuffer = result.getScores();
			if((result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK))
			{
				// Tell the stub we're going to send you data
				nativeGooglePlayLBDataStart(lbr.id, lbr.type, lbr.count, scoreBuffer.getCount());
				
				 for (LeaderboardScore score : scoreBuffer )
				 {
					nativeGooglePlayLBDataEntry(lbr.id,
					   	                          lbr.type,
					   	                          lbr.count,
					   	                          score.getScoreHolderDisplayName(),
					   	                          (int)score.getRank(),
					   	                          (int)score.getRawScore());						
				 }
				 
				 scoreBuffer.close();
				 
				 // Tell the stub we're done sending
				nativeGooglePlayLBDataEnd(lbr.id,
				                          lbr.type,
				                          lbr.count);
				
			 } else {
				// The buffer is closed on the failure path as well.
				scoreBuffer.close();
			 	nativeGooglePlayLBDataError(lbr.id,lbr.type,lbr.count);
			 }
			// Issues the next queued request now that this one is finished.
			if(mLBList.size() > 0)
				sendNextLBRequest();
		}
		catch (Exception ex) {
			// lbr was already taken off the queue, unless taking it off failed.
			 if (lbr!= null)	
				 nativeGooglePlayLBDataError(lbr.id,lbr.type,lbr.count);
			if(mLBList.size() > 0)
				sendNextLBRequest();
		}						
	}
	
	/////////////////////////////////////////
	// Native methods
	//////////////////////////////////////////
	private static native void nativeGooglePlayInited(int wasInit);
	private static native void nativeGooglePlaySignStateChanged();
    private static native void nativeGooglePlayScoreUpdated(int statuscode,String lbID,int value);
	private static native void nativeGooglePlayAchievementUpdated(int statuscode,String lbID);
	private static native void nativeGooglePlaySetPlayerName(String name);
	private static native void nativeGooglePlaySetPlayerId(String id);
	private static native void nativeGooglePlaySetAuthToken(String token);
	/**
	 * A leaderboard reply reaches native code either as Start, one Entry per score and End, or as
	 * a single Error, each tagged with the caller's id, type and count.
	 */
	private static native void nativeGooglePlayLBDataStart(int lbId,int type,int count,int size);
	private static native void nativeGooglePlayRequestCloudLoad();
	private static native void nativeGooglePlayGotCloudData(byte[] data);
	private static native void nativeGooglePlayRequestCloudSave();
	private static native void nativeCheckIAPpurchases();
	private static native void nativeGooglePlayLBDataEntry(int lbId,int type,int count,String name,int rank, int value);
	private static native void nativeGooglePlayLBDataEnd(int lbId,int type,int count);
	private static native void nativeGooglePlayLBDataError(int lbId,int type,int count);	
	/**
	 * Achievement sync arrives as Begin, one Synced per unlocked id, then End.
	 */
	private static native void nativeGooglePlayAchievementSyncBegin();
	private static native void nativeGooglePlayAchievementSynced(String id);
	private static native void nativeGooglePlayAchievementSyncEnd();
}
