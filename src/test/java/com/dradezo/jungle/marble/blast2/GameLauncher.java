/*
 * Reads the command file named by the commands system property (example.commands by default) and
 * plays it through GameHarness. It prints describe() after boot and after every command that ran,
 * and skips lines whose first word is not a command.
 */
package com.dradezo.jungle.marble.blast2;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs GameActivity and plays the commands of the file named by -Dcommands
 * (tap X Y in game coordinates, back, wait SECONDS), printing the screen after each.
 */
@RunWith(RobolectricTestRunner.class)
public final class GameLauncher {
    @Test
    public void play() throws Exception {
        GameHarness game = new GameHarness();
        System.out.println(game.describe());
        for (String line : Files.readAllLines(Paths.get(System.getProperty("commands", "example.commands")))) {
            // A blank line splits to a single empty word, matches no command and is skipped; a tap
            // with missing numbers fails on the array index.
            String[] words = line.trim().split("\\s+");
            if (words[0].equals("tap")) {
                game.tap(Float.parseFloat(words[1]), Float.parseFloat(words[2]));
            } else if (words[0].equals("back")) {
                game.back();
            } else if (words[0].equals("wait")) {
                game.waitSeconds(Double.parseDouble(words[1]));
            } else {
                // Skipped lines print nothing.
                continue;
            }
            System.out.println("> " + line.trim() + "\n" + game.describe());
        }
    }
}
