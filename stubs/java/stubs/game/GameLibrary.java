/*
 * Stand-in for the game's native library (stubs/native/game.c, built by the build into
 * target/native/libgame.so). load() binds NENativeAdapter's native methods to it; calls() returns
 * every native call it received, with its arguments, one a line.
 */
package stubs.game;

import java.io.File;

public class GameLibrary {
    public static synchronized void load() {
        System.load(new File("target/native/libgame.so").getAbsolutePath());
    }

    public static native String calls();
}
