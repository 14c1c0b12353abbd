/*
 * Runs playlist loading, expansion from string-array resources, and saving on an IntentService
 * worker thread, one queued intent at a time, and reports each outcome as a broadcast. The
 * playlist being worked on lives in a static field: LOAD fills it, EXPAND replaces it with the
 * expanded result, and SAVE writes it out. EXPAND and SAVE therefore need a LOAD or
 * setCurrentPlaylist first. Every status change is written to SharedPreferences under "STATUS", so
 * the static isLoading/isSaving/isExpanding queries work from any context. CANCEL is handled on
 * the main thread in onStartCommand by flagging the running loader and expander.
 */
package com.sollefen.dosendev;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.sollefen.dosendev.Playlist.PlaylistExpander;
import com.sollefen.dosendev.Playlist.PlaylistLoader;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio190655_PlaylistManager extends IntentService
{

	/**
	 * Held in a field rather than a local so onStartCommand and onDestroy, on the main thread, can
	 * mark an in-progress load or save cancelled.
	 */
	private volatile PlaylistLoader playlistLoader;
	private volatile PlaylistExpander playlistExpander;
	/**
	 * Static, so the playlist outlives each service instance, which the IntentService stops once
	 * its queue is empty; it is null until a load, an expansion or setCurrentPlaylist sets it.
	 */
	private static Playlist currentPlaylist = null;	
	/**
	 * In-memory copy of the persisted status, read by onDestroy and onStartCommand to spare a
	 * running save, and used as the STATUS extra in broadcasts.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set on the main thread by a CANCEL and read on the worker thread, hence volatile.
	 */
	private volatile boolean cancelled;
	
	public Audio190655_PlaylistManager() 
	{
		// The name is passed to IntentService, which uses it for its worker thread.
		super("Audio190655_PlaylistManager");
	}
	
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
     
    /**
     * Returns null unless the file opened and was fresh; status then says why (STALE, NOT_FOUND,
     * ERROR_LOADING, also set for a cancelled load that the caller reports as CANCELLED_LOADING). A maxAge of 0 or less disables the age check. With a one-day maxAge
     * (86400000), a file modified 25 hours ago gives loadAge 90000000, so it is STALE.
     */
    private Playlist loadPlaylist(String filename, long maxAge)
    {
    	Playlist playlist = null;
    	// Stored in the field so a CANCEL arriving mid-load can reach this loader.
    	playlistLoader = new PlaylistLoader ();
    	
    	if (playlistLoader!=null)
    	{    	
    		try 
    		{
    			// Taken before load() so the time spent reading is not counted in the file's age.
    			long now = System.currentTimeMillis();
    			
				playlistLoader.load(this, filename);    				
				
				if (!playlistLoader.isCancelled() && 
					!playlistLoader.hasFailed())				
				{
					long loadAge = now - playlistLoader.timestamp;
					
					// A negative loadAge means a timestamp in the future, which is treated as
					// stale rather than fresh.
					if (maxAge > 0 && 
						(loadAge < 0 || loadAge > maxAge))
					{						
						setStatus(PlaylistStatus.STALE);
					}
					else
					{						
						playlist = playlistLoader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);				
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} 
			catch (FileNotFoundException e) 
			{				
				setStatus(PlaylistStatus.NOT_FOUND);				
			} 
			catch (IOException e) 
			{				
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}			
    	}
    	
		return playlist;		
    }
   
    static PlaylistStatus getStatus(ContextWrapper ctx)
    {
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
    	SharedPreferences prefs = ctx.getSharedPreferences("com.sollefen.dosendev.Audio190655.PlaylistManager", 
    			Context.MODE_PRIVATE);    	
    	
    	// Enum.valueOf throws IllegalArgumentException if the stored string is not the name of a
    	// PlaylistStatus constant.
    	if (prefs!=null && prefs.contains("STATUS"))
    		status = Enum.valueOf(PlaylistStatus.class,prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));    	
    	
    	return status;
    }

	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Audio190655_PlaylistManager.currentPlaylist = currentPlaylist;
	}

	private void savePlaylist(Playlist playlist, String filename)
	{		
		boolean saved = false;
		
		// A null playlist, for example SAVE before any load, takes the else branch and reports
		// ERROR_SAVING.
		if (playlist!=null && filename!=null && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);
			playlistLoader = new PlaylistLoader (playlist);
			
			if (playlistLoader!=null)
			{
				try 
				{
					playlistLoader.save(this, filename);
					saved = true;
					// On success the status stays SAVED; an IOException skips this line, so saved
					// stays false and the error branch below runs.
					setStatus(PlaylistStatus.SAVED);
				} 
				catch (IOException e)
				{
					e.printStackTrace();
				}	
				
				if (saved)
				{
                    Intent intent = new Intent();
                    intent.setAction("com.sollefen.dosendev.Audio190655.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.sollefen.dosendev.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(intent);
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);					
				}
			}
		}
		else
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);			
		}
	}
	
	/**
	 * commit() writes synchronously before returning, so the stored status follows each step in
	 * order when read through getStatus.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		SharedPreferences prefs = getSharedPreferences("com.sollefen.dosendev.Audio190655.PlaylistManager", Context.MODE_PRIVATE);
		
		if (prefs!=null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			
			if (editor!=null)
			{
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * The STATUS extra comes from the status field, so each caller sets the status first.
	 */
	private void broadcastError(String filename, String playlistId)
	{
	    Intent intent = new Intent();
	    intent.setAction("com.sollefen.dosendev.Audio190655.PlaylistManager.broadcast.ERROR");
	    intent.addCategory(Intent.CATEGORY_DEFAULT);
	    intent.putExtra("com.sollefen.dosendev.PlaylistManager.extra.STATUS", status.name());
	    
	    if (filename!=null) 
	    	intent.putExtra("com.sollefen.dosendev.PlaylistManager.extra.FILENAME", filename);
	    
	    if (playlistId!=null) 
	    	intent.putExtra("com.sollefen.dosendev.PlaylistManager.extra.PLAYLIST_ID", playlistId);
	    
	    sendBroadcast(intent);
	}
	
	static boolean isExpanding(ContextWrapper ctx)
	{
		return getStatus(ctx) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * EXPANDING also counts as loading here.
	 */
	static boolean isLoading(ContextWrapper ctx)
	{
		PlaylistStatus status = getStatus(ctx);
		return (status == PlaylistStatus.LOADING || 
				status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * EXPANDING also counts as saving, because an expansion may end in a save.
	 */
	static boolean isSaving(ContextWrapper ctx)
	{
		PlaylistStatus status = getStatus(ctx);
		return (status == PlaylistStatus.SAVING || 
				status == PlaylistStatus.EXPANDING);
	}
	
	@Override
	public void onCreate() 
	{		
		super.onCreate();	
	}
	
	@Override
	public void onDestroy() 
	{ 			
		// A save in progress is left to finish even though the service is going away; only loads
		// are flagged cancelled.
		if (status!=PlaylistStatus.SAVING)
		{
			if (playlistLoader!=null &&
				(playlistLoader.isLoading() ||
				 playlistLoader.isSaving()))
			{
				playlistLoader.loadMode = PlaylistLoader.LoadMode.CANCELLED;				
			}
		}
			
		if (playlistExpander!=null && 
			(playlistExpander.isRunning() ||
			 playlistExpander.isPending()))
		{
			playlistExpander.cancel();
		}								
		
		super.onDestroy();
	}	
	
	@Override
	protected void onHandleIntent(Intent intent)
	{					
		if (intent!=null)
		{											
			String action = intent.getAction();		
			
			if ("com.sollefen.dosendev.Audio190655.PlaylistManager.action.LOAD".equals(action))
			{
				setStatus(PlaylistStatus.LOADING);				
				String filename = intent.getStringExtra("com.sollefen.dosendev.PlaylistManager.extra.FILENAME");
				// Without the extra, the maximum age is one day in milliseconds; a value of 0 or
				// less disables the staleness check.
				long age = intent.getLongExtra("com.sollefen.dosendev.PlaylistManager.extra.MAX_AGE_MILLISECS", 
						86400000L);
				
				if (filename!=null && !"".equals(filename))
				{
					Playlist playlist = loadPlaylist(filename, age);
					
					// Checked before the playlist result, so a cancelled load reports
					// CANCELLED_LOADING even though loadPlaylist has already stored ERROR_LOADING.
					if (cancelled || 
						(playlistLoader!=null && playlistLoader.isCancelled()) ||
						(playlistExpander!=null && playlistExpander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
												
						broadcastError(filename, null);
					}
					else if (playlist!=null)
					{
						if (playlist!=null)
						{
				            Intent broadcast = new Intent();
				            broadcast.setAction("com.sollefen.dosendev.Audio190655.PlaylistManager.broadcast.PLAYLIST_LOADED");
				            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				            // Set before the broadcast, so receivers calling getCurrentPlaylist
				            // see the new playlist.
				            currentPlaylist = playlist;
				            broadcast.putExtra("com.sollefen.dosendev.PlaylistManager.extra.FILENAME", filename);
				            sendBroadcast(broadcast);
						}											
					}	
					else
					{
			            Intent broadcast = new Intent();
			            broadcast.setAction("com.sollefen.dosendev.Audio190655.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
			            // Carries why nothing was loaded: STALE, NOT_FOUND or ERROR_LOADING, as
			            // set by loadPlaylist.
			            broadcast.putExtra("com.sollefen.dosendev.PlaylistManager.extra.STATUS", status.name());
			            broadcast.putExtra("com.sollefen.dosendev.PlaylistManager.extra.FILENAME", filename);
			            sendBroadcast(broadcast);
					}
				}								
				else
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);															
				}
			}
			else if ("com.sollefen.dosendev.Audio190655.PlaylistManager.action.EXPAND".equals(action))
			{						
				setStatus(PlaylistStatus.EXPANDING);				
				Playlist playlist = currentPlaylist;
				
				if (playlist!=null)
				{
					// Captured before expansion so error broadcasts carry the id of the playlist
					// that was being expanded.
					String playlistId = playlist.id;
					
					boolean saveAfterExpanding;
					String filename;
					int filesResId;
					int titlesResId;
					int descriptionsResId;
					int trackTypesResId;		
					
					// A missing extra defaults to 0, which getStringArray cannot resolve, so all
					// four resource ids must be supplied.
					filesResId = intent.getIntExtra("com.sollefen.dosendev.PlaylistManager.extra.FILES_RES_ID", 0);
					titlesResId = intent.getIntExtra("com.sollefen.dosendev.PlaylistManager.extra.TITLES_RES_ID", 0);
					descriptionsResId = intent.getIntExtra("com.sollefen.dosendev.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					trackTypesResId = intent.getIntExtra("com.sollefen.dosendev.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					filename = intent.getStringExtra("com.sollefen.dosendev.PlaylistManager.extra.FILENAME");
					// Only an empty filename forces false; with a null filename the
					// SAVE_AFTER_EXPANDING extra still applies, and savePlaylist then reports
					// ERROR_SAVING.
					saveAfterExpanding = (!"".equals(filename) ? (intent.getBooleanExtra("com.sollefen.dosendev.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)) : false);
					
					Playlist expandedPlaylist = null;
					
					// A CANCEL handled before this intent started skips the expansion entirely.
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					}
					else if (playlist!=null)
					{
						Resources res = getResources();
						
						if (res!=null)
						{
							// Kept in the field so onStartCommand can cancel it while expand()
							// runs.
							playlistExpander = new PlaylistExpander (playlist.id, playlist.title);
							
							if (playlistExpander!=null)
							{
							   String[] files = res.getStringArray(filesResId);													
							   String[] titles = res.getStringArray(titlesResId);
							   String[] descs = res.getStringArray(descriptionsResId);
							   String[] trackTypes = res.getStringArray(trackTypesResId);	
							   
							   playlistExpander.description = playlist.description;
							   playlistExpander.artworkUrl = playlist.artworkUrl;
							   playlistExpander.author = playlist.author;
							   playlistExpander.link = playlist.link;
							   
							   expandedPlaylist = playlistExpander.expand(files,
									   									  titles, 
									   									  descs, 
									   									  trackTypes).getPlaylist();
							}
						}
					}
					
					// Checked after expand() returns, since a CANCEL may arrive during the
					// expansion.
					if (playlistExpander!=null && 
						playlistExpander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);						
					}
					else if (expandedPlaylist!=null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						
						if (expandedPlaylist!=null)
						{
				            Intent broadcast = new Intent();
				            broadcast.setAction("com.sollefen.dosendev.Audio190655.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
				            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
				            // The expanded playlist replaces the current one, so a later SAVE
				            // writes the expanded form.
				            currentPlaylist = expandedPlaylist;
				            broadcast.putExtra("com.sollefen.dosendev.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
				            sendBroadcast(broadcast);
						}						

						// Runs after the EXPANDED broadcast; the status then moves on to SAVING
						// and to SAVED or ERROR_SAVING.
						if (saveAfterExpanding)						
							savePlaylist(expandedPlaylist,filename);
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);	
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);								
				}															
			}
			else if ("com.sollefen.dosendev.Audio190655.PlaylistManager.action.SAVE".equals(action))
			{
				// Stored even if savePlaylist then rejects a null playlist or empty filename and
				// sets ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra("com.sollefen.dosendev.PlaylistManager.extra.FILENAME");
				savePlaylist(currentPlaylist, filename);
			}
			else if ("com.sollefen.dosendev.Audio190655.PlaylistManager.action.CANCEL".equals(action))
			{			
				// cancelling is handled in onStartCommand
			}
		}
	}	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{							
		if (intent!=null)
		{
			if ("com.sollefen.dosendev.Audio190655.PlaylistManager.action.CANCEL".equals(intent.getAction()))
			{
				cancelled = true;
				
				// As in onDestroy, a running save is left to finish.
				if (status!=PlaylistStatus.SAVING && playlistLoader!=null)
					playlistLoader.loadMode = PlaylistLoader.LoadMode.CANCELLED;
				
				if (playlistExpander!=null)
					playlistExpander.cancel();
				
				// Stopping the service leads to onDestroy, which repeats the cancellation checks
				// for the loader and expander.
				stopSelf();
			}
		}
					         	
		// The CANCEL intent is still queued, and reaches onHandleIntent, where it does nothing.
		return super.onStartCommand(intent, flags, startId);
	}


}
