/*
 * Browses the media store's folder rows under /mnt/sdcard/, showing one folder's files and
 * subfolders above a bar of up to four path buttons. A load by path, by folder id or by going up
 * follows the same steps. It puts an EmptyTextAdapter placeholder in the list, closes the old
 * currentCursor and starts an asynchronous query through queryHandler with a callback object.
 * onFolderLoaded then binds currentCursor, adopts its folder path as currentPath, redraws the path
 * bar and reselects the playing track. currentPath survives configuration changes, loading begins
 * in onResume, and picking a file (or a folder from its context menu) returns category kind 0
 * through the tab host's result.
 */
package com.gardenor.musicplayer;

import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.HashMap;

public class CWMusicPlayerFolderBrowser extends ListActivity implements PlaybackListener
{
	/**
	 * This field is static, so every instance shares it. onCreate sets it from the configuration.
	 */
	private static int screenOrientation; 
	
    /**
     * Row id of the last long-pressed item whose confirm dialog was opened; it is -1 until then.
     */
    long contextItemId = -1;
    CWMusicPlayerBrowserTabHost tabHost;
    /**
     * Rows of the displayed folder. Columns read here: 0 is the row id, 2 a path, 3 the is_file
     * flag (1 for a file), and 4 a path that onFolderLoaded adopts as currentPath.
     */
    Cursor currentCursor = null;
    private QueryCallbackHandler queryHandler = null;
    private IconToast messageToast;
    private FolderBrowserAdapter folderAdapter;
    /**
     * Media-store id of the playing track; -1 means none.
     */
    private long playingAudioId = -1;
    /**
     * loadFolder and navigateUp reset any path that does not start with this prefix to the prefix
     * itself.
     */
    private final String rootPath = "/mnt/sdcard/";
    private String currentPath;
    
    /**
     * Home, second, third and fourth path buttons, filled from the layout in onCreate.
     */
    Button[] pathButtons = new Button[4];
    private Animation fadeInAnimation, fadeOutAnimation;
    
    /**
     * Created with the activity, so the layout runnables posted from updatePathButtons run on the
     * UI thread.
     */
    private Handler mHandler = new Handler();
    
    private DialogInterface.OnClickListener deleteConfirmListener = new FolderBrowserDialogListener(this);
    
    private HashMap pathCache = new HashMap();

    /*
     * getPathDepth - get folder path depth
     */
    private int getPathDepth()
    {
 	   // Counts folder levels below root, with root counting as 1. For example,
 	   // "/mnt/sdcard/Music/Rock/" becomes "/Music/Rock/", splits into "", "Music" and "Rock", and
 	   // gives 3. A null path also gives 1.
 	   int depth = 1;
 	   
 	   if (null != currentPath)
 	   {
     	   String localRoot = currentPath.replace(rootPath, "/");
     	   String[] parts = localRoot.split("/");
     	   
     	   // For root the replaced string is "/", whose split yields an empty array, hence the
     	   // guard.
     	   depth = (0 == parts.length) ? 1 : parts.length; 
 	   }
 	   
 	   return depth;
    }
    
    /*
     * goUp - navigate up one level
     */
    private void goUp()
    {
        navigateUp(1);
    }
   
    /*
     * showEmptyMessage
     */
    private void showEmptyMessage()
    {
        // Shows icon 0 with the no-audio text, using a fresh toast rather than messageToast.
        IconToast toast = new IconToast(this);
        
        Resources res = getResources();   
        toast.setIcon(0);
        toast.setMessage(res.getString(R.string.folder_no_audio));
        toast.show();
    }
    
    /*
     * updatePathButtons
     */
    private void updatePathButtons(String localPath, boolean expanding)
    {
 	   Resources res = getResources();
 	   
 	   int width1, width2, width3;
 	   int menuContainerWidth;
 	   // The container width is a fixed 480 px in portrait and 702 px otherwise, based on the
 	   // orientation captured in onCreate.
 	   if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) 
 		   menuContainerWidth = 480;
 	   else
 		   menuContainerWidth = 702;
 	   
 	   width1 = res.getDimensionPixelSize(R.dimen.path_button_width_first);
 	   width2 = res.getDimensionPixelSize(R.dimen.path_button_width_second);
 	   width3 = res.getDimensionPixelSize(R.dimen.path_button_width_third);
 	   
 	   String path;
 	   
 	   // Null or empty means root. The root prefix is swapped for "/" so that only the part below
 	   // root is split.
 	   if ((null == localPath) || (0 == localPath.length()))
 		   path = "/";
 	   else 
 		   path = localPath.replace(rootPath, "/");

 	   String[] parts; 	   
 	   
 	   if(path.equals("/"))
 		   parts = new String[] { "/" };
 	   else
 	   {
 		   // For example, "/Music/Rock/" splits into "", "Music" and "Rock"; the empty first part
 		   // becomes "/" for the home button, giving a partsCount of 3.
 		   parts = path.split("/");
 		   parts[0] = "/";
 	   }
 	   
 	   int partsCount = parts.length;

 	   // partsCount picks how many buttons show; buttons beyond it fade out through
 	   // setButtonVisibility.
 	   if (partsCount == 1)
 	   {
 		  setButtonVisibility(0, View.VISIBLE);
          setButtonVisibility(1, View.INVISIBLE);
          setButtonVisibility(2, View.INVISIBLE);
          setButtonVisibility(3, View.INVISIBLE);
          
          Drawable icon = getResources().getDrawable(R.drawable.ic_folder_home);
          pathButtons[0].setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
          
		  // A single button spans the whole container plus 10 px.
		  int cell0width = menuContainerWidth + 10;
          // When expanding, the new widths are applied 500 ms later by a posted runnable;
          // otherwise they are set at once.
          if (expanding)
              mHandler.postDelayed(new SingleColumnLayoutRunnable(this, cell0width), 
                      500L);
          else
          {
        	   pathButtons[0].setLayoutParams(new LinearLayout.LayoutParams(cell0width, LinearLayout.LayoutParams.WRAP_CONTENT));
          }
          
 	   }
 	   else if (partsCount == 2)
 	   {
          setButtonVisibility(0, View.VISIBLE);
          setButtonVisibility(1, View.VISIBLE);
          setButtonVisibility(2, View.INVISIBLE);
          setButtonVisibility(3, View.INVISIBLE);
 	      
        Drawable icon = getResources().getDrawable(R.drawable.ic_folder_home);
 	      pathButtons[0].setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
 	      pathButtons[1].setText(parts[1]);
 	      
		  int cell0width = width1;
		  // The second button takes the rest: the container minus the first width, plus 20. With
		  // the -10 left margin from makeButtonParams, the pair spans the container plus 10, the
		  // same as a single button.
		  int cell1width = menuContainerWidth - cell0width + 20;

          if (expanding)
              mHandler.postDelayed(new TwoColumnLayoutRunnable(this, cell0width, cell1width), 
                      500L);
          else
          {
        	  pathButtons[0].setLayoutParams(new LinearLayout.LayoutParams(cell0width, LinearLayout.LayoutParams.WRAP_CONTENT));
        	  pathButtons[1].setLayoutParams(makeButtonParams(cell1width, LinearLayout.LayoutParams.WRAP_CONTENT));        	  
          }
 	   }
 	   else if (partsCount == 3)
 	   {
 	      setButtonVisibility(0, View.VISIBLE);
          setButtonVisibility(1, View.VISIBLE);
          setButtonVisibility(2, View.VISIBLE);
          setButtonVisibility(3, View.INVISIBLE);
          
          Drawable icon = getResources().getDrawable(R.drawable.ic_folder_home);
          pathButtons[0].setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
          pathButtons[1].setText(parts[1]);
          pathButtons[2].setText(parts[2]);

		  int cell0width = width1;
		  int cell1width = width2;
		  // For example, in portrait with a first width of 100 and a second of 120 px, this gives
		  // 480 - 100 - 120 + 30 = 290 px. The two -10 margins bring the row back to 490, the
		  // container plus 10.
		  int cell2width = menuContainerWidth - cell0width - cell1width + 30;
          
          if (expanding)
              mHandler.postDelayed(new ThreeColumnLayoutRunnable(this, cell0width, cell1width, cell2width),
                      500L);
          else
          {
          	  pathButtons[0].setLayoutParams(new LinearLayout.LayoutParams(cell0width, LinearLayout.LayoutParams.WRAP_CONTENT));
        	  pathButtons[1].setLayoutParams(makeButtonParams(cell1width, LinearLayout.LayoutParams.WRAP_CONTENT));
        	  pathButtons[2].setLayoutParams(makeButtonParams(cell2width, LinearLayout.LayoutParams.WRAP_CONTENT));
          }
 	   }
 	   else if (partsCount == 4)
 	   {
          setButtonVisibility(0, View.VISIBLE);
          setButtonVisibility(1, View.VISIBLE);
          setButtonVisibility(2, View.VISIBLE);
          setButtonVisibility(3, View.VISIBLE);
          
          Drawable icon = getResources().getDrawable(R.drawable.ic_folder_home);
          pathButtons[0].setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
          pathButtons[1].setText(parts[1]);
          pathButtons[2].setText(parts[2]);
          pathButtons[3].setText(parts[3]);

          // cell0width, cell1width, cell2width를 설정
		  int cell0width = width1;
		  int cell1width = width2;
		  int cell2width = width3;
		  // Adding 40 offsets three -10 margins, so four buttons again total the container plus
		  // 10.
		  int cell3width = menuContainerWidth - cell0width - cell1width - cell2width + 40;

          if (expanding)
              mHandler.postDelayed(new FourColumnLayoutRunnable(this, cell0width, cell1width, cell2width, cell3width),
                      500L);	          
          else
          {
              pathButtons[0].setLayoutParams(new LinearLayout.LayoutParams(cell0width, LinearLayout.LayoutParams.WRAP_CONTENT));
        	  pathButtons[1].setLayoutParams(makeButtonParams(cell1width, LinearLayout.LayoutParams.WRAP_CONTENT));
        	  pathButtons[2].setLayoutParams(makeButtonParams(cell2width, LinearLayout.LayoutParams.WRAP_CONTENT));
        	  pathButtons[3].setLayoutParams(makeButtonParams(cell3width, LinearLayout.LayoutParams.WRAP_CONTENT));	        	  
          }
 	   }
 	   else if (partsCount > 4)
 	   {
          setButtonVisibility(0, View.VISIBLE);
          setButtonVisibility(1, View.VISIBLE);
          setButtonVisibility(2, View.VISIBLE);
          setButtonVisibility(3, View.VISIBLE);
          
		  int cell0width = width1;
		  int cell1width = width2;
		  int cell2width = width3;
		  int cell3width = menuContainerWidth - cell0width - cell1width - cell2width + 40;
		  
          // Deeper than three levels, the home button shows the deep-folder icon and the other
          // three buttons show the last three folder names. For example, "/A/B/C/D/" gives parts
          // "/", A, B, C and D, so the buttons read B, C and D.
          Drawable icon = getResources().getDrawable(R.drawable.ic_folder_deep);
          pathButtons[0].setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
          pathButtons[1].setText(parts[partsCount - 3]);
          pathButtons[2].setText(parts[partsCount - 2]);
          pathButtons[3].setText(parts[partsCount - 1]);
          
          if (expanding)
              mHandler.postDelayed(new FourColumnLayoutUpdater(this, cell0width, cell1width, cell2width, cell3width),
                      500L);
          else
          {
        	  pathButtons[0].setLayoutParams(new LinearLayout.LayoutParams(cell0width, LinearLayout.LayoutParams.WRAP_CONTENT));
        	  pathButtons[1].setLayoutParams(makeButtonParams(cell1width, LinearLayout.LayoutParams.WRAP_CONTENT));
        	  pathButtons[2].setLayoutParams(makeButtonParams(cell2width, LinearLayout.LayoutParams.WRAP_CONTENT));
        	  pathButtons[3].setLayoutParams(makeButtonParams(cell3width, LinearLayout.LayoutParams.WRAP_CONTENT));
          }
 	   }
    }

   
    /**
     * Each button after the first gets a -10 px left margin, so neighbours overlap. Copying
     * through MarginLayoutParams carries that margin into the returned LinearLayout params.
     */
    final LinearLayout.LayoutParams makeButtonParams(int width, int height)
    {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        ViewGroup.MarginLayoutParams lmp = new ViewGroup.MarginLayoutParams(params);
        lmp.setMargins(-10, 0, 0, 0);
        return new LinearLayout.LayoutParams(lmp);
    }	

    
    private void loadFolder(String localPath)
    {
        // Null paths and paths outside rootPath fall back to root before the query is built.
        if (null == localPath || false == localPath.startsWith(rootPath))
            localPath = rootPath;

        // The placeholder adapter shows while the query runs, and the old cursor is closed before
        // a new one replaces it.
        showLoadingAdapter();
        
        if (null != currentCursor)
        {
           currentCursor.close();
           currentCursor = null;
        }
        
        // double quotes inside the quoted path are escaped by doubling them
        String selection = "parent_folder = \"" + localPath.replace("\"", "\"\"") + "\"";
            
        // The callback is swapped in before the query starts: the reloader for path loads, the
        // loader for id loads.
        queryHandler.setCallback(new FolderCursorReloader(this));
        MediaUtils.startFolderQuery(this, selection, queryHandler); 
    }  

    
    private long findFirstAudioId(long folderId)
    {
 	   long audioId = -1;
 	   
 	   // Ids of zero or below skip the query and yield -1.
 	   if (folderId <= 0)
 		   return audioId;
 	   
 	   // Only file rows (is_file = 1) directly inside the folder qualify, and column 0 of the
 	   // first one is returned.
 	   String sqlWhere = "parent_folder_id = " + folderId + " AND is_file = 1";

 	   Cursor cursor = MediaUtils.queryFolders(this, sqlWhere);
 	   startManagingCursor(cursor);
 	   
 	   if (null != cursor)
 	   {
 		  cursor.moveToFirst();
 		  if (cursor.getCount() > 0)
 		  {
 	         audioId = cursor.getLong(0);
 		  }
 		  
 		  cursor.close();
 	   }
 	   // closed here (or null), so the activity must not keep managing it
 	   stopManagingCursor(cursor);
 	   
 	   return audioId;
    }
    
    
    private void setButtonVisibility(int index, int visibility)
    {
       // Animates only on a real change, so repeated calls with the same state do nothing; values
       // other than VISIBLE and INVISIBLE are ignored.
       if (pathButtons[index].getVisibility() != visibility)
       {
          if (visibility == View.VISIBLE)
          {
             pathButtons[index].startAnimation(fadeInAnimation);
             pathButtons[index].setVisibility(View.VISIBLE);
          }
          else if (visibility == View.INVISIBLE)
          {
             pathButtons[index].startAnimation(fadeOutAnimation);
             pathButtons[index].setVisibility(View.INVISIBLE);
          }
       }
    }
    
    /**
     * loadFolderById - load new folder using content provider id
     */
    private void loadFolderById(long id)
    {
        showLoadingAdapter();
        
        if (null != currentCursor)
        {
            currentCursor.close();
            currentCursor = null;
        }
        
        // Loads a subfolder by its row id. currentPath is updated later, from column 4 of the
        // loaded rows.
        String selection = "parent_folder_id = " + id; 
        queryHandler.setCallback(new FolderCursorLoader(this));
        MediaUtils.startFolderQuery(this, selection, queryHandler); 
    }
        
    
    /*
     * navigateUp - navigate up N levels
     */
    private void navigateUp(int levels)
    {
        // Each level drops the last path segment. For example, "/mnt/sdcard/Music/Rock/" splits
        // into "", mnt, sdcard, Music and Rock, and is rebuilt as "/mnt/sdcard/Music/".
        showLoadingAdapter();
        
        if (null != currentCursor)
        {
            currentCursor.close();
            currentCursor = null;
        }
        
        if(currentPath != null)
        {
            for (int i = 0; i < levels; ++i)
            {
                // A path outside root restarts from root before trimming.
                if(currentPath.startsWith(rootPath) == false)
                    currentPath = rootPath;

                String[] parts = currentPath.split("/");
                StringBuilder builder = new StringBuilder();
                
                // At root the split gives "", mnt and sdcard, so trimming yields "/mnt/".
                // loadFolder then resets that to rootPath, so going up from root stays at root.
                if (parts.length > 2)
                {
                    for (int j = 0; j < parts.length - 1; ++j)
                    {
                        builder.append(parts[j]);
                        builder.append("/");
                    }
                    
                    currentPath = builder.toString();
                }
            }
        }
        
        // A null currentPath skips trimming, and loadFolder substitutes root.
        loadFolder(currentPath);
    }
    
    public void showLoadingAdapter() 
    {
        EmptyTextAdapter adapter = new EmptyTextAdapter(this);
        setListAdapter(adapter);
    }
    
    public void onFolderLoaded()
    {
        // Expects currentCursor to hold the finished query result; it is put under activity
        // management first.
        startManagingCursor(currentCursor);
        
        if (currentCursor.getCount() > 0)
        {
            folderAdapter.changeCursor(currentCursor);
            currentCursor.moveToFirst();
            // Column 4 of the first row becomes the new currentPath, which is how id-based loads
            // learn their path.
            String localPath = currentCursor.getString(4);
            
            // A new path no longer than the old one, e.g. "/mnt/sdcard/Music/Rock/" to
            // "/mnt/sdcard/Music/", counts as expanding, so the widths wait for the posted
            // runnable.
            boolean isExpanding = (localPath.length() <= currentPath.length());
            currentPath = localPath;
            
            updatePathButtons(currentPath, isExpanding);
            
            // The folder adapter replaces the placeholder only after the path bar is updated.
            setListAdapter(folderAdapter);
            selectSavedItem();
        }
        else
        {
            // An empty result loads root unless currentPath is already root; an empty root shows
            // the player controls instead.
            if (false == rootPath.equals(currentPath))
            {
                // load root
                currentPath = rootPath;
                loadFolder(currentPath);
            }
            else
            {
                setControlsVisible(true);
            }
        }   
    }
    
    
    /**
     * selectSavedItem
     */
    private void selectSavedItem()
    {
        // A negative playingAudioId skips selection.
        long audioId = playingAudioId;
        
        if (audioId < 0)
            return;
            
        Cursor cursor = currentCursor;
        if (null != cursor)
        {
            startManagingCursor(cursor);
            
            // find file in selected directory
            cursor.moveToFirst();
            if (cursor.getCount() > 0)
            {
                boolean match = false;
                while (true)
                {
                    // Only file rows (column 3 equal to 1) can match, so a folder row with the
                    // same id is never chosen.
                    long id = cursor.getLong(0);
                    if ((cursor.getInt(3) == 1) &&
                        (id == audioId))
                    {
                        match = true;
                        break;
                    }
                    
                    if (!cursor.moveToNext())
                    {
                        break;
                    }
                }
                
                if (!match)
                {
                    cursor.moveToFirst();
                }
            }
            
            setSelection(cursor.getPosition());
        }
    }

    // PlaybackListener implementation
    
    @Override
    public void onStateChanged()
    {
        // A playback state change reloads the current folder from its path.
        loadFolder(currentPath);
    }

    public void clickHandlerFolderTop(View v)
    {
     	// Up to depth 4, each button climbs to the level it shows. Deeper, home, second and third
     	// climb fixed amounts of 3, 2 and 1 levels, in line with the last three names shown. For
     	// example, at depth 4 ("/Music/Rock/Live/") the second button goes up 2 to
     	// "/mnt/sdcard/Music/". Clicking the button for the current level, or the fourth button,
     	// does nothing.
     	int depth = getPathDepth();
     	
     	switch(v.getId())
     	{
     	   case R.id.top_home:
     		   if(depth == 1);
     		   else if (depth == 2)      		   
     			   goUp();
     		   else if (depth == 3)
     		   {
     			   navigateUp(2);
     		   }
     		   else
     			   navigateUp(3);
     		   break;

     	   case R.id.top_second:
     		   if (depth == 2);
     		   else if (depth == 3)
     			   goUp();
     		   else
     			   navigateUp(2);
     		   break;
     		   
     	   case R.id.top_third:
     		   if (depth == 3);
     		   else
     		      goUp();
     		   break;
     	}
    }
    
    @Override
    public void onPlayingIdChanged(long audioId)
    {
        // The id is stored even when no adapter exists yet, so the next selection and the adapter
        // setup in onCreate can use it.
        playingAudioId = audioId;
        if (null != folderAdapter)
        {
    	    folderAdapter.setPlayingId(playingAudioId);
            getListView().invalidateViews();
        }
    }

    public void setControlsVisible(boolean visible)
    {
    	// Passes true as the second flag, where the favorites browser passes false.
    	tabHost.setControlsVisible(visible, true);
    }

    /**
     * As in the other tabs, the tab host closes the browser after back.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        tabHost.closeBrowser();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        boolean isOK = false;
              
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        // Header rows are subtracted so that the position indexes currentCursor directly.
        menuInfo.position -= getListView().getHeaderViewsCount();
        long id = menuInfo.id;
            
        switch(item.getItemId())
        {
            case R.id.ctx_add_to_favorite:
            {
                // Adds the row to favorites by audio URI and id, then reuses messageToast with
                // icon 1.
                tabHost.favoritesDb.insertFromUri(MediaUtils.AUDIO_CONTENT_URI, id, 0);
                
                messageToast.setIcon(1);
                messageToast.setMessage(getString(R.string.now_playing));
                messageToast.show();
                isOK = true;
                break;
            }
            case R.id.ctx_play:
            {
                MediaUtils.playAudio(this, id);
                isOK = true;
                break;
            }
            case R.id.ctx_add_to_playlist:
            {
            	Uri contentUri;
            	// The row id is appended to MediaUtils.AUDIO_CONTENT_URI as a path segment.
            	contentUri = Uri.withAppendedPath(MediaUtils.AUDIO_CONTENT_URI, Long.toString(id));
                
                String trackName = menuInfo.targetView.getTag().toString();
                MediaUtils.addToPlaylist(this, trackName, contentUri);
                isOK = true;
                break;
            }
            case R.id.ctx_set_ringtone:
            {
                // Kept on the activity because the dialog's click callback receives no menu info.
                contextItemId = id;
                
                String trackName = menuInfo.targetView.getTag().toString();
                MediaUtils.showConfirmDialog(this, trackName, deleteConfirmListener, null);
                isOK = true;
                break;
            }
            case R.id.ctx_do_filescan:
            {
                // Column 2 of the long-pressed row gives the scan path, and a trailing "/" is
                // ensured. Without a cursor the path becomes "/".
                String path = "";
                if (null != currentCursor)
                {
                    currentCursor.moveToPosition(menuInfo.position);
                    path = currentCursor.getString(2);
                }
                
                if ((null != path) && !path.endsWith("/"))
                {
                    path += "/";
                }
                
                // The scan gets "0" and the folder path as its two string arguments, plus the
                // favorites database and the tab host's scan callback.
                new MediaScanTask(this, tabHost.favoritesDb, tabHost.scanCallback).execute(String.valueOf(0), path);
                
                isOK = true;
                break;
            }
            case R.id.ctx_set_as_folder:
            {
                if (null != currentCursor)
                {
                    currentCursor.moveToPosition(menuInfo.position);
                    String path = currentCursor.getString(2);
                    long folderId = currentCursor.getLong(0);
                    // The folder's row id (column 0) finds its first file. A folder without files
                    // shows the no-audio toast and the browser stays open.
                    long audioId = findFirstAudioId(folderId);
                    if (audioId >= 0)
                    {
                        Intent intent = new Intent();
                        // Result: kind 0 with the folder path and its first audio id, set on the
                        // tab host before finishing.
                        intent.putExtra("category_kind", 0);
                        intent.putExtra("category_name", path);
                        intent.putExtra("audio_id", audioId);
                        tabHost.setResult(RESULT_OK, intent);
                        finish();
                    }
                    else
                    {
                        showEmptyMessage();
                    }
                }
                
                isOK = true;
                break;
            }
            default :
                isOK = super.onContextItemSelected(item);
                break;
        }
            
        
        return isOK;
    }
    
    
    @Override
    public void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        
        setContentView(R.layout.folder_browser);
        
        // make this screen play music when the volume keys are pressed
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        tabHost = (CWMusicPlayerBrowserTabHost) getParent();
        // Without a tab host, the activity still builds its list but skips registration and the
        // intent lookup.
        if (null != tabHost)
        {
            tabHost.browsers[0] = this;
        }
        
        registerForContextMenu(getListView());
        
        // The adapter starts with a null cursor; onFolderLoaded supplies one later.
        folderAdapter = new FolderBrowserAdapter(
            this,
            R.layout.folder_item,
            currentCursor,
            new String[] { "_data" },
            new int[] { android.R.id.text1 });
        
        folderAdapter.setPlayingId(playingAudioId);
        queryHandler = new QueryCallbackHandler(getContentResolver());
        currentPath = rootPath;
        
        int categoryKind = -1;
        if (null != tabHost)
        {
            // Stays -1 when there is no tab host.
            categoryKind = tabHost.getIntent().getIntExtra("category_kind", -1);
        }
        
        // A path retained across a configuration change wins over the intent's path. category_name
        // is read only for kind 0, which can only be set when a tab host exists.
        Object config = getLastNonConfigurationInstance();
        if (null != config)
        {
            currentPath = (String)config;
        }
        else if (0 == categoryKind)
        {
            String path = tabHost.getIntent().getStringExtra("category_name");
            if (null != path)
            {
                currentPath = path;
            }
        }
        
        messageToast = new IconToast(this);
        
        // Stored in the static field that updatePathButtons reads.
        screenOrientation = getResources().getConfiguration().orientation;
        
        pathButtons[0] = findViewById(R.id.top_home);
        pathButtons[1] = findViewById(R.id.top_second);
        pathButtons[2] = findViewById(R.id.top_third);
        pathButtons[3] = findViewById(R.id.top_fourth);
        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.player_control_panel_fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.player_control_panel_fade_out);
    }
    
    
    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(contextMenu, v, menuInfo);
        
        if (null == tabHost)
        {
            return;
        }
        
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        info.position -= getListView().getHeaderViewsCount();
        
        // Header rows give negative positions and get no menu.
        if (info.position >= 0)
        {
            long isFile = currentCursor.getLong(3);
            
            // The is_file flag in column 3 picks the folder menu or the file menu.
            if (0 == isFile)
            {
                String trackName = info.targetView.getTag().toString(); 
                contextMenu.setHeaderTitle(trackName);
                MenuInflater inflater = getMenuInflater();
                inflater.inflate(R.menu.folder_context, contextMenu);
            }
            else
            {
                String trackName = info.targetView.getTag().toString(); 
                contextMenu.setHeaderTitle(trackName);
                MenuInflater inflater = getMenuInflater();
                inflater.inflate(R.menu.folder_file_context, contextMenu);
            }
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.folder_options, menu);
        return true;
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        // Negative ids are ignored.
        if (id >= 0)
        {
            long isFile = currentCursor.getLong(3);
            // Folder rows open by id; file rows return kind 0 with the current path and the file's
            // id.
            if (0 == isFile)
            {
                long folderId = currentCursor.getLong(0); 
                loadFolderById(folderId);
                getListView().invalidateViews();
            }
            else
            {
                Intent intent = new Intent();
                intent.putExtra("category_kind", 0);
                intent.putExtra("category_name", currentPath);
                intent.putExtra("audio_id", currentCursor.getLong(0));
                tabHost.setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean isOK = false;
        switch(item.getItemId())
        {
            case R.id.opt_do_search:
            {
                onSearchRequested();
                isOK = true;
                break;
            }
            default:
            {
                isOK = super.onOptionsItemSelected(item);
                break;
            }
        }
        
        return isOK;
    }    
        
    @Override
    public void onResume()
    {
        super.onResume();
        // Loading starts here rather than in onCreate, so every resume reloads currentPath.
        loadFolder(currentPath);
    }
    
    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // This value comes back from getLastNonConfigurationInstance in the next onCreate.
        return currentPath;
    }

    @Override
    public boolean onSearchRequested()
    {
        // MediaUtils.prepareSearch runs before the framework search UI is opened.
        MediaUtils.prepareSearch();
        return super.onSearchRequested();
    }  
    
}
