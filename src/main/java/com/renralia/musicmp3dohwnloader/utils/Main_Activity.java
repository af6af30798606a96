/*
 * Builds the main screen (a toolbar and two tabs, Search and Downloads, in a ViewPager), starts
 * the app's Service, and loads a remote JSON config on a background thread. The config is copied
 * into three SharedPreferences stores: the server check, ad and dialog settings keyed with the
 * package name as suffix, and rate/share counters. When loading ends, the task picks an optional
 * or forced update dialog or a rate/share prompt, then shows interstitial ads. The Back key reads
 * the same stored ad flags to decide on a promo notification and the exit ads. The dialog text,
 * URL and button fields are filled by the task, so the dialogs read whatever it last stored.
 */
package com.renralia.musicmp3dohwnloader.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;

import com.appnext.appnextsdk.Appnext;
import com.appnext.appnextsdk.NoAdsInterface;
import com.renralia.musicmp3dohwnloader.DownloadsFragment;
import com.renralia.musicmp3dohwnloader.R;
import com.renralia.musicmp3dohwnloader.SearchFragment;
import com.renralia.musicmp3dohwnloader.Service;
import com.ironsource.mobilcore.CallbackResponse;
import com.ironsource.mobilcore.MobileCore;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Main_Activity extends AppCompatActivity {

    /**
     * Button labels taken from the "positive" and "negative" entries of the remote dialog block.
     */
    String positiveText;
    String negativeText;

    /**
     * Set to 8 in onCreate; a remote "version" that differs from it is what allows any dialog path
     * in handleResult to run.
     */
    int appVersion;
    /**
     * Holds the remote "version" string; handleResult parses it with Integer.parseInt, but only
     * after a successful load.
     */
    public String remoteVersion;
    public String redirectTarget;
    public String crashFlag;
    /**
     * Kept as a string here; loadConfig parses it and stores the int under "notify" plus the
     * package name, which onBackPressed compares with 1.
     */
    String notifyFlag;

    /**
     * Target of the update dialogs' positive button, the Rate button and the text appended to the
     * Share message.
     */
    String dialogUrl;
    String dialogTitle;
    String dialogMessage;
    /**
     * Passed to Appnext.setAppID in onCreate right after the Appnext object is created.
     */
    public String appId = "YOUR_APPNEXT_APP_ID";

    Appnext appnext;

    String publisher;

    /**
     * Holds only the "check" entry; read at startup and rewritten on each successful fetch.
     */
    SharedPreferences serverPrefs;
    /**
     * Every key in this store ends with getPackageName(), both on write in loadConfig and on read
     * elsewhere, so readers must add the same suffix.
     */
    SharedPreferences adsPrefs;
    /**
     * Keys "share", "shared", "rate", "rated", "lastshare" and "first" drive the rate/share prompt
     * schedule in handleResult.
     */
    SharedPreferences rateSharePrefs;
    /**
     * Static, so a single value is shared by all instances; it starts as the stored "check" value
     * (default "0") and is replaced when the server's "enable" entry is loaded.
     */
    public static String serverCheck;

    /**
     * Scratch fields reused by every parsing block in loadConfig; each block reassigns them before
     * use.
     */
    JSONArray jsonArray, apiArray;
    JSONObject jsonItem, rootJson;
    /**
     * apiList collects one id/secret map per entry of the "api" array.
     */
    ArrayList pendingList, apiList;

    /**
     * The order of addFragment calls sets the tab order: Search at position 0, Downloads at
     * position 1.
     */
    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new SearchFragment(), "Search");
        adapter.addFragment(new DownloadsFragment(), "Downloads");
        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps two parallel lists that addFragment always grows together, so index i gives both the
     * fragment and its tab title.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        private final List fragments = new ArrayList();
        private final List titles = new ArrayList();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The lists are raw, so elements come back as Object and need a cast.
            return (Fragment) fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return (CharSequence) titles.get(position);
        }
    }

    /**
     * Finds out whether a package is present by asking for its info; the lookup throws
     * NameNotFoundException when the package is absent, which becomes false.
     */
    private boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Used for enable mode 2; with setCancelable(false), Back and outside touches do not close it,
     * and its only button opens dialogUrl.
     */
    private void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(dialogTitle)
                .setMessage(dialogMessage)
                .setCancelable(false)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent rateApp = new Intent(Intent.ACTION_VIEW);
                        rateApp.setData(Uri.parse(dialogUrl));
                        startActivity(rateApp);
                    }
                });
        builder.show();
    }

    /**
     * Used for enable mode 1; same as the forced dialog but with a negative button whose handler
     * is empty, so pressing it only closes the dialog.
     */
    private void showOptionalUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(dialogTitle)
                .setMessage(dialogMessage)
                .setCancelable(false)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent rateApp = new Intent(Intent.ACTION_VIEW);
                        rateApp.setData(Uri.parse(dialogUrl));
                        startActivity(rateApp);
                    }
                })
                .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        builder.show();
    }

    /**
     * Records the user's choice in rateSharePrefs: Share sets "shared" to 1 and Rate sets "rated"
     * to 1. handleResult checks these flags to decide whether to prompt again.
     */
    private void showRateShareDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setTitle("Rate app")
                .setMessage("Dear users, If you like our app, please give us 5 stars. Your sustained support is the source of our improvement.")
                .setPositiveButton("Share", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        // dialogUrl is appended right after the period with no space between them.
                        String msg = "Download free unlimited music using this app." + dialogUrl;
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Best music downloader");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
                        // The chooser lets the user pick the app that receives the text/plain
                        // message.
                        startActivity(Intent.createChooser(sendIntent, "Share via"));
                        // The flag is written as soon as the chooser opens, whatever the user then
                        // does there.
                        SharedPreferences.Editor editor = rateSharePrefs.edit();
                        editor.putInt("shared", 1);
                        editor.apply();
                    }
                })
                .setNeutralButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setNegativeButton("Rate", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        SharedPreferences.Editor editor = rateSharePrefs.edit();
                        editor.putInt("rated", 1);
                        editor.apply();
                        final String appPackageName = getPackageName();
                        try {
                            Intent rateApp = new Intent(Intent.ACTION_VIEW, Uri.parse(dialogUrl));
                            startActivity(rateApp);
                        } catch (android.content.ActivityNotFoundException anfe) {
                            Intent rateApp = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName));
                            startActivity(rateApp);
                        }
                    }
                });
        builder.show();
    }

    /**
     * Called from the branch where a share was already recorded; it shows the same rate/share
     * dialog.
     */
    private void showReminder() {
        showRateShareDialog();
    }

    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.backdialog);
        builder.setTitle("Confirm Exit").setMessage("Do you want to exit?")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        SharedPreferences.Editor editor = rateSharePrefs.edit();
                        editor.putInt("rated", 1);
                        editor.apply();
                        final String appPackageName = getPackageName();
                        try {
                            Intent rateApp = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                            startActivity(rateApp);
                        } catch (android.content.ActivityNotFoundException anfe) {
                            Intent rateApp = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName));
                            startActivity(rateApp);
                        }
                    }
                })
                .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        //load ads based on server negotiation
                        if (adsPrefs.getInt("adexit" + getPackageName(), 0) == 2) {
                            //exit2ads
                            MobileCore.showInterstitial(Main_Activity.this, new CallbackResponse() {
                                @Override
                                public void onConfirmation(TYPE arg0) {
                                    // The activity closes only after the interstitial reports its
                                    // confirmation, so the ad appears before exit.
                                    finish();
                                }
                            });
                        } else {
                            finish();
                        }
                    }
                });
        builder.show();
    }

    /**
     * Title, text and target package come from adsPrefs and fall back to "1" when never stored.
     * The store link uses the "pkg" entry, which loadConfig writes from "packagename".
     */
    private void showNotification() {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_shop_white_24dp)
                .setContentTitle(adsPrefs.getString("notifytitle" + getPackageName(), "1"))
                .setContentText(adsPrefs.getString("notifycontent" + getPackageName(), "1"));
        Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
        notificationIntent.setData(Uri.parse("market://details?id=" + adsPrefs.getString("pkg" + getPackageName(), "1")));
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 and flags 0; tapping the notification starts the store view in a new
        // task.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);
        notificationBuilder.setContentIntent(pendingIntent);
        // autoCancel removes the notification when tapped, and the fixed id 1 makes a new post
        // replace any earlier one.
        notificationBuilder.setAutoCancel(true);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(1, notificationBuilder.build());
    }

    /**
     * Decodes with Base64.DEFAULT, then builds a UTF-8 string from the bytes; the result stays
     * null only if the UTF-8 charset lookup throws.
     */
    public String decodeBase64(String string) {
        //array to string conversion
        String decodedUrl = null;
        byte[] data = Base64.decode(string, Base64.DEFAULT);
        try {
            decodedUrl = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return decodedUrl;
    }

    /**
     * Two independent checks. adstart 0 or alloutads 1 shows the Appnext bubble, with a MobileCore
     * interstitial if Appnext reports no ads. adstart 1 or alloutads 1 shows a MobileCore
     * interstitial directly. With alloutads 1 both run; before any config is stored, adstart reads
     * 0, so only the Appnext path runs.
     */
    public void showInterstitialAds() {
        if (adsPrefs.getInt("adstart" + getPackageName(), 0) == 0 || adsPrefs.getInt("alloutads" + getPackageName(), 0) == 1) {
            appnext.showBubble();
            appnext.setNoAdsInterface(new NoAdsInterface() {
                public void noAds() {
                    MobileCore.showInterstitial(Main_Activity.this, null);
                }
            });
        }
        if (adsPrefs.getInt("adstart" + getPackageName(), 0) == 1 || adsPrefs.getInt("alloutads" + getPackageName(), 0) == 1) {
            MobileCore.showInterstitial(this, null);
        }
    }

    public Boolean ready = false;

    /**
     * A Back press while the Appnext bubble is showing only hides it; the exit dialog needs
     * another press.
     */
    @Override
    public void onBackPressed() {
        if (appnext.isBubbleVisible()) {
            appnext.hideBubble();
        } else {
            //if this app is already installed on android do not show it
            if ((adsPrefs.getInt("notify" + getPackageName(), 87) == 1)) {
                // The check uses the "notifypkg" entry with default "v" and skips the notification
                // when that package is present.
                if (!isPackageInstalled(adsPrefs.getString("notifypkg" + getPackageName(), "v"), Main_Activity.this)) {
                    showNotification();
                }
            }
            showExitDialog();
        }
    }

    /**
     * The preference fields and appVersion are set before the task starts because loadConfig
     * writes to them. appnext is created after the task starts, but onPostExecute runs later on
     * the main thread, after onCreate returns, so showInterstitialAds sees it set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mactivity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // The Service starts on every onCreate, before any config is loaded.
        startService(new Intent(this, Service.class));
        serverPrefs = getSharedPreferences("server" + getPackageName(), MODE_PRIVATE);
        adsPrefs = getSharedPreferences("ads" + getPackageName(), MODE_PRIVATE);
        rateSharePrefs = getSharedPreferences("rateshare" + getPackageName(), MODE_PRIVATE);
        // Uses the last stored value until the background fetch replaces it.
        serverCheck = serverPrefs.getString("check", "0");
        appVersion = 8;
        //mobilecore initialization
        MobileCore.init(this, "YOUR_MOBILECORE_DEV_HASH", MobileCore.LOG_TYPE.PRODUCTION, MobileCore.AD_UNITS.INTERSTITIAL);
        ConfigLoadTask configLoadTask = new ConfigLoadTask();
        // THREAD_POOL_EXECUTOR lets this task run in parallel instead of queuing behind other
        // AsyncTasks on the default serial executor.
        configLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        //appnext ads
        appnext = new Appnext(this);
        appnext.setAppID(appId);
        // Builds the path of a "music" folder on external storage; mkdirs also creates missing
        // parents, and its boolean result is ignored.
        final String LOCAL_DIRECTORY_NAME = (Environment.getExternalStorageDirectory() + "/music/");
        File dirFile = new File(LOCAL_DIRECTORY_NAME);
        if (!dirFile.exists()) {
            new File(LOCAL_DIRECTORY_NAME).mkdirs();
        }
    }

    /**
     * Fields set in doInBackground are read in onPostExecute; AsyncTask makes those writes visible
     * on the main thread. successFlag stays 0 on every early return, so handleResult then skips
     * all dialogs but still shows ads.
     */
    private class ConfigLoadTask extends AsyncTask<Void, Void, Void> {
        HashMap configMap;
        int successFlag;
        int shareThreshold;
        int rateThreshold;
        int enableMode;

        protected Void doInBackground(Void... params) {
            loadConfig(params);
            return null;
        }

        protected void onPostExecute(Void result) {
            handleResult(result);
        }

        public boolean isUrlReachable(Context context, String urlServer) {
            return LinkUtils.isAvailable(context, urlServer);
        }

        /**
         * Runs in this order: reachability check, fetch, server block, dialog block, ads or pro
         * block, then the api list. A failure in the dialog or ads block stops the task before
         * later blocks are read.
         */
        protected Void loadConfig(Void... params) {
            pendingList = new ArrayList();
            apiList = new ArrayList();
            //loading master config
            if (isUrlReachable(Main_Activity.this, decodeBase64("aHR0cDovL2RvYXBpLmJpei9tdXNpYy9hbGwvYWxsLnR4dA=="))) {
                try {
                    rootJson = JsonFetcher.fetch(decodeBase64("aHR0cDovL2RvYXBpLmJpei9tdXNpYy9hbGwvYWxsLnR4dA=="));
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
                //server check
                try {
                    configMap = new HashMap();
                    // Each block reads only the first object of its array, since every loop stops
                    // at index 0.
                    jsonArray = rootJson.getJSONArray("enable");
                    for (int i = 0; i < 1; i++) {
                        jsonItem = jsonArray.getJSONObject(i);
                        configMap.put("enable", jsonItem.getString("enable"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                serverCheck = (String) configMap.get("enable");
                //write serverCheck to localfile;
                SharedPreferences.Editor editor = serverPrefs.edit();
                editor.putString("check", serverCheck);
                editor.apply();
                // apply updates the in-memory preferences at once, so this read returns the value
                // just put, even before the disk write ends.
                serverCheck = serverPrefs.getString("check", "0");
                //write all others to localfile;
                SharedPreferences.Editor adsEditor = adsPrefs.edit();
                try {
                    // All 18 keys must be present: getString throws JSONException on a missing
                    // key, and the early return then skips this block's writes and everything
                    // after it.
                    jsonArray = rootJson.getJSONArray("dialog");
                    configMap = new HashMap();
                    for (int i = 0; i < 1; i++) {
                        jsonItem = jsonArray.getJSONObject(i);
                        configMap.put("version", jsonItem.getString("version"));
                        configMap.put("redirect", jsonItem.getString("redirect"));
                        configMap.put("crash", jsonItem.getString("crash"));
                        configMap.put("enable", jsonItem.getString("enable"));
                        configMap.put("notify", jsonItem.getString("notify"));
                        configMap.put("notifytitle", jsonItem.getString("notifytitle"));
                        configMap.put("notifycontent", jsonItem.getString("notifycontent"));
                        configMap.put("packagename", jsonItem.getString("packagename"));
                        configMap.put("notifypkg", jsonItem.getString("notifypkg"));
                        configMap.put("dialogpkg", jsonItem.getString("dialogpkg"));
                        configMap.put("pub", jsonItem.getString("pub"));
                        configMap.put("share", jsonItem.getString("share"));
                        configMap.put("rate", jsonItem.getString("rate"));
                        configMap.put("title", jsonItem.getString("title"));
                        configMap.put("desc", jsonItem.getString("desc"));
                        configMap.put("positive", jsonItem.getString("positive"));
                        configMap.put("negative", jsonItem.getString("negative"));
                        configMap.put("url", jsonItem.getString("url"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
                remoteVersion = (String) configMap.get("version");
                redirectTarget = (String) configMap.get("redirect");
                crashFlag = (String) configMap.get("crash");
                String notifytitle = (String) configMap.get("notifytitle");
                String dialogpkg = (String) configMap.get("dialogpkg");
                String notifypkg = (String) configMap.get("notifypkg");
                String notifycontent = (String) configMap.get("notifycontent");
                String pkgname = (String) configMap.get("packagename");
                notifyFlag = (String) configMap.get("notify");
                // "notify", "rate", "share" and "enable" must be decimal integer strings, because
                // they go through Integer.parseInt.
                int notifyFlag2 = Integer.parseInt(notifyFlag);
                publisher = (String) configMap.get("pub");
                rateThreshold = Integer.parseInt((String) configMap.get("rate"));
                shareThreshold = Integer.parseInt((String) configMap.get("share"));
                enableMode = Integer.parseInt((String) configMap.get("enable"));
                dialogTitle = (String) configMap.get("title");
                dialogMessage = (String) configMap.get("desc");
                positiveText = (String) configMap.get("positive");
                negativeText = (String) configMap.get("negative");
                dialogUrl = (String) configMap.get("url");
                //write dialog settings to localfile;
                adsEditor.putString("title" + getPackageName(), dialogTitle);
                adsEditor.putString("url" + getPackageName(), dialogUrl);
                adsEditor.putString("desc" + getPackageName(), dialogMessage);
                adsEditor.putString("positive" + getPackageName(), positiveText);
                adsEditor.putString("version" + getPackageName(), remoteVersion);
                adsEditor.putString("redirect" + getPackageName(), redirectTarget);
                adsEditor.putString("crash" + getPackageName(), crashFlag);
                // Records the local version (the string "8") next to the remote one.
                adsEditor.putString("ver" + getPackageName(), String.valueOf(appVersion));
                adsEditor.putInt("notify" + getPackageName(), notifyFlag2);
                adsEditor.putString("dialogpkg" + getPackageName(), dialogpkg);
                adsEditor.putString("notifypkg" + getPackageName(), notifypkg);
                adsEditor.putString("pkg" + getPackageName(), pkgname);
                adsEditor.putString("notifytitle" + getPackageName(), notifytitle);
                adsEditor.putString("notifycontent" + getPackageName(), notifycontent);
                adsEditor.apply();
                //ads and api
                try {
                    // The same ten keys are read from "pro" when the dialogpkg package is
                    // installed and from "ads" otherwise, so the two blocks must share one layout.
                    if (!isPackageInstalled(dialogpkg, Main_Activity.this)) {
                        jsonArray = rootJson.getJSONArray("ads");
                    } else {
                        jsonArray = rootJson.getJSONArray("pro");
                    }
                    configMap = new HashMap();
                    for (int i = 0; i < 1; i++) {
                        jsonItem = jsonArray.getJSONObject(i);
                        configMap.put("alloutads2", jsonItem.getString("alloutads2"));
                        configMap.put("ad2", jsonItem.getString("ad2"));
                        configMap.put("adstart", jsonItem.getString("adstart"));
                        configMap.put("adexit", jsonItem.getString("adexit"));
                        configMap.put("adexit2", jsonItem.getString("adexit2"));
                        configMap.put("alloutads", jsonItem.getString("alloutads"));
                        configMap.put("nativelist", jsonItem.getString("nativelist"));
                        configMap.put("banner", jsonItem.getString("banner"));
                        configMap.put("banner_adunit", jsonItem.getString("banner_adunit"));
                        configMap.put("interstitial_unit", jsonItem.getString("interstitial_unit"));
                    }
                } catch (JSONException e) {
                    Log.e("Error", e.getMessage());
                    e.printStackTrace();
                    return null;
                }
                int ad2 = Integer.parseInt((String) configMap.get("ad2"));
                int alloutads2 = Integer.parseInt((String) configMap.get("alloutads2"));
                int adstart = Integer.parseInt((String) configMap.get("adstart"));
                int exitads = Integer.parseInt((String) configMap.get("adexit"));
                int exitads2 = Integer.parseInt((String) configMap.get("adexit2"));
                int alloutads = Integer.parseInt((String) configMap.get("alloutads"));
                int nativelist = Integer.parseInt((String) configMap.get("nativelist"));
                int banner = Integer.parseInt((String) configMap.get("banner"));
                String banner_adunit = (String) configMap.get("banner_adunit");
                String interstitial_unit = (String) configMap.get("interstitial_unit");
                //write ad settings to localfile
                adsEditor.putInt("ad2" + getPackageName(), ad2);
                adsEditor.putInt("alloutads2" + getPackageName(), alloutads2);
                adsEditor.putInt("adstart" + getPackageName(), adstart);
                adsEditor.putInt("adexit" + getPackageName(), exitads);
                adsEditor.putInt("adexit2" + getPackageName(), exitads2);
                adsEditor.putInt("alloutads" + getPackageName(), alloutads);
                adsEditor.putInt("nativelist" + getPackageName(), nativelist);
                adsEditor.putInt("banner" + getPackageName(), banner);
                // The JSON key "banner_adunit" is stored under the shorter preference key
                // "bannerunit".
                adsEditor.putString("bannerunit" + getPackageName(), banner_adunit);
                adsEditor.putString("interstitial_unit" + getPackageName(), interstitial_unit);
                adsEditor.apply();
                //api load process starts
                try {
                    apiArray = rootJson.getJSONArray("api");
                    for (int i = 0; i < apiArray.length(); i++) {
                        HashMap apiMap = new HashMap();
                        // rootJson is reassigned to each entry, so after this loop it no longer
                        // holds the whole document; nothing later in the method reads it.
                        rootJson = apiArray.getJSONObject(i);
                        apiMap.put("id", rootJson.getString("id"));
                        apiMap.put("secret", rootJson.getString("secret"));
                        apiList.add(apiMap);
                    }
                } catch (JSONException e) {
                    Log.e("Error", e.getMessage());
                    e.printStackTrace();
                }
                // An empty or unreadable "api" array ends the task here with successFlag 0, even
                // though the dialog and ad settings are already stored.
                if (apiList.isEmpty()) {
                    return null;
                }
                Random r = new Random();
                // nextInt(size) returns a value from 0 to size-1; with three entries, 0, 1 or 2
                // are equally likely, and the chosen pair replaces the stored id and secret.
                int random = r.nextInt(apiList.size());
                HashMap apiMap = (HashMap) apiList.get(random);
                String randomId = (String) apiMap.get("id");
                String randomSecret = (String) apiMap.get("secret");
                adsEditor.putString("soundcloud_id" + getPackageName(), randomId);
                adsEditor.putString("soundcloud_secret" + getPackageName(), randomSecret);
                adsEditor.apply();
                // Reached only when every block parsed and at least one api entry exists.
                successFlag = 1;
            }
            return null;
        }

        /**
         * Nothing is shown unless the load succeeded and the remote version differs from 8;
         * because && stops at the first false test, remoteVersion is parsed only after success.
         * Remote "8" shows nothing; "9" goes on to the mode checks. Modes 1 and 2 are skipped when
         * the dialogpkg package is installed; any other value uses the rate/share schedule.
         */
        protected void handleResult(Void result) {
            SharedPreferences.Editor editor = rateSharePrefs.edit();
            if ((successFlag == 1) && (appVersion != (Integer.parseInt(remoteVersion)))) {
                if (enableMode == 1) {
                    if (!isPackageInstalled(adsPrefs.getString("dialogpkg" + getPackageName(), "v"), Main_Activity.this)) {
                        showOptionalUpdateDialog();
                    }
                } else if (enableMode == 2) {
                    if (!isPackageInstalled(adsPrefs.getString("dialogpkg" + getPackageName(), "v"), Main_Activity.this)) {
                        showUpdateDialog();
                    }
                } else {
                    //MODE3 RATESHAREDIALOG LOAD
                    if (rateSharePrefs.getInt("share", 0) == shareThreshold) {
                        if (rateSharePrefs.getInt("shared", 0) != 0) {
                            // When the stored rate matches the current threshold and a rating is
                            // recorded, nothing is shown.
                            if ((rateSharePrefs.getInt("rate", 0) == rateThreshold) && (rateSharePrefs.getInt("rated", 0) != 0)) {

                            } else {
                                if (rateSharePrefs.getInt("rate", 0) != rateThreshold) {
                                    editor.putInt("rated", 0);
                                    editor.putInt("rate", rateThreshold);
                                    editor.apply();
                                }
                                // 172800000 ms is 2 x 24 x 3600 x 1000, so at most one prompt per
                                // 48 hours. Here lastshare is updated even on the first pass, so
                                // the first reminder comes 48 hours after that launch.
                                if ((rateSharePrefs.getLong("lastshare", 0) + (172800000)) < System.currentTimeMillis()) {
                                    editor.putLong("lastshare", System.currentTimeMillis());
                                    editor.apply();
                                    if (rateSharePrefs.getBoolean("first", true)) {
                                        editor.putBoolean("first", false);
                                        editor.apply();
                                    } else {
                                        showReminder();
                                    }
                                }
                            }
                        } else {
                            if (rateSharePrefs.getInt("share", 0) != shareThreshold) {
                                //reset share counter if number changes
                                editor.putInt("shared", 0);
                                editor.putInt("share", shareThreshold);
                                editor.apply();
                            }
                            // In this branch the first eligible launch only clears "first" and
                            // leaves lastshare unchanged. With lastshare 0, the next launch passes
                            // the check again, shows the dialog and sets lastshare to now, which
                            // blocks another prompt for 48 hours.
                            if ((rateSharePrefs.getLong("lastshare", 0) + (172800000)) < System.currentTimeMillis()) {
                                //check if old dialog needs to be loaded
                                if (rateSharePrefs.getBoolean("first", true)) {
                                    editor.putBoolean("first", false);
                                    editor.apply();
                                } else {
                                    editor.putLong("lastshare", System.currentTimeMillis());
                                    editor.apply();
                                    showRateShareDialog();
                                }
                            }
                        }
                    } else {
                        //reset share counter if the number changes
                        if (rateSharePrefs.getInt("share", 0) != shareThreshold) {
                            editor.putInt("shared", 0);
                            editor.putInt("share", shareThreshold);
                            editor.apply();
                        }
                        if ((rateSharePrefs.getLong("lastshare", 0) + (172800000)) < System.currentTimeMillis()) {
                            if (rateSharePrefs.getBoolean("first", true)) {
                                editor.putBoolean("first", false);
                                editor.apply();
                            } else {
                                editor.putLong("lastshare", System.currentTimeMillis());
                                editor.apply();
                                showRateShareDialog();
                            }
                        }
                    }
                }
            }
            // Runs on every completion, including failed or skipped loads, so ads appear even when
            // no dialog does.
            showInterstitialAds();
        }
    }
}
