/*
 * Stand-in for the game's native engine (not rebuilt), Java side: libmatch3 (stubs/native/match3.c)
 * hands each call it gets here as one line, "name(arg, arg)". The line is printed and kept, so a
 * run's console and the tests can read what the engine got. Frames are kept but not printed.
 */
package stubs;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Engine {
	public static final List<String> calls = new CopyOnWriteArrayList<String>();

	static void call(String line) {
		calls.add(line);
		if (!line.startsWith("androidRender")) {
			System.out.println("engine: " + line);
		}
	}
}
