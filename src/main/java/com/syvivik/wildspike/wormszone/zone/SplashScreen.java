/*
 * Shows a splash screen with a progress bar, then either opens GameActivity or shows a blocking
 * dialog, depending on settings fetched at startup. When online, startProcess starts loadSettings
 * on a background thread, which copies JSON fields into the static Constant fields. At the same
 * time it advances the bar in five delayed steps on the main thread. The last step reads
 * Constant.remove to choose the path, so the fetch and the timer share those static fields with no
 * ordering between them. When offline, internetOffDialog repeats until a retry finds a connection
 * and then calls startProcess.
 */
package com.syvivik.wildspike.wormszone.zone;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.messaging.FirebaseMessaging;
import com.syvivik.wildspike.wormszone.zone.Utils.Constant;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

import java.net.URL;
import java.util.Scanner;

public class SplashScreen extends AppCompatActivity {
    private ProgressBar progressBar;
    /**
     * Grows by 20 in each of the five timer steps, so it ends at 100, matching the bar's max set
     * in onCreate.
     */
    private int CurrentProgress = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        FirebaseMessaging.getInstance().subscribeToTopic("Notifications");
        // Immersive sticky mode hides the status and navigation bars; a swipe shows them briefly
        // before they hide again.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION       // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN             // hide status bar
        );

        progressBar = findViewById(R.id.progressBar);
        progressBar.setMax(100);
        // Only this branch loads settings; the offline dialog defers startProcess until a retry
        // passes the same check.
        if (isInternetOn()) {
            startProcess();
        } else {
            internetOffDialog();
        }

    }

    private void startProcess() {
        // Network I/O must stay off the main thread, and nothing here waits for this thread to
        // finish.
        new Thread(this::loadSettings).start();
        // Five nested 700 ms delays on the main thread move progress through 20, 40, 60, 80 and
        // 100 over 3500 ms.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                CurrentProgress += 20;
                progressBar.setProgress(CurrentProgress);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        CurrentProgress += 20;
                        progressBar.setProgress(CurrentProgress);
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                CurrentProgress += 20;
                                progressBar.setProgress(CurrentProgress);
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        CurrentProgress += 20;
                                        progressBar.setProgress(CurrentProgress);
                                        new Handler().postDelayed(new Runnable() {
                                            public void run() {
                                                CurrentProgress += 20;
                                                progressBar.setProgress(CurrentProgress);
                                                // Whatever loadSettings has written by now decides
                                                // the path; if the fetch has not finished or has
                                                // failed, remove still holds its default "no" and
                                                // the game opens.
                                                if (Constant.remove.equals("yes")) {
                                                    showDialog(Constant.sourceLink, Constant.line1, Constant.line2, Constant.imageLink, Constant.button);
                                                } else {
                                                    openGame();
                                                }
                                            }
                                        }, 700);
                                    }
                                }, 700);
                            }
                        }, 700);
                    }
                }, 700);
            }
        }, 700);
    }

    private void loadSettings() {
        // The \A delimiter matches only at the start of input, so next() returns the whole
        // response as one token.
        try (Scanner scanner = new Scanner(new URL(Constant.apiUrl).openStream())) {
            JSONObject json = new JSONObject(scanner.useDelimiter("\\A").next());
            // optString falls back to the current value, so a key missing from the response keeps
            // the earlier setting.
            Constant.remove = json.optString("remove", Constant.remove);
            Constant.line1 = json.optString("line1", Constant.line1);
            Constant.line2 = json.optString("line2", Constant.line2);
            Constant.button = json.optString("button", Constant.button);
            Constant.sourceLink = json.optString("sourceLink", Constant.sourceLink);
            Constant.imageLink = json.optString("imageLink", Constant.imageLink);
        } catch (Exception e) {
            // A failed connection or parse happens before any field is assigned, so all fields
            // keep their earlier values.
            e.printStackTrace();
        }
    }

    private void openGame() {
        startActivity(new Intent(SplashScreen.this, GameActivity.class));
        // finish removes the splash from the back stack, so Back from the game does not return
        // here.
        finish();
    }

    private void showDialog(final String source, String sLine1, String sLine2, String imageLink, String buttonText) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_delete_app);
        // Neither an outside touch nor Back closes this dialog, and its button does not dismiss
        // it, so it stays over the splash screen.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        Button btn = dialog.findViewById(R.id.installButton);
        TextView line1 = dialog.findViewById(R.id.loginSlogen1);
        TextView line2 = dialog.findViewById(R.id.loginSlogen2);
        ImageView imageView = dialog.findViewById(R.id.imageView);
        line1.setText(sLine1);
        line2.setText(sLine2);
        Picasso.get().load(imageLink).into(imageView);
        btn.setText(buttonText);
        btn.setOnClickListener(v -> {
            // Opens source with whichever app handles ACTION_VIEW for that URI.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(source)));
        });
    }

    private void internetOffDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.internet_off_dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        Button btn = dialog.findViewById(R.id.tryAgainButton);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old dialog is closed first; if the check fails, calling this method again
                // shows a fresh one.
                dialog.dismiss();
                if (isInternetOn()) {
                    // startProcess runs one second after a successful retry.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            startProcess();
                        }
                    }, 1000);
                } else {
                    internetOffDialog();
                }
            }
        });
    }

    /**
     * A mobile or Wi-Fi network counts as online while it is connecting as well as when it is
     * connected.
     */
    public final boolean isInternetOn() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Because && binds tighter than ||, the null check covers only the mobile tests, and the
        // Wi-Fi tests are joined by || on their own.
        if (mobile != null && (mobile.getState() == NetworkInfo.State.CONNECTED || mobile.getState() == NetworkInfo.State.CONNECTING) || wifi.getState() == NetworkInfo.State.CONNECTING || wifi.getState() == NetworkInfo.State.CONNECTED) {

            return true;
        } else {
            return false;
        }
    }

}
