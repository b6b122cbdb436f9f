/*
 * Stand-in for the Cocos2d-x engine's bridge into the game's script engine, which is not part of
 * this repository. There is no script engine here: each string handed to JS is printed, so a run
 * shows every callback the game would receive.
 */
package org.cocos2dx.lib;

public class Cocos2dxJavascriptJavaBridge {

    public static int evalString(String value) {
        System.out.println("evalString: " + value);
        return 1;
    }
}
