/*
 * Reads a web address typed into a text field and, when the button is pressed, asks the system
 * DownloadManager to fetch it. The file goes into the app's own external Downloads directory under
 * the fixed name "downloaded". Text that is not an http or https address shows a Snackbar instead,
 * and nothing is queued.
 */
package com.renralia.musicmp3dohwnloader;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;

public class MainActivity extends AppCompatActivity {
    Button downloadButton;
    EditText urlEditText;
    private DownloadManager downloadManager;
    private long downloadId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

         downloadButton=(Button)findViewById(R.id.button2);
         urlEditText=(EditText)findViewById(R.id.editText1);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url=urlEditText.getText().toString();
                // Only http and https links (URLUtil.isNetworkUrl), which DownloadManager takes, are
                // queued. Anything else, including empty text, shows the Snackbar instead.
                if (URLUtil.isNetworkUrl(url)){
                    // The download service is looked up again on every click instead of once in
                    // onCreate.
                    downloadManager=(DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
                    Uri uri=Uri.parse(url).normalizeScheme();
                    DownloadManager.Request request=new DownloadManager.Request(uri);
                    request.setTitle("Downloading");
                    request.setDescription("Please wait.");
                    // Every download uses the same file name, "downloaded", in the app-specific
                    // Downloads folder.
                    request.setDestinationInExternalFilesDir(MainActivity.this, Environment.DIRECTORY_DOWNLOADS, "downloaded");
                    // The returned id is stored in the field, and each new enqueue overwrites the
                    // id of the previous download.
                    downloadId=downloadManager.enqueue(request);


                }
                else{
                    Snackbar.make(v, "The url is not valid." +
                            "Please enter a valid url and try again." +
                            "Thanks", Snackbar.LENGTH_LONG)
                            .setAction("", null).show();
                }
            }
        });

    }


}
