package com.drasavia.games.leaderboards;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.securepreferences.SecurePreferences;

/**
 * Bridges the game to Google Play Games leaderboards through GameHelper. One pending score is kept
 * in an outbox. It is saved to secure preferences while signed out and submitted once sign-in
 * succeeds.
 */
public class GameLeaderboards implements GameHelper.GameHelperListener {
	
	private static final String TAG = "GameLeaderboards";
	final int RC_RESOLVE = 5000, RC_UNUSED = 5001;
	
    public static final int CLIENT_GAMES    = 0x01;
    public static final int CLIENT_PLUS     = 0x02;
    public static final int CLIENT_APPSTATE = 0x04;
    public static final int CLIENT_ALL      = CLIENT_GAMES | CLIENT_PLUS | CLIENT_APPSTATE;
    
    
    protected GameHelper mHelper;
    /**
     * Set by onCreate. getLeaderboardsObj returns null before that, and afterwards the most
     * recently created instance.
     */
    private static GameLeaderboards  mSelfObj = null;
    
    // what clients we are using: 
    protected int mRequestedClients = CLIENT_GAMES;
    /**
     * Set when the leaderboard is requested while signed out. onSignInSucceeded consumes it;
     * onSignInFailed clears it.
     */
    private boolean mRequsetShowLeaderboard = false;
    
    public static final String RECORD_SIG_IN_KEY = "UserRecordedSigIn";
    public static final String BEST_SCORE_KEY = "BestScore";
    protected boolean mDebugLog = false;

    // =================================== Dialog =========================================
    private Dialog mExitDialog = null;

    private Context mContext = null;
    // the sign-in record and the best score are kept in secure preferences
    private SharedPreferences mSecureUserData = null;
        
    // =================================== MAIN =========================================
    /**
     * Sets the requested clients. The preferred way to set the requested clients is via
     * the constructor, but this method is available if for some reason your code cannot
     * do this in the constructor. This must be called before onCreate or getGameHelper()
     * in order to have any effect.
     *
     * @param clientsToUse the clients to use. Must be a bitwise combination of the
     *         CLIENT_XXX constants.
     */
    protected void setRequestedClients(int clientsToUse) {
        mRequestedClients = clientsToUse;
    }
    
    
    /**
     * The helper is built only once. Changes to mRequestedClients or mDebugLog after this call do
     * not reach it.
     */
    public GameHelper getGameHelper(Activity activity) {
        if (mHelper == null) {
            mHelper = new GameHelper(activity, mRequestedClients);
            mHelper.enableDebugLog(mDebugLog);
        }
        
        return mHelper;
    }
    
    
    /** Simple constructor. */
    public GameLeaderboards() {
    }

    /** Constructor that specifies which clients to request. */
    public GameLeaderboards(int requestedClients) {
        setRequestedClients(requestedClients);
    }
    
   
    
    /**
     * Must run before the other lifecycle methods, which use mHelper without a null check. The
     * secure preferences are created before the load message is queued, because the handler reads
     * them when that message runs.
     */
    public void onCreate(Bundle savedInstanceState, Activity activity){
    	mContext = activity;
    	mSelfObj = this;
    	if (mSecureUserData == null) {
    		mSecureUserData = new SecurePreferences(mContext);  
    	}
    	
    	if (mHelper == null) {
    		getGameHelper(activity);
    	}
    	mHelper.setup(this);
    	// Leaves connecting to beginUserInitiatedSignIn instead of onStart.
    	mHelper.setConnectOnStart(false);
    	
    	mHandler.sendEmptyMessage(LOAD_LOACL_DATA_MSG);
    }
    
    public void onStart(Activity activity){
    	
		mHelper.onStart(activity);
		
		
    }
    
    public void onStop(){
    	mHelper.onStop();
    }
    
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        mHelper.onActivityResult(requestCode, responseCode, intent);	
    }
    
    
    /** Returns the GoogleApiClient object. */
    protected GoogleApiClient getApiClient() {
        return mHelper.getApiClient();
    }

    /** Returns whether or not the user is signed in. */
    protected boolean isSignedIn() {
        return mHelper.isSignedIn();
    }

    /** Indicate that user has tried to sign in by clicking the sign in button. */
    protected void beginUserInitiatedSignIn() {
        mHelper.beginUserInitiatedSignIn();
    }

    /** Sign out and disconnect from the APIs. */
    protected void signOut() {
        mHelper.signOut();
    }

    /** Shows an alert with the given message. */
    protected void showAlert(String message) {
        mHelper.makeSimpleDialog(message).show();
    }

    /** Shows an alert with the given title and message. */
    protected void showAlert(String title, String message) {
        mHelper.makeSimpleDialog(title, message).show();
    }

    /** Enables or disables debug logging of the helper. */
    protected void enableDebugLog(boolean enabled) {
        // Before the helper exists this does nothing, and the value is not kept for when the
        // helper is created.
        if (mHelper != null) {
            mHelper.enableDebugLog(enabled);
        }
    }

    @Deprecated
    protected void enableDebugLog(boolean enabled, String tag) {
        Log.w(TAG, "GameLeaderboards.enabledDebugLog(bool,String) is deprecated. " +
        		"Use enableDebugLog(boolean)");
        enableDebugLog(enabled);
    }

    /** Returns the invitation ID. */
    protected String getInvitationId() {
        return mHelper.getInvitationId();
    }

    /** Reconnects the GoogleApiClient. */
    protected void reconnectClient() {
        mHelper.reconnectClient();
    }

    /** Returns whether or not there was an error during the sign-in process. */
    protected boolean hasSignInError() {
        return mHelper.hasSignInError();
    }

    /** Returns the error that happened during the sign-in process. */
    protected GameHelper.SignInFailureReason getSignInError() {
        return mHelper.getSignInError();
    }
    
    public void onSignInFailed() {
    	// sign-in failed, so drop any pending request to show the leaderboards
    	mRequsetShowLeaderboard = false;
	    // Drops a show request that is already queued, so the leaderboard intent is not built
	    // without a connection.
	    if(mHandler.hasMessages(START_SHOW_LEADERBOARDS_MSG)){
	    	mHandler.removeMessages(START_SHOW_LEADERBOARDS_MSG);
	    }
    }
    
    /**
     * The pending score is submitted before the leaderboard is requested.
     */
    public void onSignInSucceeded() {
    	// on sign-in, deliver the outbox data to the Google service
    	if (!mOutbox.isEmpty())
        	pushLeaderboards(mContext);
        if (mRequsetShowLeaderboard) {
        	mRequsetShowLeaderboard = false;
        	mHandler.sendEmptyMessage(START_SHOW_LEADERBOARDS_MSG);
        }
     }
  
    
    private static final int LOAD_LOACL_DATA_MSG = 0x010;
    private static final int BEGAIN_SIG_IN_MSG = 0x01;
    private static final int BEGAIN_SIG_IN_AND_RECORD_MSG = 0x02;
    private static final int START_SHOW_LEADERBOARDS_MSG = 0x04;
    private static final int START_PUSH_LEADERBOARDS_MSG = 0x08;
    /**
     * Created without a Looper argument, so it is bound to the thread that constructs this object.
     * Score updates and sign-in requests run there, in queue order.
     */
    private Handler mHandler = new Handler() {
    	 	public void handleMessage(Message msg) {
    			switch (msg.what) {
    	        case LOAD_LOACL_DATA_MSG:
    	        	mOutbox.loadLocal(mContext);
    	        	break;
    	        case BEGAIN_SIG_IN_AND_RECORD_MSG:
    	        case BEGAIN_SIG_IN_MSG:
                    beginUserInitiatedSignIn();
                    // Only the AND_RECORD message stores the sign-in flag, and only the first
                    // time.
                    if(msg.what != BEGAIN_SIG_IN_MSG && !mSecureUserData.getBoolean(RECORD_SIG_IN_KEY, false)){
            	        SharedPreferences.Editor editor = mSecureUserData.edit();
            	        editor.putBoolean(RECORD_SIG_IN_KEY, true);
            	        editor.commit();    	           
                    }
                    break;
    	        case START_SHOW_LEADERBOARDS_MSG:
    	        	// mContext is the activity passed to onCreate.
    	        	Activity activity = (Activity)mContext;
    	        	activity.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(getApiClient(), mContext.getString(R.string.leaderboard_high_levels)), RC_UNUSED);
    	            break;
    	        case START_PUSH_LEADERBOARDS_MSG:
	            	int finalScore = msg.arg1;
	            	// Only a higher score replaces the pending one. After a submit the outbox holds
	            	// -1, so sending 120 twice in a row submits it twice. Sending 120 or less while
	            	// 120 is still pending does nothing.
	            	if (mOutbox.mBestScore < finalScore ){
	            		mOutbox.mBestScore = finalScore;
	            		pushLeaderboards(mContext);
	            	}
	            	break;
    	        }
    	            
    			super.handleMessage(msg);
    	    }
     };
    
    
        
    static public Object getLeaderboardsObj() {
		return mSelfObj;
	}
    
    public void onShowLeaderboardsRequested(){
    	if(mContext != null){
    		if (isSignedIn()) {
	        	mHandler.sendEmptyMessage(START_SHOW_LEADERBOARDS_MSG);
	        }
	        else {
	        	mRequsetShowLeaderboard = true;
	        	//user not sig-in
	        	mHandler.sendEmptyMessage(BEGAIN_SIG_IN_MSG);
	        }
    	}
    }
    
    public void updateLeaderboards(int finalScore){
    	// The score travels in arg1; arg2 is unused.
    	mHandler.obtainMessage(START_PUSH_LEADERBOARDS_MSG,finalScore,0).sendToTarget();

    }
    
    /**
     * Signed out, the pending score is stored for later. Signed in, a score of 0 or more is
     * submitted and reset to -1, and the -1 is stored so a restart does not submit it again.
     */
    public void pushLeaderboards(Context context){
        // Push those accomplishments to the cloud, if signed in
        if(!isSignedIn()){
            // can't push to the cloud, so save locally
        	mOutbox.saveLocal(context);
        }
        else {
        	if(mOutbox.mBestScore >= 0 ){
        		Games.Leaderboards.submitScore(getApiClient(), context.getString(R.string.leaderboard_high_levels), mOutbox.mBestScore);
        		mOutbox.mBestScore = -1;
        	}
        	
        	// always save locally, also after a submit
        	mOutbox.saveLocal(context);
        }
    }
   
    
    AccomplishmentsOutbox mOutbox = new AccomplishmentsOutbox();
    class AccomplishmentsOutbox {
        
        /**
         * -1 means nothing is pending; isEmpty treats every negative value that way.
         */
        int mBestScore = -1;
        
        
        boolean isEmpty(){         
            return mBestScore < 0;
        }

        
        // Save the state of this AccomplishmentsOutbox to SharedPreferences
        // like a bundle.
        public void saveLocal(Context ctx) {
        	// Ignores ctx and writes through mSecureUserData, so onCreate must have run. commit
        	// writes synchronously.
        	SharedPreferences.Editor editor = mSecureUserData.edit();
	        editor.putInt(BEST_SCORE_KEY, mOutbox.mBestScore);
	        editor.commit();
	        
        }
        
        public void loadLocal(Context ctx) {
        	// Falls back to -1, the empty state, when no score has been stored.
        	mOutbox.mBestScore = mSecureUserData.getInt(BEST_SCORE_KEY, -1);
        }
        
    }

}
