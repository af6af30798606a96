/*
 * Searches several music sources for a query, lists the hits, and lets the user either preview a
 * hit in a dialog player or add it to a download queue. A query from either search bar goes
 * through search(), which starts a SearchTask. Its background step picks an engine index and fills
 * a fresh ResultAdapter from SoundCloud plus at most one scraped source. finishSearch then sorts
 * the hits and installs that adapter and its count on the fragment. Tapping a hit stores its
 * title, url and source in fields that the play, check and queue steps read later, so those fields
 * must hold the tapped hit until the chosen action runs. A preview keeps its MediaPlayer in a
 * field so that releasePlayer can stop it when the dialog closes or another hit is tapped.
 */
package com.renralia.musicmp3dohwnloader;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ListFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.appnext.appnextsdk.Appnext;
import com.appnext.appnextsdk.NoAdsInterface;
import com.renralia.musicmp3dohwnloader.utils.DownloadQueue;
import com.renralia.musicmp3dohwnloader.utils.LinkUtils;
import com.renralia.musicmp3dohwnloader.utils.SongPlayer;
import com.renralia.musicmp3dohwnloader.utils.UserAgents;
import com.renralia.musicmp3dohwnloader.utils.Utils;
import com.ironsource.mobilcore.MobileCore;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;

/**
 * Users can search for songs, preview their results, and save their results.
 */
public class SearchFragment extends ListFragment {

	/** Adapter holding the results of the current search. */
    public ResultAdapter resultAdapter;
    /** Search bar in the fragment layout. */
	SearchView searchView;
	/** Appnext app id. */
	public String appId = "YOUR_APPNEXT_APP_ID";
	/** Last submitted search query. */
	String lastQuery;
	/** Number of results from last search query. */
	public int resultCount;
	/** Search view in the options menu. */
	SearchView menuSearchView;
	/** Inflater passed to the song player. */
	private LayoutInflater inflater;
	/** Holds user application preferences. */
	SharedPreferences prefs;
	/** Alternates the ads shown in ad modes 2 and 3. */
	int adCounter = 0;
	/** Index of the search engine used for the next search. */
	int engine;
	/** Player of the song being previewed. */
	MediaPlayer mediaPlayer;
	/** Queue of songs to download. */
	DownloadQueue downloadQueue;
	/** Search item of the options menu. */
	MenuItem searchMenuItem;
	/** Title of the selected result. */
	String title;
	/** Url of the selected result. */
	String url;
	/** Currently running search. */
	private SearchTask searchTask;
	/** Appnext ad client. */
	Appnext appnext;
	/** Query of the running search. */
	public String query;
	/** Number of failed searches. */
	public int errorCount = 0;
	/** Determines user's download intentions. */
	boolean downloadRequested;
	/** Determines user's preview intentions. */
	boolean playRequested;
	/** Root view of the fragment layout. */
	public View rootView;
	/** SoundCloud client id. */
	String soundcloudId;

	/**
	 * Source label of the selected hit, set by onListItemClick; a label containing "Mp3skull"
	 * sends a download through PlayCheckTask before it is queued.
	 */
	String source;
	/** Engine picked by the user, 10 while none was picked. */
	int selectedEngine = 10;

	/**
	 * Handles on-the-fly search queries out of original query.
	 */
	SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String newText) {
        	// The query is kept so that picking another engine in onOptionsItemSelected can run it
        	// again.
        	lastQuery = newText;
	        menuSearchView.clearFocus();
    		search(newText);
            // Returning true marks the submit as handled by this listener.
            return true;
        }

		@Override
        public boolean onQueryTextChange(String query) {
            // Typing alone never starts a search; only a submit does.
            return true;
        }
    };
	
	/**
	 * Initializes UI. Get user properties such as soundcloud_id and which search engine to default to.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.search, container, false);
		// Every preference key below also has the package name appended, so all keys are read from
		// this one file.
		prefs = getActivity().getSharedPreferences("ads" + getActivity().getPackageName(), Context.MODE_PRIVATE);

		// Client id appended both to every SoundCloud API request and to every stream url built
		// from it; the literal shown is the fallback when the preference is unset.
		soundcloudId = prefs.getString("soundcloud_id" + getActivity().getPackageName(), "YOUR_SOUNDCLOUD_CLIENT_ID");
		// The fallback is Context.MODE_PRIVATE, which the platform defines as 0, so engine starts
		// at 0. It is only a starting point, because runSearch advances it by one before each
		// search.
		engine = prefs.getInt("curengine" + getActivity().getPackageName(), Context.MODE_PRIVATE);
        searchView = (SearchView) rootView.findViewById(R.id.search_view);
        searchView.setFocusable(false);
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
	        @Override
	        public void onFocusChange(View v, boolean hasFocus) {

	        }
        });
		// Same flow as queryListener, but for the search bar inside the layout rather than the one
		// in the options menu.
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
		    public boolean onQueryTextSubmit(String query) {
				lastQuery = query;
		        searchView.clearFocus();
		        search(query);
		        // Unlike the menu listener, this one returns false, so the SearchView also runs
		        // its own submit handling.
		        return false;
		    }

		    @Override
		    public boolean onQueryTextChange(String query) {
		        return false;
		    }
		});

		return rootView;
	}
	
	/** Marks fragment as one that handles options menu. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call, onCreateOptionsMenu and onOptionsItemSelected are never invoked for
		// this fragment.
		setHasOptionsMenu(true);
	}
	
	/** Sets options menu to the original one. */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_main, menu);
        searchMenuItem = menu.findItem(R.id.action_search);
        menuSearchView = (SearchView) searchMenuItem.getActionView();
        menuSearchView.setFocusable(false);
		// Both search bars share the same submit path, so either one ends in search().
		menuSearchView.setOnQueryTextListener(queryListener);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	/** Prompts user to choose playing or downloading the song. */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The list position indexes results directly, because getItemId returns the position and
		// the adapter does no filtering.
		SearchResult resultItem = (SearchResult) resultAdapter.results
				.get(position);
		// These fields carry the selection into the dialog listener, PlayCheckTask, playSong and
		// queueDownload, which read them later instead of taking arguments.
		title = resultItem.title;

		url = resultItem.url;
		source = resultItem.source;

		// The queue is created and opened once, on the first tap, and is then reused for every
		// later download.
		if (downloadQueue == null) {
			downloadQueue = new DownloadQueue(getActivity().getApplicationContext());
			downloadQueue.open();
		}
		// Any preview that is still playing is stopped before the new choice is offered.
		releasePlayer();

		// ask the user to choose between play or download
		CharSequence[] playDownload = {"Play the song", "Download Music"};

		AlertDialog.Builder playDownloadDialog = new AlertDialog.Builder(getActivity(), R.style.ChooseAlertDialogStyle);
		playDownloadDialog.setTitle("Pick An Option");
		playDownloadDialog.setItems(playDownload, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) { // play the song
					showAds();
					// An mp3xd hit's url leads to a page rather than to audio, so Mp3xdLinkTask
					// scrapes the playable link first and opens the player with that link.
					if (url.contains("mp3xd")) {
						new Mp3xdLinkTask().executeOnExecutor(
                                Mp3xdLinkTask.THREAD_POOL_EXECUTOR, url);
					} else {
						showPlayerDialog(url);
					}

				} else if (which == 1) { // download the song, checking Mp3skull links first
					// Clearing playRequested makes PlayCheckTask take its queueing branch once the
					// link has been checked.
					playRequested = false;
					downloadRequested = true;
					showAds();
					// Only Mp3skull hits are checked with LinkUtils.isAvailable before queueing;
					// every other source is queued directly.
					if (source.contains("Mp3skull")) {
						new PlayCheckTask()
								.executeOnExecutor(
                                        PlayCheckTask.THREAD_POOL_EXECUTOR);
					} else {
						queueDownload();
					}
				}
			}

		});
		playDownloadDialog.show();
	}
	
	/**
	 * Searches using query through the user's selected engine.
	 *
	 * @param query text to search for
	 */
	public void search(String query) {
		if (resultCount > 0) {
			Log.e("jhghg", "ag");
			resultAdapter = new ResultAdapter(getActivity(), 0);
			setListAdapter(resultAdapter);
		}
		// The background task reads this field, so it must be set before the task starts.
		this.query = query;
		resultCount = 0;

		Log.e("jhghg", "search");
		showToast("Searching For: " + this.query);
		// An empty adapter is shown while the task runs, and finishSearch later replaces it with
		// the task's own adapter.
		resultAdapter = new ResultAdapter(getActivity(), 0);
		setListAdapter(resultAdapter);

		// The field records the current task, so the dialog's cancel button and onCancelled can
		// tell whether a task is still the latest one.
		searchTask = new SearchTask();
		// THREAD_POOL_EXECUTOR lets this task run alongside an earlier search or link check
		// instead of waiting behind it on the serial executor.
		searchTask.executeOnExecutor(SearchTask.THREAD_POOL_EXECUTOR);
	}
	
	/** Lets the user pick the search engine. */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case R.id.server_choose:
	            AlertDialog.Builder builder;
	            builder = new AlertDialog.Builder(getActivity(), R.style.Singlechoicedialog);
	    		String[] names = {"One", "Two", "Three", "four" };
	    		// The value 10 means nothing has been picked yet, so the checked item is then the
	    		// engine used most recently by runSearch.
	    		if (selectedEngine != 10) {
	    				engine = selectedEngine;
	    		}
	    		// Names map to engine indexes 0 to 3 in the same order that runSearch branches on
	    		// them.
	    		builder.setSingleChoiceItems(names, engine, new DialogInterface.OnClickListener() {
	    			@Override
	    			public void onClick(DialogInterface dialog, int which) {
	    				// Once set, selectedEngine overrides the rotation in runSearch for every
	    				// later search, not only for the one rerun here.
	    				selectedEngine = which;
	    				// The last query is rerun with the new engine only when there has been a
	    				// search before; otherwise the pick simply waits for the next submit.
	    				if (lastQuery != null && !lastQuery.isEmpty()) {
                            search(lastQuery);
                        }
	    				dialog.dismiss();
	    			}
	    		});
	    		builder.setTitle("Choose Search Engine");
	    		builder.show();
	    		break;
	        default:
	    		return super.onOptionsItemSelected(item);
	    }
	    return true;
	}
	
	/** Adapter showing the search results. */
	public class ResultAdapter extends ArrayAdapter {

		/**
		 * Filled by the search task on its worker thread before the adapter reaches the list;
		 * finishSearch then sorts it in place.
		 */
		private List results = new ArrayList();

		public ResultAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
		}

		public SearchResult getResult(int index) {
			// An index outside the list throws instead of returning null; the null branch only
			// covers a missing list.
			return this.results != null ? (SearchResult) this.results.get(index)
					: null;
		}

		public void addResult(SearchResult result) {
			results.add(result);
		}

		public int getCount() {
			return results.size();
		}

		@Override
		public Object getItem(int index) {
			return getResult(index);
		}

		@Override
		public long getItemId(int index) {
			// The position doubles as the id, which is what lets onListItemClick index results by
			// position.
			return index;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row view is reused as it is, and only a missing one is inflated.
			if (convertView == null) {
				LayoutInflater inflater = getActivity().getLayoutInflater();
				convertView = inflater.inflate(R.layout.searchitemview, null);
			}
			TextView titleText = (TextView) convertView
					.findViewById(R.id.txtTitle);
			TextView durationText = (TextView) convertView.findViewById(R.id.txtSize);
			titleText.setText(((SearchResult) results.get(position)).title);

			// A duration of "00:00" or "" hides the label. SoundCloud durations are unpadded, so a
			// zero-length track reads "0:0" and is still shown.
			if ("00:00".equals(((SearchResult) results.get(position)).duration)
					|| "".equals(((SearchResult) results.get(position)).duration)) {
				durationText.setVisibility(View.GONE);
			} else {
				durationText.setVisibility(View.VISIBLE);
				durationText.setText("Duration "
						+ ((SearchResult) results.get(position)).duration);
			}

			return convertView;
		}

	}
	
	/** Search result items. */
	class SearchResult {
		/** Song name */
		public String title;
		/** Url of the song */
		public String url;
		/** Source location, such as "SoundCloud" or "Mp3skull" */
		public String source;
		/** Song playing length */
		public String duration;
        /** Position of the result in its source, used for sorting */
        public int order;

		/** Full constructor. */
		public SearchResult(String title, String url, String source, String duration, int order) {
			this.title = title;
			this.url = url;
			this.source = source;
			this.duration = duration;
            this.order = order;
		}
	}
	
	/** Shows ads depending on the ad mode stored in the preferences. */
	public void showAds() {

		// Ad mode 0, the default, shows the Appnext bubble on every call and falls back to a
		// MobileCore interstitial when Appnext reports no ads. Mode 1 shows the interstitial on
		// every call.
		if (prefs.getInt("alloutads2" + getActivity().getPackageName(), 0) == 0) {
            appnext = new Appnext(getActivity());
            appnext.setAppID(appId);
            appnext.showBubble();
            appnext.setNoAdsInterface(new NoAdsInterface() {
                @Override
                public void noAds() {
                    MobileCore.showInterstitial(getActivity(), null);
                }
            });
		}

		if (prefs.getInt("alloutads2" + getActivity().getPackageName(), 0) == 1) {
            MobileCore.showInterstitial(getActivity(), null);
		}

		if (prefs.getInt("alloutads2" + getActivity().getPackageName(), 0) == 2) {
			// Modes 2 and 3 show their ad on every second call. From adCounter 0, the first call
			// only sets it to 1, and the second call shows the ad and resets it to 0. Both modes
			// share this counter.
			if (adCounter == 1) {
                appnext = new Appnext(getActivity());
                appnext.setAppID(appId);
                appnext.showBubble();
                appnext.setNoAdsInterface(new NoAdsInterface() {
                    @Override
                    public void noAds() {
                        MobileCore.showInterstitial(getActivity(), null);
                    }
                });
				adCounter = 0;
			} else {
				adCounter = 1;
			}
		}

		if (prefs.getInt("alloutads2" + getActivity().getPackageName(), 0) == 3) {
			if (adCounter == 1) {
                MobileCore.showInterstitial(getActivity(), null);
				adCounter = 0;
			} else {
				adCounter = 1;
			}
		}

	}
	
	/** Sends the specified text to the screen. */
	public void showToast(String text) {
		Toast toast = Toast.makeText(getActivity(), text,
				Toast.LENGTH_SHORT);
		toast.show();
	}

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        setHasOptionsMenu(true);
    }

    /**
    *
    * Runs the search on the chosen engines.
    *
    */
    private class SearchTask extends AsyncTask<Void, Void, Void> {
        /**
         * Progress dialog owned by this task; it is shown in onPreExecute and dismissed when the
         * task finishes or is cancelled.
         */
        ProgressDialog mp3dialog = null;
        // Each search fills its own adapter and count, off the main thread; finishSearch hands them on.
        ResultAdapter resultAdapter;
        int resultCount;

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background work starts; the dialog cannot be
            // dismissed except through its cancel button.
            mp3dialog = new ProgressDialog(getActivity());
            mp3dialog.setMessage("Searching For Songs...");
            mp3dialog.setCancelable(false);
            mp3dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.btn_cancel_name),
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                	// Cancelling makes AsyncTask call onCancelled in place of onPostExecute, so
                	// finishSearch never installs the results of a cancelled search.
                	searchTask.cancel(true);
                }
            });
            mp3dialog.show();
        }

        protected Void runSearch(Void... voids) {
        	// The engine rotates 0, 1, 2, 3 and back to 0. For example, a stored 3 becomes 4 and
        	// wraps to 0. After finishSearch sets 99, the next value is 100, which does not wrap
        	// and reaches the SoundCloud-only branch.
        	engine += 1;
        	if (engine == 4) {
                engine = 0;
            }
        	// A user pick from the engine dialog always wins over the rotation.
        	if (selectedEngine != 10) {
                engine = selectedEngine;
            }

        	// Each task fills its own adapter and count, and the fragment's fields stay untouched
        	// until finishSearch.
        	resultAdapter = new ResultAdapter(getActivity(), 0);
            resultCount = 0;
            // Every engine queries SoundCloud first and then one scraped source, so an exception
            // thrown by SoundCloud skips the second source.
            try {
                Log.d("ASE", "Getting SoundCloud");
            	if (engine == 0) {
        			fetchSoundCloud(query);
        			fetchMp3skull(query);
        		} else if (engine == 1) {
        			fetchSoundCloud(query);
        			fetchMp3xd(query);
        		} else if (engine == 2) {
        			fetchSoundCloud(query);
        			fetchIndirmp3(query);
        		} else {
        			fetchSoundCloud(query);
        		}
            } catch (IOException | StringIndexOutOfBoundsException | ArrayIndexOutOfBoundsException e) {
                // Network failures and the index errors that the scrapers can throw end the search
                // with whatever hits were already added; any other exception type still
                // propagates.
                e.printStackTrace();
                errorCount += 1;
            }
            return null;
        }

        protected void reportProgress(Void... voids) {
            super.onProgressUpdate(voids);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // The list is cleared only if this task is still the current one, so a stale task
            // cannot wipe a newer search.
            if (searchTask == this) {
                resultAdapter = new ResultAdapter(getActivity(), 0);
                setListAdapter(resultAdapter);
            }
    		showToast("Search cancelled");
            // Any failure while dismissing the dialog is ignored.
            try {
                mp3dialog.dismiss();
                mp3dialog = null;
            } catch (Exception e) {

            }
        }
        
        protected void finishSearch(Void result) {
            Log.e("posoihy", "post");
            // Each fetch restarts resultCount at 1 before adding its own hits, so the count is 0
            // only when the task failed before any fetch reached that point. In that case the last
            // query is searched again with engine set to 99.
            if (resultCount == 0) {
            	engine = 99;
            	if (lastQuery != null && !lastQuery.isEmpty()) {
                    search(lastQuery);
                }
            	errorCount = 0;
            	// The current task then installs an empty adapter, and the new search's own
            	// finishSearch replaces it later.
            	resultAdapter = new ResultAdapter(getActivity(), 0);
            }
            // order is a hit's index within its own source, so sources interleave: SoundCloud item
            // 0 and Mp3skull item 0 both sort ahead of either source's item 1. The sort is stable,
            // so ties keep SoundCloud first.
            Collections.sort(resultAdapter.results, new Comparator() {
                public int compareResults(SearchResult r1, SearchResult r2) {
                    return Integer.valueOf(r1.order).compareTo(r2.order);
                }

                @Override
                public int compare(Object o1, Object o2) {
                    return compareResults((SearchResult) o1, (SearchResult) o2);
                }
            });
            setListAdapter(resultAdapter);
            // Copying the adapter and count to the fragment lets onListItemClick and the next
            // search() see this search's hits.
            SearchFragment.this.resultAdapter = resultAdapter;
            SearchFragment.this.resultCount = resultCount;

            try {
                mp3dialog.dismiss();
                mp3dialog = null;
            } catch (Exception e) {

            }
            super.onPostExecute(result);
        }
        
        void fetchMp3xd(String keyWord) throws IOException {
            // The page id is the last 8 characters of LinkUtils.encode applied to "xdtv" plus the
            // keyword, with spaces and apostrophes removed first and '=' removed from the result.
            // An encoded value shorter than 8 characters makes substring throw, which runSearch
            // catches.
            String encodedKeyWord = LinkUtils.encode("xdtv"
                    + keyWord.replaceAll("\\s", "").replaceAll("'", ""))
                    .replaceAll("=", "");
            String id = encodedKeyWord.substring(
                    encodedKeyWord.length() - 8).trim();
            // The slug is the URL-encoded keyword with '+' turned into '-', dots dropped, "%27"
            // turned into '-' and "%25" removed. For example, "Hello World" becomes "Hello-World".
            String preUrl = "http://mp3xd.tv/descargar/"
                    + URLEncoder.encode(keyWord.trim(), "UTF-8")
                    .replace("+", "-").replace(".", "").replace("%27", "-").replace("%25", "");
            String postUrl = id + ".html";
            String url = preUrl + "-" + postUrl;
       
            String text;
            // Jsoup gives up after 3000 ms and throws an IOException, which aborts this fetch.
            org.jsoup.nodes.Document doc = Jsoup.connect(url).timeout(3000)
                            .userAgent(UserAgents.get()).get();
            text = doc.html();
            // The greedy DOTALL group spans from the list opening to the last tags marker. With no
            // match, the text stays empty, splits into one empty piece, and adds no hits.
            Pattern patternSongInfo = Pattern.compile(
                            "<ul class=\"mp3-list\">(.*)<p class=\"mp3-tags\">", Pattern.DOTALL);
            Matcher matcherSongInfo = patternSongInfo.matcher(text);
            String tempSongInfoList = "";
            if (matcherSongInfo.find()) {
            	tempSongInfoList = matcherSongInfo.group(1);
            }

            // Each piece after the first is one result card, while the first piece is whatever
            // precedes the first card.
            String[] songInfoArray = tempSongInfoList.split("<div class=\"mp3-card\">");
            int len = songInfoArray.length;
            resultCount = 1;
            for (int i = 0; i < len; i++) {
                String tempSongInfo = songInfoArray[i];

                String title = "";
                String url1 = "";
                String duration1 = "";

                // Tabs and line breaks are removed and runs of spaces collapse into one, so the
                // single spaces written in the patterns below can match.
                tempSongInfo = tempSongInfo.replaceAll("\\t+", "")
                		.replaceAll("(\r\n|\n)+", "").replaceAll(" +", " ");
                // The greedy group runs to the last " |" in the card.
                Pattern patternDuration = Pattern.compile(
                "Duracion: (.*) \\|"
                , Pattern.DOTALL);
                Matcher matcherDuration = patternDuration.matcher(tempSongInfo);
                if (matcherDuration.find()) {
                    duration1 = matcherDuration.group(1);
                }

                Pattern patternTitle = Pattern.compile(
                    "<span class=\"mp3-title\">(.*)</span> <span class=\"mp3-url\">"
                    , Pattern.DOTALL);
                Matcher matcherTitle = patternTitle.matcher(tempSongInfo);
                if (matcherTitle.find()) {
                    title = matcherTitle.group(1);
                }

                Pattern patternUrl = Pattern.compile(
                        "<button flow=\"guardar/(.*)\"><i class=\"gente download\">"
                        ,Pattern.DOTALL);
                Matcher matcherUrl = patternUrl.matcher(tempSongInfo);
                String finalLink = "";
                if (matcherUrl.find()) {
                    // The captured path is rebuilt into an absolute save link on the same site,
                    // and Mp3xdLinkTask later scrapes that page for the playable link.
                    finalLink = "http://mp3xd.tv/guardar/" + matcherUrl.group(1);
                    url1 = finalLink;
                }

                if (duration1 == null) {
                    duration1 = "";
                }

                // Cards without a title or a link are skipped, so empty or partial pieces never
                // become hits.
                if ((url1 == null) || url1.isEmpty() || title.isEmpty() || finalLink.isEmpty()) {
                	continue;
                }
                resultAdapter
                        .addResult(new SearchResult(title, url1, "mp3xd",
                                duration1, i));
                resultCount = resultCount + 1;
            }
        }
        
        public void fetchIndirmp3(String query) throws IOException {
            // The query is cleaned by Utils.cleanQuery and URL-encoded before it goes into the
            // search url.
            query = URLEncoder.encode(Utils.cleanQuery(query), "UTF-8").replace("%20", "+");

            // Two random UUIDs joined without hyphens give 64 hex characters, which are cut to 50
            // and placed in the cookie value.
            String r1 = UUID.randomUUID().toString();
            String r2 = UUID.randomUUID().toString();    
            String r3 = (r1+r2).replace("-", "");
            r3 = r3.substring(0, 50);   

            String url = "http://indirmp3.info/?muzik=" + query;
            org.jsoup.nodes.Document doc = Jsoup.connect(url)
                    .cookie("Cookie", "__"+r3+"; __test; __.popunder=1; __.popunderCap=1; popmajor")
                    .userAgent(UserAgents.get())
                    .referrer("http://www.google.com")
                    .timeout(3000).get();
            String text = doc.html();

            String usefulText = "";
            // Only the region between the left column and the fb-root marker is parsed; a missing
            // region leaves the text empty and yields no hits.
            Pattern p = Pattern.compile("<div id=\"colLeft\">(.*)<div id=\"fb-root\">",Pattern.DOTALL);
            Matcher m = p.matcher(text);
            if(m.find())
                usefulText = m.group(1);
            String[] resultGroup = usefulText.split("<p>");
            int groupLength = resultGroup.length;

            // Unlike the other fetchers, this method never resets resultCount, so its hits add to
            // the count left by SoundCloud.
            for (int k = 0; k < groupLength; k++) {
                String url1 = "";
                String durationTag = "";
                String linkTag = "";
                String songTitle = "";
                String resultHtml = resultGroup[k];
                resultHtml = resultHtml.replaceAll("\\t+", "");
                // Site-relative links are made absolute by prefixing the site root, while links
                // that already contain it are kept as they are.
                Pattern patternSongTag = Pattern.compile("<a href=\"(.*)\" class=\"sm2_button\"",Pattern.DOTALL);
                Matcher matcherSongTag = patternSongTag.matcher(resultHtml);
                if (matcherSongTag.find()) {
                    linkTag = matcherSongTag.group(1);
                    if (!linkTag.contains("http://indirmp3.info")) {
                        linkTag = "http://indirmp3.info" + linkTag;
                    }
                }
                Pattern patternDurationTag = Pattern.compile("<span>([0-9]+:[0-9]+)</span>",Pattern.DOTALL);
                Matcher matcherDurationTag = patternDurationTag.matcher(resultHtml);
                if(matcherDurationTag.find()) {
                    durationTag = matcherDurationTag.group(1);
                }
                Pattern patternTitleTag = Pattern.compile("<b>(.*)<span>",Pattern.DOTALL);
                Matcher matcherTitleTag = patternTitleTag.matcher(resultHtml);
                if (matcherTitleTag.find()) {
                    // The title runs from <b> to the first <span> and has stray </b> tags removed
                    // and "&amp;" decoded.
                    songTitle = matcherTitleTag.group(1).replace("</b>","").replace("&amp;","&");
                }

                if (!linkTag.isEmpty()) {
                    url1 = linkTag;
                }
                if ((url1 == null) || url1.isEmpty() || songTitle.isEmpty() || linkTag.isEmpty()) {
                    continue;
                }
                resultAdapter.addResult(new SearchResult(songTitle, url1, "indirmp3", durationTag, k));
                resultCount = resultCount + 1;
            }
		}

        public void fetchMp3skull(String query) throws IOException {

            query = URLEncoder.encode(Utils.cleanQuery(query), "UTF-8").replace("%20", "+");

            String r1 = UUID.randomUUID().toString();
            String r2 = UUID.randomUUID().toString();
            String r3 = (r1+r2).replace("-", "");
            r3 = r3.substring(0, 50);

            String url = "http://mp3skull.is/mp3/" + query + ".html";
            org.jsoup.nodes.Document doc = Jsoup.connect(url)
                    .cookie("Cookie", "__"+r3+"; AVPWCAP=1; _ga=GA1.2.2140603538.1440861028; _gat")
                    .userAgent(UserAgents.get())
                    .header("DNT", "1")
                    .timeout(3000)
                    .referrer("http://www.google.com")
                    .get();
            String text = doc.html();

            // Each piece after the first starts inside one song block, and the page head before
            // the first block rarely matches the patterns below.
            String[] resultGroup = text.split("<div id=\"song_html\" class=\"");
            int groupLength = resultGroup.length;

            resultCount = 1;
            for (int k = 0; k < groupLength; k++) {
                String durationTag = "";
                String title = "";
                String url1 = "";
                String finalLink = "";
                String resultHtml = resultGroup[k];
                resultHtml = resultHtml.replaceAll("\\t+", "")
                        .replaceAll("\\n+", "");
                // Duration is read only from the left column, with whitespace removed, as
                // digits:digits followed by <br>.
                Pattern patternLeft = Pattern.compile("<div class=\"left\">(.*)<div id=\"right_song\">",Pattern.DOTALL);
                Matcher matcherLeft = patternLeft.matcher(resultHtml);
                if (matcherLeft.find()) {
                    String leftText = matcherLeft.group(0).replaceAll("\\s+", "");
                    Pattern patternDuration = Pattern.compile("([0-9]+:[0-9]+)<br>",Pattern.DOTALL);
                    Matcher matcherDuration = patternDuration.matcher(leftText);
                    if (matcherDuration.find()) {
                        durationTag = matcherDuration.group(1);
                    }
                }
                // From here on the piece has no whitespace at all, which is why the patterns are
                // written as "<divclass" and "<ahref". Titles lose their spaces too, so "My Song"
                // becomes "MySong".
                resultHtml = resultHtml.replaceAll("\\s+", "");
                Pattern pTitle = Pattern.compile("<divclass=\"mp3_title\"><b>(.*)</b></div>",Pattern.DOTALL);
                Matcher mTitle = pTitle.matcher(resultHtml);
                if (mTitle.find()) {
                    title = mTitle.group(1);
                    // A title holding a link is replaced by a single space, so it still passes the
                    // empty check below.
                    if (title.contains("<aclass")){
                    	title = " ";
                    }
                    if (title.contains("mp3")) {
                    	title = title.replace("mp3","");
                    }
                }
                Pattern pLink = Pattern.compile("<divclass=\"download_button\"><ahref=\"(.*)\"rel=\"nofollow\"target=\"_blank\">Download",Pattern.DOTALL);
                Matcher mLink = pLink.matcher(resultHtml);
                if (mLink.find()) {
                    finalLink = mLink.group(1);
                    url1 = finalLink;
                }
                String url2 = "";
                // The player id is only tested for presence. A block without it is skipped even
                // when it has a download link, and the stored url is the download link, which may
                // be empty.
                Pattern pUrl = Pattern.compile("<divid=\"player(.*)\"class=\"player\"></div>");
                Matcher mUrl = pUrl.matcher(resultHtml);
                if (mUrl.find()) {
                    url2 = mUrl.group(1);
                }


                if ((url2 == null) || url2.isEmpty() || title.isEmpty()) {
                    continue;
                }
                resultAdapter.addResult(new SearchResult(title, url1, "Mp3skull", durationTag, k));
                resultCount = resultCount + 1;
            }

        }

        // Retrieves results from the SoundCloud API.
        public void fetchSoundCloud(String keyWord) throws IOException {
            keyWord = Utils.cleanQuery(keyWord);
            // The keyword is encoded with '+' turned into "%20", and the request asks for up to 50
            // tracks.
            String url = "http://api.soundcloud.com/search?q="
                    + URLEncoder.encode(keyWord, "UTF-8").replace("+", "%20") + "&client_id="
                    + soundcloudId + "&downloadable=true&state=finished&streamable=true&track_type=orginal&original_format=mp3&limit=50";
            URL requestUrl = new URL(url);
            URLConnection scConnection = requestUrl.openConnection(); // Opens the connection to establish communications when it's ready.
            scConnection.setDoOutput(false); // false: the search is a GET, nothing is written to the URLConnection.
            scConnection.setConnectTimeout(3000);  // Sets the connection time out.

            Log.d("link", url);

            String line = "";
            // The count restarts at 1 here, before any track has been read.
            resultCount = 1;

            StringBuffer sb = new StringBuffer();
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(
                            scConnection.getInputStream()));
            // The body is joined without line breaks, which leaves the JSON valid.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();


            try {
                JSONObject response = new JSONObject(sb.toString());
                JSONArray jsonArray = response.getJSONArray("collection");

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject jsonObj = jsonArray.getJSONObject(i);

                    // A track that lacks title, duration or stream_url throws JSONException and is
                    // skipped, while the other tracks are still read.
                    try {
                        String title = jsonObj.getString("title");
                        String durationTag = jsonObj.getString("duration");
                        String streamUrl = jsonObj.getString("stream_url");
                        // duration is in milliseconds. 215000 gives 35 seconds and 3 minutes, so
                        // "3:35". Fields are not zero-padded, so 185000 gives "3:5", and minutes
                        // wrap at 60, so 3700000 gives "1:40".
                        int seconds = (Integer.parseInt(durationTag) / 1000) % 60;
                        int minutes = ((Integer.parseInt(durationTag) / 60000) % 60);
                        String duration = minutes + ":" + seconds;

                    	
                    	if ((title != "") || (streamUrl != "")) {
                            // The stream url gets the client id appended, because LoadSongTask
                            // plays it directly.
                            resultAdapter.addResult(new SearchResult(title, streamUrl + "?client_id=" + soundcloudId, "SoundCloud", duration, i));
                            resultCount = resultCount + 1;
                        }
                    } catch (JSONException e) {

                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs on the worker thread; the named helpers split the task's work apart from its
            // lifecycle callbacks.
            return runSearch(voids);
        }

        @Override
        protected void onPostExecute(Void result) {
        	// Runs on the main thread, and only when the task was not cancelled.
        	finishSearch(result);
        }

        @Override
        protected void onProgressUpdate(Void... voids) {
        	reportProgress(voids);
        }

    }
	
	/**
	 * Determines whether the playback file can be played by the application.
	 * If the above is okay, continue. If not, terminate the operation.
	 * 
	 * @see com.renralia.musicmp3dohwnloader.utils.LinkUtils#isAvailable(Context, String)
	 */
	private class PlayCheckTask extends AsyncTask<String, Void, Void> {
		boolean playable;

		protected Void checkPlayable(String... params) {
			// Checks the fragment's url field, not params, because the task is started with no
			// arguments.
			if (LinkUtils.isAvailable(getActivity(), url)) {
				playable = true;
			} else {
				playable = false;
			}

			return null;
		}

		protected void onChecked(Void result) {
			// The download branch clears playRequested before starting this task, so a playable
			// link from that branch is queued.
			if (playable) {
				if (playRequested)
					playSong();
				else {
					queueDownload();
				}
			} else {

				showToast("This song cannot be played or downloaded right now.");
			}
		}

		@Override
		protected Void doInBackground(String... params) {
			return checkPlayable(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			onChecked(result);
		}
	}
	
	/** Adds the selected song to the download queue, under another title when a file with its title already exists. */
    void queueDownload() {
        // The existence check looks at a file named after the title directly under the external
        // storage root.
        File file = new File(Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/" + title);
        // A clash appends "1" to the shared title field, so "Song" becomes "Song1". The check runs
        // only once, so an existing "Song1" is not detected.
        if (file.exists())
            title += "1";
        // The entry starts in the WAITING state; DownloadQueue handles the download itself.
        downloadQueue.add(title, url, DownloadQueue.WAITING, 0);
        String statusToast = getString(R.string.addedqueue);
        showToast(statusToast);
    }
	
	/** Resolves the playable link of an mp3xd result and opens the player with it. */
	private class Mp3xdLinkTask extends AsyncTask<String, Void, Void> {
		/**
		 * Stays null unless the page contains a matching download anchor.
		 */
		String downloadLink;

		protected Void resolveInBackground(String... params) {
			try {
				// A network failure is only logged; downloadLink stays null and onResolved shows
				// the error toast.
				resolveLink(params[0]);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onResolved(Void result) {
			if (downloadLink != null) {
				showPlayerDialog(downloadLink);
			} else {
				showToast("This song cannot be played or downloaded right now.");
			}
		}

		void resolveLink(String link) throws IOException {
			String text;

			// Any link that is not an mp3xd link leaves downloadLink null.
			if (link.contains("mp3xd")) {
				Log.e("url", "to_player" + link);
				org.jsoup.nodes.Document doc = Jsoup.connect(link)
						.userAgent(UserAgents.get()).get();
				text = doc.html();
				Log.e("jh", text);
				// The greedy group captures the href of the Descargar anchor, and the first match
				// supplies the link.
				Pattern patternDownloadLink = Pattern
						.compile(
								"<a class=\"dlink\" download=\".*\" href=\"(.*)\"><span class=\"red\">Descargar",
								Pattern.DOTALL);
				Matcher matcherDownloadLink = patternDownloadLink
						.matcher(text);

				Log.e("url", "to_playerghfhgf");
				if (matcherDownloadLink.find()) {
					String finalLink = matcherDownloadLink.group(1);
					if (finalLink != null) {
						downloadLink = finalLink;
						Log.e("url", "to_player" + finalLink);
					}
				}
			}
		}

		@Override
		protected Void doInBackground(String... params) {
			return resolveInBackground(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			onResolved(result);
		}
	}

	/**
	 * Plays the selected song.
	 * 
	 * @see #showPlayerDialog(String)
	 */
	public void playSong() {
		showPlayerDialog(url);
	}

	/**
	* Stops and releases the media player if there is one.
	*/
	private void releasePlayer() {
		if (mediaPlayer != null) {
			// Stop, reset and release run in this order before the field is cleared, so a second
			// call finds null and does nothing.
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
	
	/** Loads a song into the player while a progress dialog is shown. */
	public class LoadSongTask extends AsyncTask<Uri, Void, Void> {

		private ViewGroup container;
		private PlaybackCallback callback;
        private ProgressDialog progressDialog;
        private boolean cancelled = false;
        private SongPlayer resource;

		/**
		 * The progress dialog is built in the constructor, which showPlayerDialog calls on the
		 * main thread.
		 */
		public LoadSongTask(ViewGroup container, PlaybackCallback callback) {
			this.container = container;
			this.callback = callback;
			progressDialog = Utils.createProgressDialog(getActivity());
            progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "close", new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The flag makes the load callbacks ignore any late result, and cancelling the
                    // SongPlayer stops a load that is still running.
                    cancelled = true;
                    progressDialog.dismiss();
                    if (resource != null) {
                        resource.cancel();
                    }
                }
            });
		}

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

		protected Void loadMedia(Uri... params) {
			// Sets the fragment's shared inflater, which attach uses to add the player view to the
			// container.
			inflater = LayoutInflater.from(getActivity());
			try {
				Uri uri = params[0];
				resource = SongPlayer.create().load(getActivity(), uri, new PlaybackCallback() {
                    @Override
                    public void onLoaded(MediaPlayer player, SongPlayer resource) {
                        // A result arriving after close is dropped, so the player dialog never
                        // appears once the user has given up.
                        if (!cancelled) {
                            progressDialog.dismiss();
                            callback.onLoaded(player, resource);
                        }
                    }

					@Override
					public void onError(Exception cause) {
                        if (!cancelled) {
                            callback.onError(cause);
                            progressDialog.dismiss();
                        }
					}
				}).attach(container, inflater);
			} catch (Exception e) {
				// Any failure while creating, loading or attaching dismisses the progress dialog
				// and is reported through the caller's onError.
				e.printStackTrace();
                progressDialog.dismiss();
                callback.onError(e);
			}
			return null;
		}

		@Override
		protected Void doInBackground(Uri... params) {
			return loadMedia(params);
		}

	}

	/**
	 * Receives the outcome of LoadSongTask: either the ready MediaPlayer with its SongPlayer, or
	 * the exception that stopped the load.
	 */
	public interface PlaybackCallback {
		public void onLoaded(MediaPlayer player, SongPlayer resource);

		public void onError(Exception cause);
	}
	
	/**
	 * Shows a dialog with the player of the given song.
	 * 
	 * @param songUrl url of the song to play
	 */
	public void showPlayerDialog(String songUrl) {
		// Empty container that LoadSongTask fills by attaching the player view before the dialog
		// is shown.
		final LinearLayout layout = new LinearLayout(getActivity());

		final ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(
                getActivity(),
				R.style.Base_Theme_AppCompat_Light_Dialog);
		AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper);
		builder.setView(layout);
		builder.setNegativeButton("close", null);

		final AlertDialog dialog = builder.create();
		// A touch outside the dialog does not close it, so the close button remains the intended
		// way out.
		dialog.setCanceledOnTouchOutside(false);

		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				// The button is looked up in onShow, because an AlertDialog builds its buttons
				// only when it is shown.
				dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                        SearchFragment.this.getResources().getColor(R.color.primary));
			}
		});
		
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Closing the dialog by any route releases the player, which stops playback.
				releasePlayer();
			}
		});

		// The dialog is shown only from onLoaded, once the player is ready; onError does nothing,
		// so a failed load ends with just the progress dialog dismissed.
		new LoadSongTask(layout, new PlaybackCallback() {
			@Override
			public void onLoaded(MediaPlayer player,
					SongPlayer resource) {
				// Storing the player lets releasePlayer stop it from the dismiss listener or from
				// the next tap on a hit.
				mediaPlayer = player;
	            dialog.show();

	            // The name view comes from the attached player layout, and the null check covers a
	            // layout that lacks it.
	            TextView downloadText = (TextView)layout.findViewById(R.id.name);
	            if (downloadText != null)
	                downloadText.setText(title);
	            // Playback starts after the dialog is visible, under the title of the hit that was
	            // tapped.
	            resource.start();
			}

			@Override
			public void onError(Exception cause) {
			}
		}).execute(Uri.parse(songUrl));
	}
}
