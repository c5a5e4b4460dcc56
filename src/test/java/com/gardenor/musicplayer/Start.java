package com.gardenor.musicplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: hosts the app under Robolectric as Android would start it from the launcher, with a
 * few tracks in the media provider stand-in, then prints what the player screen shows and saves
 * a screenshot to target/player.png. Not part of the test run; run it with
 * mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestMedia.install();
        File music = new File(app.getFilesDir(), "Music");
        music.mkdirs();
        String[][] tracks = { { "Morning", "Ann", "First light" }, { "Noon", "Ann", "First light" },
                { "Evening", "Bob", "Dusk" } };
        for (int i = 0; i < tracks.length; i++) {
            File f = new File(music, tracks[i][0] + ".mp3");
            f.createNewFile();
            TestMedia.addTrack(f.getPath(), tracks[i][0], tracks[i][1], tracks[i][2],
                    180000 + 30000 * i);
        }

        // Android creates the service for the screen's startService and bindService; here the
        // host creates it and hands its binder to Robolectric for the bind.
        ServiceController<CWMusicPlayerPlaybackService> service = TestMedia.startService();

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        CWMusicPlayerPlayback player =
                Robolectric.buildActivity(CWMusicPlayerPlayback.class, launch).setup().get();
        Intent started = shadowOf(app).getNextStartedService();
        if (started != null) {
            service.withIntent(started).startCommand(0, 1);
        }
        player.findViewById(R.id.playToggle).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        System.out.println("Licence gate: " + (player.isFinishing() ? "refused, finishing" : "passed"));
        print(player.getWindow().getDecorView());
        System.out.println("time: " + time(player, "elapsed") + " of " + time(player, "total"));

        View root = player.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File out = new File("target/player.png");
        FileOutputStream os = new FileOutputStream(out);
        shot.compress(Bitmap.CompressFormat.PNG, 100, os);
        os.close();
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    /** The time the five digit images show, each digit being its drawable's level. */
    private static String time(CWMusicPlayerPlayback player, String which) {
        String[] digits = { "hour", "min_tens", "min_ones", "sec_tens", "sec_ones" };
        StringBuilder time = new StringBuilder();
        for (int i = 0; i < digits.length; i++) {
            int id = player.getResources().getIdentifier(which + "_" + digits[i] + "_digit", "id",
                    player.getPackageName());
            time.append(i == 1 || i == 3 ? ":" : "")
                    .append(((ImageView) player.findViewById(id)).getDrawable().getLevel());
        }
        return time.toString();
    }

    private static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            String id = v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId());
            System.out.println(id + ": " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
